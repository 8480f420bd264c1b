package QualaRex;

/**
 * SHA-512 digest over 128-byte blocks with big-endian 64-bit words; subclasses change the
 * initial state and the output size (SHA-384).
 */
public class Sha512Digest extends DigestBase implements Cloneable
{
	private static final long[] K = {
		0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL,
		0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
		0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
		0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L,
		0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
		0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
		0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
		0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L,
		0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
		0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
		0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L,
		0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
		0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L,
		0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L,
		0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
		0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL,
		0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
		0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
		0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL,
		0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L };

	/** Output size in bits: 512, or 384 for SHA-384. */
	protected int digestBits = 512;
	protected long[] state = new long[8];
	private byte[] block = new byte[128];
	private int blockLength = 0;
	private long byteCount = 0;
	private long[] words = new long[80];

	public Sha512Digest()
	{
		try
		{
			initState();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha512Digest copy = new Sha512Digest();
		copyStateTo(copy);
		return copy;
	}

	protected void copyStateTo(Sha512Digest target)
	{
		System.arraycopy(state, 0, target.state, 0, 8);
		System.arraycopy(block, 0, target.block, 0, 128);
		target.blockLength = blockLength;
		target.byteCount = byteCount;
		target.digestBits = digestBits;
		target.digestLength = digestLength;
	}

	/** Loads the SHA-512 initial hash values and empties the buffer. */
	public void initState() throws CryptoException
	{
		digestLength = digestBits;
		blockLength = 0;
		byteCount = 0;
		state[0] = 0x6a09e667f3bcc908L;
		state[1] = 0xbb67ae8584caa73bL;
		state[2] = 0x3c6ef372fe94f82bL;
		state[3] = 0xa54ff53a5f1d36f1L;
		state[4] = 0x510e527fade682d1L;
		state[5] = 0x9b05688c2b3e6c1fL;
		state[6] = 0x1f83d9abfb41bd6bL;
		state[7] = 0x5be0cd19137e2179L;
	}

	@Override
	public void reset() throws CryptoException
	{
		initState();
	}

	@Override
	protected void update(byte[] input, int offset, int length)
	{
		if (input == null)
			throw new NullParameterException("data");
		byteCount += length;
		while (length > 0)
		{
			int count = Math.min(length, 128 - blockLength);
			System.arraycopy(input, offset, block, blockLength, count);
			blockLength += count;
			offset += count;
			length -= count;
			if (blockLength == 128)
			{
				compress();
				blockLength = 0;
			}
		}
	}

	@Override
	protected byte[] doFinal()
	{
		long bitCount = byteCount * 8;
		block[blockLength++] = (byte)0x80;
		if (blockLength > 112)
		{
			while (blockLength < 128)
				block[blockLength++] = 0;
			compress();
			blockLength = 0;
		}
		// The length field is 128 bits; the high 64 bits stay zero.
		while (blockLength < 120)
			block[blockLength++] = 0;
		for (int i = 7; i >= 0; i--)
			block[blockLength++] = (byte)(bitCount >>> (8 * i));
		compress();
		blockLength = 0;

		digestValue = new byte[digestBits / 8];
		for (int i = 0; i < digestValue.length; i++)
			digestValue[i] = (byte)(state[i >>> 3] >>> (8 * (7 - (i & 7))));
		return digestValue;
	}

	private void compress()
	{
		for (int t = 0; t < 16; t++)
		{
			long w = 0;
			for (int i = 0; i < 8; i++)
				w = (w << 8) | (block[8 * t + i] & 0xff);
			words[t] = w;
		}
		for (int t = 16; t < 80; t++)
		{
			long w15 = words[t - 15];
			long w2 = words[t - 2];
			long s0 = Long.rotateRight(w15, 1) ^ Long.rotateRight(w15, 8) ^ (w15 >>> 7);
			long s1 = Long.rotateRight(w2, 19) ^ Long.rotateRight(w2, 61) ^ (w2 >>> 6);
			words[t] = words[t - 16] + s0 + words[t - 7] + s1;
		}
		long a = state[0], b = state[1], c = state[2], d = state[3];
		long e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 80; t++)
		{
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
				+ ((e & f) ^ (~e & g)) + K[t] + words[t];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
				+ ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
