/*
 * Computes a 20-byte SHA-1 hash incrementally. update fills a 64-byte buffer and compresses each
 * full block into five state words through processBlock, while two ints hold a 64-bit message
 * length in bits. doFinal appends padding and the length once, then writes the state out
 * big-endian. reset restores the initial values, and clone copies all working state so a hash in
 * progress can be forked.
 */
package QualaRex;

/**
 *
 * An implementation of SHA-1.
 *
 */
public class Sha1Digest4 extends DigestBase3 implements Cloneable {

    /**
     * One additive constant for each group of 20 steps, in round order.
     */
    private static final int[] ROUND_CONSTANTS = {
            0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6
    };


    /**
     * The hash uses indices 0 to 4 as the five chaining words.
     */
    private int[] digestState = new int[20];
    /**
     * Counts the bytes waiting in buffer. processBlock resets it to 0, so it stays below 64
     * between calls.
     */
    private int bufferOffset = 0;
    private byte[] buffer = new byte[64];
    /**
     * byteCountHigh and byteCountLow together form a 64-bit count of message bits, not bytes, with
     * the high word first as written into the final block.
     */
    private int byteCountHigh = 0;
    private int byteCountLow = 0;
    /**
     * Set once padding has been applied, so repeated doFinal calls return the same hash without
     * padding again.
     */
    private boolean finished = false;
    private int[] schedule = new int[80];

    public Sha1Digest4() {
        // The digest size in bits, which gives 20 output bytes.
        hashSize = 160;
        try {
            // reset declares DigestException, so it is wrapped here and any failure is ignored.
            reset();
        } catch (Exception ignored) {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance and copies the state, buffer, counts and schedule into its own
        // arrays, so updating either object afterwards does not affect the other.
        Sha1Digest4 result = new Sha1Digest4();

        for (int i = 0; i < 20; i++) {
            result.digestState[i] = this.digestState[i];
        }

        result.bufferOffset = this.bufferOffset;

        for (int i = 0; i < buffer.length; i++) {
            result.buffer[i] = this.buffer[i];
        }

        result.byteCountHigh = this.byteCountHigh;
        result.byteCountLow = this.byteCountLow;
        result.finished = this.finished;

        for (int i = 0; i < schedule.length; i++) {
            result.schedule[i] = this.schedule[i];
        }

        return result;
    }

    @Override
    public void reset() throws DigestException {
        byteCountLow = 0;
        byteCountHigh = 0;
        bufferOffset = 0;

        // The standard SHA-1 initial chaining values.
        digestState[0] = 0x67452301;
        digestState[1] = 0xefcdab89;
        digestState[2] = 0x98badcfe;
        digestState[3] = 0x10325476;
        digestState[4] = 0xc3d2e1f0;

        finished = false;
    }

    @Override
    protected byte[] doFinal() {
        if (!finished) {
            // Pads and compresses the last block, then clears the buffer and the counts. The state
            // words survive so the hash can be read out below.
            padBlock();

            for (int i = 0; i < 64; i++) {
                buffer[i] = 0;
            }
            this.byteCountLow = 0;
            this.byteCountHigh = 0;

            finished = true;
        }

        this.hashValue = new byte[20];

        for (int i = 0; i < hashValue.length; i++) {
            // Output is big-endian: byte i takes word i/4, so byte 0 is the top 8 bits of word 0
            // and byte 3 is its low 8 bits.
            hashValue[i] = (byte) (digestState[i >>> 2] >>> 8 * (3 - (i & 0x03)));
        }

        return hashValue;
    }

    @Override
    protected void update(byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullParamException("data");
        }

        while (length > 0) {
            // Fills only the room left in the current block. For example, with 60 bytes buffered
            // and 10 incoming, 4 complete the block and the remaining 6 start the next one.
            int amountToWrite = Math.min(length, 64 - bufferOffset);

            HashtableUtil.copyBytes(data, offset, buffer, bufferOffset, amountToWrite);

            offset += amountToWrite;
            length -= amountToWrite;
            bufferOffset += amountToWrite;

            // Adds the chunk in bits, and int addition wraps modulo 2^32.
            int newByteCountLow = byteCountLow + (amountToWrite * 8);

            // A carry into the high word is detected when the low word, read as unsigned, wraps:
            // it was negative (2^31 or more) and the sum is below 2^31. Because a chunk adds at
            // most 512 bits, this test catches every wrap; for example, a low word of 0xFFFFFE00
            // plus 512 gives 0 and increments the high word.
            if (byteCountLow < 0 && newByteCountLow >= 0) {
                byteCountHigh += 1;

                if (byteCountHigh == 0) {
                    return;
                }
            }
            byteCountLow = newByteCountLow;

            // A full block is compressed at once, which resets bufferOffset for the next chunk.
            if (bufferOffset == 64) {
                processBlock();
            }
        }
    }

    private void processBlock() {
        for (int i = 0; i < 16; i++) {
            // Packs four buffer bytes into one big-endian word, and the masks drop the sign
            // extension of Java bytes.
            schedule[i] = ((buffer[i * 4] << 24) & 0xff000000);
            schedule[i] |= ((buffer[(i * 4) + 1] << 16) & 0x00ff0000);
            schedule[i] |= ((buffer[(i * 4) + 2] << 8) & 0x0000ff00);
            schedule[i] |= ((buffer[(i * 4) + 3]) & 0x000000ff);
        }

        for (int i = 16; i < 80; i++) {
            // Expands the schedule to 80 words, each the XOR of four earlier words rotated left by
            // one.
            int toRotate = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16];
            schedule[i] = (toRotate << 1) | (toRotate >>> 31);
        }

        int currentA = digestState[0];
        int currentB = digestState[1];
        int currentC = digestState[2];
        int currentD = digestState[3];
        int currentE = digestState[4];

        int i = 0;
        while (i < 20) {
            // Steps 0 to 19 use the choose function, where each bit of B selects between C and D.
            // Each sum adds A rotated left by 5, the round function, E, the constant and the
            // schedule word, and then the registers shift with B rotated left by 30.
            int toAdd = schedule[i] + ROUND_CONSTANTS[0] +
                    ((currentA << 5) | (currentA >>> 27)) +
                    ((currentB & currentC) | ((~currentB) & currentD)) +
                    currentE;

            currentE = currentD;
            currentD = currentC;
            currentC = ((currentB << 30) | (currentB >>> 2));
            currentB = currentA;
            currentA = toAdd;

            i++;
        }

        while (i < 40) {
            // Steps 20 to 39 use the XOR of B, C and D.
            int toAdd = schedule[i] + ROUND_CONSTANTS[1] +
                    ((currentA << 5) | (currentA >>> 27)) +
                    (currentB ^ currentC ^ currentD) +
                    currentE;

            currentE = currentD;
            currentD = currentC;
            currentC = ((currentB << 30) | (currentB >>> 2));
            currentB = currentA;
            currentA = toAdd;

            i++;
        }

        while (i < 60) {
            // Steps 40 to 59 use the majority function, in which each bit follows at least two of
            // B, C and D.
            int toAdd = schedule[i] + ROUND_CONSTANTS[2] +
                    ((currentA << 5) | (currentA >>> 27)) +
                    ((currentB & currentC) | (currentB & currentD) | (currentC & currentD)) +
                    currentE;

            currentE = currentD;
            currentD = currentC;
            currentC = ((currentB << 30) | (currentB >>> 2));
            currentB = currentA;
            currentA = toAdd;

            i++;
        }

        while (i < 80) {
            // Steps 60 to 79 reuse the XOR function with the last constant.
            int toAdd = schedule[i] + ROUND_CONSTANTS[3] +
                    ((currentA << 5) | (currentA >>> 27)) +
                    (currentB ^ currentC ^ currentD) +
                    currentE;

            currentE = currentD;
            currentD = currentC;
            currentC = ((currentB << 30) | (currentB >>> 2));
            currentB = currentA;
            currentA = toAdd;

            i++;
        }

        // The block's result is added into the chaining words, wrapping modulo 2^32.
        digestState[0] += currentA;
        digestState[1] += currentB;
        digestState[2] += currentC;
        digestState[3] += currentD;
        digestState[4] += currentE;

        // Marks the buffer empty, a reset that update and padBlock both rely on.
        bufferOffset = 0;
    }

    private void padBlock() {
        // From offset 56 onward, the 0x80 marker plus 8 length bytes no longer fit. The marker
        // block is zero-filled and compressed, and a fresh block of zeros carries the length. For
        // example, at offset 60 the marker goes at 60, zeros fill up to 63, the block is
        // compressed, and zeros then fill bytes 0 to 55.
        if (bufferOffset > 55) {
            buffer[bufferOffset++] = (byte) (0x80);
            while (bufferOffset < 64) {
                buffer[bufferOffset++] = 0;
            }
            processBlock();
            while (bufferOffset < 56) {
                buffer[bufferOffset++] = 0;
            }
        } else {
            // Otherwise the marker and zeros fit before byte 56. For example, offset 55 puts the
            // marker at 55 and the length right after it.
            buffer[bufferOffset++] = (byte) (0x80);
            while (bufferOffset < 56) {
                buffer[bufferOffset++] = 0;
            }
        }

        // The bit count goes into the last 8 bytes, high word first, with each word big-endian.
        buffer[56] = (byte) (byteCountHigh >>> 24);
        buffer[57] = (byte) (byteCountHigh >>> 16);
        buffer[58] = (byte) (byteCountHigh >>> 8);
        buffer[59] = (byte) byteCountHigh;
        buffer[60] = (byte) (byteCountLow >>> 24);
        buffer[61] = (byte) (byteCountLow >>> 16);
        buffer[62] = (byte) (byteCountLow >>> 8);
        buffer[63] = (byte) (byteCountLow);

        processBlock();
    }
}
