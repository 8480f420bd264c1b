/*
 * Computes the MD5 digest of data fed in chunks. update buffers bytes until a 64-byte block is
 * full, runs transformBlock on each full block and keeps a 64-bit running bit count. doFinal
 * appends the padding and the length, then returns the four state words as 16 little-endian bytes.
 * state, bitCount and buffer hold the whole running state, so reset restores it and clone copies
 * it.
 */
package QualaRex;

/**
 * Implementation of MD5 hash.
 *
 */
public class Md5Hash extends DigestBase3 implements Cloneable
{
    // MD5 state
    private int state [];
    /**
     * Message length in bits as two 32-bit halves: bitCount[0] holds the low word and bitCount[1]
     * the high word.
     */
    private int bitCount [];
    /**
     * Bytes of the current block that are not yet transformed; how many there are is derived from
     * bitCount, not stored.
     */
    private byte buffer [];

    /**
     * Construct MD5 digest.
     */
    public Md5Hash()
    {
        // Digest size in bits: the four 32-bit state words give 128 bits, which doFinal returns as
        // 16 bytes.
        hashSize = 128;
        state = new int[4];
        bitCount = new int[2];
        buffer = new byte[64];

        try
        {
            reset();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Clone current class.
     * @return Clone of this class.
     * @exception CloneNotSupportedException If cloning is not supported.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy is built by the constructor and then gets copies of the three arrays, so the
        // two digests can continue independently; other inherited fields, such as hashValue, are
        // not copied.
        Md5Hash obj = new Md5Hash();
        int i;

        for (i = 0; i < state.length; i++)
            obj.state[i] = state[i];

        for (i = 0; i < bitCount.length; i++)
            obj.bitCount[i] = bitCount[i];

        for (i = 0; i < buffer.length; i++)
            obj.buffer[i] = buffer[i];

        return obj;
    }

    /**
     * Reset this class to initial state.
     */
    @Override
    public void reset()
    {
        int i;
        bitCount[0] = bitCount[1] = 0;

        // Standard MD5 starting values for the four chaining words.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;

        for (i = 0; i < buffer.length; i++)
            buffer[i] = 0;
    }

    /**
     * Add data to digest.
     * @param input Input data buffer.
     * @param offset Starting position in buffer.
     * @param size Number of bytes to be processed.
     */
    @Override
    protected void update(byte [] input, int offset, int size)
    {
        int i, index;
        // Number of bytes already in buffer: the bit count divided by 8, modulo 64. Example: after
        // 100 bytes bitCount[0] is 800, 800 >>> 3 is 100, and 100 & 0x3f is 36.
        index = (bitCount[0] >>> 3) & 0x3f;

        // Adds the new bit count to the low word and carries into the high word when the unsigned
        // sum wraps. Example: a low word of 0xFFFFFFF8 plus 24 bits (3 bytes) gives 0x10, and 16 <
        // 24 signals the carry.
        if ( ((bitCount[0] += size << 3) & 0xffffffffL) < (size << 3) )
            bitCount[1]++;

        // size << 3 drops the top three bits of size; they are the bits of size * 8 that belong in
        // the high word.
        bitCount[1] += (size >>> 29);

        int partLen = 64 - index;

        // When the input fills the buffer, the first partLen bytes complete it, each further whole
        // 64-byte stretch is transformed from a scratch block, and the tail is buffered from index
        // 0. Example: index 60 and size 10 give partLen 4, no whole block, and 6 bytes kept at
        // buffer[0..5].
        if (size >= partLen)
        {
            System.arraycopy(input, offset, buffer, index, partLen);
            transformBlock(buffer);

            byte block [] = new byte[64];

            for (i = partLen;
                 (i + 63) < size;
                 i += 64)
            {
                System.arraycopy(input, i + offset, block, 0, block.length);

                transformBlock(block);
            }

            index = 0;
        }
        else
            i = 0;

        // i counts the input bytes already used; the rest always fits, since the loop leaves fewer
        // than 64 and the else branch has size below partLen.
        System.arraycopy(input, offset + i, buffer, index, size - i);
    }

    /**
     * Get final hash output.
     *
     * @return Result of digest operation.
     */
    @Override
    protected byte [] doFinal()
    {
        // The length has to be captured before padding, because update below raises bitCount
        // again.
        byte bitcnt[] = wordsToBytes(bitCount);

        // pad out to 56 mod 64.
        int index = (bitCount[0] >>> 3) & 0x3F;
        // Pads so the buffered length becomes 56 mod 64, leaving exactly 8 bytes for the length.
        // Example: index 60 gives 120 - 60 = 60 bytes, and 60 + 60 = 120 = 64 + 56; index 56 gives
        // 64, a whole extra block.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        byte padding[] = new byte[padLen];

        padding[0] = (byte) 0x80;

        for (int i = 1; i < padLen; i++)
            padding[i] = 0;

        update(padding, 0, padding.length);

        // The 8 length bytes, low word first and each word little-endian, end the last block so
        // that it gets transformed.
        update(bitcnt, 0, bitcnt.length);

        // reset is not called here; state and bitCount stay as the padding left them.
        hashValue = wordsToBytes(state);

        return hashValue;
    }

    /**
     * Process 512 bit block.
     * @param block Data to be processed.
     */
    private void transformBlock(byte block[])
    {
        // Works on copies of the chaining words and adds them back at the end, so state changes
        // only after all 64 steps.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int x[] = bytesToWords(block);

        // Each step adds a boolean function of the other three words, one message word and a
        // constant, rotates left by a fixed amount written as a shift pair, then adds the word
        // that was the function's first argument. This first group of 16 uses (b & c) | (~b & d)
        // and takes words 0 to 15 in order.
        a += (((b & c) | ((~b) & d)) + x[ 0] - 0x28955b88); a = ((a << 7 ) | (a >>> 25)) + b;
        d += (((a & b) | ((~a) & c)) + x[ 1] - 0x173848aa); d = ((d << 12) | (d >>> 20)) + a;
        c += (((d & a) | ((~d) & b)) + x[ 2] + 0x242070db); c = ((c << 17) | (c >>> 15)) + d;
        b += (((c & d) | ((~c) & a)) + x[ 3] - 0x3e423112); b = ((b << 22) | (b >>> 10)) + c;
        a += (((b & c) | ((~b) & d)) + x[ 4] - 0x0a83f051); a = ((a << 7 ) | (a >>> 25)) + b;
        d += (((a & b) | ((~a) & c)) + x[ 5] + 0x4787c62a); d = ((d << 12) | (d >>> 20)) + a;
        c += (((d & a) | ((~d) & b)) + x[ 6] - 0x57cfb9ed); c = ((c << 17) | (c >>> 15)) + d;
        b += (((c & d) | ((~c) & a)) + x[ 7] - 0x02b96aff); b = ((b << 22) | (b >>> 10)) + c;
        a += (((b & c) | ((~b) & d)) + x[ 8] + 0x698098d8); a = ((a << 7 ) | (a >>> 25)) + b;
        d += (((a & b) | ((~a) & c)) + x[ 9] - 0x74bb0851); d = ((d << 12) | (d >>> 20)) + a;
        c += (((d & a) | ((~d) & b)) + x[10] - 0x0000a44f); c = ((c << 17) | (c >>> 15)) + d;
        b += (((c & d) | ((~c) & a)) + x[11] - 0x76a32842); b = ((b << 22) | (b >>> 10)) + c;
        a += (((b & c) | ((~b) & d)) + x[12] + 0x6b901122); a = ((a << 7 ) | (a >>> 25)) + b;
        d += (((a & b) | ((~a) & c)) + x[13] - 0x02678e6d); d = ((d << 12) | (d >>> 20)) + a;
        c += (((d & a) | ((~d) & b)) + x[14] - 0x5986bc72); c = ((c << 17) | (c >>> 15)) + d;
        b += (((c & d) | ((~c) & a)) + x[15] + 0x49b40821); b = ((b << 22) | (b >>> 10)) + c;

        // The second group selects with d instead, (b & d) | (c & ~d), taking words from 1 in
        // steps of 5 modulo 16.
        a += (((b & d) | (c & (~d))) + x[ 1] - 0x09e1da9e); a = ((a << 5 ) | (a >>> 27)) + b;
        d += (((a & c) | (b & (~c))) + x[ 6] - 0x3fbf4cc0); d = ((d << 9 ) | (d >>> 23)) + a;
        c += (((d & b) | (a & (~b))) + x[11] + 0x265e5a51); c = ((c << 14) | (c >>> 18)) + d;
        b += (((c & a) | (d & (~a))) + x[ 0] - 0x16493856); b = ((b << 20) | (b >>> 12)) + c;
        a += (((b & d) | (c & (~d))) + x[ 5] - 0x29d0efa3); a = ((a << 5 ) | (a >>> 27)) + b;
        d += (((a & c) | (b & (~c))) + x[10] + 0x02441453); d = ((d << 9 ) | (d >>> 23)) + a;
        c += (((d & b) | (a & (~b))) + x[15] - 0x275e197f); c = ((c << 14) | (c >>> 18)) + d;
        b += (((c & a) | (d & (~a))) + x[ 4] - 0x182c0438); b = ((b << 20) | (b >>> 12)) + c;
        a += (((b & d) | (c & (~d))) + x[ 9] + 0x21e1cde6); a = ((a << 5 ) | (a >>> 27)) + b;
        d += (((a & c) | (b & (~c))) + x[14] - 0x3cc8f82a); d = ((d << 9 ) | (d >>> 23)) + a;
        c += (((d & b) | (a & (~b))) + x[ 3] - 0x0b2af279); c = ((c << 14) | (c >>> 18)) + d;
        b += (((c & a) | (d & (~a))) + x[ 8] + 0x455a14ed); b = ((b << 20) | (b >>> 12)) + c;
        a += (((b & d) | (c & (~d))) + x[13] - 0x561c16fb); a = ((a << 5 ) | (a >>> 27)) + b;
        d += (((a & c) | (b & (~c))) + x[ 2] - 0x03105c08); d = ((d << 9 ) | (d >>> 23)) + a;
        c += (((d & b) | (a & (~b))) + x[ 7] + 0x676f02d9); c = ((c << 14) | (c >>> 18)) + d;
        b += (((c & a) | (d & (~a))) + x[12] - 0x72d5b376); b = ((b << 20) | (b >>> 12)) + c;

        // The third group uses the parity b ^ c ^ d, taking words from 5 in steps of 3 modulo 16.
        a += ((b ^ c ^ d) + x[ 5] - 0x0005c6be); a = ((a << 4 ) | (a >>> 28)) + b;
        d += ((a ^ b ^ c) + x[ 8] - 0x788e097f); d = ((d << 11) | (d >>> 21)) + a;
        c += ((d ^ a ^ b) + x[11] + 0x6d9d6122); c = ((c << 16) | (c >>> 16)) + d;
        b += ((c ^ d ^ a) + x[14] - 0x021ac7f4); b = ((b << 23) | (b >>> 9 )) + c;
        a += ((b ^ c ^ d) + x[ 1] - 0x5b4115bc); a = ((a << 4 ) | (a >>> 28)) + b;
        d += ((a ^ b ^ c) + x[ 4] + 0x4bdecfa9); d = ((d << 11) | (d >>> 21)) + a;
        c += ((d ^ a ^ b) + x[ 7] - 0x0944b4a0); c = ((c << 16) | (c >>> 16)) + d;
        b += ((c ^ d ^ a) + x[10] - 0x41404390); b = ((b << 23) | (b >>> 9 )) + c;
        a += ((b ^ c ^ d) + x[13] + 0x289b7ec6); a = ((a << 4 ) | (a >>> 28)) + b;
        d += ((a ^ b ^ c) + x[ 0] - 0x155ed806); d = ((d << 11) | (d >>> 21)) + a;
        c += ((d ^ a ^ b) + x[ 3] - 0x2b10cf7b); c = ((c << 16) | (c >>> 16)) + d;
        b += ((c ^ d ^ a) + x[ 6] + 0x04881d05); b = ((b << 23) | (b >>> 9 )) + c;
        a += ((b ^ c ^ d) + x[ 9] - 0x262b2fc7); a = ((a << 4 ) | (a >>> 28)) + b;
        d += ((a ^ b ^ c) + x[12] - 0x1924661b); d = ((d << 11) | (d >>> 21)) + a;
        c += ((d ^ a ^ b) + x[15] + 0x1fa27cf8); c = ((c << 16) | (c >>> 16)) + d;
        b += ((c ^ d ^ a) + x[ 2] - 0x3b53a99b); b = ((b << 23) | (b >>> 9 )) + c;

        // The fourth group uses c ^ (b | ~d), taking words from 0 in steps of 7 modulo 16.
        a += ((c ^ (b | (~d))) + x[ 0] - 0x0bd6ddbc); a = ((a << 6 ) | (a >>> 26)) + b;
        d += ((b ^ (a | (~c))) + x[ 7] + 0x432aff97); d = ((d << 10) | (d >>> 22)) + a;
        c += ((a ^ (d | (~b))) + x[14] - 0x546bdc59); c = ((c << 15) | (c >>> 17)) + d;
        b += ((d ^ (c | (~a))) + x[ 5] - 0x036c5fc7); b = ((b << 21) | (b >>> 11)) + c;
        a += ((c ^ (b | (~d))) + x[12] + 0x655b59c3); a = ((a << 6 ) | (a >>> 26)) + b;
        d += ((b ^ (a | (~c))) + x[ 3] - 0x70f3336e); d = ((d << 10) | (d >>> 22)) + a;
        c += ((a ^ (d | (~b))) + x[10] - 0x00100b83); c = ((c << 15) | (c >>> 17)) + d;
        b += ((d ^ (c | (~a))) + x[ 1] - 0x7a7ba22f); b = ((b << 21) | (b >>> 11)) + c;
        a += ((c ^ (b | (~d))) + x[ 8] + 0x6fa87e4f); a = ((a << 6 ) | (a >>> 26)) + b;
        d += ((b ^ (a | (~c))) + x[15] - 0x01d31920); d = ((d << 10) | (d >>> 22)) + a;
        c += ((a ^ (d | (~b))) + x[ 6] - 0x5cfebcec); c = ((c << 15) | (c >>> 17)) + d;
        b += ((d ^ (c | (~a))) + x[13] + 0x4e0811a1); b = ((b << 21) | (b >>> 11)) + c;
        a += ((c ^ (b | (~d))) + x[ 4] - 0x08ac817e); a = ((a << 6 ) | (a >>> 26)) + b;
        d += ((b ^ (a | (~c))) + x[11] - 0x42c50dcb); d = ((d << 10) | (d >>> 22)) + a;
        c += ((a ^ (d | (~b))) + x[ 2] + 0x2ad7d2bb); c = ((c << 15) | (c >>> 17)) + d;
        b += ((d ^ (c | (~a))) + x[ 9] - 0x14792c6f); b = ((b << 21) | (b >>> 11)) + c;

        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Convert words to bytes.
     * @param A Array of words.
     * @return Array of bytes of size four times greater than input
     * array.
     */
    private byte[] wordsToBytes(int A [])
    {
        int i, j;
        byte [] ba = new byte[4 * A.length];

        for (i = 0, j = 0; i < ba.length; )
        {
            // Little-endian, low byte first. Example: 0x67452301 becomes the bytes 01 23 45 67.
            ba[i++] = (byte) (A[j]);
            ba[i++] = (byte) (A[j] >>> 8);
            ba[i++] = (byte) (A[j] >>> 16);
            ba[i++] = (byte) (A[j] >>> 24);

            j++;
        }

        return ba;
    }

    /**
     * Convert bytes to words. Word is stored in little-endian
     * byte order.
     * @param ba Array of bytes.
     * @return Array of words.
     */
    private int[] bytesToWords(byte[] ba)
    {
        // Only whole groups of four bytes are read; transformBlock passes 64 bytes, giving 16
        // words.
        int [] words = new int[ba.length / 4];
        int i, j;

        for (i = 0, j = 0; i < words.length; i++)
        {
            // The masks undo sign extension: byte 0x80 reads as -128, and & 0xff restores 128
            // before it is shifted into place.
            words[i] = (ba[j++] & 0xff) | ((ba[j++] << 8 ) & 0xff00  ) |
                ((ba[j++] << 16) & 0xff0000) | ((ba[j++] << 24) & 0xff000000);
        }

        return words;
    }
}
