/*
 * Message bytes collect in a 64-byte buffer, and each full buffer is run through processBlock,
 * which mixes it into the four-word state and empties the buffer. finalizeDigest pads the last
 * block, adds the message length in bits and runs one or two more blocks. It then writes the
 * 16-byte digest from the state in little-endian order and zeroes the state. reset restores the
 * starting words and the counters, and the constructor calls it so a new object is ready for
 * input.
 */
package QualaRex;

/**
 * Implements the MD4 message digest algorithm.
 */
public class Md4Digest3 extends MessageDigestBase {

    /**
     * The left-shift constants are listed for each round, but the round steps below write those
     * amounts as literals and use only the right-shift constants.
     */
    private final static int ROUND1_SHIFT_1 = 3;
    private final static int ROUND1_SHIFT_2 = 7;
    private final static int ROUND1_SHIFT_3 = 11;
    private final static int ROUND1_SHIFT_4 = 19;
    /**
     * Each right shift is 32 minus its left shift, so (x << 3) | (x >>> 29) is a 32-bit left
     * rotation by 3.
     */
    private final static int ROUND1_RIGHT_SHIFT_1 = 29;
    private final static int ROUND1_RIGHT_SHIFT_2 = 25;
    private final static int ROUND1_RIGHT_SHIFT_3 = 21;
    private final static int ROUND1_RIGHT_SHIFT_4 = 13;

    private final static int ROUND2_SHIFT_1 = 3;
    private final static int ROUND2_SHIFT_2 = 5;
    private final static int ROUND2_SHIFT_3 = 9;
    private final static int ROUND2_SHIFT_4 = 13;
    private final static int ROUND2_RIGHT_SHIFT_1 = 29;
    private final static int ROUND2_RIGHT_SHIFT_2 = 27;
    private final static int ROUND2_RIGHT_SHIFT_3 = 23;
    private final static int ROUND2_RIGHT_SHIFT_4 = 19;

    private final static int ROUND3_SHIFT_1 = 3;
    private final static int ROUND3_SHIFT_2 = 9;
    private final static int ROUND3_SHIFT_3 = 11;
    private final static int ROUND3_SHIFT_4 = 15;
    private final static int ROUND3_RIGHT_SHIFT_1 = 29;
    private final static int ROUND3_RIGHT_SHIFT_2 = 23;
    private final static int ROUND3_RIGHT_SHIFT_3 = 21;
    private final static int ROUND3_RIGHT_SHIFT_4 = 17;

    /** The current state of the algorithm. A,B,C,D */
    private int[] state = new int[4];
    /** The current block of bytes to be processed. */
    private byte[] buffer = new byte[64];
    /** The current block of bytes interpreted as words. */
    private int[] words = new int[16];
    /** The number of bytes currently in the buffer. */
    private int bufferLength = 0;
    /** The total number of message bytes processed. */
    private long byteCount = 0L;

    /**
     * Creates a digest in its initial state.
     */
    public Md4Digest3() {
        super();
        // bufferedBytes belongs to the parent class; this constructor only sets it to 128.
        this.bufferedBytes = 128;
        reset();
    }

    @Override
    public void reset() {
        // bufferLength and byteCount must be cleared as well as the state; otherwise data left
        // over from an earlier message would be padded into the next digest.
        bufferLength = 0;
        byteCount = 0;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    @Override
    protected void update(byte[] block, int offset, int length) {

        while (length > 0) {

            // Copies at most the free space left in the buffer. For example, 100 bytes into an
            // empty buffer copy 64, process that block, then leave 36 bytes waiting.
            int mass = Math.min(length, buffer.length - bufferLength);

            System.arraycopy(block, offset, buffer, bufferLength, mass);

            length -= mass;
            offset += mass;

            // byteCount counts bytes here; finalizeDigest turns it into bits.
            byteCount += mass;
            bufferLength += mass;

            if (bufferLength == buffer.length) {
                processBlock();
            }

        }

    }

    @Override
    protected byte[] finalizeDigest () {

        // There is always room for this byte, because update processes the buffer as soon as it
        // holds 64 bytes, so bufferLength is at most 63 here.
        buffer[bufferLength++] = (byte)0x80;

        // The 8-byte length needs bytes 56 to 63. With 56 or more data bytes, the 0x80 pushes
        // bufferLength past 56, so this block is zero-filled and processed, and the length goes
        // into a fresh block; processBlock resets bufferLength to 0.
        if (bufferLength > 56) {


            while (bufferLength < 64) {
                buffer[bufferLength] = 0;
                ++bufferLength;
            }

            processBlock();

        }

        while (bufferLength < 56) {
            buffer[bufferLength] = 0;
            ++bufferLength;
        }

        // The length field holds the message length in bits. A 3-byte message gives 24, written as
        // 24,0,0,0,0,0,0,0 in bytes 56 to 63.
        byteCount *= 8;

        // The loop runs exactly twice, from 56 to 60 and then to 64, each time writing the low 32
        // bits little-endian and shifting down. The second shift leaves byteCount at 0.
        while (bufferLength < 64) {
            buffer[bufferLength++] = (byte)(byteCount & 0xFF);
            buffer[bufferLength++] = (byte)(byteCount >>> 8);
            buffer[bufferLength++] = (byte)(byteCount >>> 16);
            buffer[bufferLength++] = (byte)(byteCount >>> 24);
            byteCount >>>= 32;
        }

        processBlock();

        int p = 0;

        digest = new byte[16];

        // Each state word is written low byte first. Zeroing it afterwards means that hashing
        // again without reset() would start from zeros instead of the starting words.
        for (int i = 0; i < 4; i++) {
            digest[p++] = (byte)(state[i] & 0xFF);
            digest[p++] = (byte)(state[i] >>> 8);
            digest[p++] = (byte)(state[i] >>> 16);
            digest[p++] = (byte)(state[i] >>> 24);
            state[i] = 0;
        }

        return digest;

    }

    private void processBlock() {

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        int pos = 0;
        // Convert the current block of 64 bytes into a block of 16 words.
        for (int i = 0; i < 16; ++i) {
            // Packs bytes little-endian. The masks are needed because Java bytes are signed: 0x80
            // shifted left by 0 would sign-extend to 0xFFFFFF80, and the mask keeps only 0x80.
            words[i] =  (buffer[pos++] <<  0) & 0x000000FF 
                      | (buffer[pos++] <<  8) & 0x0000FF00
                      | (buffer[pos++] << 16) & 0x00FF0000
                      | (buffer[pos++] << 24) & 0xFF000000;
        }

        // Round 1
        a = a + ((b & c | ~b & d) + words[0]);
        // Round 1 uses the selection function (b & c) | (~b & d), taking each bit from c where b
        // is 1 and from d where b is 0. It reads words 0 to 15 in order, and int overflow gives
        // the needed addition mod 2^32.
        a = (a <<  3) | (a >>> ROUND1_RIGHT_SHIFT_1); // <<< 
        d = d + ((a & b | ~a & c) + words[1]);
        d = (d <<  7) | (d >>> ROUND1_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | ~d & b) + words[2]);
        c = (c << 11) | (c >>> ROUND1_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | ~c & a) + words[3]);
        b = (b << 19) | (b >>> ROUND1_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | ~b & d) + words[4]);
        a = (a <<  3) | (a >>> ROUND1_RIGHT_SHIFT_1); // <<<
        d = d + ((a & b | ~a & c) + words[5]);
        d = (d <<  7) | (d >>> ROUND1_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | ~d & b) + words[6]);
        c = (c << 11) | (c >>> ROUND1_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | ~c & a) + words[7]);
        b = (b << 19) | (b >>> ROUND1_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | ~b & d) + words[8]);
        a = (a <<  3) | (a >>> ROUND1_RIGHT_SHIFT_1); // <<<
        d = d + ((a & b | ~a & c) + words[9]);
        d = (d <<  7) | (d >>> ROUND1_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | ~d & b) + words[10]);
        c = (c << 11) | (c >>> ROUND1_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | ~c & a) + words[11]);
        b = (b << 19) | (b >>> ROUND1_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | ~b & d) + words[12]);
        a = (a <<  3) | (a >>> ROUND1_RIGHT_SHIFT_1); // <<<
        d = d + ((a & b | ~a & c) + words[13]);
        d = (d <<  7) | (d >>> ROUND1_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | ~d & b) + words[14]);
        c = (c << 11) | (c >>> ROUND1_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | ~c & a) + words[15]);
        b = (b << 19) | (b >>> ROUND1_RIGHT_SHIFT_4); // <<<

        // Round 2
        a = a + ((b & c | b & d | c & d) + words[0] + 0x5A827999);
        // Round 2 uses the majority function, which gives each bit set in at least two of its
        // three inputs, and adds the same constant at every step. It reads the words down the
        // columns: 0, 4, 8, 12, then 1, 5, 9, 13, and so on.
        a = (a <<  3) | (a >>> ROUND2_RIGHT_SHIFT_1); // <<< 
        d = d + ((a & b | a & c | b & c) + words[4] + 0x5A827999);
        d = (d <<  5) | (d >>> ROUND2_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | d & b | a & b) + words[8] + 0x5A827999);
        c = (c <<  9) | (c >>> ROUND2_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | c & a | d & a) + words[12] + 0x5A827999);
        b = (b << 13) | (b >>> ROUND2_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | b & d | c & d) + words[1] + 0x5A827999);
        a = (a <<  3) | (a >>> ROUND2_RIGHT_SHIFT_1); // <<< 
        d = d + ((a & b | a & c | b & c) + words[5] + 0x5A827999);
        d = (d <<  5) | (d >>> ROUND2_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | d & b | a & b) + words[9] + 0x5A827999);
        c = (c <<  9) | (c >>> ROUND2_RIGHT_SHIFT_3); // <<<  
        b = b + ((c & d | c & a | d & a) + words[13] + 0x5A827999);
        b = (b << 13) | (b >>> ROUND2_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | b & d | c & d) + words[2] + 0x5A827999);
        a = (a <<  3) | (a >>> ROUND2_RIGHT_SHIFT_1); // <<< 
        d = d + ((a & b | a & c | b & c) + words[6] + 0x5A827999);
        d = (d <<  5) | (d >>> ROUND2_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | d & b | a & b) + words[10] + 0x5A827999);
        c = (c <<  9) | (c >>> ROUND2_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | c & a | d & a) + words[14] + 0x5A827999);
        b = (b << 13) | (b >>> ROUND2_RIGHT_SHIFT_4); // <<<
        a = a + ((b & c | b & d | c & d) + words[3] + 0x5A827999);
        a = (a <<  3) | (a >>> ROUND2_RIGHT_SHIFT_1); // <<< 
        d = d + ((a & b | a & c | b & c) + words[7] + 0x5A827999);
        d = (d <<  5) | (d >>> ROUND2_RIGHT_SHIFT_2); // <<<
        c = c + ((d & a | d & b | a & b) + words[11] + 0x5A827999);
        c = (c <<  9) | (c >>> ROUND2_RIGHT_SHIFT_3); // <<<
        b = b + ((c & d | c & a | d & a) + words[15] + 0x5A827999);
        b = (b << 13) | (b >>> ROUND2_RIGHT_SHIFT_4); // <<<

        // Round 3
        a = a + ((b ^ c ^ d) + words[0] + 0x6ED9EBA1);
        // Round 3 uses the XOR of the three values and reads the words in the order 0, 8, 4, 12,
        // 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15.
        a = (a <<  3) | (a >>> ROUND3_RIGHT_SHIFT_1); // <<<     
        d = d + ((a ^ b ^ c) + words[8] + 0x6ED9EBA1);
        d = (d <<  9) | (d >>> ROUND3_RIGHT_SHIFT_2); // <<<
        c = c + ((d ^ a ^ b) + words[4] + 0x6ED9EBA1);
        c = (c << 11) | (c >>> ROUND3_RIGHT_SHIFT_3); // <<<
        b = b + ((c ^ d ^ a) + words[12] + 0x6ED9EBA1);
        b = (b << 15) | (b >>> ROUND3_RIGHT_SHIFT_4); // <<<
        a = a + ((b ^ c ^ d) + words[2] + 0x6ED9EBA1);
        a = (a <<  3) | (a >>> ROUND3_RIGHT_SHIFT_1); // <<<   
        d = d + ((a ^ b ^ c) + words[10] + 0x6ED9EBA1);
        d = (d <<  9) | (d >>> ROUND3_RIGHT_SHIFT_2); // <<<
        c = c + ((d ^ a ^ b) + words[6] + 0x6ED9EBA1);
        c = (c << 11) | (c >>> ROUND3_RIGHT_SHIFT_3); // <<<
        b = b + ((c ^ d ^ a) + words[14] + 0x6ED9EBA1);
        b = (b << 15) | (b >>> ROUND3_RIGHT_SHIFT_4); // <<<
        a = a + ((b ^ c ^ d) + words[1] + 0x6ED9EBA1);
        a = (a <<  3) | (a >>> ROUND3_RIGHT_SHIFT_1); // <<<   
        d = d + ((a ^ b ^ c) + words[9] + 0x6ED9EBA1);
        d = (d <<  9) | (d >>> ROUND3_RIGHT_SHIFT_2); // <<<
        c = c + ((d ^ a ^ b) + words[5] + 0x6ED9EBA1);
        c = (c << 11) | (c >>> ROUND3_RIGHT_SHIFT_3); // <<<
        b = b + ((c ^ d ^ a) + words[13] + 0x6ED9EBA1);
        b = (b << 15) | (b >>> ROUND3_RIGHT_SHIFT_4); // <<<
        a = a + ((b ^ c ^ d) + words[3] + 0x6ED9EBA1);
        a = (a <<  3) | (a >>> ROUND3_RIGHT_SHIFT_1); // <<<  
        d = d + ((a ^ b ^ c) + words[11] + 0x6ED9EBA1);
        d = (d <<  9) | (d >>> ROUND3_RIGHT_SHIFT_2); // <<< 
        c = c + ((d ^ a ^ b) + words[7] + 0x6ED9EBA1);
        c = (c << 11) | (c >>> ROUND3_RIGHT_SHIFT_3); // <<<  
        b = b + ((c ^ d ^ a) + words[15] + 0x6ED9EBA1);
        b = (b << 15) | (b >>> ROUND3_RIGHT_SHIFT_4); // <<<

        // The block's result is added to the old state, not put in its place, so every block
        // processed so far affects the final digest.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;

        // Empties the buffer, whether processBlock was called from update or from finalizeDigest.
        bufferLength = 0;

    }

}
