package QualaRex;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The UDP end of a SyslogClient: sends records as "&lt;PRI&gt;TIMESTAMP HOST MESSAGE" (RFC 3164)
 * and, while listening, parses the records it receives and hands them to its SyslogEvents.
 */
class SyslogSocket implements ResponseHandler
{
  static final String[] FACILITIES = { "kernel", "user", "mail", "daemon", "auth", "syslog", "lpr", "news",
    "uucp", "cron", "authpriv", "ftp", "ntp", "audit", "alert", "clock", "local0", "local1", "local2",
    "local3", "local4", "local5", "local6", "local7" };
  static final String[] SEVERITIES = { "emergency", "alert", "critical", "error", "warning", "notice",
    "informational", "debug" };
  private static final String BROADCAST = "255.255.255.255";

  /** Set while the owner applies its defaults. */
  boolean configuring = false;
  private SyslogEvents events;
  private UdpSocketControl udp;
  private boolean listening = false;
  private boolean broadcast = false;
  private String localHost = "";

  SyslogSocket(SyslogEvents events, Object lock)
  {
    this.events = events;
    this.udp = new UdpSocketControl(this, lock != null ? lock : new Object());
  }

  private static ProtocolException wrap(CodedException e)
  {
    return new ProtocolException(e.getCode(), e.getMessage());
  }

  private void open() throws ProtocolException
  {
    try
    {
      // The broadcast address as local host means any local address.
      udp.setLocalHost(BROADCAST.equals(localHost) ? "" : localHost);
      udp.setReceiveEnabled(listening);
      udp.setActive(true);
      ((DatagramSocket) udp.getSocketHandle()).setBroadcast(broadcast);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
    catch (SocketException e)
    {
      throw new ProtocolException(302, e.getMessage());
    }
  }

  void setListening(boolean value) throws ProtocolException
  {
    listening = value;
    if (value && !udp.isActive())
      open();
    else if (value)
      // A socket opened by sendMessage does not receive yet.
      udp.setReceiveEnabled(true);
    else if (!value && udp.isActive())
      close();
  }

  boolean isOpen()
  {
    return udp.isActive();
  }

  void setBroadcast(boolean value) throws ProtocolException
  {
    broadcast = value;
  }

  String getRemoteHost()
  {
    return udp.getRemoteHost();
  }

  void setRemoteHost(String value) throws ProtocolException
  {
    try
    {
      udp.setRemoteHost(value);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  int getRemotePort()
  {
    return udp.getRemotePort();
  }

  void setRemotePort(int value) throws ProtocolException
  {
    try
    {
      udp.setRemotePort(value);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  String getLocalHost()
  {
    return udp.isActive() ? udp.getLocalHost() : localHost;
  }

  void setLocalHost(String value) throws ProtocolException
  {
    if (udp.isActive())
      throw new ProtocolException(107, "Cannot change the LocalHost while control is Active.");
    localHost = value == null ? "" : value;
  }

  int getLocalPort()
  {
    return udp.getLocalPort();
  }

  void setLocalPort(int value) throws ProtocolException
  {
    try
    {
      udp.setLocalPort(value);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  String getOption(String name) throws ProtocolException
  {
    try
    {
      return udp.getProperty(name);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  void close() throws ProtocolException
  {
    try
    {
      udp.setActive(false);
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  void stop() throws ProtocolException
  {
    setListening(false);
  }

  /**
   * Sends one record; the socket is opened first when it is not open yet.
   */
  void sendMessage(int facility, int severity, String message) throws ProtocolException
  {
    if (facility < 0 || facility > 23)
      throw new ProtocolException(601, "Invalid facility: " + facility + ".");
    if (severity < 0 || severity > 7)
      throw new ProtocolException(602, "Invalid severity: " + severity + ".");
    if (!udp.isActive())
      open();
    String host;
    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      host = "localhost";
    }
    String timestamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
    if (timestamp.charAt(4) == '0')
      timestamp = timestamp.substring(0, 4) + " " + timestamp.substring(5);
    String record = "<" + (facility * 8 + severity) + ">" + timestamp + " " + host + " " + message;
    try
    {
      udp.sendBytes(StringCodec2.encodeUtf8(record));
    }
    catch (CodedException e)
    {
      throw wrap(e);
    }
  }

  /**
   * Parses a received record: "&lt;PRI&gt;" then, when it conforms to RFC 3164, a 15-character
   * timestamp and a host name before the message.
   */
  public void onResponse(byte[] packet, String address, int port)
  {
    String text = StringCodec2.decodeUtf8(packet);
    int facility = 1, severity = 5;
    String timestamp = "", hostname = "", message = text;
    boolean conforming = false;
    int end = text.indexOf('>');
    if (text.startsWith("<") && end > 1 && end <= 4)
    {
      try
      {
        int pri = Integer.parseInt(text.substring(1, end));
        if (pri < 0)
          throw new NumberFormatException();
        facility = pri / 8;
        severity = pri % 8;
        message = text.substring(end + 1);
        if (message.length() > 16 && message.charAt(15) == ' ' && message.charAt(3) == ' '
          && message.charAt(9) == ':' && message.charAt(12) == ':')
        {
          timestamp = message.substring(0, 15);
          String rest = message.substring(16);
          int sp = rest.indexOf(' ');
          hostname = sp == -1 ? rest : rest.substring(0, sp);
          message = sp == -1 ? "" : rest.substring(sp + 1);
          conforming = true;
        }
      }
      catch (NumberFormatException e)
      {
        message = text;
      }
    }
    if (facility > 23)
      facility = 1;
    events.notifyRecord(facility, FACILITIES[facility], severity, SEVERITIES[severity], timestamp, hostname,
      message, conforming, packet, address, port);
  }

  public void onError(int code, String message)
  {
    // Receive errors end the receive thread; the next send or setListening reopens the socket.
  }
}
