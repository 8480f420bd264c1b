/*
 * Keeps a binary min-heap of Huffman nodes ordered by weight in an array. The children of slot i
 * are at 2i+1 and 2i+2. The constructor loads one node per nonzero frequency and heapifies
 * bottom-up. extractMin and insert then keep the smallest weight at slot 0.
 */
package QualaRex;

class MinHeap {
  /**
   * Used as the weight of a missing child, so a slot past size is never chosen as the smaller
   * child.
   */
  public static int INFINITY = 50000000;
  HuffmanNode2[] nodes;
  public int size = 0;

  /**
   * Sifts down: it swaps the node with its lighter child and recurses until neither child is
   * lighter.
   */
  private void heapify(int index) {
    int leftWeight = 2 * index + 1 < this.size ? this.nodes[2 * index + 1].weight : INFINITY;
    int rightWeight = 2 * index + 2 < this.size ? this.nodes[2 * index + 2].weight : INFINITY;
    int smallest = index;
    if (leftWeight < this.nodes[index].weight) {
      smallest = 2 * index + 1;
    }

    if (rightWeight < this.nodes[smallest].weight) {
      smallest = 2 * index + 2;
    }

    if (smallest != index) {
      HuffmanNode2 swap = this.nodes[index];
      this.nodes[index] = this.nodes[smallest];
      this.nodes[smallest] = swap;
      this.heapify(smallest);
    }

  }

  /**
   * The symbol is the index into frequencies. The capacity must be at least the number of nonzero
   * entries, or the array write fails. Fewer than two nonzero entries throws error 132.
   */
  public MinHeap(short[] frequencies, int capacity) throws ErrorUtil {
    this.nodes = new HuffmanNode2[capacity];
    this.size = 0;

    for(int symbol = 0; symbol < frequencies.length; ++symbol) {
      if (frequencies[symbol] != 0) {
        this.nodes[this.size++] = new HuffmanNode2(frequencies[symbol], symbol);
      }
    }

    if (this.size < 2) {
      throw new ErrorUtil(132, "Trivial heap exception.");
    } else {
      // Heapifies from the last parent down to the root; slots from size/2 upward are leaves.
      for(int index = this.size / 2 - 1; index >= 0; --index) {
        this.heapify(index);
      }

    }
  }

  public HuffmanNode2 extractMin() throws ErrorUtil {
    if (this.size < 1) {
      throw new ErrorUtil(199, "extract attempted of empty heap");
    } else {
      HuffmanNode2 min = this.nodes[0];
      // Moves the last node to the root and shrinks the heap before sifting down, so the array
      // stays packed.
      this.nodes[0] = this.nodes[this.size - 1];
      --this.size;
      this.heapify(0);
      return min;
    }
  }

  public void insert(HuffmanNode2 node) throws ErrorUtil {
    if (this.size == this.nodes.length) {
      throw new ErrorUtil(199, "heap too large");
    } else {
      ++this.size;
      int index = this.size - 1;

      // Sifts up by shifting heavier parents down. For example, inserting weight 1 into [3,5,4]
      // moves 5 and then 3 down, and places 1 at slot 0.
      while(index > 0 && this.nodes[(index - 1) / 2].weight > node.weight) {
        this.nodes[index] = this.nodes[(index - 1) / 2];
        index = (index - 1) / 2;
      }

      this.nodes[index] = node;
    }
  }
}
