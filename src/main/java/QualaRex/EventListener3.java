/*
 * Callback contract for raw data, status and message text, coded messages, authentication
 * requests, provider lists, name/value pairs, warnings and trace output. Implementers must supply
 * every method, since none has a default.
 */
package QualaRex;

public interface EventListener3 {
  void onData(byte[] data);

  void onStatus(String status);

  void onAuthRequest(
    String user,
    String domain,
    String authenticationSchems,
    boolean cached);

  void onMessage(String message);

  void  onCodeMessage(int code, String message);

  void  onList(
    String role,
    String[] providers);
  void onSkip(String message);
  void onWarning(String data);
  void onTrace(String data);
  void onPair(String name, String value);

  void onFlagged(String provider, String uri,
    String flags, boolean exists);
  void onNamed(String name, String value);
}
