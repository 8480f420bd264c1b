package QualaRex;

/**
 * Forward-only iteration: advance moves to the next element, getCurrent returns it.
 */
interface ForwardIterator
{
	/**
	 * Moves to the next element; false when there is none.
	 */
	boolean advance();

	Object getCurrent();
}
