/*
 * Builds a two-level decoding table for a canonical Huffman code from per-symbol code lengths,
 * then decodes symbols from a BitInputBuffer. The first 512 entries are indexed by the next 9
 * input bits, and codes longer than 9 bits go through a subtable reached from a negative
 * first-level entry. Lengths that do not form a valid code raise error 101.
 */
package QualaRex;

class HuffmanTree3
{
	/**
	 * A non-negative entry packs (symbol << 4) | code length; a negative entry packs the negated
	 * subtable start with the longest code length that subtable serves.
	 */
	private short[] table;
	
	
	/**
	 * Lengths 7, 8 and 9 occur 24, 152 and 112 times, and (24<<9)+(152<<8)+(112<<7) = 65536, so
	 * the sum check passes; error 101 would map to null, other codes are rethrown.
	 */
	static HuffmanTree3 fixedLiteralTree()
	{
		try
		{
			byte[] bits = new byte[288];
			
			for(int i=0; i<144; i++)
				bits[i] = 8;

			for(int i=144; i<256; i++)
				bits[i] = 9;

			for(int i=256; i<280; i++)
				bits[i] = 7;

			for(int i=280; i<288; i++)
				bits[i] = 8;
			
			return new HuffmanTree3(bits);
		}
		catch(CodedException2 e)
		{
			if(e.getErrorCode() == 101)
				return null;
			
			throw e;
		}		
	}

	static HuffmanTree3 fixedDistanceTree()
	{
		try
		{
			// 32 codes of length 5 give 32 << 11 = 0x10000, a complete code.
			byte[] bits = new byte[32];
			
			for(int i=0; i<32; i++)
				bits[i] = 5;
			
			return new HuffmanTree3(bits);
		}
		catch(CodedException2 e)
		{
			if(e.getErrorCode() == 101)
				return null;
			
			throw e;
		}
	}


	HuffmanTree3(byte[] bits) throws CodedException2
	{
		buildTable(bits);
	}
	
	private void buildTable(byte[] bits) throws CodedException2
	{
		int MAX_BITLEN = 15;

		// Count number of codes for each code length
		int[] bl_count = new int[MAX_BITLEN+1];
		
		for(int i=0; i<=MAX_BITLEN; i++)
			bl_count[i] = 0;

		int[] next_code = new int[MAX_BITLEN+1];
		
		for(int i=0; i<=MAX_BITLEN; i++)
			next_code[i] = 0;

		for(int i=0; i<bits.length; i++)
		{
			if (bits[i] > 0) bl_count[bits[i]]++;
		}

		// Find the numerical value of the smallest code for each code length
		int code = 0;
		int tree_size = 512;
		
		for (int bits_ptr=1; bits_ptr<=MAX_BITLEN; bits_ptr++)
		{
			next_code[bits_ptr] = code;
			// Codes are kept left-aligned in 16 bits, so each code of length n uses 1 << (16 - n)
			// of the 0x10000 code space.
			code += bl_count[bits_ptr] << (16 - bits_ptr);
			
			if (bits_ptr >= 10)
			{
				/* We need an extra table for bigger code lengths */
				int start = next_code[bits_ptr] & 0x1ff80;
				int end = code & 0x1ff80;

				// Lengths of 10 or more need a subtable per 9-bit prefix (mask 0x1ff80), each of 1
				// << (n - 9) entries, which together add (end - start) >> (16 - n).
				tree_size += (end - start) >> (16 - bits_ptr);
			}
		}

		// Only a total of 0, 0x8000 or 0x10000 passes: above 0x10000 the lengths claim too many
		// codes, and any other remainder leaves codes unassigned.
		if (code > 0x10000 || (code & 0x07fff) != 0)
			throw new CodedException2(101, "Code lengths don't add up ");

		// Create and fill the extra tables from longest to shortest bit length.
		table = new short[tree_size];
		
		int treePtr = 512;
		
		for (int bits_ptr=MAX_BITLEN; bits_ptr>=10; bits_ptr--)
		{
			int end = code & 0x1ff80;
			code -= bl_count[bits_ptr] << (16 - bits_ptr);
			int start = code & 0x1ff80;

			for (int i=start; i<end; i += 1<<7)
			{
				table[NibblePermuter.permute(i)] = (short)((-treePtr << 4) | bits_ptr);
				treePtr += 1<<(bits_ptr-9);
			}
		}

		for(int i=0; i<bits.length; i++)
		{
			if (bits[i] == 0) continue;
			
			code = next_code[bits[i]];
			int revcode = NibblePermuter.permute(code);

			if (bits[i] <= 9)
			{
				// A short code is copied every 1 << len slots so any 9-bit peek with matching low
				// bits finds it; a 7-bit code fills 4 of the 512 slots.
				do
				{
					table[revcode] = (short)((i << 4) | bits[i]);
					revcode += 1<<bits[i];
				}
				while (revcode < 512);
			}
			else
			{
				int subTree = table[revcode & 511];
				int treeLen = 1 << (subTree & 15);
				subTree = -(subTree >> 4);
				
				do
				{
					table[subTree | (revcode >> 9)] = (short)((i << 4) | bits[i]);
					revcode += 1<<bits[i];
				}
				while (revcode < treeLen);
			}
			
			next_code[bits[i]] = code + (1<<(16-bits[i]));
		}
	}

	public int decodeSymbol(BitInputBuffer input)
	{
		int symbol = input.peekBits(9);
		
		// A negative peek sends decoding to the branches that use only the getBitCount bits on
		// hand; -1 means those bits cannot complete a symbol.
		if (symbol >= 0)
		{
			symbol = this.table[symbol];
			
			if (symbol >= 0)
			{
				input.dropBits(symbol & 15);
				
				return symbol >> 4;
			}
			
			int subtree = - (symbol >> 4);
			symbol = input.peekBits(symbol & 15);
			
			if (symbol >= 0)
			{
				symbol = this.table[subtree | (symbol >> 9)];
				input.dropBits(symbol & 15);
				
				return symbol >> 4;
			}
			
			int bits = input.getBitCount();
			
			symbol = input.peekBits(bits);
			symbol = this.table[subtree | (symbol >> 9)];
			
			if ((symbol & 15) > bits)
			{
				/* We can't pull off enough bits */
				
				return -1;
			}
			
			input.dropBits(symbol & 15);
			
			return symbol >> 4;
		}
		else
		{
			int bits = input.getBitCount();
			symbol = input.peekBits(bits);
			
			symbol = this.table[symbol];
			
			if (symbol >= 0 && (symbol & 15) <= bits)
			{
				input.dropBits(symbol & 15);
				
				return symbol >> 4;
			}
			else
			{
				/* We can't pull off enough bits */
				
				return -1;
			}
		}
	}
}
