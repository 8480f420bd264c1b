package QualaRex;

/**
 * The <code>DynamicHuffmanReader</code> class constructs two <code>HuffmanTree</code> objects
 * for use in decoding a single packed data block.
 */

public class DynamicHuffmanReader {
    /**
     * Filled by the constructor and shared by every instance. Entry i names the code-length symbol
     * whose 3-bit length is the i-th one in the header.
     */
    private static int[] CODE_LENGTH_ORDER = new int[19];

    /**
     * Build the code length order of the dynamic huffman reader.
     */
    public int[] buildCodeLengthOrder() {
        // These are the DEFLATE code-length alphabet positions in header order. For example, the
        // first 3-bit value read sets the length of symbol 16, and the fourth sets that of symbol
        // 0.
        int[] c = new int[19];
        c[0] = 16; c[1] = 17; c[2] = 18;
        c[3] = 0; c[4] = 8; c[5] = 7;
        c[6] = 9; c[7] = 6; c[8] = 10;
        c[9] = 5; c[10] = 11; c[11] = 4;
        c[12] = 12; c[13] = 3; c[14] = 13;
        c[15] = 2; c[16] = 14; c[17] = 1;
        c[18] = 15;
        return c;
    }

    /** The number of literal codes in the huffman reader */
    private int literalCodeCount;

    /** The number of distance codes in the huffman reader */
    private int distanceCodeCount;

    /** The literal lengths of the huffman reader */
    private byte[] literalLengths;

    /** The distance lengths of the huffman reader */
    private byte[] distanceLengths;

    /** The code lengths used for counts */
    private byte[] codeLengths;

    /** The code length lengths of the huffman reader */
    private byte[] codeLengthLengths;

    /** The code length tree */
    private HuffmanTree codeLengthTree;

    // State of the header reader, kept so reading can resume.
    /** The current position in the array being filled */
    int index;

    /** The last decoded symbol */
    int symbol;

    /** lastSymbol of the huffman tree */
    byte lastSymbol = 0;

    /** The phase of the header reader */
    int phase;

    /** The phase start index */
    private static final int PHASE_START = 0;

    /** The phase hdist index */
    private static final int PHASE_HDIST = 1;

    /** The phase hclen index */
    private static final int PHASE_HCLEN = 2;

    /** The phase code length index */
    private static final int PHASE_CODE_LENGTHS = 3;

    /** The phase decode index */
    private static final int PHASE_DECODE = 4;

    /** The phase done index */
    private static final int PHASE_DONE = 5;

    /**
     * Holds PHASE_SYMBOL or PHASE_REPEAT. PHASE_REPEAT means the symbol has been decoded but its
     * extra bits are not yet read. After running out of input, the next call reads those bits
     * again without decoding a new symbol.
     */
    int repeatState;
    private static final int PHASE_SYMBOL = 6;
    private static final int PHASE_REPEAT = 7;

    /** The number of codes in the code length */
    int codeLengthCount;

    /**
     * Construct a <code>DynamicHuffmanReader</code>. The constructor
     * builds the code length order and starts at the first phase.
     */
    public DynamicHuffmanReader() {
        CODE_LENGTH_ORDER = buildCodeLengthOrder();
        phase = PHASE_START;
    }

    /**
     * Read the code lengths.
     *
     * @return false if the input runs out
     */
    boolean readCodeLengths(BitInputBuffer r, byte[] length, HuffmanTree tree) throws ArrayIndexOutOfBoundsException {
        // This method resumes where it stopped, because index, symbol and repeatState survive a
        // false return. Symbols 0-15 are lengths. Symbol 16 repeats the previous length 3-6 times,
        // 17 writes 3-10 zeros, and 18 writes 11-138 zeros.
        while (index < length.length) {
            // First get symbol if needed
            if (repeatState == PHASE_SYMBOL) {
                symbol = tree.decodeSymbol(r);
                if (symbol == -1)
                    return false;

                repeatState = PHASE_REPEAT;
            }

            switch (symbol) {
                case 16:
                {
                    // If symbol 16 comes first, index is 0 and this throws. readHeader turns that
                    // into an "Error in file header".
                    byte b = length[index - 1];
                    int repeatCount = 3 + r.readBitsUnchecked(2);

                    // readBitsUnchecked gives -1 when input runs out, so 3 + -1 = 2 marks that
                    // case.
                    if (repeatCount == 2)
                        return false; // out of input

                    repeatState = PHASE_SYMBOL;
                    // The loop condition is only checked before each symbol. A repeat that runs
                    // past the end of the array throws, and readHeader reports it as a header
                    // error.
                    for (int p = 0; p < repeatCount; p++)
                        length[index++] = b;
                    continue;
                }


                case 17:
                {
                    int repeatCount = 3 + r.readBitsUnchecked(3);

                    if (repeatCount == 2)
                        return false; // out of input

                    repeatState = PHASE_SYMBOL;
                    for (int p = 0; p < repeatCount; p++)
                        length[index++] = 0;
                    continue;
                }


                case 18:
                {
                    // Seven extra bits give 11 + 0 to 11 + 127, that is 11 to 138 zeros. A result
                    // of 10 means 11 + -1, i.e. out of input.
                    int repeatCount = 11 + r.readBitsUnchecked(7);

                    if (repeatCount == 10)
                        return false; // out of input
                    repeatState = PHASE_SYMBOL;

                    for (int p = 0; p < repeatCount; p++)
                        length[index++] = 0;
                    continue;
                }


                default: {
                    length[index++] = (byte) symbol;
                    repeatState = PHASE_SYMBOL;
                    continue;
                }
            } //switch
        }

        return true;
    }

    /**
     * Read the huffman tree information from the input and construct
     * the literal and distance <code>HuffmanTree<code> for use in
     * decoding the data.
     *
     * @param r
     * @throws ErrorUtil if the input runs out or the header is invalid
     */
    public void readHeader(BitInputBuffer r) throws ErrorUtil {
        try {
            // The cases fall through on purpose. A fresh reader runs every step in order, and
            // phase records how far it got.
            switch (phase) {
                case PHASE_START:
                    // These give 257 to 288 literal/length codes, 1 to 32 distance codes and 4 to
                    // 19 code-length codes.
                    literalCodeCount = r.readBits(5) + 257;
                    phase = PHASE_HDIST;

                case PHASE_HDIST:
                    distanceCodeCount = r.readBits(5) + 1;
                    phase = PHASE_HCLEN;

                    // Both tables are read as one run. A repeat code may therefore cross from the
                    // literal lengths into the distance lengths.
                    codeLengths = new byte[literalCodeCount + distanceCodeCount];

                case PHASE_HCLEN:
                    codeLengthCount = r.readBits(4) + 4;

                    // Create the spot for the codeLengthLengths
                    codeLengthLengths = new byte[19];

                    // Symbols whose position is at or after codeLengthCount keep length 0 in
                    // codeLengthLengths.
                    index = 0;
                    phase = PHASE_CODE_LENGTHS;

                case PHASE_CODE_LENGTHS:
                    while (index < codeLengthCount) {
                        int cll = r.readBitsUnchecked(3);

                        if (cll == -1)
                            throw new ErrorUtil(130, "Out of input");

                        codeLengthLengths[CODE_LENGTH_ORDER[index]] = (byte) cll;

                        index++;
                    }

                    // Now build the tree
                    codeLengthTree = new HuffmanTree(codeLengthLengths);
                    // index now counts into codeLengths. repeatState is reset so that the first
                    // pass decodes a symbol.
                    index = 0;
                    phase = PHASE_DECODE;
                    repeatState = PHASE_SYMBOL;

                case PHASE_DECODE:
                    break;
                case PHASE_DONE:
                default:
                    return;
            }

            // Now read codes
            if (!readCodeLengths(r, codeLengths, codeLengthTree)) {
                // phase stays PHASE_DECODE, so a later call to readHeader continues filling
                // codeLengths.
                throw new ErrorUtil(130, "Out of input");
            }

            // Create 2 buffers
            literalLengths = new byte[literalCodeCount];
            distanceLengths = new byte[distanceCodeCount];

            // The literal lengths come first, followed directly by the distance lengths. For
            // example, with 257 + 1 codes, entry 257 is the only distance length.
            System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
            System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);

        } catch (Exception e) {
            // An ErrorUtil is passed on as is, so "Out of input" (130) stays distinct from 101.
            if (e instanceof ErrorUtil)
                throw (ErrorUtil) e;

            // Turn this into an ErrorUtil exception
            throw new ErrorUtil(101, "Error in file header");
        }
    }

    /**
     * Gets the newly created literal tree for use in decoding
     *
     * @throws ErrorUtil
     * @return A newly constructed <code>HuffmanTree</code>
     */
    public HuffmanTree getLiteralTree() throws ErrorUtil {
        // This is only meaningful after readHeader has completed. Each call builds a new tree.
        return new HuffmanTree(literalLengths);
    }

    /**
     * Gets the newly created distance tree for use in decoding
     *
     * @throws ErrorUtil
     * @return A newly constructed <code>HuffmanTree</code>
     */
    public HuffmanTree getDistanceTree()
            throws ErrorUtil {
        return new HuffmanTree(distanceLengths);
    }
}
