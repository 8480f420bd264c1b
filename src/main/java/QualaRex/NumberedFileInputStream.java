package QualaRex;

// Input stream that reads a file, or a series of numbered files when the
// file name contains a run of '?' characters.

class NumberedFileInputStream extends java.io.InputStream {

    private String fileName = "";
    private boolean wildcard = false;
    private int fileIndex = 0;
    private java.io.FileInputStream fileStream;

    public NumberedFileInputStream(String fileName) throws ErrorUtil {

        this.fileName = fileName;
        openFile(this.fileName);
    }

    private void openFile(String fileName) throws ErrorUtil {

        try {

            if (fileStream != null) {
                fileStream.close();
            }
        } catch (java.io.IOException ioe) {
            throw new ErrorUtil(304,
                                "Error closing file \"" + fileName + "\".");
        }

        if (fileName.indexOf('?') >= 0) {

            // the run of '?' is replaced by the zero-padded file index
            wildcard = true;

            // Only the first run of '?' is numbered. For example "log??.txt" opens log00.txt, then
            // log01.txt, and so on. An index wider than the run is not truncated, so index 100
            // gives log100.txt.
            int numStartIndex = fileName.indexOf('?');
            int hashCount = 0;

            for (int i = numStartIndex;
                    i < fileName.length() && fileName.charAt(i) == '?'; i++) {
                hashCount++;
            }

            // fileName is the parameter here, so the stored pattern stays unchanged and can be
            // expanded again for the next index.
            String replace = "" + fileIndex;

            while (hashCount > replace.length()) {
                replace = "0" + replace;
            }

            fileName = fileName.substring(0, numStartIndex) + replace
                       + fileName.substring(numStartIndex + hashCount);

            fileIndex++;
        }

        java.io.File readFile = new java.io.File(fileName);

        boolean fileExists = readFile.exists();

        // In wildcard mode fileIndex has already been incremented, so this check only fires for a
        // plain, non-numbered name.
        if (fileIndex == 0 && !fileExists) {
            throw new ErrorUtil(4,
                                "File \"" + fileName + "\" does not exist.");
        }

        try {
            fileStream = new java.io.FileInputStream(fileName);
        } catch (java.io.IOException fnfe) {

            // A missing later file in the sequence ends the stream instead of raising an error.
            // The rollback leaves getFileCount equal to the number of files opened.
            if (fileIndex > 0) {

                // --  Trying to read past the last file
                fileStream = null;
                wildcard = false;
                fileIndex--;    // intentional fallthrough to EOF
            } else {
                throw new ErrorUtil(
                    4, "Cannot open file \"" + fileName
                    + "\" for reading.");
            }
        }
    }

    /**
     * Overridden to read the file.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *      stream is reached.
     * @exception java.io.IOException if an I/O error occurs.
     */
    public int read() throws java.io.IOException {

        // Moves on to the next numbered file once the current one reports no bytes available.
        if (wildcard && (this.available() == 0)) {
            openFile(fileName);
        }

        return fileStream == null ? -1
                                  : fileStream.read();
    }

    public int read(byte b[]) throws java.io.IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes. If <code>len</code> is not zero, the method
     * blocks until some input is available; otherwise, no
     * bytes are read and <code>0</code> is returned. If
     * some input is available in the file it is read and the number of bytes
     * that were read is returned as an <code>int</code>. If the end of the
     * file has been reached, the value <code>-1</code> is returned.
     * <p>
     * The <code>read</code> method
     * of <code>NumberedFileInputStream</code> calls
     * the <code>read</code> method of one argument
     * repeatedly and copies the bytes to the buffer <code>b</code>.
     * The number of times it is called
     * is equal to the argument <code>len</code>. Except when reading
     * the last available bytes.
     * Any exception thrown by the <code>read</code> method called more than
     * once is swallowed and the current read result is returned.
     *
     * @param     b the buffer into which the data is read.
     * @param     off the start offset of the data.
     * @param     len   the maximum number of bytes to read.
     * @return    the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the file has been reached.
     * @exception java.io.IOException if an I/O error occurs.
     * @throws NullPointerException if <code>b</code> is <code>null</code>.
     * @throws IndexOutOfBoundsException if <code>off</code> is negative,
     *      <code>len</code> is negative, or <code>len</code> is greater than
     *      <code>b.length - off</code>
     */
    public int read(byte b[], int off, int len) throws java.io.IOException {

        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0
                   || (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // The first byte is read outside the try block, so its IOException reaches the caller.
        // Failures on later bytes end the read early, and the count gathered so far is returned.
        int c = read();

        if (c == -1) {
            return -1;
        }

        b[off] = (byte) c;

        int i = 1;

        try {
            for (; i < len; i++) {
                c = read();

                if (c == -1) {
                    break;
                }

                if (b != null) {
                    b[off + i] = (byte) c;
                }
            }
        } catch (java.io.IOException ee) {}

        return i;
    }

    /**
     * skip, mark, reset and markSupported act only on the file currently open. After the last
     * file, fileStream is null and these calls throw a NullPointerException.
     */
    public long skip(long n) throws java.io.IOException {
        return fileStream.skip(n);
    }

    public int available() throws java.io.IOException {

        // Here fileStream may already be null after the last file, and this call then throws a
        // NullPointerException.
        if (wildcard && (fileStream.available() == 0)) {
            openFile(fileName);
        }

        return fileStream == null ? 0
                                  : fileStream.available();
    }

    public void close() throws java.io.IOException {

        if (fileStream != null) {
            fileStream.close();
        }
    }

    public void mark(int readlimit) {
        fileStream.mark(readlimit);
    }

    public void reset() throws java.io.IOException {
        fileStream.reset();
    }

    public boolean markSupported() {
        return fileStream.markSupported();
    }

    public int getFileCount() {
        return fileIndex;
    }
}
