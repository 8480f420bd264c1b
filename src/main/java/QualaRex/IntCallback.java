package QualaRex;

/**
 * Receives an int value.
 */
public interface IntCallback {
  /**
   * @param value The value.
   */
  void accept(int value);
}
