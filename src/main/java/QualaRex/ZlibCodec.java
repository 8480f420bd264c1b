package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses and decompresses data with zlib streams, wrapping disabled.
 */
class ZlibCodec
{
    private ByteArrayOutputStream compressedBuffer  = null;
    private DecoderInput          decoderInput      = null;
    private ZlibOutputStream      encoderOutput     = null;
    private ZlibInputStream3       decoderStream     = null;
    /**
     * This default can be changed with setLevel, but only before the first compress call, because
     * the encoder is configured once.
     */
    private int                   level             = 4;

    public ZlibCodec()
    {
    }

    /** Compresses an entire buffer. */
    public byte[] compress(byte[] input) throws EncodingException
    {
        return compressRange(input, 0, input.length);
    }

    /** Compresses a portion of a buffer. */
    public byte[] compressRange(byte[] input, int offset, int length) throws EncodingException
    {
        try
        {
            // Create the output stream.
            if (compressedBuffer == null)
            {
                compressedBuffer = new ByteArrayOutputStream();
                encoderOutput = new ZlibOutputStream(compressedBuffer);
                // No-wrap keeps the deflater from adding a header of its own; ZlibOutputStream
                // writes the zlib header, which the decoder reads.
                encoderOutput.setNoWrap(true);
                encoderOutput.setLevel(level);
            }

            // Write to the stream and flush it.
            encoderOutput.write(input, offset, length);
            // Flushing makes each call return every byte produced so far, so one encoder stream
            // can carry many messages.
            encoderOutput.flush();

            byte[] result = compressedBuffer.toByteArray();
            // Resetting clears the bytes already returned so they are not sent again next time,
            // while the compressor keeps its dictionary.
            compressedBuffer.reset();
            return result;
        }
        catch (IOException e)
        {
            throw new EncodingException(e);
        }
    }

    /** Decompresses an entire buffer. */
    public byte[] decompress(byte[] input, int offset, int length) throws EncodingException
    {
        // Set the input.
        setInput(input, offset, length);

        // Loop to decompress the entire buffer.
        byte[] ret = new byte[2000];
        int count = 0;
        ByteArrayBuilder output = new ByteArrayBuilder();
        // Reading continues until the stream returns zero or less; all input from setInput is
        // drained into one result.
        while ((count = readDecoded(ret, 0, ret.length)) > 0)
            output.append(ret, 0, count);
        return output.toByteArray();
    }

    /** Sets a buffer as the input for decompression. */
    public void setInput(byte[] input, int offset, int length)
    {
        try
        {
            if (decoderInput == null)
            {
                // Create the stream and decoder.
                decoderInput = new DecoderInput(BinaryCodec.copyRange(input, offset, length));
                decoderStream = new ZlibInputStream3(decoderInput);
                decoderStream.setNoWrap(true);
                // Sync flush matches the flushed, unterminated output that compressRange produces.
                decoderStream.setSyncFlush(true);
            }
            else
                decoderInput.setInput(input, offset, length);
        }
        catch (IOException e)
        {
            throw new EncodingException(e);
        }
    }

    /** Reads decoded data into the provided buffer. */
    public int readDecoded(byte[] output, int offset, int length)
    {
        try
        {
            // Calling this before setInput fails, because the stream does not exist yet.
            return decoderStream.read(output, offset, length);
        }
        catch (IOException e)
        {
            throw new EncodingException(e);
        }
    }

    public void close()
    {
        try
        {
            if (encoderOutput != null)
                encoderOutput.close();

            if (decoderStream != null)
                decoderStream.close();
        }
        catch (IOException e)
        {
            throw new EncodingException(e);
        }
    }

    /**
     * Sets the compression level.
     * @param level The compression level to use.
     */
    public void setLevel(int level)
    {
        this.level = level;
    }
}
