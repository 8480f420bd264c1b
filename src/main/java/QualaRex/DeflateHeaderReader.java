package QualaRex;

/**
This class reads the trees stored in a deflate header.
*/
public class DeflateHeaderReader {
	private int literalCount, distanceCount;
	/**
	The decoded lengths of the literal values in the deflated stream.
	invariant( literalLengths.length == literalCount );
	*/
	private byte [] literalLengths;
	/**
	The decoded lengths of the distances in the deflated stream.
	invariant( distanceLengths.length == distanceCount );
	*/
	private byte [] distanceLengths;
	/**
	All the decoded lengths of literal and distance values in the deflated stream.
	invariant( allLengths.length == ( literalCount + distanceCount ) );
	*/
	private byte [] allLengths;

	private byte [] codeLengthLengths;
	/**
	The Huffman tree used to decode tree data.
	*/
	private HuffmanTree3 codeLengthDecoder;

	private static int [] codeLengthOrder = new int[19];

	public int[] buildCodeLengthOrder()
	{
		int[] result = new int[19];
		int index = 0;
		result[index++] =  16;
		result[index++] =  17;
		result[index++] =  18;
		result[index++] =  0;
		result[index++] =  8;
		result[index++] =  7;
		result[index++] =  9;
		result[index++] =  6;
		result[index++] =  10;
		result[index++] =  5;
		result[index++] =  11;
		result[index++] =  4;
		result[index++] =  12;
		result[index++] =  3;
		result[index++] =  13;
		result[index++] =  2;
		result[index++] =  14;
		result[index++] =  1;
		result[index++] =  15;
		return result;
	}

	public DeflateHeaderReader()
	{
		codeLengthOrder = buildCodeLengthOrder();
		headerState = DHS_READLITERALCOUNT;
		}

	int index, symbol;

	// For incremental reading:
	byte spare = 0;
	int headerState;
	private static final int DHS_READLITERALCOUNT = 0;
	private static final int DHS_READDISTANCECOUNT = 1;
	private static final int DHS_READCODELENGTHCOUNT = 2;
	private static final int DHS_READCODELENGTHS = 3;
	private static final int DHS_READLITERALLENGTHS = 4;

	int readPhase;
	int codeLengthCount;

	/* readPhase, when decoding the lengths:
	6: The next symbol has to be read.
	7: A symbol has been read and still waits for its extra bits.
	*/

	/**
	Decodes the code or literal lengths.
	*/
	boolean decodeLengths( BitInputBuffer in, byte [] lengths, HuffmanTree3 decoder )
	throws ArrayIndexOutOfBoundsException
		{
		// Resumable: index, symbol and readPhase are fields, so a call that runs out of input
		// carries on where it stopped.
		while( index < lengths.length )
			{
			// In phase 7 the symbol was already decoded on an earlier call and only its extra bits
			// are still missing.
			if( readPhase == 6 )
				{
				symbol = decoder.decodeSymbol( in );
				if( symbol == -1 )
					{
					return false;
					}
				readPhase = 7;
				}
			switch( symbol )
				{
				case 16:
					// Symbol 16 repeats the previous length, so it cannot be the first entry;
					// index 0 throws.
					byte symbol16Extra = lengths[index-1]; // Exception if index == 0;
					// 2 extra bits give 3 to 6 copies; readBitsUnchecked returning -1 makes the count 2,
					// meaning input ran out.
					int count = 3 + in.readBitsUnchecked( 2 );
					if( count == 2 )
						{
						return false;
						}
					readPhase = 6;
					for( int x = 0 ; x < count ; x++ )
						{
						lengths[index++] = symbol16Extra;
						}
					break;
				case 17:
					// 3 extra bits give 3 to 10 zero lengths.
					count = 3 + in.readBitsUnchecked( 3 );
					if( count == 2 )
						{
						return false;
						}
					readPhase = 6;
					for( int x = 0 ; x < count ; x++ )
						{
						lengths[index++] = 0;
						}
					break;
				case 18:
					// 7 extra bits give 11 to 138 zero lengths; a count of 10 means the bits were
					// not yet available.
					count = 11 + in.readBitsUnchecked( 7 );
					if( count == 10 )
						{
						return false;
						}
					readPhase = 6;
					for( int x = 0 ; x < count ; x++ )
						{
						lengths[index++] = 0;
						}
					break;
				default:
					// Symbols 0 to 15 are literal code lengths.
					lengths[index++] = (byte) symbol;
					readPhase = 6;
					break;
				}
			}
		return true;
		}

	/**
	Reads the file headers consisting of the Huffman trees.
	@return <b>true</b> if the headers have been read.
	*/
	public boolean readHeader( BitInputBuffer in )
	throws CodedException2
		{
		try
			{
		int x;
		// Cases fall through on purpose so one call goes as far as input allows; on short input
		// the state is kept and the next call resumes.
		switch( headerState )
			{
			case DHS_READLITERALCOUNT:
				x = in.readBits(5);
				if( x == -1 )
					{
					// Was not enough input to read the literal count
					return false;
					}
				else
					{
					// HLIT holds the literal/length code count minus 257, so a 5-bit value of 29
					// gives 286 codes.
					literalCount = x + 257;
					headerState = DHS_READDISTANCECOUNT;
					}

			case DHS_READDISTANCECOUNT:
				x = in.readBits(5);
				if( x == -1 )
					{
					// Was not enough input to read the distance count
					return false;
					}
				else
					{
					// HDIST is stored minus one, so the 5-bit field gives 1 to 32 distance codes.
					distanceCount = x + 1;
					headerState = DHS_READCODELENGTHCOUNT;
					// Literal and distance lengths are decoded as one run because a repeat code
					// may cross from the literal part into the distance part.
					allLengths = new byte[literalCount+distanceCount];
					}

			case DHS_READCODELENGTHCOUNT:
				x = in.readBits(4);
				if( x == -1 )
					{
					// Was not enough input to read the code length count
					return false;
					}
				else
					{
					// HCLEN is stored minus four; 4 to 19 code length codes follow, and the rest
					// stay zero in the 19-entry array.
					codeLengthCount = x + 4;
					codeLengthLengths = new byte[19];
					index = 0;
					headerState = DHS_READCODELENGTHS;
					}

			case DHS_READCODELENGTHS:
				while( index < codeLengthCount )
					{
					x = in.readBitsUnchecked( 3 );
					if( x == -1 )
						{
						// Was not enough input to read a code length
						return false;
						}
					else
						{
						// Code length code lengths arrive as 3-bit values in the fixed permuted
						// order, not by symbol value.
						codeLengthLengths[codeLengthOrder[index++]] = (byte) x;
						}
					}
				codeLengthDecoder = new HuffmanTree3( codeLengthLengths );
				index = 0;

				headerState = DHS_READLITERALLENGTHS;
				// decodeLengths starts by reading a fresh symbol.
				readPhase = 6;
			case DHS_READLITERALLENGTHS:
				{
				if( decodeLengths( in, allLengths, codeLengthDecoder ) )
					{
					literalLengths = new byte[literalCount];
					distanceLengths = new byte[distanceCount];
					System.arraycopy( allLengths, 0, literalLengths, 0, literalLengths.length );
					System.arraycopy( allLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length );
					}
				else
					{
					// Not enough input to finish
					return false;
					}
				}
			}
		return true;
			}
		catch ( Exception e )
			{
			// Any failure other than a coded one, such as a repeat running past the array end, is
			// reported as a header error.
			if ( e instanceof CodedException2 )
				{
				throw ( CodedException2 ) e;
				}
			throw new CodedException2( 101, "Error in file header" );
			}
		}

	/**
	Gets the tree for literal values.
	*/
	public HuffmanTree3 getLiteralDecoder() throws CodedException2{
		// Builds a new tree on each call; valid only after readHeader has returned true.
		return new HuffmanTree3( literalLengths );
	}

	/**
	Gets the tree for distances.
	*/
	public HuffmanTree3 getDistanceDecoder() throws CodedException2{
		return new HuffmanTree3( distanceLengths );
	}
}
