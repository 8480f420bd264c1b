package QualaRex;

/**
 * A DeflateTableReader is used to read the table data block of
 * DEFLATE compressed data.  Each block contains the literal/length
 * and distance code lengths in compressed form.  This object
 * is used to decompress the code lengths and to return a
 * HuffmanTree3 of the decoded structure.
 *
 */
public class DeflateTableReader
{
	/**
	 * The order of the code lengths in the code table.
	 */
	private static int[] CODE_LENGTH_ORDER = new int[19];
	
	/**
	 * The number of literal bytecodes in this block of data.
	 */
	private int literalCount;
	
	/**
	 * The number of distance bytecodes in this block of data.
	 */
	private int distanceCount;

	/**
	 * The lengths of each literal bytecode.  A value of zero 
	 * indicates a bytecode that does not occur within the data block.  
	 * Valid indexes are between 0 and literalCount (exclusive).
	 */
	private byte[] literalLengths;
	
	/**
	 * The lengths of each distance bytecode.  A value of zero 
	 * indicates a bytecode that does not occur within the data block.  
	 * Valid indexes are between 0 and distanceCount (exclusive).
	 */
	private byte[] distanceLengths;
	
	/**
	 * The lengths of both the the literal and distance bytecodes
	 * concatenated together.
	 */
	private byte[] allLengths;

	/**
	 * The lengths of the bytecodes in the code length table.
	 */
	private byte[] codeLengthLengths;
	
	/**
	 * The HuffmanTree3 that is used to decode the incoming
	 * byte stream.
	 */
	private HuffmanTree3 codeLengthDecoder;

	/****************** state variables ****************/
	
	int bytePos;
	/**
	 * Decode state is kept in fields so that a call that runs out of input can resume where it
	 * stopped.
	 */
	int symbol;	
	byte padding = 0;
	
	/**
	 * The current state of this stage.
	 */
	int state;

    /**
     * The fixed order in which the code-length code lengths appear in the stream.
     */
    public int[] codeLengthOrder()
    {
        int[] order = new int[19];
        order[0] = 16;
        order[1] = 17;
        order[2] = 18;
        order[3] = 0;
        order[4] = 8;
        order[5] = 7;
        order[6] = 9;
        order[7] = 6;
        order[8] = 10;
        order[9] = 5;
        order[10] = 11;
        order[11] = 4;
        order[12] = 12;
        order[13] = 3;
        order[14] = 13;
        order[15] = 2;
        order[16] = 14;
        order[17] = 1;
        order[18] = 15;
        return order;
    }
	
	int phase;
	int codeLengthCount;

	/**
	 * Creates a new DeflateTableReader object.
	 */
	public DeflateTableReader()
	{
        // The static table is rebuilt by every constructor.
        CODE_LENGTH_ORDER = codeLengthOrder();
		state = 0;
	}

	/**
	 * Uses the HuffmanTree3 to decode and decompress
	 * the bit stream into lengths.  Subsequent calls to this method
	 * should use the same value for lengths.
	 *
	 * @param in The bit stream to read from.
	 * @param lengths The array that receives the code lengths.
	 * @param codeLengthDecoder The HuffmanTree3 used to decode the bit
	 *  stream of the code lengths.
	 * @return True if there is sufficient data to decompress and read the code lengths.
	 * @throws ArrayIndexOutOfBoundsException If lengths is not of
	 *  sufficient size to hold the code lengths.
	 */
	boolean readCodeLengths(BitInputBuffer in, byte[] lengths, HuffmanTree3 codeLengthDecoder) 
		throws ArrayIndexOutOfBoundsException
	{
		// phase 6 means a new symbol must be decoded; phase 7 means a symbol is held but its
		// repeat bits were not yet available.
		for ( ; bytePos < lengths.length; )
		{
			if(phase == 6)
			{
				symbol = codeLengthDecoder.decodeSymbol(in);

				if(symbol == -1)
				{
					return false;
				}

				phase = 7;
			}

			switch(symbol)
			{

			case 16:
			{
				int bytes;
				
				// Symbol 16 repeats the previous length, so it cannot come first.
				if(bytePos == 0)
				{
					throw new ArrayIndexOutOfBoundsException("No previous code length to repeat");
				}
				
				byte lastLength = lengths[bytePos - 1];
				int repeat = in.readBitsUnchecked(2);
				
				if(repeat == -1)
				{
					return false;
				}
				
				// Two extra bits give 3 to 6 copies.
				bytes = 3 + repeat;

				// A repeat that would run past the end of the table is rejected before anything is
				// written.
				checkRepeat(bytes, lengths.length);

				phase = 6;

				for (int i = 0; i < bytes; i++)
				{
					lengths[bytePos++] = lastLength;
				}
				
				break;
			}
			case 17:
			{
				int bytes;

				int repeat = in.readBitsUnchecked(3);

				if(repeat == -1)
				{
					return false;
				}
				
				// Three extra bits give 3 to 10 zeros.
				bytes = 3 + repeat;

				checkRepeat(bytes, lengths.length);

				phase = 6;

				for (int i = 0; i < bytes; i++)
				{
					lengths[bytePos++] = 0;
				}
				
				break;
			}
			case 18:
			{
				int bytes;
				
				int repeat = in.readBitsUnchecked(7);

				if(repeat == -1)
				{
					return false;
				}
				
				// Seven extra bits give 11 to 138 zeros.
				bytes = 11 + repeat;
				
				checkRepeat(bytes, lengths.length);

				phase = 6;

				for (int i = 0; i < bytes; i++)
				{
					lengths[bytePos++] = 0;
				}
				
				break;
			}
			default: lengths[bytePos++] = (byte)symbol; 
				phase = 6;
				break;
			}
		}
		return true;
	}

	private void checkRepeat(int count, int total) throws ArrayIndexOutOfBoundsException
	{
		if(count > total - bytePos)
		{
			throw new ArrayIndexOutOfBoundsException("Code length repeat exceeds table size");
		}
	}
	
	/**
	 * Takes as input a byte stream and tries to uncompress and
	 * decode its contents to form the next Huffman tables for
	 * literals/lengths and distances.
	 *
	 * @param in The byte stream to read from.
	 * @throws CryptoException If an incorrect deflated byte stream is found
     * @return True if the tables were read completely.
	 */
	public boolean readTables(BitInputBuffer in) throws CryptoException
	{
		try
		{
            // Each case falls through to the next on success; returning false keeps the current
            // state so the next call resumes at that step.
            switch(state)
            {
            case 0:
            {
	            int test = in.readBits(5);
	
	            if(test == -1) 
	            {
		            return false;
	            }
	            else
	            {
		            // Five bits give 257 to 288 literal/length codes.
		            literalCount = test + 257;
	            }

                state = 1;
            }

            case 1:
            {
	            int test = in.readBits(5);
	
	            if(test == -1)
	            {
		            return false;
	            }
	            else
	            {
		            // Five bits give 1 to 32 distance codes.
		            distanceCount = test + 1;
	            }
	
                state = 2;
                // Literal and distance lengths are decoded as a single run, because repeats may
                // cross the boundary between them.
                allLengths = new byte[literalCount + distanceCount];
            }

            case 2:
            {
	            int test = in.readBits(4);
	
	            if(test == -1)
	            {
		            return false;
	            }
	            else
	            {
		            // Four bits give 4 to 19 code-length codes; entries that are not sent stay
		            // zero.
		            codeLengthCount = test + 4;
	            }

                codeLengthLengths = new byte[19];
                bytePos = 0;
                state = 3;
            }

            case 3:
            {
                for(; bytePos < codeLengthCount; )
	            {
		            int test = in.readBitsUnchecked(3);
		
		            if (test == -1)
		            { 
			            return false;
		            }
		            else
		            {
			            codeLengthLengths[CODE_LENGTH_ORDER[bytePos]] = (byte)test;
			            bytePos++;
		            }
	            }

                codeLengthDecoder = new HuffmanTree3(codeLengthLengths);
                bytePos = 0;
                state = 4;
                phase = 6;
            }

            case 4:
            {
                if(readCodeLengths(in, allLengths, codeLengthDecoder))
	            {
                    literalLengths = new byte[literalCount];
                    distanceLengths = new byte[distanceCount];
		            System.arraycopy(allLengths, 0, literalLengths, 0, literalLengths.length);
		            System.arraycopy(allLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
            
                    return true;
                    }
                else
                {
                    return false;
                }
            }

            default:
                return true;
            }
		}
		catch(Exception e)
		{
			//If the decoder is given bad data or insufficient amounts,
			//this stage could throw any number of exceptions.
			//We just assume that it is caused by bad data.
			
			if (e instanceof CryptoException)
			{
				throw (CryptoException)e;
			}
			else
			{
				// Any non-CryptoException here is treated as malformed input and reported with
				// code 101.
				throw new CryptoException(101, "Error in file header");
			}
		}
	}
	
	/**
	 * Returns a HuffmanTree3 that can be used to decode
	 * the literals/lengths that have just been read by this reader.
	 *
	 * @return The HuffmanTree3 that can be used to decode the
	 *  literals/lengths.
	 * @throws CryptoException If there is a problem with the Huffman codes.
	 */
	public HuffmanTree3 literalDecoder() throws CryptoException
	{
		return new HuffmanTree3(literalLengths);
	}
	
	/**
	 * Returns a HuffmanTree3 that can be used to decode
	 * the distances that have just been read by this reader.
	 *
	 * @return The HuffmanTree3 that can be used to decode the
	 *  distances.
	 * @throws CryptoException If there is a problem with the Huffman codes.
	 */
	public HuffmanTree3 distanceDecoder() throws CryptoException
	{
		return new HuffmanTree3(distanceLengths);
	}
}
