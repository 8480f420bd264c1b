package QualaRex;

/**
 * Receives the events of a UDP port (ConnectionWrapper): a datagram with the address and port it
 * came from, an error, and readiness to send.
 */
public interface DatagramListener
{
  void onDatagram(byte[] data, String remoteHost, int remotePort);

  void onError(int code, String message);

  void onReady();
}
