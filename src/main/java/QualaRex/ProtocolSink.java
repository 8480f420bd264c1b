/*
 * Declares callbacks for protocol events: logging by code and level, warnings and errors, fields
 * and entries, confirmations and certificates that take a boolean array, messages, status and
 * transfer progress.
 */
package QualaRex;

public interface ProtocolSink {
  void logAt(int code, String description);

  void logWithCode(String event, int code, String description);

  void logWarning(int code, String description);

  void setLevel(int level);

  void logError(int code, String description);

  void onField(String name, String value);

  void onConfirm(String text, boolean[] accept);

  void onEntry(String name, String value, String attribute, String scope, String location, boolean flag);

  void onCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept);

  void onMessage(String message);

  void onBegin(int value);

  void onStatus(String source, int code, String description);

  void onProgress(int direction, long count, int percent);
}
