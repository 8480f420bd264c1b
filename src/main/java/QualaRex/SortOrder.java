/*
 * Ascending and descending sort directions; parse requires an exact constant name, for example
 * Desc.
 */
package QualaRex;

public enum SortOrder {
  Asc,
  Desc;
  
  public static final SortOrder[] copyValues() {
    return values().clone();
  }
  
  public static SortOrder parse(String name) {
    return Enum.valueOf(SortOrder.class, name);
  }
}
