/*
 * Queries a time server over UDP, using either a short text request on port 37 or a 48-byte SNTP
 * packet on port 123. exchange sends the request and then processes events under `lock` until
 * deliverData fills in the GMT text. deliverData turns the server's seconds counter into GMT and
 * local text, optionally with a fraction of a second. busyCode allows only one exchange at a time.
 */
package QualaRex;

import java.text.DecimalFormat;
import java.util.Date;

public class TimeProtocolClient
  extends UdpSocketControl
{
  protected int protocol = 0;
  
  private int busyCode = 0;
  
  private String gmtText = "";
  
  private String localText = "";
  
  private int port = 37;
  
  private String host = "clock.nist.gov";
  
  private boolean showFraction = false;
  private TimeClientListener listener2 = null;
  
  public TimeProtocolClient(Object initializedControl, Object eventsHandlerClass)
  {
    super(initializedControl, eventsHandlerClass);
    if ((initializedControl instanceof TimeClientListener)) {
      listener2 = ((TimeClientListener)initializedControl);
    }
  }
  
  public void activate()
    throws EncodingException
  {
    sendRequest(2);
  }
  
  public void openSocket()
    throws EncodingException
  {
    sendRequest(1);
  }
  
  @Override
  protected String processOption(ConfigEntry entry)
    throws EncodingException
  {
    // With no value given, the option reports the current setting as "true" or "false"; with a
    // value, it sets the flag and returns an empty string.
    if (entry.matchesName("ReturnSecondsFraction"))
    {
      if (entry.isValueless())
      {
        return showFraction+"";
      }
      showFraction = entry.getBoolean();
      return "";
    }
    return super.processOption(entry);
  }
  
  void resetState()
  {
    localText = "";
    
    gmtText = "";
  }
  
  @Override
  void onDispose()
  {
    synchronized (lock)
    {
      super.onDispose();
      
      localText = "";
      
      gmtText = "";
      
      HashtableUtil.notifyAllWaiters(lock);
    }
  }
  
  /**
   * Returns true when no exchange is in progress.
   */
  public boolean deactivate()
  {
    return busyCode == 0;
  }
  
  public void sendRequest(int mode)
    throws EncodingException
  {
    exchange(mode);
  }
  
  private void exchange(int mode)
    throws EncodingException
  {
    // Mode 0 disposes the control instead of sending a request.
    if (mode == 0)
    {
      onDispose();
      return;
    }
    synchronized (lock)
    {
      // The busy check and the claim happen under one lock, so two callers cannot both start an
      // exchange.
      if (busyCode != 0) {
        throw new EncodingException(1000, "Control is busy performing current action.");
      }
      // The results are cleared first, so the wait below ends only when a new reply arrives.
      resetState();
      
      busyCode = mode;
    }
    setRemotePort(port);
    
    setRemoteHost(host);
    
    ByteArrayBuilder data = new ByteArrayBuilder();
    try
    {
      if (protocol == 1)
      {
        // 48-byte SNTP request: first byte 0x1B, rest zero
        data.append((byte)27);
        for (int i = 1; i < 48; i++) {
          data.append((byte)0);
        }
      }
      else
      {
        data.appendBytes(StringCodec2.toBytes("time?"));
      }
      setActive(true);
      
      sendBytes(data.toByteArray());
      synchronized (lock)
      {
        // Loops until deliverData sets gmtText.
        while (gmtText.length() == 0) {
          processEvents();
        }
      }
    }
    finally
    {
      // Runs even when the send fails, so the control becomes usable again.
      busyCode = 0;
      setActive(false);
    }
  }
  
  public String getLocalTimeText()
  {
    return localText;
  }
  
  public String getGmtText()
  {
    return gmtText;
  }
  
  public int getPort()
  {
    return port;
  }
  
  public void setPort(int newval)
    throws EncodingException
  {
    port = newval;
  }
  
  public String getHost()
  {
    return host;
  }
  
  public void setHost(String newval)
    throws EncodingException
  {
    host = newval;
  }
  
  public int getProtocol()
  {
    return protocol;
  }
  
  public void setProtocol(int newval)
    throws EncodingException
  {
    if ((newval < 0) || (newval > 1)) {
      throw new EncodingException(202, "Invalid Protocol.");
    }
    protocol = newval;
    // Choosing a protocol also resets the port to that protocol's usual one, replacing any port
    // set earlier.
    if (protocol == 1) {
      setPort(123);
    } else {
      setPort(37);
    }
  }
  
  @Override
  public void onError(int errorCode, String errorDescription)
  {
    if (listener2 != null) {
      listener2.error(errorCode, errorDescription);
    }
  }
  
  @Override
  public void deliverData(byte[] data, String address, int port)
  {
    try
    {
      setActive(false);
    }
    catch (EncodingException ece) {}
    int pos = 0;
    int fractionpos = -1;
    if (protocol == 1)
    {
      // In an SNTP reply the transmit timestamp seconds start at byte 40 and its fraction at byte
      // 44; the text protocol's reply starts with the seconds.
      pos = 40;
      fractionpos = 44;
    }
    // Masking reads the 4 bytes as unsigned, so values past 2^31 stay positive.
    long value = StringCodec2.bytesToInt(data, pos, 4) & 0xFFFFFFFFL;
    
    long imsec = 0L;
    if ((fractionpos > 0) && (data.length >= fractionpos + 4))
    {
      long frval = StringCodec2.bytesToInt(data, fractionpos, 4) & 0xFFFFFFFFL;
      

      // Converts the 32-bit fraction to ten-thousandths of a second, with rounding: a fraction of
      // 2^31 gives (0.5 + 0.00005) × 10000 = 5000.5, truncated to 5000.
      imsec = (long)((frval / 4294967296.0D + 0.00005D) * 10000.0D);
    }
    // Seconds counted from 1900-01-01, shifted to the Java epoch
    Date date = new Date(value * 1000L - 2208988800000L);
    
    gmtText = date.toGMTString();
    localText = date.toString();
    if (showFraction)
    {
      // Removes the trailing " GMT", adds the four-digit fraction and puts " GMT" back, so a
      // fraction of 5000 ends the text ".5000 GMT".
      gmtText = gmtText.substring(0, gmtText.length() - 4);
      DecimalFormat format = new DecimalFormat("0000");
      gmtText = (gmtText + "." + format.format(new Long(imsec)) + " GMT");
    }
  }
}
