/*
 * Computes SHA-1. update fills a 64-byte buffer and compresses each full block into five 32-bit
 * state words. finish pads the message with its bit length and emits the 20-byte digest, most
 * significant byte first, and reset restores the standard starting values. After finish the state
 * is left as is, so a second finish returns the same digest, while further hashing needs reset
 * first.
 */
package QualaRex;

public class SHA1Hash extends MessageDigestBase2 implements Cloneable
{
    private static final int[] ROUND_CONSTANTS = { 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

    /**
     * Sized 20, but only indexes 0 to 4 hold hash words; the rest stay zero.
     */
    private int[]        state;
    private int          bufferOffset;
    private byte[]       buffer;
    /**
     * Message length in bits, split into high and low 32-bit halves that padBlock writes
     * big-endian.
     */
    private int          byteCountHigh;
    private int          byteCountLow;
    private boolean      finished;
    /**
     * The 80-word message schedule, rebuilt for each block.
     */
    private int[]        words;

    public SHA1Hash()
    {
        state = new int[20];
        bufferOffset = 0;
        buffer = new byte[64];
        byteCountHigh = 0;
        byteCountLow = 0;
        finished = false;
        words = new int[80];

        digestLength = 160;

        // reset declares ParseFailure, but it only assigns fields, so the catch is empty.
        try
        {
            reset();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Copies every field into a fresh instance, so the clone can continue hashing
        // independently of this one.
        SHA1Hash clone = new SHA1Hash();

        for (int i = 0; i < 20; i++)
        {
            clone.state[i] = state[i];
        }

        clone.bufferOffset = bufferOffset;

        for (int i = 0; i < buffer.length; i++)
        {
            clone.buffer[i] = buffer[i];
        }

        clone.byteCountHigh = byteCountHigh;
        clone.byteCountLow = byteCountLow;
        clone.finished = finished;

        for (int i = 0; i < words.length; i++)
        {
            clone.words[i] = words[i];
        }

        return clone;
    }

    @Override
    public void reset() throws ParseFailure
    {
        byteCountLow = 0;
        byteCountHigh = 0;
        bufferOffset = 0;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        finished = false;
    }

    @Override
    protected byte[] finish()
    {
        // The finished flag keeps a repeated call from padding a second time.
        if (!finished)
        {
            padBlock();

            for (int i = 0; i < 64; i++)
            {
                buffer[i] = 0;
            }

            byteCountLow = 0;
            byteCountHigh = 0;
            finished = true;
        }

        digest = new byte[20];

        for (int i = 0; i < 20; i++)
        {
            // Each state word yields four bytes, high byte first. i>>>2 picks the word and
            // 8*(3-(i&3)) the shift, e.g. i=5 takes word 1 shifted right by 16.
            digest[i] = (byte)(state[i >>> 2] >>> (8 * (3 - (i & 3))));
        }

        return digest;
    }

    @Override
    protected void update(byte[] buf, int offset, int length)
    {
        int localByteCountLow;
        int transferSize;

        if (buf == null)
        {
            throw new MissingArgumentException("data");
        }

        while (length > 0)
        {
            // Takes at most what fits in the buffer. With 60 bytes buffered and 10 to add, 4 go in
            // now and the block is compressed; the other 6 go in on the next pass.
            transferSize = Math.min(length, 64 - bufferOffset);

            HashtableUtil.copyBytes(buf, offset, buffer, bufferOffset, transferSize);

            offset += transferSize;
            length -= transferSize;
            bufferOffset += transferSize;

            localByteCountLow = byteCountLow + (transferSize * 8);

            // Carries into the high half. When a negative low half, meaning the unsigned value is
            // at least 2^31, becomes non-negative after adding at most 512 bits, it has wrapped
            // past 2^32; e.g. -8 plus 8 gives 0. If the high half wraps to zero as well, the
            // method returns without storing the low count.
            if (byteCountLow < 0 && localByteCountLow >= 0)
            {
                byteCountHigh++;

                if (byteCountHigh == 0)
                {
                    return;
                }
            }

            byteCountLow = localByteCountLow;

            if (bufferOffset == 64)
            {
                processBlock();
            }
        }
    }

    private void processBlock()
    {
        int temp;
        int a, b, c, d, e;

        for (int i = 0; i < 16; i++)
        {
            // Loads four buffer bytes as one big-endian word; the masks strip the sign extension
            // of the signed bytes.
            words[i] = (int)((long)buffer[(i * 4)   ] << 24) & 0xff000000;
            words[i] |= ((long)buffer[(i * 4) + 1] << 16) & 0x00ff0000;
            words[i] |= ((long)buffer[(i * 4) + 2] << 8) & 0x0000ff00;
            words[i] |= (long)buffer[(i * 4) + 3] & 0x000000ff;
        }

        for (int i = 16; i < 80; i++)
        {
            // Schedule expansion: each later word is the XOR of four earlier words, rotated left
            // by one bit.
            temp = (words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16]);
            words[i] = (temp << 1) | (temp >>> 31);
        }

        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];

        for (int i = 0; i < 20; i++)
        {
            // Rounds 0 to 19 use the choose function: each bit of b selects the bit of c or of d.
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | ((~b) & d)) + e + words[i] + ROUND_CONSTANTS[0];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        for (int i = 20; i < 40; i++)
        {
            // Rounds 20 to 39 use parity, the XOR of b, c and d.
            temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + words[i] + ROUND_CONSTANTS[1];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        for (int i = 40; i < 60; i++)
        {
            // Rounds 40 to 59 use majority: each bit takes the value that at least two of b, c and
            // d share.
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + words[i] + ROUND_CONSTANTS[2];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        for (int i = 60; i < 80; i++)
        {
            temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + words[i] + ROUND_CONSTANTS[3];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Adds the working values back into the state. int overflow wraps, which gives the
        // addition modulo 2^32 that SHA-1 uses.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;

        // Empties the buffer for the next block; padBlock relies on this when it refills after an
        // extra block.
        bufferOffset = 0;
    }

    private void padBlock()
    {
        // Bytes 56 to 63 hold the length, so above 55 buffered bytes the 0x80 marker and the
        // length cannot share a block. With 60 bytes, the marker and three zeros end this block,
        // which is compressed, and a second block of 56 zeros then precedes the length.
        if (bufferOffset > 55)
        {
            buffer[bufferOffset++] = (byte)0x80;

            while (bufferOffset < 64)
            {
                buffer[bufferOffset++] = 0x00;
            }

            processBlock();

            while (bufferOffset < 56)
            {
                buffer[bufferOffset++] = 0x00;
            }
        }
        else
        {
            buffer[bufferOffset++] = (byte)0x80;

            while (bufferOffset < 56)
            {
                buffer[bufferOffset++] = 0x00;
            }
        }

        // Writes the bit count as one 64-bit big-endian value, high half first.
        buffer[56] = (byte)(byteCountHigh >>> 24);
        buffer[57] = (byte)(byteCountHigh >>> 16);
        buffer[58] = (byte)(byteCountHigh >>> 8);
        buffer[59] = (byte)byteCountHigh;
        buffer[60] = (byte)(byteCountLow >>> 24);
        buffer[61] = (byte)(byteCountLow >>> 16);
        buffer[62] = (byte)(byteCountLow >>> 8);
        buffer[63] = (byte)byteCountLow;

        processBlock();
    }
}
