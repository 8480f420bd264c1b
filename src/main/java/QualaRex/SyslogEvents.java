package QualaRex;

/**
 * What a SyslogSocket reports to its owner: each syslog record received.
 */
interface SyslogEvents
{
  void notifyMessage(int facility, String message);

  void notifyRecord(int facility, String facilityName, int severity, String severityName, String timestamp, String hostname, String message, boolean conforming, byte[] packet, String sourceAddress, int sourcePort);
}
