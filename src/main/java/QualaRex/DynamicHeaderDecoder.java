/*
 * Decodes the header of a dynamic Huffman deflate block from a BitInputBuffer in steps that can
 * stop whenever input bits run out and pick up again on the next call. readHeader walks states 0
 * to 4: it reads the three counts, then the code length code lengths in ORDER, builds
 * codeLengthTree from them, and passes it to readCodeLengths to fill one shared array. The fields
 * index, state, stage and lastCode carry progress between calls. getLiteralTree and
 * getDistanceTree build their trees from the split lengths once readHeader has returned true.
 */
package QualaRex;

public class DynamicHeaderDecoder
{
	private static int[] ORDER = new int[19];
	
	private int literalCount;
	private int distanceCount;
	private byte[] literalLengths;
	private byte[] distanceLengths;

	/**
	 * Holds literal and distance lengths in one array, since a repeat code can run from the
	 * literal lengths into the distance lengths; readHeader splits it at literalCount.
	 */
	private byte[] codeLengths;
	private byte[] codeLengthLengths;
	private HuffmanTree3 codeLengthTree;

	int index;
	int lastCode;

	byte repeatState = 0;  	
	
	int state;
	int stage;
	int codeLengthCount;
	

	public int[] codeLengthOrder()
	{
		return new int[] { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	}
	
	public DynamicHeaderDecoder()
	{
		ORDER = codeLengthOrder();
		state = 0;
	}

	/**
	 * Fills codeLengths from index and returns true when full, or false when the reader runs dry.
	 * Stage 6 means a symbol must be decoded; stage 7 means lastCode is known but its extra bits
	 * are unread.
	 */
	boolean readCodeLengths(BitInputBuffer reader, byte[] codeLengths,
			HuffmanTree3 tree) throws ArrayIndexOutOfBoundsException 
	{

		while (index <  codeLengths.length) 
		{
			if (stage == 6) 
			{
				lastCode = tree.decodeSymbol(reader);
				if (lastCode == -1) 
				{
					return false;
				}
			
				stage = 7;
			}

			switch (lastCode) 
			{
				case 16: 
				{
					// Code 16 copies the previous length, so at index 0 this read throws, and
					// readHeader turns that into EncodingException 101.
					byte codeLen = codeLengths[index - 1];
					int len = 3 + reader.readBitsUnchecked(2);
					// readBitsUnchecked returns -1 when bits are missing, which makes len 3 + (-1) = 2.
					// Stage stays 7, so a retry reads only the count.
					if (len == 2)
					{
						return false;
					}
					
					stage = 6;
					// A repeat that runs past the array end also throws here; for example, code 18
					// with seven extra bits of 127 writes 11 + 127 = 138 zeros.
					for (int i = 0; i < len; i++) 
						codeLengths[index++] = codeLen;
				}
				break;
				case 17: 
				{
					int len = 3 + reader.readBitsUnchecked(3);
					if (len == 2)
					{
						return false;
					}
					
					stage = 6;
					for (int i = 0; i < len; i++) 
						codeLengths[index++] = 0;
				}
				break;
				case 18: 
				{
					int len = 11 + reader.readBitsUnchecked(7);
					if (len == 10)
					{
						return false;
					}
					stage = 6;
					for (int i = 0; i < len; i++) 
						codeLengths[index++] = 0;
				}
				break;
				default: 
				{
					codeLengths[index++] = (byte) lastCode;
					stage = 6;
				}
			}
		}
		
		return true;
	}

	public boolean readHeader(BitInputBuffer reader) throws EncodingException 
	{
		try
		{
			switch (state)
			{
				// The cases fall through so one call can run the whole header. A false return
				// leaves state unchanged, so the next call resumes at the same case; five bits of
				// 29 give 286 literal codes.
				case 0:
				{
					// Number of literal/length codes
					int length = reader.readBits(5);
					if (length == -1)
					{
						return false;
					}
					
					literalCount = 257 + length;
					state = 1;
				}
				
				case 1: 
				{
					// Number of distance codes
					int length = reader.readBits(5);
					if (length == -1)
					{
						return false;
					}			
					
					distanceCount = length + 1;
					state = 2;
					
					codeLengths = new byte[literalCount + distanceCount];
				}
				
				case 2: 
				{
					// Number of code length codes
							
					int v = reader.readBits(4);
					if (v == -1)
					{
						return false;
					}
					
					codeLengthCount = 4 + v;
					codeLengthLengths = new byte[19];
					index = 0;
					state = 3;
				}
				
				case 3: 
				{
					while (index < codeLengthCount) 
					{
						int v = reader.readBitsUnchecked(3);
						if (v == -1)
						{
							return false;
						}
						
						codeLengthLengths[ORDER[index]] = (byte) v;
						index++;
					}
					
					codeLengthTree = new HuffmanTree3(codeLengthLengths);
					index = 0;
					state = 4;
					stage = 6; // the next symbol is read from the code length tree
				}
							
				case 4:  // read the literal and distance code lengths
				{
					if (readCodeLengths(reader, codeLengths, codeLengthTree) == false)
						return false;
					
					literalLengths = new byte[literalCount];
					distanceLengths = new byte[distanceCount];
					System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
					System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);					
					
					return true;
				}
			}
			
			return true;
		}
		catch(Exception ex)
		{
			if (ex instanceof EncodingException)
				throw (EncodingException)ex;
			else
				throw new EncodingException(101, "Error in file header");
		}
	}
	
	public HuffmanTree3 getLiteralTree() throws EncodingException
	{
		return new HuffmanTree3(literalLengths);
	}

	public HuffmanTree3 getDistanceTree() throws EncodingException
	{
		return new HuffmanTree3(distanceLengths);
	}
	
}
