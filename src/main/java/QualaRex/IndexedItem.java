package QualaRex;

/**
 * An object that has an index e.g. zero-based cursor position.
 */
abstract class IndexedItem 
{
	/** The index position; -1 until set. */
	protected int index = -1;
	
	/**
	 * Any value is accepted, including -1 to mean unset.
	 */
	public void setIndex (int value)
	{
		index = value;
	}	
}
