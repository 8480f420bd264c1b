package QualaRex;

/**
 * Node of a Huffman tree: a leaf carries a symbol, an inner node carries the combined weight of
 * its two children.
 */
class HuffmanNode3
{
    public int      weight;
    public int      symbol;
    public HuffmanNode3  left;
    public HuffmanNode3  right;

    public HuffmanNode3(int weight, int symbol)
    {
        this.weight = weight;
        this.symbol = symbol;

        this.left = null;
        this.right = null;
    }

    public HuffmanNode3(HuffmanNode3 left, HuffmanNode3 right)
    {
        this.left = left;
        this.right = right;

        weight = left.weight + right.weight;
        // -1 marks an inner node; assignCodes tells leaves apart by a null left child.
        symbol = -1;
    }

    /**
     * Assigns every leaf's symbol the number of bits of its code, which is the depth of the leaf in the tree.
     *
     * @param bitLengths the output array
     * @param height  the current height of the node in the tree
     */
    public void assignCodes(byte[] bitLengths, int height)
    {
        if (left == null)
        {
            // Symbols must be valid indexes into bitLengths; a depth above 127 would overflow the
            // byte.
            bitLengths[symbol] = (byte)height;
        }
        else
        {
            this.left.assignCodes(bitLengths, height + 1);
            this.right.assignCodes(bitLengths, height + 1);
        }
    }
}
