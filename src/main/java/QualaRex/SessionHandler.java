package QualaRex;

/**
 * Per-session hooks for packet sending, request processing and session state.
 */
interface SessionHandler {
  long getSessionId();

  ColumnInfo2 getColumnInfo();

  void sendPacket(short type, byte[] data, int length);

  OfxConnection getConnection(String name) throws Exception;

  String processRequest(Request request, boolean flag) throws ProtocolException3;

  /**
   * Variant of sendPacket that reports success as a boolean.
   */
  boolean trySendPacket(short type, byte[] data, int length);

  void setState(SessionState state);

  SessionState getState();

  boolean isClosed();
}
