package QualaRex;

/**
 * Holds an array of entries and a count.
 */
public abstract class ValueHolder {
  /**
   * The entries.
   */
  protected KeySizeRange [] entries;

  /**
   * The number of entries.
   */
  protected int count;
}
