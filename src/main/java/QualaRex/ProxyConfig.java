package QualaRex;

/**
 * Callbacks for a listener. onAlert reports local events, while onEvent reports events in the
 * stream.
 */
public interface ProxyConfig
{

  /**
   * Called when a connection has been accepted.
   */
  void onMessage(
      String ipAddress,
      int port,
      String dateTime);

  /**
   * Called when a local event occurs for reporting.
   *
   * @param errorNumber The error that has occurred.
   * @param description The description of the event or error.
   */
  void onError(int errorNumber, String description);

  /**
   * Called when an event occurs in the stream for reporting.
   *
   * @param errorNumber The error that has occurred.
   * @param description The description of the event or error.
   */
  void onStatus(int errorNumber, String description);
}
