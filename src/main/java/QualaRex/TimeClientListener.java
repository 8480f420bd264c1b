package QualaRex;

/**
 * Receives the errors a TimeProtocolClient meets while waiting for the server's answer.
 */
public interface TimeClientListener
{
  void error(int errorCode, String errorDescription);
}
