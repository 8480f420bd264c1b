/*
 * Callback interface that receives parsed results as typed events, from status codes with messages
 * and text lines to key-value entries, binary data and positioned chunks. Each kind of event has
 * its own method, and nothing here fixes the order of calls.
 */
package QualaRex;

public interface ResponseSink
{
  void onResponseCode(int statusCode, String message);

  void onErrorCode(int statusCode, String message);

  void onCode(int code);

  void onLine(String text);

  void onEntry(String key, String value, String className, String namespaceUri);

  void onWarning(int sourceLine, String warning);

  void onPair(String key, String value);

  void onPairFlag(String key, String value, boolean flag);

  void onRecord(String text, String first, String second, String third, String capacity, boolean flag);

  void onBinary(byte[] bytes, String rawa, String rawb, String modifiers, boolean[] flags);

  void onText(String source);

  void onCount(int itemCount);

  void onNamedValue(String value, int type, String aid);

  void onChunk(int chunkSize, long position, int offset, byte[] bytes);
}
