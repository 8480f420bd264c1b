/*
 * Reads a single file, or a run of numbered files that behave as one stream. When the path
 * contains '?', the first run of '?' is replaced by a zero-padded index. Whenever the current part
 * has no bytes left, open is called again with the pattern to move to the next part. The sequence
 * ends when a part cannot be opened, and from then on reads return -1.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class NumberedFileInputStream2 extends InputStream {

    private InputStream stream;
    /**
     * Keeps the unexpanded pattern; each reopen expands it again with the current index.
     */
    private String path = ""; //$NON-NLS-1$
    private boolean numbered = false;
    private int index = 0;

    public NumberedFileInputStream2(String fileName) throws CodedException2 {
        path = fileName;
        open(fileName);
    }

    private void open(String fileName) throws CodedException2 {
        try {
            // Closes the previous part before moving on, so only one part is open at a time.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            throw new CodedException2(304, "Error closing file \"" + fileName + "\".");
        }

        if (fileName.indexOf("?") >= 0) { //$NON-NLS-1$
            numbered = true;
            int pos = fileName.indexOf("?"); //$NON-NLS-1$
            int count = 0;
            // Counts the consecutive '?' characters from the first one; this count is the width of
            // the index.
            for (int i = pos; i < fileName.length() && fileName.charAt(i) == '?'; i++) {
                count++;
            }
            // Left-pads the index to that width. For example, "part???.dat" gives part000.dat,
            // then part001.dat. An index wider than the run is kept whole, so "p?" with index 10
            // gives "p10".
            String value = index + ""; //$NON-NLS-1$
            while (count > value.length()) {
                value = "0" + value; //$NON-NLS-1$
            }
            fileName = fileName.substring(0, pos) + value + fileName.substring(pos + count);
            // The index is bumped after expansion, so after the first part opens it is already 1.
            index++;
        }

        // A plain file must exist; for numbered parts a missing file ends the sequence.
        boolean exists = new File(fileName).exists();
        // Because numbered names have already bumped index, only a name without '?' reaches this
        // throw.
        if (index == 0 && !exists) {
            throw new CodedException2(4, "File \"" + fileName + "\" does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try {
            stream = new BufferedInputStream(new FileInputStream(fileName));
        } catch (IOException e) {
            // A numbered part that fails to open ends the sequence. Clearing numbered stops
            // further switching, and a null stream makes reads return -1. Stepping index back
            // makes getIndex equal the number of parts actually opened.
            if (index > 0) {
                stream = null;
                numbered = false;
                index--;
            } else {
                throw new CodedException2(4, "Cannot open file \"" + fileName + "\" for reading."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    @Override
    public int read() throws IOException {
        // An empty current part triggers a switch to the next numbered part before the byte is
        // read.
        if (numbered && available() == 0) {
            open(path);
        }
        int c = -1;
        if (stream != null) {
            c = stream.read();
        }
        return c;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 ||
                off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int c = read();
        if (c == -1) {
            return -1;
        }
        if (b != null) {
            b[off] = (byte) c;
        }

        int i = 1;
        // An IOException after the first byte is swallowed, and the count read so far is returned.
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
        } catch (IOException ee) {
        }
        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skip, mark, reset and markSupported act on the current part only.
        return stream.skip(n);
    }

    @Override
    public int available() throws IOException {
        // Calling available can itself advance to the next numbered part.
        if (numbered && stream.available() == 0) {
            open(path);
        }
        if (stream == null) {
            return 0;
        } else {
            return stream.available();
        }
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    /**
     * Returns the next index to expand, which is also the number of numbered parts opened so far.
     */
    public int getIndex() {
        return index;
    }
}
