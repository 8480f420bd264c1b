package QualaRex;

/**
 * A record at an offset of a page source; a node without a page keeps its data in its own fields.
 */
class StorageNode
{
	protected PageSource page;
	protected int offset;

	public StorageNode(PageSource page, int offset)
	{
		this.page = page;
		this.offset = offset;
	}

	public StorageNode()
	{
	}
}
