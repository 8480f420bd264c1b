package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses data in the "deflate" compression method (RFC1951), wrapped by the ZLIB header (RFC1950)
 * and Adler-32 checksum.
 */
public class ZlibInputStream3 extends InflaterStream
{
    private static int      CHECKSUM_LENGTH = 4;

    private boolean         headerRead = false;
    private Adler32Checksum  checksum = new Adler32Checksum();

    /**
     * Creates a new <{@code ZlibInputStream3}> that decompresses data from the specified input stream.
     * 创建一个<{@code ZlibInputStream3}> 还原指定输入流中的数据.
     * 
     * @param in The input from which to read the data.
     *
     * @throws IOException if there was an I/O error reading from the stream.
     */
    public ZlibInputStream3(final InputStream in) throws IOException
    {
        this(in, true);
    }

    /**
     * Creates a new <{@code ZlibInputStream3}> that decompresses data from the specified input stream.
     * 创建一个<{@code ZlibInputStream3}> 还原指定输入流中的数据.
     * 
     * @param in             The input from which to read the data.
     * @param checkForHeader If true, expects the stream to start with a ZLIB header,
     *                       if false, assumes the stream is pure compression code.
     *
     * @throws IOException if there was an I/O error reading from the stream.
     */
    public ZlibInputStream3(final InputStream in, final boolean checkForHeader) throws IOException
    {
        super(in, new InflaterEngine(), 4096);

        if (checkForHeader)
        {
            readHeader();
        }
        else
        {
            headerRead = true;
        }
    }
    
    /**
     * Reads the ZLIB header from the incoming stream and validates that its contents are correct.
     *
     * @throws IOException if the header could not be read or parsed.
     */
    private void readHeader() throws IOException
    {
        int compressionMethod = input.read();

        // read() returns -1 at end of stream; 0xFFFFFFFF is -1 as an int.
        if (compressionMethod == 0xFFFFFFFF)
        {
            throw new IOException("The ZLIB header is invalid.");
        }

        int flags = input.read();

        if (flags == 0xFFFFFFFF)
        {
            throw new IOException("The ZLIB header is invalid.");
        }

        // The low four bits of the first byte must be 8, the deflate method.
        if ((compressionMethod & 0xf) != 8) // Not "deflate"
        {
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
        }

        // Above 127, the window size field exceeds 7, the largest window allowed.
        if (compressionMethod > 127)
        {
            throw new IOException("Unsupported LZ77 window size.");
        }

        if ((flags & 32) == 32)
        {
            throw new IOException("Dictionaries are not supported.");
        }

        // The two header bytes, taken as a big-endian 16-bit number, must be a multiple of 31.
        if (((compressionMethod << 8) + flags) % 31 != 0)
        {
            throw new IOException("FCHECK value is incorrect.");
        }

        // Counts the two header bytes as consumed input.
        bytesRead += 2;

        headerRead = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        // Lets the header be read on the first read when it is expected but was not read yet.
        if (!headerRead)
        {
            readHeader();
        }

        int n = super.read(b, off, len);

        if (n > 0)
        {
            // The checksum is computed over the decompressed output, which is what the Adler-32
            // trailer covers.
            checksum.write(b, off, n);
        }

        return n;
    }

    @Override
    protected void verifyTrailer() throws IOException
    {
        byte[] checksumBytes = readBytes(CHECKSUM_LENGTH);
        byte[] calculatedChecksum = checksum.readBytes();

        for (int i = 0; i < checksumBytes.length; i++)
        {
            if (checksumBytes[i] != calculatedChecksum[i])
            {
                throw new EncodingException(127, "The Adler-32 checksum is incorrect.");
            }
        }
    }
}
