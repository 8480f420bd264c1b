package QualaRex;

/**
 * Receives the syslog records a SyslogClient gets while listening.
 */
public interface SyslogListener
{
  void onMessage(int facility, String message);

  void onRecord(int facility, String facilityName, int severity, String severityName, String timestamp, String hostname, String message, boolean conforming, byte[] packet, String sourceAddress, int sourcePort);
}
