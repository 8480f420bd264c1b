package QualaRex;

/**
 * Decodes deflate blocks (stored, fixed and dynamic Huffman) into the window. Subclasses give
 * the length and distance tables in initTables, which sets the variant of the format.
 */
public abstract class DeflateBase extends DecoderBase
{
	protected int[] lengthBase = new int[29];
	protected int[] lengthExtraBits = new int[29];
	protected int[] distanceBase = new int[32];
	protected int[] distanceExtraBits = new int[32];

	/**
	 * Bits of a stored block's length, kept while its complement is read.
	 */
	protected int bitBuffer;
	protected int bitCount;
	/**
	 * Reads the trees of a dynamic block.
	 */
	protected DynamicHuffmanReader huffmanTree;

	private static final int BLOCK_HEADER = 0;
	private static final int STORED_LENGTH = 1;
	private static final int STORED_DATA = 2;
	private static final int DYNAMIC_HEADER = 3;
	private static final int LITERAL = 4;
	private static final int LENGTH_BITS = 5;
	private static final int DISTANCE = 6;
	private static final int DISTANCE_BITS = 7;
	private static final int COPY = 8;
	private static final int DONE = 9;

	private boolean lastBlock = false;
	private HuffmanTree literalTree;
	private HuffmanTree distanceTree;
	private int storedLength;
	private int copyLength;
	private int copyDistance;
	private int extraBits;

	protected abstract void initTables();

	@Override
	protected boolean decode()
	{
		boolean progress = false;
		while (true)
		{
			switch (state)
			{
			case BLOCK_HEADER:
			{
				int header = input.readBitsUnchecked(3);
				if (header < 0)
				{
					return progress;
				}
				lastBlock = (header & 1) != 0;
				switch (header >> 1)
				{
				case 0:
					input.alignToByte();
					bitCount = 0;
					state = STORED_LENGTH;
					break;
				case 1:
					literalTree = HuffmanTree.fixedLiteralTree();
					distanceTree = HuffmanTree.fixedDistanceTree();
					state = LITERAL;
					break;
				case 2:
					huffmanTree = new DynamicHuffmanReader();
					state = DYNAMIC_HEADER;
					break;
				default:
					throw new ErrorUtil(101, "Unknown block type.");
				}
				progress = true;
				break;
			}
			case STORED_LENGTH:
			{
				// LEN and then its one's complement NLEN, 16 bits each.
				int value = input.readBitsUnchecked(16);
				if (value < 0)
				{
					return progress;
				}
				if (bitCount == 0)
				{
					bitBuffer = value;
					bitCount = 16;
					break;
				}
				if ((bitBuffer ^ 0xFFFF) != value)
				{
					throw new ErrorUtil(101, "Broken uncompressed block.");
				}
				storedLength = bitBuffer;
				state = STORED_DATA;
				break;
			}
			case STORED_DATA:
			{
				if (storedLength > 0)
				{
					int n = window.fillFrom(input, storedLength);
					storedLength -= n;
					if (n == 0)
					{
						return progress;
					}
					progress = true;
				}
				if (storedLength == 0)
				{
					state = endOfBlock();
				}
				else if (window.freeSpace() == 0)
				{
					return true;
				}
				break;
			}
			case DYNAMIC_HEADER:
			{
				// The three counts at the start must be read in one go; after them the reader
				// can stop when the input runs out (code 130) and go on when more comes.
				if (!inputComplete && input.available() < 2)
				{
					return progress;
				}
				try
				{
					huffmanTree.readHeader(input);
				}
				catch (ErrorUtil ex)
				{
					if (ex.getCode() != 130 || inputComplete)
					{
						throw ex;
					}
					return progress;
				}
				literalTree = huffmanTree.getLiteralTree();
				distanceTree = huffmanTree.getDistanceTree();
				state = LITERAL;
				progress = true;
				break;
			}
			case LITERAL:
			{
				if (window.freeSpace() == 0)
				{
					return true;
				}
				int symbol = literalTree.decodeSymbol(input);
				if (symbol < 0)
				{
					return progress;
				}
				progress = true;
				if (symbol < 256)
				{
					window.writeByte(symbol);
					break;
				}
				if (symbol == 256)
				{
					state = endOfBlock();
					break;
				}
				symbol -= 257;
				if (symbol >= lengthBase.length)
				{
					throw new ErrorUtil(101, "Illegal length code.");
				}
				copyLength = lengthBase[symbol];
				extraBits = lengthExtraBits[symbol];
				state = LENGTH_BITS;
				break;
			}
			case LENGTH_BITS:
			{
				if (extraBits > 0)
				{
					int value = input.readBitsUnchecked(extraBits);
					if (value < 0)
					{
						return progress;
					}
					copyLength += value;
				}
				state = DISTANCE;
				break;
			}
			case DISTANCE:
			{
				int symbol = distanceTree.decodeSymbol(input);
				if (symbol < 0)
				{
					return progress;
				}
				if (symbol >= distanceBase.length)
				{
					throw new ErrorUtil(101, "Illegal distance code.");
				}
				copyDistance = distanceBase[symbol];
				extraBits = distanceExtraBits[symbol];
				state = DISTANCE_BITS;
				break;
			}
			case DISTANCE_BITS:
			{
				if (extraBits > 0)
				{
					int value = input.readBitsUnchecked(extraBits);
					if (value < 0)
					{
						return progress;
					}
					copyDistance += value;
				}
				state = COPY;
				break;
			}
			case COPY:
			{
				// A long match is copied in parts, as far as the free space allows each time.
				int n = Math.min(copyLength, window.freeSpace());
				if (n == 0)
				{
					return true;
				}
				window.copyMatch(n, copyDistance);
				copyLength -= n;
				progress = true;
				if (copyLength == 0)
				{
					state = LITERAL;
				}
				break;
			}
			default:
				ended = true;
				return false;
			}
		}
	}

	private int endOfBlock()
	{
		if (lastBlock)
		{
			ended = true;
			return DONE;
		}
		return BLOCK_HEADER;
	}

	@Override
	public void reset()
	{
		super.reset();
		lastBlock = false;
		bitBuffer = 0;
		bitCount = 0;
	}
}
