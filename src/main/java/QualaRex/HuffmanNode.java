/*
 * Node of a Huffman tree used to derive code lengths. Leaves carry a symbol index and a weight,
 * internal nodes carry the sum of their two children's weights and index -1, and assignLengths
 * stores each leaf's depth in a lengths array.
 */
package QualaRex;


class HuffmanNode
{

    public int weight;


    public int index;


    public HuffmanNode left;


    public HuffmanNode right;


    public HuffmanNode (int weight,
                        int index)
    {
        this.weight = weight;
        this.index = index;
        this.left = null;
        this.right = null;
    }


    public HuffmanNode (HuffmanNode left,
                        HuffmanNode right)
    {
        this.left = left;
        this.right = right;
        this.weight = left.weight + right.weight;
        this.index = -1;
    }


    /**
     * Call on the root with bits 0 and each leaf receives its depth; for example, a root with two
     * leaves gives both length 1. A node counts as a leaf when left is null, and lengths is
     * indexed by leaf index.
     */
    public void assignLengths (byte [] lengths, int bits)
    {
        if (left == null)
        {
            lengths [index] = (byte)bits;
        }
        else
        {
            left.assignLengths (lengths, bits + 1);
            right.assignLengths (lengths, bits + 1);
        }
    }

}
