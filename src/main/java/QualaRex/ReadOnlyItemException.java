/*
 * A FunctionException with the fixed source "rsb:item", thrown when an item refuses modification.
 */
package QualaRex;

class ReadOnlyItemException extends FunctionException {
  public ReadOnlyItemException() {
    super("rsb:item", "This item cannot be modified.");
  }
}
