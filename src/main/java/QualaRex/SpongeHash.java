/*
 * With the constructor's settings, hashes input to 64 bytes using a 5×5 grid of 64-bit lanes.
 * update gathers input into 72-byte blocks, XORs each full block into the first nine lanes and
 * then scrambles the grid with 24 rounds; a shorter tail waits in buffer. doFinal pads that tail
 * to one block, absorbs it and reads the digest out of the lanes. The constructor calls reset to
 * allocate the arrays, and clone copies the whole state into a new instance.
 */
package QualaRex;

public class SpongeHash extends DigestBase implements Cloneable
{
    /**
     * permute runs one round per entry, XORing constant i into lane [0][0] at the end of round i.
     */
    public static final long[] roundConstants =
    {
        0x00000001L, 0x00008082L, 0x800000000000808AL, 0x8000000080008000L,
        0x0000808BL, 0x80000001L, 0x8000000080008081L, 0x8000000000008009L,
        0x0000008aL, 0x00000088L, 0x0000000080008009L, 0x000000008000000aL,
        0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
        0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
        0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
    };
        
    public static final long[][] rotationOffsets =
    {
        { 0, 36,  3, 41, 18 },
        { 1, 44, 10, 45,  2 },
        {62,  6, 43, 15, 61 },
        {28, 55, 25, 21, 56 },
        {27, 20, 39,  8, 14 }
    };

    /**
     * Indexed [x][y]; lane x+5y of a block is mixed into stateLanes[x][y].
     */
    protected long[][] stateLanes = null;
    protected byte[] buffer = null;
    /**
     * Count of pending bytes in buffer; update always leaves it below blockBits.
     */
    protected int bufferLength = 0;
    /**
     * Used as a byte count: 72 gives 72-byte blocks, which fill nine 8-byte lanes.
     */
    protected int blockBits;
    /**
     * Value 1 makes pad start with byte 0x01, and value 2 makes it start with 0x06.
     */
    protected int paddingMode;

    public SpongeHash()
    {
        this.digestLength = 512;
        this.blockBits = 72;
        this.paddingMode = 1;
        
        try { this.reset(); }
        catch (Exception ex) {}
    }
    
    /**
     * ret's arrays must already be allocated, as reset leaves them. Lanes are copied one value at
     * a time, so the two objects share no arrays.
     */
    protected void copyTo(SpongeHash ret) 
    {
        for (int i = 0; i < 5; i++) 
        {
            for (int j = 0; j < 5; j++) 
            {
                ret.stateLanes[i][j] = this.stateLanes[i][j];
            }
        }

        System.arraycopy(this.buffer, 0, ret.buffer, 0, buffer.length);
        ret.bufferLength = this.bufferLength;
        ret.blockBits = this.blockBits;
        ret.digestLength = this.digestLength;
        ret.paddingMode = this.paddingMode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Built through the constructor so that reset allocates the arrays copyTo writes into.
        SpongeHash ret = new SpongeHash();
        this.copyTo(ret);
        return ret;
    }
    
    @Override
    protected byte[] doFinal() 
    {
    	// pad turns the 0 to 71 pending bytes into exactly one block, which meets absorbBlocks'
    	// whole-block rule.
    	this.absorbBlocks(this.pad(this.buffer, this.bufferLength), this.blockBits);
        this.digestValue = new byte[this.digestLength / 8];
        int digestLanePos = 0;
        
        // Squeeze the output bytes lane by lane, little-endian.
        for (int y = 0; y < 5; y++) 
        {
            for (int x = 0; x < 5; x++) 
            {
                // Reads lanes 0 to 8 in x+5y order; the first eight already supply all 64 bytes.
                if (x + 5 * y < this.blockBits / 8) 
                {
                    long lane = this.stateLanes[x][y];
                    
                    for (int i = 0; i < 8 && digestLanePos < this.digestLength / 8; i++) 
                    {
                    	this.digestValue[digestLanePos++] = (byte)(lane);
                        lane >>= 8;
                    }
                }
            }
        }

        return this.digestValue;
    }
    
    @Override
    protected void update(byte[] data, int off, int len) 
    {
        if (data == null) 
        {
            throw new NullParameterException("data");
        }
        
        // Input that doesn't complete a block is only buffered. With bufferLength 50, len 21 stays
        // buffered at 71, while len 22 fills and absorbs the block.
        if (len < this.blockBits - this.bufferLength) 
        {
        	System.arraycopy(data, off, this.buffer, this.bufferLength, len);
        	this.bufferLength += len;
            return;
        }
        
        int i = 0;

        if (this.bufferLength > 0) 
        {
        	// Fills the partial block first; i counts the input bytes used so far.
        	i = this.blockBits - this.bufferLength;
            System.arraycopy(data, off, this.buffer, this.bufferLength, i);
            this.absorbBlocks(this.buffer, this.blockBits);
        }

        if (len - i >= this.blockBits) 
        {
            // Whole blocks from the rest go in one call. For example, 100 remaining bytes give a
            // 72-byte vec with 28 bytes left over.
            byte[] vec = new byte[len - i - (len - i) % this.blockBits];
            System.arraycopy(data, off + i, vec, 0, vec.length);
            this.absorbBlocks(vec, vec.length);
        }
        
        this.bufferLength = (len - i) % this.blockBits;
            
        if (this.bufferLength > 0) 
        {
        	// The leftover is always the last bytes of the input, moved to the start of buffer.
        	System.arraycopy(data, off + len - this.bufferLength, this.buffer, 0, this.bufferLength);
        }
    }

    @Override
    public void reset() throws CryptoException 
    {
        this.bufferLength = 0;
        // Zeroes the grid and drops any pending bytes, discarding everything absorbed so far.
        this.stateLanes = new long[5][];
        
        for (int i = 0; i < this.stateLanes.length; i++) 
        {
            this.stateLanes[i] = new long[5];
        }
        
        this.buffer = new byte[144];
    }
    
    private byte[] pad(byte[] arr, int len) 
    {
        // Rounds up to the next whole block and always adds at least one byte, so len 0 and len 71
        // both give 72.
        int bufSize = len + this.blockBits - len % this.blockBits;
        byte[] buffer = new byte[bufSize];
        System.arraycopy(arr, 0, buffer, 0, len);

        // With a single byte left in the block, both padding bits share it.
        if (len % this.blockBits > this.blockBits - 2) 
        {
            // Single byte left in the block, so the start and end padding bits merge into one byte.
            buffer[len] = (this.paddingMode == 2) ? (byte)0x86 : (byte)0x81;
        } 
        else 
        {
            // For example, len 10 sets byte 10 to 0x01, leaves the bytes after it zero and ends
            // the block with 0x80 at byte 71.
            if (this.paddingMode == 2) 
            {
                buffer[len] = (byte)0x06;
            } 
            else 
            {
                buffer[len] = (byte)0x01;
            }

            buffer[bufSize - 1] = (byte)0x80;
        }

        return buffer;
    }

    private void absorbBlocks(byte[] bytes, int dataBits) 
    {
        // Callers pass byte counts, either blockBits or vec.length.
        if (dataBits % this.blockBits != 0) 
        {
            throw new CodedException2("The message size must be an integral multiple of the block size.");
        }
        
        int blockWidth = this.blockBits / 8;

        for (int i = 0; i < dataBits / this.blockBits; i++) 
        {
            for (int y = 0; y < 5; y++) 
            {
                for (int x = 0; x < 5; x++) 
                {
                    if (x + 5 * y < blockWidth) 
                    {
                    	// Lane x+5y of block i starts at byte (x+5y+9i)*8.
                    	this.stateLanes[x][y] ^= readLane(bytes, (x + i * blockWidth + 5 * y) * 8);
                    }
                }
            }
            
            SpongeHash.permute(this.stateLanes);
        }
    }

    private static long readLane(byte[] bytes, int offset) 
    {
        // The byte at offset becomes bits 0-7 and offset+7 becomes bits 56-63. The 0xFF mask stops
        // negative bytes from sign-extending.
        return ((long)bytes[offset+7] & 0xFF) << 56 | ((long)bytes[offset+6] & 0xFF) << 48 |
               ((long)bytes[offset+5] & 0xFF) << 40 | ((long)bytes[offset+4] & 0xFF) << 32 |
               ((long)bytes[offset+3] & 0xFF) << 24 | ((long)bytes[offset+2] & 0xFF) << 16 |
               ((long)bytes[offset+1] & 0xFF) << 8 | ((long)bytes[offset] & 0xFF);
    }
    
    private static void permute(long[][] state) 
    {
        for (int i = 0; i < 24; i++) 
        {
            SpongeHash.round(state, SpongeHash.roundConstants[i]);
        }
    }

    private static void round(long[][] state, long roundConstant) 
    {
        long[] c = new long[5], d = new long[5];
        long[][] tempState = new long[5][];
        for (int i = 0; i < 5; i++) tempState[i] = new long[5];
        // c[x] is the XOR of the five lanes in column x.
        for (int i = 0; i < 5; i++) c[i] = state[i][0] ^ state[i][1] ^ state[i][2] ^ state[i][3] ^ state[i][4];
        // Mixes column x-1 with column x+1 rotated left by one bit, then XORs the result into
        // every lane of column x.
        for (int i = 0; i < 5; i++) d[i] = c[(i + 4) % 5] ^ (c[(i + 1) % 5] << 1 | c[(i + 1) % 5] >>> (64 - 1));
        for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) state[x][y] ^= d[x];

        for (int x = 0; x < 5; x++) 
        {
            for (int y = 0; y < 5; y++) 
            {
                // Rotates each lane by its offset and moves it to [y][(2x+3y) mod 5]. With offset
                // 0, Java treats >>> 64 as >>> 0, so the lane passes through unchanged.
                tempState[y][SpongeHash.floorMod(2 * x + 3 * y, 5)] = (state[x][y]) << (int)SpongeHash.rotationOffsets[x][y] | (state[x][y]) >>> (64 - (int)SpongeHash.rotationOffsets[x][y]);
            }
        }

        for (int x = 0; x < 5; x++) 
        {
            for (int y = 0; y < 5; y++) 
            {
            	// Parsed as a ^ ((~b) & c), combining each lane with the next two along x and
            	// wrapping at 5.
            	state[x][y] = tempState[x][y] ^ ~tempState[SpongeHash.floorMod(x + 1, 5)][y] & tempState[SpongeHash.floorMod(x + 2, 5)][y];
            }
        }

        state[0][0] ^= roundConstant;
    }
    
    /**
     * The result takes y's sign, e.g. floorMod(-3, 5) = 2. round only passes non-negative x, so
     * results fall in 0..4.
     */
    private static int floorMod(int x, int y) 
    {
        if (y < 0) 
        {
            return SpongeHash.floorMod(-x, -y);
        }
        
        int r = x % y;
        return (r < 0) ? (r + y) : r;
    }
}
