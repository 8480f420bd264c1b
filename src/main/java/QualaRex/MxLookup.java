package QualaRex;

/**
 * Sends one MX query over UDP, to port 53 by default. The answer with the lowest preference
 * becomes mxHost.
 */
public class MxLookup extends UdpSocketControl 
{
	private String mxHost = "";
	private String queryName = "";
	protected int requestId = 1;
	private int pendingId = 0;
	private String lastError = "";
  private Logger2 listener3 = null;
  /** Seconds a query waits for its answer; 0 sends without waiting. */
  protected int timeout = 60;
  /**
   * Converts timeout from seconds to milliseconds.
   */
  private static final int timeoutScale = 1000;

	public MxLookup(Object connectionListener, Object connectionString)
	{
    super(connectionListener, connectionString);

    if (connectionListener instanceof Logger2)
      listener3 = (Logger2)connectionListener;

    // DNS port.
    try { setRemotePort(53); } catch (EncodingException ignore) {}
	}

  /**
   * Only one query can be waited on at a time; a second call made while one waits fails with 530.
   * A null or empty name cancels instead of sending.
   */
  public void sendQuery(String queryName) throws EncodingException 
  {
    synchronized(syncRoot)
    {
      if ((queryName == null) || (queryName.length() == 0))
      {
        mxHost = "";
        lastError = "";
        pendingId = 0;

        try { setActive(false); }
        catch (EncodingException ignore) { }

        return;
      }

      if (pendingId != 0)
        throw new EncodingException(530, "Busy performing current action.");

      // When timeout is 0, pendingId stays 0, so the wait loop below is skipped and the call
      // returns after sending.
      if (timeout > 0)
        pendingId = requestId;
    }

    mxHost = "";
    lastError = "";

    this.queryName = queryName;
    byte[] rgbName = StringCodec2.toBytes(queryName);

    int from = queryName.lastIndexOf('@');
    if (from == -1)
      from = 0;
    else ++from;

    // For "example.com" this is 13 + 11 + 5 = 29: a 12-byte header, 12 bytes of labels, a
    // terminating 0, then 4 bytes of type and class.
    byte[] rgbData = new byte[13 /*header and first label length*/ + queryName.length() - from + 5];
    int cb = 0;
			
    // The request id goes first.
    rgbData[cb++] = (byte)(requestId >> 8);
    rgbData[cb++] = (byte)(requestId & 0xFF);

    // Flags (recursion desired) and counts: one question, no other records.
    rgbData[cb++] = 0x01; rgbData[cb++] = 0x00; rgbData[cb++] = 0x00;
    rgbData[cb++] = 0x01;
    rgbData[cb++] = 0x00; rgbData[cb++] = 0x00; rgbData[cb++] = 0x00; 
    rgbData[cb++] = 0x00; rgbData[cb++] = 0x00; rgbData[cb++] = 0x00;

    // Domain does not include the @; just anything thereafter. Build the labels.
    int point;
    do
    {
      point = queryName.indexOf('.', from);
      int len = (point == -1 ? queryName.length() - from : point - from);

      rgbData[cb++] = (byte)len;
      System.arraycopy(rgbName, from, rgbData, cb, len);
      cb += len;
      from = point + 1;
    }
    while (point != -1);
    rgbData[cb++] = 0;

    // Then add 0x000F (mail host type) and 0x0001 (mail host class)
    rgbData[cb++] = 0x00; rgbData[cb++] = 0x0F;
    rgbData[cb++] = 0x00; rgbData[cb++] = 0x01;

    // Ids stay within 1..0x7FFF.
    if (++requestId > 0x7FFF)
      requestId = 0;
    if (requestId == 0)
      requestId++;

    try
    {
      // Taken before activation and sending, so both count toward the timeout.
      long timeoutTick = System.currentTimeMillis();
      if (!isActive())
        setActive(true);
      sendBytes(rgbData);

      // Here we also need to wait for a reply.
      synchronized(syncRoot)
      {
        // The delay is recomputed on every pass, because waitFor may return before the deadline.
        while ((isActive()) && (pendingId != 0))
        {
          int delay = (int)(timeoutTick + timeout * timeoutScale - System.currentTimeMillis());
          if (delay <= 0)
            throw new EncodingException(201, "Timeout.");

          HashtableUtil.waitFor(syncRoot, delay);
        }
      }
    }
    finally
    {
      // Clearing pendingId here ensures a timeout or a send failure cannot leave the component
      // busy.
      synchronized(syncRoot)
      {
        pendingId = 0;
      }
    }
  }		

  @Override
  void onDispose()
  { 
    sendQuery(null);
  }

  public int getTimeout()
  {
    return timeout;
  }
  public void setTimeout(int value)
  {
    timeout = value;
  }

  public int getDnsPort()
  {
    return getRemotePort();
  }	
  public void setDnsPort(int value) throws EncodingException 
  {
    setRemotePort(value);
  }

  public String getDnsServer()
  {
    return getRemoteHost();
  }
  public void setDnsServer(String value) throws EncodingException
  {
    setRemoteHost(value);
  }

  public boolean isIdle()
  {
    return (pendingId == 0);
  }

  public String getMxHost()
  {
     return mxHost;
  }

  public int getRequestId()
  {
    synchronized(syncRoot)
    {
      return requestId;
    }
  }
  public void setRequestId(int value) throws EncodingException
  {
    synchronized(syncRoot)
    {
      if ((value < 1) || (value > 32767))
        throw new EncodingException(202, "RequestId out of range.");
      requestId = value;
    }
  }

  public String getLastError()
  {
    return lastError;
  }

  /**
   * Returns the offset just past the name, or rgbMsg.length when the name is truncated, so the
   * callers' bounds checks then stop parsing.
   */
  private int readName(byte[] rgbMsg, int cb, StringBuffer sb)
  {
    // Past the end of the message there is nothing left to read.
    if (cb >= rgbMsg.length) return rgbMsg.length;

    int cbRet = 0;
    int jumps = 0;
    while ((cb < rgbMsg.length) && (rgbMsg[cb] != 0))
    {
      // Detect any bits indicating this is a compressed pointer.
      if ((rgbMsg[cb] & 0xC0) > 0)
      {
        // A pointer needs two bytes, and a chain of pointers cannot be longer than the message.
        if ((cb + 2 > rgbMsg.length) || (++jumps > rgbMsg.length))
          return rgbMsg.length;

        // We only use the first value to return.
        if (cbRet == 0)
					cbRet = cb + 2;
				// 0011 1111 1111 1111; dropping the first two bits.
        cb = (int)StringCodec2.readLong(rgbMsg, cb, 2) & 0x3FFF;
      }
      else
      {
        if (cb + 1 + rgbMsg[cb] > rgbMsg.length)
          return rgbMsg.length;
        if (sb.length() > 0)
          sb.append('.');
        sb.append(StringCodec2.fromBytes(rgbMsg, cb + 1, rgbMsg[cb]));
        cb += rgbMsg[cb] + 1;
      }
    }

    if (cb >= rgbMsg.length) return rgbMsg.length;

    // After a pointer, parsing resumes right after the first pointer, because the bytes it points
    // to belong elsewhere in the message.
    if (cbRet > 0) return cbRet;

    // Return the next byte we need to parse.
    return cb + 1;
  }

	@Override
	public void deliverData(byte[] rgbPacket, String remoteHost, int port)
	{
    // Held until the whole answer is read, so that a waiting sendQuery sees the final mxHost.
    synchronized(syncRoot) {
    StringBuffer sb = new StringBuffer();

		// All responses have at least 12 bytes (header).
		if (rgbPacket.length < 12) return;
	
		// A reply is matched to the waiting query by this id alone.
		int id = (int)StringCodec2.readLong(rgbPacket, 0, 2);
		int rcode = rgbPacket[3] & 0xF;
		
    boolean success = false;

		// mxHost stays as sendQuery cleared it.
		if (rcode != 0)
		{
      // This section checks for server errors.
			switch (rcode)
			{
				case 1:
          lastError = "Format error"; break;
				case 2:
          lastError = "Server failure"; break;
				case 3:
          lastError = "Name error"; break;
				case 4:
          lastError = "Not implemented"; break;
				case 5:
          lastError = "Refused"; break;
				default:
          lastError = "Unknown Error"; break;
			}

			// Just this single line is the response so read it.
			// It will contain the Name that was queried.
			readName(rgbPacket, 12, sb);

      notifyResult(id, sb.toString(), "", 0, 0, rcode, lastError, success);
			return;
		}
		
		// Next check that we have the number of different entries we expect.
		int cQuestion = (int)StringCodec2.readLong(rgbPacket, 4, 2);
		int cAnswer = (int)StringCodec2.readLong(rgbPacket, 6, 2);
		// Authority and additional record counts are not used.
		StringCodec2.readLong(rgbPacket, 8, 2);
		StringCodec2.readLong(rgbPacket, 10, 2);

		if (cAnswer == 0)
		{
      lastError = "No mail servers were found.";
      notifyResult(id, sb.toString(), "", 0, 0, 100, lastError, success);
			return;
		}

		int cb = 12;
		// Skip the question section.
		for (int i = 0; i < cQuestion; i++)	
			cb = readName(rgbPacket, cb, sb) + 4;

    int preference = 0xFFFF;
    String bestMxHost = "";
		for (int i = 0; i < cAnswer; i++) 
		{
      cb = readName(rgbPacket, cb, new StringBuffer());
      // 10 bytes hold type 2, class 2, ttl 4 and data length 2; parsing stops at a truncated
      // record.
      if (cb + 10 > rgbPacket.length)
        break;

      int type = (int)StringCodec2.readLong(rgbPacket, cb, 2);  cb += 2;
      int context = (int)StringCodec2.readLong(rgbPacket, cb, 2); cb += 2;
      int ttl = (int)StringCodec2.readLong(rgbPacket, cb, 4); cb += 4;
      int len = (int)StringCodec2.readLong(rgbPacket, cb, 2); cb += 2;
      if (cb + len > rgbPacket.length)
        break;

			// Only type 15 with class 1 is used; its data is a 2-byte preference followed by a
			// name. On equal preference the strict < keeps the first host.
			if ((type == 15) && (context == 1) && (len >= 2))
			{
        int currentPreference = (int)StringCodec2.readLong(rgbPacket, cb, 2);

                StringBuffer mxName = new StringBuffer();
				readName(rgbPacket, cb + 2, mxName);
				if (currentPreference < preference)
				{
                preference = currentPreference;
                bestMxHost = mxName.toString();
				}
        notifyResult(id, sb.toString(), mxName.toString(), currentPreference, ttl, rcode, "OK", success);
			}
			cb += len;
		}
    // When no record qualifies, mxHost is "" even though lastError is "OK".
    mxHost = bestMxHost;
    lastError = "OK";
    }
  }

  public int getDefaultPort()
  {
    return 0;
  }	

  /**
   * Not synchronized itself; deliverData calls it while holding syncRoot, which waking the waiters
   * needs.
   */
  public void notifyResult(int id, String name, String mxHost, int preference, int ttl,
    int rcode, String message, boolean isError)
  {
    // Let's test to see if we were waiting on this.
    if (id == pendingId)
    {
      pendingId = 0;
      HashtableUtil.notifyAllWaiters(syncRoot);
    }

    if (listener3 != null)
      listener3.logEntry(id, name, mxHost, preference, ttl, rcode, message, isError);
  }

  @Override
  public void onError(int id, String message)
  {
    // The error ends the wait the same way an answer does.
    synchronized(syncRoot)
    {
      // The error is reported as the query's result, as a server error is.
      lastError = message;
      pendingId = 0;
      HashtableUtil.notifyAllWaiters(syncRoot);
    }
    if (listener3 != null)
      listener3.log(id, message);
  }
}
