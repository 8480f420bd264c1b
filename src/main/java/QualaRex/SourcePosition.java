package QualaRex;

/**
 * A position in a page source.
 */
class SourcePosition
{
	public PageSource source;
	public int index;

	public SourcePosition(PageSource source, int index)
	{
		this.source = source;
		this.index = index;
	}
}
