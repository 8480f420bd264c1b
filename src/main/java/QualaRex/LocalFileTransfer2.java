package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Transfers data between local files or streams and counts the bytes transferred.
 */
class LocalFileTransfer2 extends ProgressTracker3 {

    String description = "";
    String tag = "";
    OutputStream output = null;
    boolean writingToFile = false;
    InputStream input = null;
    boolean readingFromFile = false;
    long byteCount = 0;
    String fileName = "";
    String fileDate = "";
    int status = 0;
    int kind = 0;
    boolean finished = false;

    /**
     * The kind is fixed when the transfer is created.
     */
    LocalFileTransfer2(int kind) {
        this.kind = kind;
    }

    /**
    * Sets the output stream or output directory.
    * @param  directory directory to write the file to
    * @param  output output stream to write data to
    * @param  overwriteOutput if false then do not write if the file already exists
    */
    public void setOutput(String directory, OutputStream output, boolean overwriteOutput) throws CodedException2 {
        // A supplied stream takes priority over the directory, and it is not closed by
        // close(false).
        if (output != null) {
            writingToFile = false;
            this.output = output;
        } else if (directory != null && directory.length() > 0 && fileName != null && fileName.length() > 0) {
            writingToFile = true;

            if (!directory.endsWith("/")) {
                directory += "/";
            }
            // With overwrite off, an existing target file fails with code 613 before anything is
            // opened.
            if (!overwriteOutput && new File(directory + fileName).exists()) {
                throw new CodedException2(613, "LocalFile exists and Overwrite is set to False.");
            }
            try {
                this.output = new BufferedOutputStream(new FileOutputStream(directory + fileName));
            } catch (IOException e) {
                throw new CodedException2(e);
            }
        }
    }

    /**
    * Sets the input stream or input filename.
    * @param  fileName filename to read data from
    * @param  input input stream to read data from
    */
    public void setInput(String fileName, InputStream input, String fileDate) throws IOException {
        if (input != null) {
            readingFromFile = false;
            this.input = input;
            // For a supplied stream the fileDate argument becomes the file name, and "unnamedfile"
            // is used when it is empty.
            if (fileDate != null && fileDate.length() > 0) {
                this.fileName = fileDate;
            } else {
                this.fileName = "unnamedfile";
            }
        } else if (fileName != null && fileName.length() > 0) {
            readingFromFile = true;
            this.input = new BufferedInputStream(new FileInputStream(fileName));
            File fInput = new File(fileName);
            this.fileName = fInput.getName();
            // The file date is the last-modified time in the form yyyy-MM-ddTHH:mm:ssZ.
            this.fileDate = DateHelper.formatDate(new Date(fInput.lastModified()), "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
        }
        if (this.input != null) {
            // The total is whatever available() reports, which sets the base for the percent
            // computed from byteCount.
            this.setTotal(this.input.available());
        }
    }

    /**
    * Writes bytes to the output stream.
    * @param  data data to write
    */
    public void write(byte[] data) throws IOException {
        if (data != null && data.length > 0) {
            // Bytes are counted even when no output stream is set.
            byteCount += data.length;
            if (output != null) {
                output.write(data);
            }
        }
    }

    /**
    * Reads data from the input stream.
    * @param  data buffer to fill
    */
    public int read(byte[] data) throws IOException {
        // A return of -1 at end of stream is passed back without changing the count.
        int read = input.read(data);
        if (read > 0) {
            byteCount += read;
        }
        return read;
    }

    /**
    * Closes the output and input streams.
    * @param  force true to close streams that were not opened from files.
    */
    public void close(boolean force) throws IOException {
        // Streams opened here are always closed, while streams supplied by the caller are closed
        // only when force is true.
        if (output != null && (writingToFile || force)) {
            output.close();
        }
        if (input != null && (readingFromFile || force)) {
            input.close();
        }
    }

    /**
    * Closes the streams while ignoring errors.
    * @param  force true to close streams that were not opened from files.
    */
    public void closeQuietly(boolean force) {
        try {
            close(force);
        } catch (IOException e) {
        }
    }

    /**
    * Returns the progress computed from the number of bytes transferred.
    */
    public int getByteCount() {
        // The result is a percentage of the total, not a raw byte count.
        return this.computePercent(byteCount);
    }
}
