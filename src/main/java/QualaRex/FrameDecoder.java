package QualaRex;

public class FrameDecoder
  extends HttpTransfer
{
  private int state3 = 1;
  
  private boolean paused = false;
  
  private ByteArrayBuilder pending = new ByteArrayBuilder();
  
  private FrameListener listener = null;
  
  public FrameDecoder(Object addrControl, Object lis)
  {
    super(addrControl, lis);
    if ((addrControl instanceof FrameListener)) {
      listener = ((FrameListener)addrControl);
    }
    try
    {
      int mode = 23;
      if (sslEnabled) {
        mode = 992;
      }
      setServerPort(mode);
    }
    catch (EncodingException ece) {}
    state2 = 23;
  }
  
  public void resolveAddress(String address)
    throws EncodingException
  {
    setRemoteAddress(address);
    setConnected(true);
  }
  
  @Override
  void resetState()
  {
    super.resetState();
    clearBuffers();
  }
  
  @Override
  void updateActiveAuthMode()
  {
    activeAuthMode = getAuthMode();
    if (activeAuthMode == 0) {
      activeAuthMode = 1;
    }
  }
  
  public void writeRaw(byte[] command, int start, int length)
    throws EncodingException
  {
    writeBytes(command, start, length);
  }
  
  public void parseSocks5Address(byte command, byte option)
    throws EncodingException
  {
    writeControl(new byte[] { -1, command, option });
  }
  
  public void setPaused(boolean newpaused)
  {
    paused = newpaused;
  }
  
  public boolean sendConnectRequest()
  {
    return paused;
  }
  
  public void parseSocks5Bound(byte[] data)
    throws EncodingException
  {
    writeRaw(data, 0, data.length);
  }
  
  public void writeByte(int b)
    throws EncodingException
  {
    writeControl(new byte[] { -1, (byte)b });
  }
  
  public void sendWill(int option)
    throws EncodingException
  {
    parseSocks5Address((byte)-3, (byte)option);
  }
  
  public void sendWont(int option)
    throws EncodingException
  {
    parseSocks5Address((byte)-2, (byte)option);
  }
  
  public void sendDo(int option)
    throws EncodingException
  {
    parseSocks5Address((byte)-5, (byte)option);
  }
  
  public void sendDont(int option)
    throws EncodingException
  {
    parseSocks5Address((byte)-4, (byte)option);
  }
  
  public void writeFramed(byte[] data)
    throws EncodingException
  {
    writeDelimited(data, 0, data.length);
  }
  
  public void writeDelimited(byte[] data, int start, int length)
    throws EncodingException
  {
    writeControl(new byte[] {});
    
    writeBytes(data, start, length);
    
    writeControl(new byte[] {});
  }
  
  private void getAuthScheme()
  {
    if (pending.size() > 0)
    {
      onData(pending.toByteArray());
      pending.reset();
    }
  }
  
  // States: 1 data, 2 after 0xFF, 3 sub-negotiation data, 4 0xFF inside sub-negotiation,
  // 5..8 waiting for the option byte of a two-byte command.
  @Override
  public void notifyData(byte[] bytes, boolean end)
  {
    for (int i = 0; i < bytes.length; i++)
    {
      if (paused)
      {
        pending.appendRange(bytes, i, bytes.length - i);
        getAuthScheme();
        return;
      }
      byte b = bytes[i];
      switch (state3)
      {
      case 1: 
        if (b == -1)
        {
          state3 = 2;
        }
        else
        {
          pending.append(b);
        }
        break;
      case 2: 
        if (b == -1)
        {
          pending.append(b);
          state3 = 1;
        }
        else
        {
          getAuthScheme();
          if (b == -3)
          {
            state3 = 5;
          }
          else if (b == -2)
          {
            state3 = 6;
          }
          else if (b == -5)
          {
            state3 = 7;
          }
          else if (b == -4)
          {
            state3 = 8;
          }
          else if (b == -6)
          {
            state3 = 3;
          }
          else
          {
            onRawByte(b);
            state3 = 1;
          }
        }
        break;
      case 3: 
        if (b == -1)
        {
          state3 = 4;
        }
        else
        {
          pending.append(b);
        }
        break;
      case 4: 
        if (b == -1)
        {
          pending.append(b);
          state3 = 3;
        }
        else if (b == -16)
        {
          if (pending.size() > 0)
          {
            onPayload(pending.toByteArray());
            pending.reset();
          }
          state3 = 1;
        }
        else
        {
          fail(new EncodingException(4001, "Invalid server response."));
          return;
        }
        break;
      case 5: 
        onCommand(b);
        state3 = 1;
        break;
      case 6: 
        onOption(b);
        state3 = 1;
        break;
      case 7: 
        onSubStart(b);
        state3 = 1;
        break;
      case 8: 
        onSubEnd(b);
        state3 = 1;
      }
    }
    getAuthScheme();
  }
  
  public void onRawByte(int b)
  {
    if (listener != null) {
      listener.rawByte(b);
    }
  }
  
  @Override
  public void notifyError(int errCode, String errDesc)
  {
    if (listener != null) {
      listener.error(errCode, errDesc);
    }
  }
  
  @Override
  public void notifyStatusLine(String httpVersion, int errCode, String reasonPhrase, String reason)
  {
    if (listener != null) {
      listener.statusLine(httpVersion, errCode, reasonPhrase);
    }
  }
  
  @Override
  public void notifyResult(int resultCode, String message)
  {
    if (listener != null) {
      listener.result(resultCode, message);
    }
  }
  
  public void onData(byte[] data)
  {
    if (listener != null) {
      listener.data(data);
    }
  }
  
  public void onCommand(int command)
  {
    if (listener != null) {
      listener.command(command);
    }
  }
  
  public void onOption(int newval)
  {
    if (listener != null) {
      listener.option(newval);
    }
  }
  
  @Override
  public void onError(int type, String name)
  {
    if (listener != null) {
      listener.status(type, name);
    }
  }
  
  @Override
  public void notifyReady()
  {
    super.notifyReady();
    if (listener != null) {
      listener.ready();
    }
  }
  
  public void onPayload(byte[] content)
  {
    if (listener != null) {
      listener.payload(content);
    }
  }
  
  public void onSubStart(int newval)
  {
    if (listener != null) {
      listener.subStart(newval);
    }
  }
  
  public void onSubEnd(int sub)
  {
    if (listener != null) {
      listener.subEnd(sub);
    }
  }
}
