/*
 * Builds a table-driven decoder for canonical prefix codes from per-symbol code lengths, then
 * decodes one symbol per call from a BitInputBuffer. The first 512 entries are indexed by 9 peeked
 * bits, and codes longer than 9 bits go through sub-tables placed after them. A non-negative entry
 * packs symbol << 4 | code length. A negative entry packs -(sub-table offset) << 4 | the length to
 * peek.
 */
package QualaRex;

/**
 * Huffman tree implementation based on a transition table.
 */

class HuffmanTree4
{
	private short[] table;

	/**
	 * The 288 lengths are 144 of 8 bits, 112 of 9, 24 of 7 and 8 of 8, which fill the code space
	 * exactly (0x9800 + 0x3800 + 0x3000 = 0x10000); a 101 rejection yields null.
	 */
	static HuffmanTree4 fixedLiteralTree()
	{
		try {
			byte[] literalLengths = new byte[288];

			for (int i = 0; i < 144; i++)
				literalLengths[i] = (byte)8;
			for (int i = 144; i < 256; i++)
				literalLengths[i] = (byte)9;
			for (int i = 256; i < 280; i++)
				literalLengths[i] = (byte)7;
			for (int i = 280; i < 288; i++)
				literalLengths[i] = (byte)8;

			return new HuffmanTree4(literalLengths);
		}
		catch (CodedException e) {
			if (e.getCode() == 101) {
				return null;
			} else {
				throw e;
			}
		}
	}

	static HuffmanTree4 fixedDistanceTree()
	{
		try {
			byte[] distanceLengths = new byte[32];

			for (int i = 0; i < 32; i++)
				distanceLengths[i] = (byte)5;

			return new HuffmanTree4(distanceLengths);
		}
		catch (CodedException e) {
			if (e.getCode() == 101) {
				return null;
			} else {
				throw e;
			}
		}
	}

	HuffmanTree4(byte[] codeLengths)
		throws CodedException
	{
		buildTable(codeLengths);
	}

	private void buildTable(byte[] codeLengths)
		throws CodedException
	{
		int bits = 9; // Bits indexed by the primary table.

		int[] lengthCount = new int[16];
		
		for(int i=0; i<16; i++) {
			lengthCount[i]=0;
		}
		
		int[] nextCode = new int[16];
		for(int i=0; i<16; i++) {
			nextCode[i]=0;
		}
		
		int tree;

		for (int i = 0; i < codeLengths.length; i++)
		{
			if (codeLengths[i] > 0)
			{
				lengthCount[codeLengths[i]]++;
			}
		}

		int code = 0;
		// nextCode[0] is never used
		int treeSize = 512;
		for (int bitsCount = 1; bitsCount <= 15; bitsCount++)
		{
			nextCode[bitsCount] = code;
			// Codes are kept left-aligned in 16 bits, so each code of length n takes 1 << (16 - n)
			// of the 0x10000 space; nextCode ends up holding the first code of each length.
			code += lengthCount[bitsCount] << (16 - bitsCount);
			if (bitsCount > bits)
			{
				// Subtraction binds before the shift: each new 9-bit prefix reached by codes over
				// 9 bits adds a sub-table of 1 << (len - 9) entries.
				treeSize += (code & 0x1ff80) - (nextCode[bitsCount] & 0x1ff80) >> (16 - bitsCount);
			}
		}

		// Only a full code space (0x10000), a single 1-bit code (0x8000) or no codes at all (0)
		// pass; for example, 32 lengths of 5 give 32 << 11 = 0x10000.
		if (code > 0x10000 || (code & 0x7fff) != 0)
			throw new CodedException(101, "Code lengths don't add up ");

		table = new short[treeSize];

		tree = 512;
		int bitsCount = 15;
		// Walking from 15 down places larger sub-tables first, so after 512 each offset stays a
		// multiple of its own size, which lets lookups OR in the extra bits instead of adding
		// them.
		while (bitsCount > bits)
		{
			int end = code & 0x1ff80;
			code -= lengthCount[bitsCount] << (16 - bitsCount);
			int start = code & 0x1ff80;
			for (int i = start; i < end; i += 1 << 7)
			{
				table[NibblePermuter.permute(i)] = (short)(-tree << 4 | bitsCount);
				tree += 1 << (bitsCount - bits);
			}
			bitsCount--;
		}

		for (int i = 0; i < codeLengths.length; i++)
		{
			bitsCount = codeLengths[i];
			if (bitsCount == 0)
				continue;

			code = nextCode[bitsCount];
			int revcode = NibblePermuter.permute(code);
			if (bitsCount <= bits)
			{
				do
				{
					// Fills every primary slot whose low bitsCount bits match, stepping by 1 <<
					// bitsCount, so a 7-bit code takes 512 / 128 = 4 slots.
					table[revcode] = (short)(i << 4 | bitsCount);
					revcode += 1 << bitsCount;
				} while (revcode < 512);
			}
			else
			{
				int subTree = table[revcode & 511];
				int treeLen = 1 << (subTree & 15);
				subTree = -(subTree >> 4);
				do
				{
					table[subTree | (revcode >> (9))] = (short)(i << 4 | bitsCount);
					revcode += 1 << bitsCount;
				} while (revcode < treeLen);
			}
			// Moves to the next code of this length, so equal-length symbols get ascending codes
			// in symbol order.
			nextCode[bitsCount] = code + (1 << (16 - bitsCount));
		}
	}

	public int decodeSymbol(BitInputBuffer input)
	{
		// decode by taking 9 bits from the stream and using them as an index
		// in the table.
		int lookahead, symbol;

		if ((lookahead = input.peekBits(9)) >= 0)
		{
			// code found
			if ((symbol = table[lookahead]) >= 0)
			{
				input.dropBits(symbol & 15);
				return symbol >> 4;
			}
			else
			{
				int subtable = -(symbol >> 4);
				int bitlen = symbol & 15;

				if ((lookahead = input.peekBits(bitlen)) >= 0)
				{
					int nr = table[subtable | (lookahead >> 9)];
					input.dropBits(nr & 15);
					return nr >> 4;
				}
				else
				{
					// Fewer bits remain than the peek length, so the entry is read from the bits
					// that are there and accepted only if its own length fits.
					int bits = input.getBitCount();
					lookahead = input.peekBits(bits);
					int nr = table[subtable | (lookahead >> 9)];
					if ((nr & 15) <= bits)
					{
						input.dropBits(nr & 15);
						return nr >> 4;
					}
					else
					{
						return -1; // Not enough bits.
					}
				}
			}
		}
		else
		{
			// With under 9 bits left, the slot whose upper bits are zero holds any short code that
			// matches; the length check confirms it, and otherwise -1 asks for more input.
			int bits = input.getBitCount();
			int nr = table[input.peekBits(bits)];
			if (nr >= 0 && (nr & 15) <= bits)
			{
				input.dropBits(nr & 15);
				return nr >> 4;
			}
			else
			{
				return -1; // Not enough bits.
			}
		}
	}

}//class
