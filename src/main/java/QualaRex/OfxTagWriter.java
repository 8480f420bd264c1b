/*
 * Declares the output calls of a tagged-markup writer: opening, closing, empty and optional tags,
 * plain and attributed elements, repeated values, comments, status codes and raw bytes.
 */
package QualaRex;

public interface OfxTagWriter {

  void writeBinary(byte[] bytes);

  void writeOpenTag(String tag);

  void writeElementWithAttr(String tag, String text, String attr, boolean quote);

  void writeCloseTag(String tag);

  void writeStatus(int code, String status);

  void writeRepeated(String tag, String[] values);

  void writeOptionalTag(String tag);

  void writeEmptyTag(String tag);

  void writeComment(String text);

  void writeElement(String tag, String text);

  void writeAttribute(String tag, String value);

}
