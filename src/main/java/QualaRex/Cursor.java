package QualaRex;

/**
 * Steps through a sequence: advance moves to the next element and tells whether there was one,
 * getCurrent returns it.
 */
public interface Cursor {
	boolean advance();

	Object getCurrent();
}
