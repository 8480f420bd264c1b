package QualaRex;

import java.util.Set;

/**
 * A Set view over a collection whose elements are turned into OUT_T by the base class; with
 * readOnly set it cannot be changed.
 */
abstract class SetWrapper<OUT_T, IN_T>
    extends TransformingCollection<OUT_T, IN_T>
    implements Set<OUT_T>
{
    /**
     *  Creates a new SetWrapper.
     *
     *  @param collection the collection with the inner objects.
     *  @param readOnly a boolean value indicating whether the set is read-only.
     */
    public SetWrapper(Set collection, boolean readOnly)
    {
        super(collection, readOnly);
    }
}
