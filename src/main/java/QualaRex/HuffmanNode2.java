/*
 * Tree node for Huffman coding: leaves hold a symbol and its weight, inner nodes join two subtrees
 * under their summed weight with symbol -1, and assignCodeLengths turns each leaf's depth into its
 * code length.
 */
package QualaRex;

class HuffmanNode2
        {
            public HuffmanNode2(int weight, int symbol)
            {
                this.weight = weight;
                this.symbol = symbol;
                left = null;
                right = null;
            }

            public HuffmanNode2(HuffmanNode2 left, HuffmanNode2 right)
            {
                this.left = left;
                this.right = right;
                weight = left.weight + right.weight;
                symbol = -1;
            }

            /**
             * Adds one per level, so a leaf two branches below a root called with 0 gets length 2;
             * lengths needs a slot for every symbol index.
             */
            public void assignCodeLengths(byte lengths[], int length)
            {
                if(left == null)
                    lengths[symbol] = (byte)length;
                else
                {
                    left.assignCodeLengths(lengths, length + 1);
                    right.assignCodeLengths(lengths, length + 1);
                }
            }

            public int weight;
            public int symbol;
            public HuffmanNode2 left;
            public HuffmanNode2 right;
        }
