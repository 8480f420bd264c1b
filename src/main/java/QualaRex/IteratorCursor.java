/*
 * Adapts an Iterator to the Cursor interface: advance moves to the next element and reports
 * whether there was one, and getCurrent returns the last element fetched.
 */
package QualaRex;

import java.util.Iterator;

class IteratorCursor implements Cursor {

  // FIELDS ===================================================================
  
  private Iterator iterator = null;
  private Object currentValue = null;
  
  // CONSTRUCTORS =============================================================

  IteratorCursor(Iterator iterator) {
    this.iterator = iterator;
  }

  // METHODS ==================================================================

  public boolean advance() {
    // At the end, currentValue is left as it was, so getCurrent still gives the last element, or
    // null if none was ever fetched.
    if (!this.iterator.hasNext()) {
      return false;
    }
    else { 
      currentValue = this.iterator.next();
      return true;
    }
  }

  public Object getCurrent() {
    return this.currentValue;
  }

}
