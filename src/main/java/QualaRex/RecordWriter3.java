/*
 * Declares the calls through which records are built: appending and setting text keyed by an int
 * or by a name, plain ints and strings, flag arrays, byte data, blobs, and a ten-field record
 * entry. How each call stores its data is left to the implementing classes.
 */
package QualaRex;

public interface RecordWriter3 {
  void addIntText(int i, String s);

  void addNamedIntText(String name, int intFlags, String value);

  void setIntText(int i, String s);

  void addInt(int i);

  void putIntText(int first, String second);

  void addText(String name, String value);

  void setText(String name, String value);

  void addRecord10(
      int intData,
      String name,
      String value,
      String docLink,
      String srcDoc,
      String language,
      String path,
      String isApproved,
      String srcId,
      String isImportant);

  void addFlags(String name, boolean[] flags);

  void addFieldWithFlag(String name, String flagOff, String flagOn, String flagTerm,
      String flags, boolean isImportant);

  void addBytes(byte[] bytes, String name, String flagOff, String flagOn, boolean[] flags);

  void addString(String string);

  void setInt(int i);

  void setNamedIntText(String name, int intFlags, String value);

  void addBlob(int size, long maxSize, int dataType, byte[] data);
}
