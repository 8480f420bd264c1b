/*
 * Wraps a UDP syslog socket. Each setter and action forwards to the socket and rethrows its
 * ProtocolException unchecked as RuntimeProtocolException, while the getters pass straight
 * through. The client registers itself with the socket as its events object. notifyMessage and
 * notifyRecord hand incoming data to the listener only when one is set, so events are dropped
 * while there is no listener.
 */
package QualaRex;

public class SyslogClient implements SyslogEvents
{
  private SyslogSocket udpClient = null;
  private SyslogListener listener = null;
	
  /**
   * Starts with no listener, so notifications are dropped until setListener is called.
   */
  public SyslogClient()
  {
    this((SyslogListener) null);
  }

  public SyslogClient(SyslogListener listener)
  {
    this.listener = listener;	 
    try
    {
      this.udpClient = new SyslogSocket(this, this);
      this.udpClient.configuring = true;
      this.udpClient.setListening(false);
      this.udpClient.setLocalPort(514);
      this.udpClient.setLocalHost("255.255.255.255");
      this.udpClient.setRemotePort(514);
    }
    catch (ProtocolException e)
    {
    }
    this.udpClient.configuring = false;
  }
	 
  public void setListener(SyslogListener listener)
  {
    this.listener = listener;
  }

  public boolean isOpen()
  {
    return this.udpClient.isOpen();
  }

  public void setBroadcast(boolean value)
  {
    try
    {
      this.udpClient.setBroadcast(value);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public String getRemoteHost()
  {
    return this.udpClient.getRemoteHost();
  }

  public void setRemoteHost(String value)
  {
    try
    {
      this.udpClient.setRemoteHost(value);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public int getLocalPort()
  {
    return this.udpClient.getLocalPort();
  }

  public void setLocalPort(int value)
  {
    try
    {
      this.udpClient.setLocalPort(value);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public String getLocalHost()
  {
    return this.udpClient.getLocalHost();
  }

  public void setLocalHost(String value)
  {
    try
    {
      this.udpClient.setLocalHost(value);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public int getRemotePort()
  {
    return this.udpClient.getRemotePort();
  }

  public void setRemotePort(int value)
  {
    try
    {
      this.udpClient.setRemotePort(value);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public String getOption(String name)
  {
    try
    {
      return this.udpClient.getOption(name);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void close()
  {
    try
    {
      this.udpClient.close();
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void sendMessage(int facility, int severity, String message)
  {
    try
    {
      this.udpClient.sendMessage(facility, severity, message);
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Unlike the other forwarding methods, stop checks udpClient for null before calling it.
   */
  public void stop()
  {
    try
    {
      if (this.udpClient != null) {
        this.udpClient.stop();
      }
    }
    catch (ProtocolException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Callback from the socket; the listener it reaches can be swapped at any time through
   * setListener.
   */
  public void notifyMessage(int facility, String message)
  {
    if (this.listener != null) {
      this.listener.onMessage(facility, message);
    }
  }

  /**
   * Passes every field of a received record to the listener unchanged, including the raw packet
   * bytes, the sender address and port, and the conforming flag.
   */
  public void notifyRecord(int facility, String facilityName, int severity, String severityName, String timestamp, String hostname, String message, boolean conforming, byte[] packet, String sourceAddress, int sourcePort)
  {
    if (this.listener != null) {
      this.listener.onRecord(facility, facilityName, severity, severityName, timestamp, hostname, message, conforming, packet, sourceAddress, sourcePort);
    }
  }
}
