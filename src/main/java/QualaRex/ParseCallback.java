/*
 * Callback contract for parser output: events, mode changes, coded messages, plain or indexed text
 * lines, indexes and progress counts.
 */
package QualaRex;

public interface ParseCallback {
  void reportEvent(String caption, int fields, String body);
  void setMode(int mode);
  void reportCodeMessage(int code, String message);
  void reportText(String line);
  void reportIndexedText(int index, String line);
  void reportIndex(int index);
  void reportProgress(int index, long size, int field);
}
