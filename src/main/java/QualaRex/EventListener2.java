/*
 * Callback interface with one method per kind of event. Each method passes its data as flat
 * parameters: status codes, strings, sizes and boolean arrays. notifyStart and notifyEnd carry no
 * data at all.
 */
package QualaRex;

public interface EventListener2
{
  void notifyCode(int status);

  void notifyMessage(int status, String description);

  void notifyReply(String reply, int status, String address);

  void notifyStatus(int status, String display);

  void notifyFlagged(int status, String number, String msgType, boolean transmitted);

  void notifyError(int status, String display);

  /**
   * Arrays are passed by reference, so a listener that sets elements of accepted changes the
   * caller's array.
   */
  void notifyList(String buffer,
    String error,
    String outcome,
    String continuation,
    boolean[] accepted);

  void notifyDetails(String endpoint,
    String version,
    String expires,
    String useNonce,
    int flags,
    String digest,
    String username,
    String realm,
    String destUri,
    String origSend);

  void notifyWarning(int status, String message);

  void notifyInfo(String inputMode,
    String localAdmin,
    String vendor,
    int requestTimeout,
    String providerUrl);

  void notifyStart();

  void notifyEntry(int statusCode,
    String payload,
    String provider,
    String lastUpdate,
    String tableName,
    String[] values,
    String password,
    long totalSize,
    boolean[] flags);

  void notifyFound(String offset,
    String count,
    boolean[] flags);

  void notifyEnd();

  /**
   * length is a long, so data sizes beyond the int range can be reported.
   */
  void notifyData(int status,
    String format,
    String clientEncoding,
    long length,
    int sections,
    byte[] spec,
    boolean[] flags);
}
