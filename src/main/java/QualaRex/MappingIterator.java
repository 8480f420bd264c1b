/*
 * Adapts a raw iterator by passing each element it returns through a subclass's transform; hasNext
 * and remove go straight to the source, and remove is refused when the iterator is read-only.
 */
package QualaRex;

import java.util.Iterator;

abstract class MappingIterator<OUT_T, IN_T> implements Iterator<OUT_T>
{
	private Iterator source = null;
	protected boolean readOnly = false;

	public MappingIterator(Iterator input, boolean _readonly)
	{
		source = input;
		readOnly = _readonly;
	}

	protected abstract OUT_T transform(IN_T in);

	protected final OUT_T transformNonNull(IN_T in)
	{
		// Null elements bypass transform, so subclasses never receive null.
		if (in == null)
			return null;

		return transform(in);
	}

	public boolean hasNext()
	{
		return source.hasNext();
	}

	@SuppressWarnings("unchecked")
	public OUT_T next()
	{
		return transformNonNull((IN_T) source.next());
	}

	/**
	 * Removes the current element from the source, unless the iterator is read-only.
	 */
	public void remove()
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		source.remove();
	}
}
