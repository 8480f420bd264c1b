/*
 * Computes a Keccak digest with a sponge over a 5x5 array of 64-bit lanes. update gathers input
 * into a buffer and absorbs each full rate-sized block. Each absorbed block is XORed into the
 * state, followed by 24 permutation rounds. doFinal pads the buffered tail, absorbs it, and reads
 * the digest from the leading lanes. With the defaults, the rate is 72 bytes and the output is 512
 * bits. The variant field selects the padding byte.
 */
package QualaRex;

/**
 * The Keccak digest engine.
 *
 */
public class KeccakSponge extends DigestBase implements Cloneable
{
    /**
     * Iota constants, one per round, consumed in order by keccakPermute.
     */
    public static final long[] roundConstants =
    {
    	0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL,
    	0x8000000080008000L, 0x000000000000808bL, 0x0000000080000001L,
    	0x8000000080008081L, 0x8000000000008009L, 0x000000000000008aL,
    	0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
    	0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L,
    	0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L,
    	0x000000000000800aL, 0x800000008000000aL, 0x8000000080008081L,
    	0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
	};
    /**
     * Rho rotation amounts, indexed by the same [x][y] order as the state in keccakRound.
     */
    public static final long[][] rotationOffsets =
    {
        {0,  36,  3, 41, 18},
        {1,  44, 10, 45,  2},
        {62,  6, 43, 15, 61},
        {28, 55, 25, 21, 56},
        {27, 20, 39,  8, 14}
    };
    
    protected long[][] state = null;
    protected byte[] buffer = null;
    protected int bufferLen = 0;
    protected int rate;
    protected int variant;  
    
    public KeccakSponge()
    {
        // Digest length is in bits: 512 gives 64 output bytes, which fit within the 72-byte rate,
        // so a single squeeze suffices.
        this.digestLength = 512;
        this.rate = 72;
        // Variant 1 pads with 0x01 as in original Keccak, while variant 2 pads with the 0x06
        // domain bits used by SHA-3.
        this.variant = 1;
        try
        {
            this.reset();
        }
        catch (Exception e)
        {
        	
        }
    }
    
    protected void copyTo(KeccakSponge b)
	{
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				b.state[i][j] = this.state[i][j];
		System.arraycopy(this.buffer, 0, b.buffer, 0, this.buffer.length);
		b.bufferLen = this.bufferLen;
		b.rate = this.rate;
		b.digestLength = this.digestLength;
		b.variant = this.variant;
	}
    
    @Override
    public Object clone() throws CloneNotSupportedException
	{
		KeccakSponge result = new KeccakSponge();
		this.copyTo(result);
		return result;
	}
    
    @Override
    protected byte[] doFinal()
    {
        absorbBlocks(padMessage(buffer, bufferLen), rate);
        byte[] digest = new byte[digestLength / 8];
        int outputPtr = 0;
        for (int x = 0; x < 5; x++)
        {
            for (int y = 0; y < 5; y++)
            {
                // Only lanes inside the rate are output, with lane number y+5x stored at
                // state[y][x], the same mapping absorbBlocks uses.
                if (y + 5 * x < rate / 8)
                {
                    long l = state[y][x];
                    // Lanes are written little-endian and output stops at digestLength/8 bytes, so
                    // with 64 bytes only the first 8 lanes are used.
                    for (int i = 0; i < 8 && outputPtr < digestLength / 8; i++)
                    {
                        digest[outputPtr] = (byte)l;
                        outputPtr++;
                        l >>= 8;
                    }
                }
            }
        }
        return digest;
    }

    @Override
    protected void update(byte[] i, int ofs, int len)
    {
		// Example with rate 72, bufferLen 50 and len 100: 22 bytes complete the buffer, which is
		// absorbed; the next 72 bytes are absorbed as one block; the last 6 are kept.
		if (i == null) throw new MissingArgumentException("data");
	
        // Input that does not fill the buffer to rate is just stored.
        if (len < rate - bufferLen)
        {
            System.arraycopy(i, ofs, buffer, bufferLen, len);
            bufferLen += len;
            
            return;
        }
        
        int index = 0;
        if (bufferLen > 0)
        {
            index = rate - bufferLen;
            System.arraycopy(i, ofs, buffer, bufferLen, index);
            absorbBlocks(buffer, rate);
        }
        
        if (len - index >= rate)
        {
            // Only the largest rate multiple of the remaining input is absorbed here; the
            // remainder goes back into the buffer below.
            byte[] blocks = new byte[len - index - (len - index) % rate];
            System.arraycopy(i, ofs + index, blocks, 0, blocks.length);
            absorbBlocks(blocks, blocks.length);
        }
        
        bufferLen = (len - index) % rate;
        
        if (bufferLen > 0)
        {
            System.arraycopy(i, ofs + len - bufferLen, buffer, 0, bufferLen);
        }
    }
    
	@Override
	public void reset()
	{
		bufferLen = 0;
		state = new long[5][];
        for (int i = 0; i < state.length; i++)
        	state[i] = new long[5];
        // The buffer holds 144 bytes, but at most rate bytes are stored before absorbing, and
        // absorbBlocks reads only the first rate bytes.
        buffer = new byte[72*2];
	}
    
    private byte[] padMessage(byte[] M, int M_len)
    {
        // For a tail shorter than rate, the padded length is exactly one block: a tail of 10 bytes
        // becomes 72, with the start byte at index 10 and 0x80 at index 71.
        int Mpad_len = M_len + rate - (M_len % rate);
        byte[] Mpad = new byte[Mpad_len];
        System.arraycopy(M, 0, Mpad, 0, M_len);
        // When only one pad byte fits (M_len % rate == rate-1), the start and end pad bits share
        // one byte.
        if (M_len % rate > (rate - 2))
        {
            // A tail of 71 bytes leaves one byte at index 71, which gets both the start bits and
            // the final 0x80 bit.
            Mpad[M_len] = (variant == 2) ? (byte)0x86 : (byte)0x81;
        }
        else
        {
            if (variant == 2)
            {
                Mpad[M_len] = (byte)0x06;
            }
            else
            {
                Mpad[M_len] = (byte)0x01;
            }
            Mpad[Mpad_len - 1] = (byte)0x80;
        }
        return Mpad;
    }

    private void absorbBlocks(byte[] M, int M_len)
    {
        if (M_len % rate != 0)
        {
            throw new CryptoException("The message size must be an integral multiple of the block size.");
        }

        // blockSize here counts 64-bit lanes per block, 9 for a 72-byte rate.
        int blockSize = rate / 8;
        for (int i = 0; i < M_len / rate; i++)
        {
            for (int x = 0; x < 5; x++)
            {
                for (int y = 0; y < 5; y++)
                {
                    if (y + 5 * x < blockSize)
                    {
                        // Lane k of block i starts at byte 8*(k + 9i) for rate 72 and is XORed
                        // into state[k%5][k/5].
                        state[y][x] ^= readLane(M, 8 * (y + i * blockSize + 5 * x));
                    }
                }
            }
            keccakPermute(state);
        }
    }
    private static long readLane(byte[] buffer, int offset)
    {
        // Assembles a lane from 8 bytes, least significant byte first.
        return ((long)(buffer[offset + 7] & 0xFF) << 56) |
            ((long)(buffer[offset + 6] & 0xFF) << 48) |
            ((long)(buffer[offset + 5] & 0xFF) << 40) |
            ((long)(buffer[offset + 4] & 0xFF) << 32) |
            ((long)(buffer[offset + 3] & 0xFF) << 24) |
            ((long)(buffer[offset + 2] & 0xFF) << 16) |
            ((long)(buffer[offset + 1] & 0xFF) << 8) |
            (buffer[offset] & 0xFF);
    }
   
    private static void keccakPermute(long[][] state)
    {
    	// A permutation is 24 rounds, each using the round constant at its own index.
    	for (int round = 0; round < 24; round++)
    		keccakRound(state, roundConstants[round]);
    		
    }
    

	private static void keccakRound(long[][] m_State, long roundConstant)
	{
		long[] C = new long[5];
		long[] D = new long[5];
		long[][] B = new long[5][];
		for (int i = 0; i < 5;  i++) B[i] = new long[5];

		// Theta
		for(int x = 0; x < 5; x++)
		{
			C[x] = m_State[x][0] ^ m_State[x][1] ^ m_State[x][2] ^ m_State[x][3] ^ m_State[x][4];
		}
		for(int x = 0; x < 5; x++)
		{
			// Theta: each column gets the parity of its left neighbour XORed with the right
			// neighbour's parity rotated left by one.
			D[x] = C[(x + 4) % 5] ^ (((C[(x + 1) % 5]) << 1) | ((C[(x + 1) % 5]) >>> 63));
		}
		for(int x = 0; x < 5; x++)
		{
			for(int y = 0; y < 5; y++)
			{
				m_State[x][y] = m_State[x][y] ^ D[x];
			}
		}

		// rho Pi
		for(int x = 0; x < 5; x++)
		{
			for(int y = 0; y < 5; y++)
			{
			    // Rho and Pi: each lane is rotated, then moved to position (y, 2x+3y mod 5); a
			    // rotation of 0 works because Java masks a 64-bit shift to 0.
			    B[y][mod(2 * x + 3 * y, 5)] =
			        (m_State[x][y] << (int)rotationOffsets[x][y]) | (m_State[x][y] >>> (64 - (int)rotationOffsets[x][y]));
			}
		}
		// Chi
		for(int x = 0; x < 5; x++)
		{
			for(int y = 0; y < 5; y++)
			{
				// Chi combines each lane with its next two neighbours along x, using the B copy so
				// that no updated value feeds back in.
				m_State[x][y] = B[x][y] ^ ((~B[mod(x + 1, 5)][y]) & B[mod(x + 2, 5)][y]);
			}
		}
		// Iota
		m_State[0][0] = m_State[0][0] ^ roundConstant;
	}
	
	private static int mod(int n, int mod)
    {
        // Returns a non-negative remainder, for example mod(-1, 5) gives 4.
        if (mod < 0)
            return mod(-n, -mod);
        n = n % mod;
        return n >= 0 ? n : n + mod;
    }
}
