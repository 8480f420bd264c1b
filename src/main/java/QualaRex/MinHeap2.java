package QualaRex;

/**
 * A binary min-heap of Huffman nodes ordered by weight, filled with one leaf per symbol that
 * occurs.
 */
class MinHeap2
{
	HuffmanNode[] nodes;
	public int size = 0;

	public MinHeap2(short[] frequencies, int capacity) throws EncodingException
	{
		nodes = new HuffmanNode[capacity];
		for (int symbol = 0; symbol < frequencies.length; symbol++)
		{
			if (frequencies[symbol] != 0)
			{
				nodes[size++] = new HuffmanNode(frequencies[symbol], symbol);
			}
		}
		// Fewer than two symbols make no tree.
		if (size < 2)
		{
			throw new EncodingException(132, "Trivial heap exception.");
		}
		for (int index = size / 2 - 1; index >= 0; index--)
		{
			siftDown(index);
		}
	}

	private void siftDown(int index)
	{
		while (true)
		{
			int smallest = index;
			int left = 2 * index + 1;
			int right = left + 1;
			if (left < size && nodes[left].weight < nodes[smallest].weight)
			{
				smallest = left;
			}
			if (right < size && nodes[right].weight < nodes[smallest].weight)
			{
				smallest = right;
			}
			if (smallest == index)
			{
				return;
			}
			HuffmanNode swap = nodes[index];
			nodes[index] = nodes[smallest];
			nodes[smallest] = swap;
			index = smallest;
		}
	}

	public HuffmanNode extractMin() throws EncodingException
	{
		if (size < 1)
		{
			throw new EncodingException(199, "extract attempted of empty heap");
		}
		HuffmanNode min = nodes[0];
		nodes[0] = nodes[--size];
		siftDown(0);
		return min;
	}

	public void insert(HuffmanNode node) throws EncodingException
	{
		if (size == nodes.length)
		{
			throw new EncodingException(199, "heap too large");
		}
		int index = size++;
		while (index > 0 && nodes[(index - 1) / 2].weight > node.weight)
		{
			nodes[index] = nodes[(index - 1) / 2];
			index = (index - 1) / 2;
		}
		nodes[index] = node;
	}
}
