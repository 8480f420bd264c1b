package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a GZIP stream: it checks and skips the header, inflates the body, then checks the trailer
 * CRC-32.
 */
public class GzipReader extends InflaterStream {
    private static int TRAILER_SIZE = 8;
    private String comment = "";
    private String fileName = "";
    private int modificationSeconds = 0;

    String getComment() {
        return this.comment;
    }

    String getFileName() {
        return this.fileName;
    }

    long getModificationTime() {
        // The multiplication is done in long, so the seconds from the header do not overflow as
        // milliseconds.
        return this.modificationSeconds * 1000l;
    }

    private static final int BUFFER_SIZE = 4096;

    private static PushbackInputStream toPushbackStream(InputStream stream, int size) {
        // An existing PushbackInputStream is reused, so the bytes pushed back by unreadHeader go
        // to the stream the caller gave.
        return stream instanceof PushbackInputStream ?
                (PushbackInputStream) stream :
                new PushbackInputStream(stream, size);
    }

    public GzipReader(InputStream inFrom) throws IOException {
        super(toPushbackStream(inFrom, BUFFER_SIZE),
                new InflaterEngine(),
                BUFFER_SIZE);
        this.setCloseStream(true);
    }

    private String readZeroTerminatedString() throws IOException {
        int iRead;
        int iCount = 0;
        String sRet = "";
        int MAX_LENGTH = 500;
        // Stops at the zero terminator, at end of stream, or after 500 characters; each byte
        // becomes one char.
        while ((iRead = input.read()) > 0 && iCount++ < MAX_LENGTH) {
            sRet += (char) ((byte) (iRead));
        }
        // The terminator byte is counted only when the loop ended on it rather than on end of
        // stream.
        bytesRead += iCount + ((iRead > 0) ? 0 : 1);
        // A missing terminator or an overlong string counts as corrupt data.
        if (iRead == -1 || iCount == MAX_LENGTH) {
            throw new ErrorUtil(102, "File name unreadable.");
        }
        return sRet;
    }

    public boolean hasMoreData() {
        try {
            return input.available() > 0;
        } catch (IOException io) {
            return false;
        }
    }

    private long headerLength = 0L;

    private void skipToData() throws IOException {
        input.skip(headerLength);
    }

    public void readHeader() throws IOException {
        // Header format:
        //   ID1 ID2: magic bytes 31, 139.
        //   CM: compression method, 8 for deflate.
        //   FLG: flags:
        //       bit1: FHCRC: a two-byte header CRC follows.
        //       bit2: FEXTRA: a two-byte length and that many extra bytes follow.
        //       bit3: FNAME: a zero-terminated file name follows.
        //       bit4: FCOMMENT: a zero-terminated comment follows.
        //       bit5-7: reserved, must be zero.
        //   MTIME: modification time, Unix time in seconds (4 bytes).
        //   XFL: extra flags.
        //   OS: creator OS.
        int tmpInt = 0;// temporary variable store calculations.
        // The first three bytes must be 31, 139 and 8; anything else, including end of stream,
        // fails as an invalid header.
        if (input.read() != 31) {
            throw new ErrorUtil(102, "The GZIP header is invalid.");
        }
        if (input.read() != 139) {
            throw new ErrorUtil(102, "The GZIP header is invalid.");
        }
        if (input.read() != 8) {
            throw new ErrorUtil(102, "The GZIP header is invalid.");
        }
        int iFlg = input.read();

        // 3 FLG: reserved:
        tmpInt = (iFlg & (0x1 << 5));
        // Reserved bits 5 to 7 must all be clear, or the header is rejected.
        tmpInt |= (iFlg & (0x1 << 6));
        tmpInt |= (iFlg & (0x1 << 7));
        if (tmpInt != 0) {
            throw new ErrorUtil(102, "The GZIP header is invalid.");
        }
        // Count the four bytes read so far, then read the modification time.
        bytesRead += 4;
        // The counter covers the magic bytes, the method byte and the flag byte; the time is read
        // after them.
        this.modificationSeconds = this.readInt();

        // XFL and OS are skipped.
        readByte(); // 5. XFL.
        readByte(); // 6. OS.
        // FEXTRA header field:
        if ((iFlg & (0x1 << 2)) != 0) {
            //       two bytes containing the extra length,
            int iSix = input.read();
            bytesRead += 1;
            if (iSix == -1) {
                throw new ErrorUtil(102, "The GZIP header is invalid.");
            }
            int iLen = 0;
            // The low byte of the length comes first.
            iSix &= 0xFF;
            iLen = iSix;
            iSix = input.read();
            bytesRead += 1;
            if (iSix == -1) {
                throw new ErrorUtil(102, "The GZIP header is invalid.");
            }
            iSix &= 0xFF;
            // Puts together the little-endian length, for example low 0x10 and high 0x01 give 272
            // extra bytes to skip.
            iLen += (iSix << 8);

            //       that many bytes (of the additional field)
            byte[] bArrifullExtraField = new byte[iLen];
            for (int i = 0; i < bArrifullExtraField.length; i++) {
                readByte();
            }
        }

        // FNAME header field:
        if ((iFlg & (0x1 << 3)) != 0) {
            // The original uncompressed file name, or empty, null-terminated.
            fileName = readZeroTerminatedString();
        }

        // FCOMMENT header field:
        if ((iFlg & (0x1 << 4)) != 0) {
            // The whole comment here, null-terminated.
            comment = readZeroTerminatedString();
        }
        // FHCRC header field: Only contains the lower 16 bits of the CRC32 checksum.
        if ((iFlg & (0x1 << 1)) != 0) {
            // Read the two bytes, but do not validate them
            readByte();
            // The header CRC is consumed but not checked.
            readByte();
        }

        // A fresh checksum is started so that the CRC-32 covers only the inflated data.
        checksum = new java.util.zip.CRC32();
    }

    public void unreadHeader() throws IOException {
        // Push the input the decompressor has buffered but not used back into the stream.
        byte[] bArriHeader = decompressor.getRemainingInput();
        ((PushbackInputStream) input).unread(bArriHeader, 0, bArriHeader.length);
        // The bytes pushed back are taken off the count so bytesRead stays at the real stream
        // position.
        bytesRead -= bArriHeader.length;
        // Continue with a fresh decompressor.
        decompressor = new InflaterEngine();
    }

    // Reads the GZip trailer and checks its CRC-32.
    @Override
    protected void verifyTrailer() throws IOException {
        byte[] bArrTrailer = readBytes(TRAILER_SIZE);
        // The first four trailer bytes hold the stored CRC-32 and the last four hold the length,
        // which is read but not checked.
        long crc = toInt(bArrTrailer, 0, 4) & 0xFFFFFFFFL;
        toInt(bArrTrailer, 4, 4);
        if (crc != checksum.getValue()) {
            throw new ErrorUtil(127, "The CRC-32 checksum is incorrect.");
        }
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing, so the checksum is not checked twice.
        if (closed) return;
        if (expectedChecksum != 0) {
            if (checksum != null && expectedChecksum != checksum.getValue()) {
                throw new ErrorUtil(127, "The CRC checksum is incorrect.");
            }
        }
        if (closeInput) {
            input.close();
        }
        closed = true;
    }
}
