/*
 * Computes a SHA-1 digest incrementally: update copies input into a 64-byte block buffer and
 * compresses each full block into a five-word chaining state, while a 64-bit bit count is kept in
 * two ints. doFinal pads the last block with a 0x80 byte, zeros and the big-endian bit count,
 * compresses it, and emits the state as 20 big-endian bytes. After doFinal the instance is marked
 * finished, and further doFinal calls return the same digest until reset restores the initial
 * state.
 */
package QualaRex;

public class Sha1Digest3 extends DigestBase implements Cloneable
{
    /**
     * The four round constants, one for each group of 20 rounds in processBlock.
     */
    private static final int[] KT = { 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

    /**
     * Chaining state; only indices 0 to 4 are read or written in this class, though clone copies
     * all 20.
     */
    private int[] H = new int[20];
    private int xBufOff = 0;
    /**
     * Holds the partial block, and xBufOff counts how many of its bytes are filled.
     */
    private byte[] xBuf = new byte[4*16];
    /**
     * byteCount1 is the high word and byteCount2 the low word of the message length in bits, both
     * treated as unsigned.
     */
    private int byteCount1 = 0;
    private int byteCount2 = 0;
    private boolean isFinished = false;
    /**
     * Message schedule, rebuilt from the current block on every processBlock call.
     */
    private int[] W = new int[80];

    public Sha1Digest3()
    {
        super();
        this.digestLength = 160;
        try
        {
            // Loads the initial chaining values and zeroes the counters before first use.
            this.reset();
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Arrays are copied element by element into a fresh instance, so the copy shares no
        // buffers with this one.
        Sha1Digest3 d = new Sha1Digest3();
        for(int i=0;i<20;i++)
        {
            d.H[i] = this.H[i];
        }
        d.xBufOff = this.xBufOff;
        for(int i=0;i<this.xBuf.length;i++)
        {
            d.xBuf[i] = this.xBuf[i];
        }
        d.byteCount1 = this.byteCount1;
        d.byteCount2 = this.byteCount2;
        d.isFinished = this.isFinished;
        for(int i=0;i<this.W.length;i++)
        {
            d.W[i] = this.W[i];
        }        
        return d;
    }

    @Override
    public void reset() throws CryptoException
    {
        this.byteCount2 = 0;
        this.byteCount1 = 0;
        this.xBufOff = 0;
        this.H[0] = 0x67452301;
        this.H[1] = 0xefcdab89;
        this.H[2] = 0x98badcfe;
        this.H[3] = 0x10325476;
        this.H[4] = 0xc3d2e1f0;
        this.isFinished = false;
    }

    @Override
    protected byte[] doFinal()
    {
        // Padding runs only once; the buffer and counts are cleared afterwards.
        if(!this.isFinished)
        {
            padAndProcess();
            for(int i=0;i<64;i++)
            {
                this.xBuf[i] = 0;
            }            
            this.byteCount2 = 0;
            this.byteCount1 = 0;
            this.isFinished = true;
        }

        this.digestValue = new byte[20];
        for (int i = 0; i < 20; i++)
        {
            // Byte i comes from word i/4, most significant byte first; for example i = 5 takes
            // H[1] shifted right by 16.
            this.digestValue[i] = (byte)(H[i >>> 2] >>> ((3 - (i & 3)) * 8));
        }        
        return this.digestValue;
    }

    @Override
    protected void update(byte[] inputBuffer, int inputOffset, int inputCount)
    {
        if (inputBuffer == null)
            throw new NullParameterException("data");

        while (inputCount > 0)
        {
            // Copies at most the space left in the block; with 50 bytes buffered and 30 to add, 14
            // fill the block, it is compressed, and the other 16 start the next block.
            int count = Math.min(inputCount, 64-this.xBufOff);

            HashtableUtil.copyBytes(inputBuffer, inputOffset, this.xBuf, this.xBufOff, count);

            inputOffset += count;
            inputCount -= count;
            this.xBufOff += count;

            // 64-bit bit count kept as two ints; carry into the high word on overflow
            int newByteCount = this.byteCount2 + count*8;
            // A low word that goes from negative to non-negative has passed 2^32 as an unsigned
            // value, so one is carried into the high word.
            if(this.byteCount2 < 0 && newByteCount >= 0)
            {
                this.byteCount1++;
                if(this.byteCount1 == 0)
                    return;
            }
            this.byteCount2 = newByteCount;

            // Only a full block is compressed, and processBlock resets xBufOff to 0.
            if (this.xBufOff == 64)
                processBlock();
        }        
    }

    private void processBlock()
    {

        for(int i=0;i<16;i++)
        {
            int xtmp = 0;
            // Bytes are signed, so each shifted value is masked to drop sign extension before the
            // four are combined big-endian.
            xtmp |= (this.xBuf[i*4] << 24) & 0XFF000000;
            xtmp |= (this.xBuf[i*4+1] << 16) & 0x00FF0000;
            xtmp |= (this.xBuf[i*4+2] << 8) & 0x0000FF00;
            xtmp |= (this.xBuf[i*4+3]) & 0x000000FF;
            this.W[i] = xtmp;
        }

        // Expands the 16 block words to 80, each the XOR of four earlier words rotated left by
        // one.
        for (int i = 16; i < 80; i++)
        {
            int t = ((W[i - 3] ^ W[i - 8]) ^ W[i - 14]) ^ W[i - 16];
            W[i] = t << 1 | t >>> 31;
        }

        int A = this.H[0];
        int B = this.H[1];
        int C = this.H[2];
        int D = this.H[3];
        int E = this.H[4];

        // The four groups of 20 rounds differ only in their boolean function (choose, parity,
        // majority, parity) and their constant.
        for(int j=0;j<20;j++)
        {
            int t = (A << 5 | A >>> 27) + ((B & C) | (~B & D)) + E + W[j] + KT[0];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }
        for(int j=20;j<40;j++)
        {
            int t = (A << 5 | A >>> 27) + (B ^ C ^ D) + E + W[j] + KT[1];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }
        for(int j=40;j<60;j++)
        {
            int t = (A << 5 | A >>> 27) + ((B & C) | (B & D) | (C & D)) + E + W[j] + KT[2];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }
        for(int j=60;j<80;j++)
        {
            int t = (A << 5 | A >>> 27) + (B ^ C ^ D) + E + W[j] + KT[3];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }

        // Adding the round results into the chaining state makes each block build on all earlier
        // ones.
        this.H[0] += A;
        this.H[1] += B;
        this.H[2] += C;
        this.H[3] += D;
        this.H[4] += E;

        this.xBufOff = 0;
    }

    private void padAndProcess()
    {
        // Past offset 55, the 0x80 byte and the 8-byte length no longer both fit; with 60 bytes
        // buffered, 0x80 goes at offset 60 and zeros fill to 63, the block is compressed, and
        // zeros then fill offsets 0 to 55.
        if(this.xBufOff > 55)
        {
            this.xBuf[this.xBufOff++] = -128;
            while(this.xBufOff < 64)
            {
                this.xBuf[this.xBufOff++] = 0;
            }            
            processBlock();
            while(this.xBufOff < 56)
            {
                this.xBuf[this.xBufOff++] = 0;
            }
        }
        else
        {
            // With 10 bytes buffered, 0x80 goes at offset 10 and zeros fill offsets 11 to 55.
            this.xBuf[this.xBufOff++] = -128;
            while(this.xBufOff < 56)
            {
                this.xBuf[this.xBufOff++] = 0;
            }            
        }

        // The bit count fills the last eight bytes big-endian, high word first.
        this.xBuf[56] = (byte)(this.byteCount1 >>> 24);
        this.xBuf[57] = (byte)(this.byteCount1 >>> 16);
        this.xBuf[58] = (byte)(this.byteCount1 >>> 8);
        this.xBuf[59] = (byte)this.byteCount1;
        this.xBuf[60] = (byte)(this.byteCount2 >>> 24);
        this.xBuf[61] = (byte)(this.byteCount2 >>> 16);
        this.xBuf[62] = (byte)(this.byteCount2 >>> 8);
        this.xBuf[63] = (byte)this.byteCount2;

        processBlock();
    }
}
