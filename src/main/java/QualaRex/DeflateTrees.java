package QualaRex;

/**
 * Collects the literals and matches of one dynamic Huffman deflate block and
 * writes the block to a bit output buffer.
 */
public class DeflateTrees
{
	// order in which the bit length code lengths are written
	byte[] codeOrder = new byte[19];

	ZeroRunEncoder literalTree;
	ZeroRunEncoder distanceTree;
	HuffmanEncoder bitLengthTree;	
	byte[] literals;
	short[] distances;
	int count;

	/**
	 * Constructs the data table.
	 */
	public DeflateTrees()
	{
		// initialize codeOrder
		
		codeOrder[0] = 16;
		codeOrder[1] = 17;
		codeOrder[2] = 18;
		codeOrder[3] = 0;
		codeOrder[4] = 8;
		codeOrder[5] = 7;
		codeOrder[6] = 9;
		codeOrder[7] = 6;
		codeOrder[8] = 10;
		codeOrder[9] = 5;
		codeOrder[10] = 11;
		codeOrder[11] = 4;
		codeOrder[12] = 12;
		codeOrder[13] = 3;
		codeOrder[14] = 13;
		codeOrder[15] = 2;
		codeOrder[16] = 14;
		codeOrder[17] = 1;
		codeOrder[18] = 15;
		
		// Alphabet sizes are 286 literal/length codes, 30 distance codes and 19 bit-length codes;
		// the limits are 15, 15 and 7 bits.
		literalTree = new ZeroRunEncoder(286, 15);
		distanceTree = new ZeroRunEncoder(30, 15);
		bitLengthTree = new HuffmanEncoder(19, 7);
		// A block holds at most 16384 symbols; the add methods report full at that count.
		literals = new byte[16384];
		distances = new short[16384];
		count = 0;
	}

	/**
	 * Resets the block so that it can be written again.
	 */
	public void reset ()
	{
		literalTree = new ZeroRunEncoder(286, 15);
		distanceTree = new ZeroRunEncoder(30, 15);
		bitLengthTree = new HuffmanEncoder(19, 7);
		for (int i = 0; i < 16384; i++)
		{
			literals[i] = 0;
			distances[i] = 0;
		}
		count = 0;
	}

	/**
	 * Get the code that represents the specified run length.
	 * 
	 * @param runLength
	 *            the length of the run.
	 */
	private int lengthCode (int runLength)
	{
		// Takes length minus 3 (0..255). 255, a match length of 258, has its own code 285.
		if (runLength == 255)
			return 285;

		// Each halving above 7 moves up one group of four codes. Example: 20 becomes 10 and then
		// 5, giving 257 + 8 + 5 = 270.
		int code = 257;

		while (runLength >= 8)
		{
			code += 4;
			runLength >>= 1;
		}

		return code + runLength;
	}

	/**
	 * Get the code for a distance.
	 * 
	 * @param distance
	 *            the match distance.
	 */
	private int distanceCode (int distance)
	{
		// Works on distance minus 1 and narrows by range. Example: distance 5 gives 4, which is
		// greater than 3, so code 2 plus 2 = 4.
		distance--;

		int code = 0;

		if ((distance) > 0x1FF)
		{
			code += 16;
			distance >>= 8;
		}

		if (distance > 31)
		{
			code += 8;
			distance >>= 4;
		}

		if (distance > 7)
		{
			code += 4;
			distance >>= 2;
		}

		if (distance > 3)
		{
			code += 2;
			distance >>= 1;
		}

		return code + distance;
	}

	/**
	 * Adds a literal (exact, as-is) value to the block set. This means the
	 * value will be copied verbatim.
	 * 
	 * @param val
	 *            the value to add.
	 * @return true if the block is full. false if not. This means that more
	 *         values can be added.
	 */
	public boolean addLiteral (int val)
	{
		// A distance of zero marks this entry as a literal in flushBlock.
		literals[count] = (byte) val;
		distances[count] = 0;
		count++;
		// val must be 0..255 or this index goes outside the literal table.
		literalTree.frequencies[val]++;
		return count == 16384;
	}

	/**
	 * Adds a distance command to the block set.
	 * 
	 * @param val
	 *            the match length.
	 * @param pos
	 *            the distance from the current point in the stream to copy
	 *            from.
	 * @return true if the block is full. false if not. This means that more
	 *         values can be added.
	 */
	public boolean addMatch (int val, int pos)
	{
		// Stores length minus 3 so the length fits in a byte; pos must be greater than zero and
		// fit in a short, otherwise the entry would be read back as a literal.
		literals[count] = (byte) (val - 3);
		distances[count] = (short) pos;
		count++;
		literalTree.frequencies[lengthCode(val - 3)]++;
		distanceTree.frequencies[distanceCode(pos)]++;
		return count == 16384;
	}

	/**
	 * Writes the block to the specified buffer.
	 * 
	 * @param sw
	 *            the bit output buffer.
	 * @param lastBlock
	 *            indicates if this is the final block.
	 * @throws ErrorUtil
	 */
	public void flushBlock (StreamState sw, boolean lastBlock)
			throws ErrorUtil
	{
		int i;
		int nCodes;
		int rc;
		int dc;
		int distance;
		int rcx;
		int dcx;
		int bits;

		// Counts the end-of-block symbol 256 before the trees are built, so that it gets a code.
		literalTree.frequencies[256]++;
		literalTree.encode();
		distanceTree.encode();
		literalTree.fixSingleSymbol();
		distanceTree.fixSingleSymbol();
		literalTree.countFrequencies(bitLengthTree);
		distanceTree.countFrequencies(bitLengthTree);
		bitLengthTree.encode();

		nCodes = 4;

		// Trims trailing zero lengths in codeOrder, keeping at least 4 bit-length codes.
		for (i = 18; i > nCodes; i--)
		{
			if (bitLengthTree.lengths[codeOrder[i]] != 0)
			{
				nCodes = i + 1;
			}
		}

		// Output the 3-bit block type and final-block bits, and then the
		// RLE-encoded dynamic Huffman table.

		sw.writeBits(lastBlock ? 1 : 0, 1); // Last block signal
		sw.writeBits(2, 2); // Dynamic Deflation block type
		sw.writeBits(literalTree.usedLength() - 257, 5); // Number of L-codes
		sw.writeBits(distanceTree.usedLength() - 1, 5); // Number of D-codes
		sw.writeBits(nCodes - 4, 4); // Number of BL-codes

		// The bit length code lengths are written in codeOrder.
		for (i = 0; i < nCodes; i++)
		{
			sw.writeBits(bitLengthTree.lengths[codeOrder[i]], 3);
		}

		literalTree.writeTo(sw, bitLengthTree);
		distanceTree.writeTo(sw, bitLengthTree);

		literalTree.setOutput(sw);
		distanceTree.setOutput(sw);

		// Now output the actual data.
		for (i = 0; i < count; i++)
		{
			if (distances[i] == 0)
			{
				// Output literal byte
				literalTree.writeSymbol(literals[i] & 0xFF);
			}
			else
			{
				// Output match length and distance
				rc = literals[i] & 0xFF;
				dc = distances[i] & 0xFFFF;
				rcx = lengthCode(rc);
				dcx = distanceCode(dc);

				literalTree.writeSymbol(rcx);

				// Write run extra bits

				if ((rcx >= 261) && (rcx <= 284))
				{
					// Lengths 261..284 carry (code - 261) / 4 extra bits. Example: code 270 gets 2
					// bits.
					bits = (rcx - 261) / 4;
					sw.writeBits(rc & ((1 << bits) - 1), bits);
				}

				distanceTree.writeSymbol(dcx);
				// Write distance extra bits
				if (dcx >= 4)
				{
					// Distance codes 4 and up carry (code - 2) / 2 extra bits. Example: code 4
					// gets 1 bit.
					bits = (dcx - 2) / 2;
					sw.writeBits((dc - 1) & ((1 << bits) - 1), bits);
				}
			}
		}

		// Output End-block code
		literalTree.writeSymbol(256);
	}

}
