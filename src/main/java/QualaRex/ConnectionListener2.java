package QualaRex;

/** Event listener for internal connection logging events. */
public interface ConnectionListener2
{
  /** Normally used for general logging. */
  void onLog(String message, int level, String severity);
  
  /** Normally used for exception logging. */
  void onError(int errorCode, String message);
  
  /** Normally used for exception logging. */
  void onWarning(int warningCode, String message);
  
  /** Completion callback. */
  void onComplete();
  
  /** Normally used for debugging. */
  void onDebug(int queryType, String queryId);
  
  /** Server connection logging callback. */
  void onConnect(String serverAddr, String cid, String charset, String deviceName, int major, int minor, int revision, String clientId, int[] clientCapabilities);
  
  /** Handshake negotiation logging callback. */
  void onHandshake(String protocol, int minStrength, int cipherStrength, String cipherSuite);
  
  /** Raw packet logging callback. */
  void onPacket(int direction, byte[] b, int ofs, int len, String serverAddr, String protocol, int tcpPort);
}
