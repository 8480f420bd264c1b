package QualaRex;

/**
 * The RecordListener interface.
 */

public interface RecordListener {

  /**
   * Receive the property tag, value pair.
   * @param tag name of the property tag
   * @param index index of the tag (in tags which can appear multiple times)
   * @param value value of the property tag
   */
  public void onEntry(String tag, int index, String value);

  /**
   * Receive a typed value.
   *
   * @param type type of the value
   * @param value the value
   */
  public void onTag(int type, String value);

  /**
   * Receive the binary information.
   * @param data binary data
   * @param name name of the data
   * @param type type of the data
   * @param encoding encoding of the data
   * @param marks flags attached to the data
   */
  public void onBinary(byte[] data, String name, String type, String encoding, boolean[] marks);

  /**
   * Receive textual information.
   * @param text the text
   */
  public void onText(String text);
}
