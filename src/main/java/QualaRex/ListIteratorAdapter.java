package QualaRex;

import java.util.ListIterator;

/**
 * List iterator over an inner list that converts each element between the inner and the outer
 * type. Null maps to null both ways; a read-only adapter refuses add, set and remove.
 */
abstract class ListIteratorAdapter<OUT_T, IN_T> implements ListIterator<OUT_T>
{
	private ListIterator source = null;
	protected boolean readOnly = false;

	public ListIteratorAdapter(ListIterator source, boolean readOnly)
	{
		this.source = source;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuter(IN_T object);

	protected abstract IN_T toInner(OUT_T object);

	private OUT_T outer(Object object)
	{
		return object == null ? null : toOuter((IN_T) object);
	}

	private IN_T inner(OUT_T object)
	{
		return object == null ? null : toInner(object);
	}

	private void checkWritable()
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	}

	public boolean hasNext()
	{
		return source.hasNext();
	}

	public OUT_T next()
	{
		return outer(source.next());
	}

	public boolean hasPrevious()
	{
		return source.hasPrevious();
	}

	public OUT_T previous()
	{
		return outer(source.previous());
	}

	public int nextIndex()
	{
		return source.nextIndex();
	}

	public int previousIndex()
	{
		return source.previousIndex();
	}

	public void remove()
	{
		checkWritable();
		source.remove();
	}

	public void set(OUT_T object)
	{
		checkWritable();
		source.set(inner(object));
	}

	public void add(OUT_T object)
	{
		checkWritable();
		source.add(inner(object));
	}
}
