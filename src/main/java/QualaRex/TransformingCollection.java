/*
 * Presents a collection of IN_T items as a collection of OUT_T items without copying: subclasses
 * convert each way with wrapInner and unwrapOuter, and every read or write goes through to the
 * delegate collection. wrap and unwrap pass null through without calling the subclass. When
 * readOnly is set, the mutating methods throw UnsupportedOperationException before touching the
 * delegate, and the flag is also handed to the iterator.
 */
package QualaRex;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

abstract class TransformingCollection<OUT_T, IN_T> implements Collection<OUT_T>
{
    private Collection delegate = null;
    protected boolean readOnly = false;


    public TransformingCollection(Collection inner, boolean readOnly)
    {
        this.delegate = inner;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T wrapInner(IN_T item);
    protected abstract IN_T unwrapOuter(OUT_T item);

    /**
     * Subclasses therefore never receive null, and a null item maps to null in both directions.
     */
    protected final OUT_T wrap(IN_T inner) { return inner == null ? null : wrapInner(inner); }
    protected final IN_T unwrap(OUT_T outer) { return outer == null ? null : unwrapOuter(outer); }

    public boolean add(OUT_T item)
    {
        if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        return delegate.add(unwrap(item));
    }

    public boolean addAll(Collection<? extends OUT_T> items)
    {
        throw new RuntimeException("AddAll is not yet implemented.");
    }

    public void clear()
    {
        if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        delegate.clear();
    }

    public boolean contains(Object item)
    {
        // The lookup compares inner forms, so it relies on unwrapOuter giving an item the delegate
        // treats as equal to the stored one.
        return delegate.contains(unwrap((OUT_T) item));
    }

    public boolean containsAll(Collection items)
    {
        for (Object item : items)
            if (!contains(item)) return false;
        return true;
    }

    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    public Iterator<OUT_T> iterator()
    {
        return new MappingIterator<OUT_T, IN_T>(delegate.iterator(), readOnly) {
            @Override
            public OUT_T transform(IN_T inner) { return wrap(inner); }
        };
    }

    public boolean remove(Object item)
    {
        if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        return delegate.remove(unwrap((OUT_T) item));
    }

    public boolean removeAll(Collection items)
    {
        if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        // True if at least one removal succeeded; each item goes through remove and so through
        // unwrap.
        boolean res = false;
        for (Object item : items)
        {
            if (remove(item))
            {
                res = true;
            }
        }
        return res;
    }

    public boolean retainAll(Collection items)
    {
        if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        boolean r = false;
        // Items are removed through the delegate's own iterator while iterating over it.
        Iterator it = delegate.iterator();
        while (it.hasNext())
        {
            // Each delegate item is wrapped before testing, so the argument collection is expected
            // to hold outer items.
            if (!items.contains(wrap((IN_T) it.next())))
            {
                it.remove();
                r = true;
            }
        }
        return r;
    }

    public int size()
    {
        return delegate.size();
    }

    public Object[] toArray()
    {
        return toArray(new Object[size()]);
    }

    public <T> T[] toArray(T[] ts)
    {
        // A too-small array is replaced by a new one of the same component type sized to size(); a
        // larger one gets null just after the last element, so a 5-slot array for 3 items has slot
        // 3 set to null.
        if (ts.length < size()) ts = (T[]) Array.newInstance(ts.getClass().getComponentType(), size());
        Iterator it = iterator();
        for (int i = 0; it.hasNext(); i++) ts[i] = (T) it.next();
        if (ts.length > size()) ts[size()] = null;
        return ts;
    }
}
