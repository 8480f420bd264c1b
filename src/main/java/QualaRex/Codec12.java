package QualaRex;

/**
 * Decompresses bzip2 data (zip method 12): Huffman-coded move-to-front values of a
 * Burrows-Wheeler block, run-length coded twice, with a CRC per block and one for the stream.
 */
class Codec12 extends StreamManager
{
	private static final int MAX_GROUPS = 6;
	private static final int GROUP_SIZE = 50;
	private static final int MAX_CODE_LENGTH = 20;
	private static final int[] CRC_TABLE = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			int c = i << 24;
			for (int k = 0; k < 8; k++)
			{
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	private int bitBuffer = 0;
	private int bitCount = 0;
	private int blockSize = 0;
	private int combinedCrc = 0;
	private int[] tt = null;
	private byte[] block = new byte[0];
	private int blockLength = 0;
	private int blockPos = 0;

	public Codec12()
	{
		window = new SlidingWindow2(65536);
	}

	private int bits(int n)
	{
		while (bitCount < n)
		{
			int b = readInput();
			if (b < 0)
			{
				throw new ErrorUtil(130, "Unexpected end of bzip2 data.");
			}
			bitBuffer = (bitBuffer << 8) | b;
			bitCount += 8;
		}
		bitCount -= n;
		return (bitBuffer >>> bitCount) & ((1 << n) - 1);
	}

	@Override
	protected boolean decode()
	{
		if (state == 0)
		{
			if (bits(8) != 'B' || bits(8) != 'Z' || bits(8) != 'h')
			{
				throw new ErrorUtil(101, "The bzip2 header is invalid.");
			}
			int level = bits(8) - '0';
			if (level < 1 || level > 9)
			{
				throw new ErrorUtil(101, "The bzip2 block size is invalid.");
			}
			blockSize = level * 100000;
			tt = new int[blockSize];
			state = 1;
		}
		if (blockPos == blockLength)
		{
			if (state == 2)
			{
				return false;
			}
			readBlock();
			return true;
		}
		int n = Math.min(blockLength - blockPos, window.freeSpace());
		for (int i = 0; i < n; i++)
		{
			window.writeByte(block[blockPos++]);
		}
		return n > 0;
	}

	/**
	 * Reads the next block into block, or the end of stream marker.
	 */
	private void readBlock()
	{
		long magic = ((long) bits(24) << 24) | bits(24);
		int storedCrc = (bits(16) << 16) | bits(16);
		if (magic == 0x177245385090L)
		{
			if (storedCrc != combinedCrc)
			{
				throw new ErrorUtil(127, "The bzip2 stream CRC is incorrect.");
			}
			state = 2;
			ended = true;
			blockLength = blockPos = 0;
			return;
		}
		if (magic != 0x314159265359L)
		{
			throw new ErrorUtil(101, "Bad bzip2 block header.");
		}
		if (bits(1) != 0)
		{
			throw new ErrorUtil(101, "Randomised bzip2 blocks are not supported.");
		}
		int origPtr = bits(24);

		// The byte values in use.
		int[] seqToUnseq = new int[256];
		int inUse = 0;
		int used16 = bits(16);
		for (int i = 0; i < 16; i++)
		{
			if ((used16 & (0x8000 >> i)) != 0)
			{
				int used = bits(16);
				for (int j = 0; j < 16; j++)
				{
					if ((used & (0x8000 >> j)) != 0)
					{
						seqToUnseq[inUse++] = i * 16 + j;
					}
				}
			}
		}
		if (inUse == 0)
		{
			throw new ErrorUtil(101, "Bad bzip2 block.");
		}
		int alphaSize = inUse + 2;

		// Which Huffman table each group of 50 symbols uses, move-to-front coded.
		int groups = bits(3);
		int selectorCount = bits(15);
		if (groups < 2 || groups > MAX_GROUPS || selectorCount < 1)
		{
			throw new ErrorUtil(101, "Bad bzip2 block.");
		}
		byte[] order = new byte[groups];
		for (int i = 0; i < groups; i++)
		{
			order[i] = (byte) i;
		}
		byte[] selectors = new byte[selectorCount];
		for (int i = 0; i < selectorCount; i++)
		{
			int j = 0;
			while (bits(1) == 1)
			{
				if (++j >= groups)
				{
					throw new ErrorUtil(101, "Bad bzip2 selector.");
				}
			}
			byte v = order[j];
			System.arraycopy(order, 0, order, 1, j);
			order[0] = v;
			selectors[i] = v;
		}

		// The code lengths of each table, delta coded.
		int[][] limit = new int[groups][MAX_CODE_LENGTH + 2];
		int[][] base = new int[groups][MAX_CODE_LENGTH + 2];
		int[][] perm = new int[groups][alphaSize];
		int[] minLength = new int[groups];
		for (int t = 0; t < groups; t++)
		{
			int[] length = new int[alphaSize];
			int current = bits(5);
			for (int i = 0; i < alphaSize; i++)
			{
				while (true)
				{
					if (current < 1 || current > MAX_CODE_LENGTH)
					{
						throw new ErrorUtil(101, "Bad bzip2 code length.");
					}
					if (bits(1) == 0)
					{
						break;
					}
					current += bits(1) == 0 ? 1 : -1;
				}
				length[i] = current;
			}
			minLength[t] = buildTable(length, alphaSize, limit[t], base[t], perm[t]);
		}

		// The symbols: runs of the front value (RUNA, RUNB) and move-to-front positions.
		int[] mtf = new int[256];
		for (int i = 0; i < 256; i++)
		{
			mtf[i] = i;
		}
		int[] counts = new int[256];
		int count = 0;
		int group = -1;
		int groupLeft = 0;
		int run = 0;
		int runWeight = 1;
		int endOfBlock = alphaSize - 1;
		while (true)
		{
			if (groupLeft == 0)
			{
				if (++group >= selectorCount)
				{
					throw new ErrorUtil(101, "Bad bzip2 block.");
				}
				groupLeft = GROUP_SIZE;
			}
			groupLeft--;
			int t = selectors[group];
			int length = minLength[t];
			int code = bits(length);
			while (length <= MAX_CODE_LENGTH && code > limit[t][length])
			{
				length++;
				code = (code << 1) | bits(1);
			}
			if (length > MAX_CODE_LENGTH || code - base[t][length] < 0 || code - base[t][length] >= alphaSize)
			{
				throw new ErrorUtil(101, "Bad bzip2 code.");
			}
			int symbol = perm[t][code - base[t][length]];
			if (symbol <= 1)
			{
				run += runWeight << symbol;
				runWeight <<= 1;
				if (run > blockSize)
				{
					throw new ErrorUtil(101, "Bad bzip2 run.");
				}
				continue;
			}
			if (run > 0)
			{
				int value = seqToUnseq[mtf[0]];
				if (count + run > blockSize)
				{
					throw new ErrorUtil(101, "The bzip2 block is too long.");
				}
				counts[value] += run;
				while (run-- > 0)
				{
					tt[count++] = value;
				}
				run = 0;
				runWeight = 1;
			}
			if (symbol == endOfBlock)
			{
				break;
			}
			int pos = symbol - 1;
			int index = mtf[pos];
			System.arraycopy(mtf, 0, mtf, 1, pos);
			mtf[0] = index;
			int value = seqToUnseq[index];
			if (count >= blockSize)
			{
				throw new ErrorUtil(101, "The bzip2 block is too long.");
			}
			counts[value]++;
			tt[count++] = value;
		}
		if (origPtr >= count)
		{
			throw new ErrorUtil(101, "Bad bzip2 block origin.");
		}

		// Inverse Burrows-Wheeler transform: link each position to the next one.
		int[] start = new int[256];
		for (int i = 1; i < 256; i++)
		{
			start[i] = start[i - 1] + counts[i - 1];
		}
		for (int i = 0; i < count; i++)
		{
			int value = tt[i] & 0xFF;
			tt[start[value]++] |= i << 8;
		}

		// Undo the first run-length coding: four equal bytes are followed by a repeat count.
		if (block.length < count)
		{
			block = new byte[count];
		}
		blockLength = 0;
		blockPos = 0;
		int crc = 0xFFFFFFFF;
		int pos = tt[origPtr] >>> 8;
		int last = -1;
		int same = 0;
		for (int i = 0; i < count; i++)
		{
			pos = tt[pos];
			int value = pos & 0xFF;
			pos >>>= 8;
			if (same == 4)
			{
				for (int r = 0; r < value; r++)
				{
					crc = put(last, crc);
				}
				same = 0;
				last = -1;
				continue;
			}
			same = value == last ? same + 1 : 1;
			last = value;
			crc = put(value, crc);
		}
		crc = ~crc;
		if (crc != storedCrc)
		{
			throw new ErrorUtil(127, "The bzip2 block CRC is incorrect.");
		}
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;
		// The links are rebuilt from scratch by the next block.
		java.util.Arrays.fill(tt, 0, count, 0);
	}

	private int put(int value, int crc)
	{
		if (blockLength == block.length)
		{
			block = java.util.Arrays.copyOf(block, block.length * 2);
		}
		block[blockLength++] = (byte) value;
		return (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ value) & 0xFF];
	}

	/**
	 * Builds the canonical decoding tables of one Huffman table and returns its shortest code
	 * length.
	 */
	private static int buildTable(int[] length, int alphaSize, int[] limit, int[] base, int[] perm)
	{
		int min = MAX_CODE_LENGTH;
		int max = 0;
		for (int i = 0; i < alphaSize; i++)
		{
			min = Math.min(min, length[i]);
			max = Math.max(max, length[i]);
		}
		int p = 0;
		for (int len = min; len <= max; len++)
		{
			for (int i = 0; i < alphaSize; i++)
			{
				if (length[i] == len)
				{
					perm[p++] = i;
				}
			}
		}
		int[] count = new int[MAX_CODE_LENGTH + 2];
		for (int i = 0; i < alphaSize; i++)
		{
			count[length[i]]++;
		}
		int code = 0;
		int index = 0;
		for (int len = 1; len <= MAX_CODE_LENGTH; len++)
		{
			// Codes of one length are consecutive; base maps a code to its place in perm.
			base[len] = code - index;
			code += count[len];
			index += count[len];
			limit[len] = count[len] == 0 ? -1 : code - 1;
			code <<= 1;
		}
		return min;
	}

	@Override
	public void reset()
	{
		super.reset();
		bitBuffer = 0;
		bitCount = 0;
		combinedCrc = 0;
		blockLength = blockPos = 0;
	}
}
