/*
 * A List over a raw backing list whose elements are converted with unwrap on the way in and wrap
 * on the way out, both taken from TransformingCollection. Each mutator checks the inherited
 * readOnly flag first. listIterator and subList return anonymous adapters that call back into this
 * list's wrapInner and unwrapOuter and work on the backing list directly, so changes made through
 * them show up in this list.
 */
package QualaRex;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * List view that converts elements between an outer and an inner type.
 *
 * @param <OUT_T> - Outer data type class
 * @param <IN_T>  - Inner data type class
 */
public abstract class ConvertingList<OUT_T, IN_T>
        extends TransformingCollection<OUT_T, IN_T>
        implements List<OUT_T> {

    /**
     * The same list handed to super, kept here for the index-based List operations.
     */
    private List delegate = null;

    public ConvertingList(List abstractMap, boolean makeReadOnly) {
        super(abstractMap, makeReadOnly);
        delegate = abstractMap;
    }

    public void add(int index, OUT_T object) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        // The element is stored in its inner form.
        delegate.add(index, unwrap(object));
    }

    public boolean addAll(int index, Collection<? extends OUT_T> ownCollection) {
        throw new RuntimeException("AddAll is not yet implemented.");
    }

    public OUT_T get(int index) {
        return wrap((IN_T) delegate.get(index));
    }

    public int indexOf(Object object) {
        return delegate.indexOf(unwrap((OUT_T) object));
    }

    public int lastIndexOf(Object object) {
        return delegate.lastIndexOf(unwrap((OUT_T) object));
    }

    public ListIterator<OUT_T> listIterator(int index) {
        // Passes this list's readOnly flag on to the adapter.
        return new ListIteratorAdapter<OUT_T, IN_T>(delegate.listIterator(index), readOnly) {
            @Override
            protected OUT_T toOuter(IN_T object) {
                return ConvertingList.this.wrapInner(object);
            }

            @Override
            protected IN_T toInner(OUT_T object) {
                return ConvertingList.this.unwrapOuter(object);
            }
        };
    }

    public ListIterator<OUT_T> listIterator() {
        return listIterator(0);
    }

    public OUT_T remove(int index) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        return wrap((IN_T) delegate.remove(index));
    }

    public OUT_T set(int index, OUT_T object) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        return wrap((IN_T) delegate.set(index, unwrap(object)));
    }

    public List<OUT_T> subList(int fromIndex, int toIndex) {
        // The sublist shares readOnly and is built on delegate.subList, which under the List
        // contract is a view of the backing list, so edits through it change this list.
        return new ConvertingList<OUT_T, IN_T>(delegate.subList(fromIndex, toIndex), readOnly) {

            @Override
            protected OUT_T wrapInner(IN_T object) {
                return ConvertingList.this.wrapInner(object);
            }

            @Override
            protected IN_T unwrapOuter(OUT_T object) {
                return ConvertingList.this.unwrapOuter(object);
            }
        };
    }
}
