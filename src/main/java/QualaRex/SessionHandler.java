/*
 * Declares a session's operations: handle and token info, sending packets with or without a
 * boolean result, processing requests, named connections, a packet listener, and closed and status
 * checks.
 */
package QualaRex;

interface SessionHandler {
  long getHandle();

  TokenInfo getTokenInfo();

  void sendPacket(short type, byte[] data, int length);

  OfxConnection getConnection(String name) throws Exception;

  String processRequest(Request request, boolean flag) throws ProtocolException;

  boolean trySendPacket(short type, byte[] data, int length);

  void setListener(PacketListener listener);

  PacketListener getListener();

  boolean hasListener();

  boolean isStatusSuppressed();

  boolean isClosed();
}
