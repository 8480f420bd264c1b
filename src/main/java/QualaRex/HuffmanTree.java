package QualaRex;

/**
 * A Huffman decoding table built from code lengths, able to decode symbols
 * from a bit input buffer.
 * <p>
 * The first 512 entries form a 9-bit lookup table; longer codes are resolved
 * through sub-tables stored after it.
 */
class HuffmanTree
{
    /**
     * The maximum length in bits of a Huffman code.
     */
    public static final int MAX_CODE_LENGTH = 15;


    /**
     * The decoding table; each entry holds a symbol (or sub-table pointer)
     * shifted left by 4 and the code length in the lower 4 bits.
     */
    private short[] table;


    /**
     * Gets a Huffman tree with the default literal table.
     *
     * @return a {@code HuffmanTree} object with the default literal table
     */
    static HuffmanTree fixedLiteralTree()
    {
        // These are the code lengths of the fixed literal/length code: 288 symbols, with lengths
        // 8, 9, 7 and 8 across the four ranges.
        try {
            byte[] lengths = new byte[288];

            for (int i =   0; i < 144; ++i) lengths[i] = 8;
            for (int i = 144; i < 256; ++i) lengths[i] = 9;
            for (int i = 256; i < 280; ++i) lengths[i] = 7;
            for (int i = 280; i < 288; ++i) lengths[i] = 8;
            return new HuffmanTree(lengths);
        }
        catch (ErrorUtil e) {
            // Error code 101 means the lengths don't add up; in that case this factory returns
            // null instead of throwing.
            if (e.getCode() == 101)
                return null;
            throw e;
        }
    }


    /**
     * Gets a Huffman tree with the default distance table.
     *
     * @return a {@code HuffmanTree} object with the default distance table
     */
    static HuffmanTree fixedDistanceTree()
    {
        try {
            byte[] lengths = new byte[32];

            // The fixed distance code gives all 32 symbols the length 5.
            for (int i =   0; i < 32; ++i) lengths[i] = 5;
            return new HuffmanTree(lengths);
        }
        catch (ErrorUtil e) {
            if (e.getCode() == 101)
                return null;
            throw e;
        }
    }


    /**
     * Creates a working instance of this class based on the code lengths
     * passed as a parameter.
     *
     * @param codeLengths the array of code lengths (by symbol)
     *
     * @throws ErrorUtil with code 101 raised when the lengths of Huffman codes don't add up properly
     */
    HuffmanTree(byte[] codeLengths) throws ErrorUtil
    {
        build(codeLengths);
    }


    /**
     * Builds the decoding table based on the code lengths passed as a parameter.
     *
     * @param codeLengths the array of code lengths (by symbol)
     *
     * @throws ErrorUtil with code 101 thrown when the lengths of Huffman codes don't add up properly
     */
    private void build(byte[] codeLengths) throws ErrorUtil
    {
        // The number of codes for each codelength
        final int[] blCount = new int[MAX_CODE_LENGTH + 1];

        for (int i = 0; i < MAX_CODE_LENGTH + 1; ++i)
            blCount[i] = 0;

        // The code for each codelength
        final int[] nextCode = new int[MAX_CODE_LENGTH + 1];

        for (int i = 0; i < MAX_CODE_LENGTH + 1; ++i)
            nextCode[i] = 0;

        for (int i = 0; i < codeLengths.length; i++) {
            if (codeLengths[i] > 0)
                blCount[codeLengths[i]]++;
        }

        int code = 0;
        // The table starts with 512 direct entries for a 9-bit lookup; codes of 10 to 15 bits add
        // sub-table space.
        int treeSize = 512;

        // For each code length, determine the start code of each length
        for (int bits = 1; bits <= MAX_CODE_LENGTH; ++bits) {
            nextCode[bits] = code;
            // Codes are kept left-aligned in 16 bits; for example, two 1-bit codes add 2 << 15 =
            // 0x10000, filling the code space.
            code += blCount[bits] << (16 - bits);

            // Each 9-bit prefix of a long code needs its own sub-table with 1 << (bits - 9)
            // entries.
            if (bits >= 10) {
                /* Get the address of the first code of current codeLength in the start
                 * of this leaf. We use the fact that firstCode's last bits are zero.
                 */
                int start = nextCode[bits] & 0x1ff80;

                /* Get the address of the first code of the next codeLength in the
                 * start of next leaf.
                 */
                int end = code & 0x1ff80;
                treeSize += (end - start) >> (16 - bits);
            }
        }

        // A complete code fills the 16-bit space exactly, so the low 15 bits must end up zero; an
        // empty code or a single 1-bit code (allowed for distances) passes, an oversubscribed one not.
        if (code > 0x10000 || (code & 0x7fff) != 0)
            throw new ErrorUtil(101, "Code lengths don't add up ");

        /* Now create and fill the extra tables from longest to shortest
         * bit length. This way the (shortest) top-level table becomes the
         * most efficient one.
         */
        table = new short[treeSize];

        int treePtr = 512;

        for (int bits = MAX_CODE_LENGTH; bits >= 10; --bits) {
            /* Get the address of the first code of the next codeLength
             * in the start of next leaf.
             */
            int end = code & 0x1ff80;
            code -= blCount[bits] << (16 - bits);

            /* Get the address of the first code of current codeLength
             * in the start of this leaf.
             */
            int start = code & 0x1ff80;

            // For each code of this codeLength, write in a leaf for a subtree
            for (int i = start; i < end; i += 0x80) {
                // Bits are read least significant first, so the codes are bit-reversed before they
                // are used as indexes.
                int huffCode = HuffmanEncoder.reverse16(i);

                // Store the sub-table pointer together with its bit length
                table[huffCode] = (short)((-treePtr << 4) | bits);
                treePtr += 1 << (bits - 9);
            }
        }

        for (int i = 0; i < codeLengths.length; ++i) {
            byte cLen = codeLengths[i];

            if (cLen == 0)
                continue;

            code = nextCode[cLen];
            int huffCode = HuffmanEncoder.reverse16(code);

            if (cLen <= 9) {
                do {
                    table[huffCode] = (short)((i << 4) | cLen);
                    // A short code fills every 9-bit slot whose low bits match it, so any
                    // following bits are ignored.
                    huffCode += 1 << cLen;
                } while (huffCode < 512);
            }
            else {
                int subTree = table[huffCode & 511];
                int treeLen = 1 << (subTree & 15);
                // This recovers the sub-table offset from the negated pointer stored in the table.
                subTree = -(subTree >> 4);

                do {
                    table[subTree | (huffCode >> 9)] = (short)((i << 4) | cLen);
                    huffCode += 1 << cLen;
                } while (huffCode < treeLen);
            }

            // This advances to the next code of the same length, again left-aligned in 16 bits.
            nextCode[cLen] += 1 << (16 - cLen);
        }
    }


    /**
     * Reads a Huffman code produced with the current tree from the specific
     * input buffer, consuming the bits of the code.
     *
     * @param input the input buffer that should be scanned for the Huffman
     *              generated code (sequence of bits)
     *
     * @return the symbol read from the input based on the current tree being
     *         used, or {@code -1} when there was not enough input available
     */
    public int decodeSymbol(BitInputBuffer input)
    {
        // A negative result means fewer than 9 bits are available, which is handled at the end.
        int low = input.peekBits(9);

        if (low >= 0) {
            int symbol = table[low];
            if (symbol >= 0) {
                input.dropBits(symbol & 15);
                return symbol >> 4;
            }

            int subTree = -(symbol >> 4);
            // The second peek uses the sub-table's longest code length.
            int high = input.peekBits(symbol & 15);

            if (high >= 0) {
                symbol = table[subTree | (high >> 9)];
                input.dropBits(symbol & 15);
                return symbol >> 4;
            }

            // Near the end of input, decode with the bits that remain and succeed only if the code
            // fits in them.
            int bitsAvailable = input.getBitCount();
            low = input.peekBits(bitsAvailable);
            symbol = table[subTree | (low >> 9)];

            if ((symbol & 15) <= bitsAvailable) {
                input.dropBits(symbol & 15);
                return symbol >> 4;
            }

            // Not enough input available.
            return -1;
        }

        int bitsAvailable = input.getBitCount();
        low = input.peekBits(bitsAvailable);
        int symbolLength = table[low];

        if (symbolLength >= 0 && (symbolLength & 15) <= bitsAvailable) {
            input.dropBits(symbolLength & 15);
            return symbolLength >> 4;
        }

        // Not enough input available.
        return -1;
    }
}
