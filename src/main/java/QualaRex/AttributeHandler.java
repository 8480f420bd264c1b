/*
 * Extends AttributeVisitor with setters for a named value at a level and for a value at an index
 * position.
 */
package QualaRex;

public interface AttributeHandler extends AttributeVisitor {

  public abstract void addNamedValue(String name, int level, String value);

  public abstract void setIndexedValue(int pos, String value);

}
