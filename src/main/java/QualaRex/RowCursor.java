package QualaRex;

/**
 * Forward-only cursor: hasNext moves to the next row and tells whether there was one, next returns
 * the row moved to.
 */
interface RowCursor
{
	boolean hasNext();

	Object next();
}
