/*
 * Wraps a java.util.Iterator as a ForwardIterator. advance fetches the next element and reports
 * whether there was one, and getCurrent returns the last element fetched.
 */
package QualaRex;

import java.util.Iterator;

class IteratorAdapter implements ForwardIterator
{
  private Iterator iterator = null;
  private Object current = null;

  IteratorAdapter(Iterator iterator)
  {
    this.iterator = iterator;
  }

  public boolean advance()
  {
    if (!iterator.hasNext())
      return false;

    current = iterator.next();
    return true;
  }

  /**
   * Null before the first advance; after advance returns false it still holds the last element.
   */
  public Object getCurrent()
  {
    return current;
  }
}
