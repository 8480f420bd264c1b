package QualaRex;

/**
 * SHA-256 digest over 64-byte blocks with big-endian words; subclasses change the initial state
 * and the output size (SHA-224).
 */
public class Sha256Digest extends DigestBase implements Cloneable
{
	private static final int[] K = {
		0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
		0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
		0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
		0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
		0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
		0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
		0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
		0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2 };

	/** Output size in bits: 256, or 224 for SHA-224. */
	protected int hashBits = 256;
	protected int[] state = new int[8];
	private byte[] block = new byte[64];
	private int blockLength = 0;
	private long byteCount = 0;
	private int[] words = new int[64];

	public Sha256Digest()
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
		Sha256Digest copy = new Sha256Digest();
		copyStateTo(copy);
		return copy;
	}

	protected void copyStateTo(Sha256Digest target)
	{
		System.arraycopy(state, 0, target.state, 0, 8);
		System.arraycopy(block, 0, target.block, 0, 64);
		target.blockLength = blockLength;
		target.byteCount = byteCount;
		target.hashBits = hashBits;
		target.digestLength = digestLength;
	}

	/** Loads the SHA-256 initial hash values and empties the buffer. */
	public void initState() throws CryptoException
	{
		digestLength = hashBits;
		blockLength = 0;
		byteCount = 0;
		state[0] = 0x6a09e667;
		state[1] = 0xbb67ae85;
		state[2] = 0x3c6ef372;
		state[3] = 0xa54ff53a;
		state[4] = 0x510e527f;
		state[5] = 0x9b05688c;
		state[6] = 0x1f83d9ab;
		state[7] = 0x5be0cd19;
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
			int count = Math.min(length, 64 - blockLength);
			System.arraycopy(input, offset, block, blockLength, count);
			blockLength += count;
			offset += count;
			length -= count;
			if (blockLength == 64)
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
		if (blockLength > 56)
		{
			while (blockLength < 64)
				block[blockLength++] = 0;
			compress();
			blockLength = 0;
		}
		while (blockLength < 56)
			block[blockLength++] = 0;
		for (int i = 7; i >= 0; i--)
			block[blockLength++] = (byte)(bitCount >>> (8 * i));
		compress();
		blockLength = 0;

		digestValue = new byte[hashBits / 8];
		for (int i = 0; i < digestValue.length; i++)
			digestValue[i] = (byte)(state[i >>> 2] >>> (8 * (3 - (i & 3))));
		return digestValue;
	}

	private void compress()
	{
		for (int t = 0; t < 16; t++)
			words[t] = ((block[4 * t] & 0xff) << 24) | ((block[4 * t + 1] & 0xff) << 16)
				| ((block[4 * t + 2] & 0xff) << 8) | (block[4 * t + 3] & 0xff);
		for (int t = 16; t < 64; t++)
		{
			int w15 = words[t - 15];
			int w2 = words[t - 2];
			int s0 = Integer.rotateRight(w15, 7) ^ Integer.rotateRight(w15, 18) ^ (w15 >>> 3);
			int s1 = Integer.rotateRight(w2, 17) ^ Integer.rotateRight(w2, 19) ^ (w2 >>> 10);
			words[t] = words[t - 16] + s0 + words[t - 7] + s1;
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		int e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 64; t++)
		{
			int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
				+ ((e & f) ^ (~e & g)) + K[t] + words[t];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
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
