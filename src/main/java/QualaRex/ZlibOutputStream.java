package QualaRex;

// An output stream that writes with zlib framing, and keeps an adler-32
// checksum of the output.

public class ZlibOutputStream extends DeflaterStream {

    /**
     * These two bytes form the zlib stream header written before any data.
     */
    private static byte[] header = new byte[] { 0x78, (byte) 0x9c };

    private Adler32Checksum deflater;

    public ZlibOutputStream(java.io.OutputStream b) {
        super(b);
        deflater = new Adler32Checksum();
    }

    /**
     * Writes the bytes and adds them to the checksum.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws java.io.IOException {

        // Bytes are passed through unchanged, and the checksum covers exactly what was written.
        super.write(buf, off, len);
        deflater.write(buf, off, len);
    }

    @Override
    protected void writeHeader() throws java.io.IOException {
        output.write(header, 0, header.length);
    }

    @Override
    protected void finish() throws java.io.IOException {
        // The footer is the checksum over all bytes written so far, so finish should run only
        // after the last write.
        byte[] footer = deflater.readBytes();

        output.write(footer, 0, footer.length);
    }
}
