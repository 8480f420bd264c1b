/*
 * Declares a sink that writes values one field at a time by index, with a method per kind of
 * value, plus writeBlock for byte data and writeComment for text; lengths are passed as strings.
 */
package QualaRex;

public interface ValueWriter4
{
  public void writeStringField(int index, String value);
  public void writeIntField(String type, int index, String value);
  public void writeLongField(int index, String value);
  public void writeDoubleField(int index, String value);
  public void writeBytesField(int index, String type, int start, String length, String link, byte[] value);
  public void writeTypedField(int index, String type, int start, String length);
  public void writeTypedValue(int index, String type, int start, String length);
  public void writeFlaggedField(int index, String type, int start, String length, boolean[] offset);
  public void writeNullField(int position, String offset);

  public void writeRawField(int position, String offset);
  public void writeBlock(byte[] data, String start, String length, String nodeType, boolean[] name);
  public void writeComment(String comment);
}
