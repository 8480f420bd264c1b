/*
 * Runs a Telnet client over the inherited transfer connection. It parses incoming bytes with a
 * state machine into plain data, option commands and sub-negotiation payloads, and frames outgoing
 * commands with the 0xFF escape byte. Parsed pieces and connection events are forwarded to the
 * control object given to the constructor, when that object implements FrameDecoderListener. The
 * `pending` buffer is shared by the data and sub-negotiation states, and `state3` carries the
 * parse position across reads.
 */
package QualaRex;

public class FrameDecoder
  extends HttpTransfer
{
  private int state3 = 1;
  
  private boolean paused = false;
  
  private ByteArrayBuilder pending = new ByteArrayBuilder();
  
  private FrameDecoderListener listener = null;
  
  public FrameDecoder(Object addrControl, Object lis)
  {
    super(addrControl, lis);
    if ((addrControl instanceof FrameDecoderListener)) {
      listener = ((FrameDecoderListener)addrControl);
    }
    try
    {
      // The port is 992 when the auth mode is 1, and 23 otherwise. A failure to set it is ignored,
      // so construction still succeeds.
      int mode = 23;
      if (getAuthMode() == 1) {
        mode = 992;
      }
      setRemotePort(mode);
    }
    catch (EncodingException ece) {}
    state2 = 23;
    // Telnet data and commands come unframed: each read is passed on, not held for a line end.
    setSingleLineMode(false);
  }
  
  public void connectToHost(String address)
    throws EncodingException
  {
    setRemoteHost(address);
    openConnection(true);
  }
  
  @Override
  void resetState()
  {
    super.resetState();
    // Clearing the buffer and returning to the data state keeps partial bytes from a previous
    // connection out of the next one.
    pending.reset();
    state3 = 1;
  }
  
  @Override
  void updateActiveAuthMode()
  {
    activeAuthMode = getAuthMode();
    // An auth mode of 0 is treated as 1, so the active mode is never 0.
    if (activeAuthMode == 0) {
      activeAuthMode = 1;
    }
  }
  
  public void writeRaw(byte[] command, int start, int length)
    throws EncodingException
  {
    // Sends the bytes unchanged, with no 0xFF prefix, unlike writeBytes used by the command
    // helpers.
    sendBytes(command, start, length);
  }
  
  public void sendOptionCommand(byte command, byte option)
    throws EncodingException
  {
    // Sends a three-byte command: 0xFF, then the command byte, then the option. For example,
    // sendDo(1) sends FF FD 01.
    writeBytes(new byte[] { -1, command, option });
  }
  
  public void setPaused(boolean newpaused)
  {
    paused = newpaused;
  }
  
  public boolean isPaused()
  {
    return paused;
  }
  
  public void writeRaw(byte[] data)
    throws EncodingException
  {
    writeRaw(data, 0, data.length);
  }
  
  public void writeByte(int b)
    throws EncodingException
  {
    // Sends 0xFF followed by the low byte of `b`.
    writeBytes(new byte[] { -1, (byte)b });
  }
  
  public void sendWill(int option)
    throws EncodingException
  {
    sendOptionCommand((byte)-5, (byte)option);
  }
  
  public void sendWont(int option)
    throws EncodingException
  {
    sendOptionCommand((byte)-4, (byte)option);
  }
  
  public void sendDo(int option)
    throws EncodingException
  {
    sendOptionCommand((byte)-3, (byte)option);
  }
  
  public void sendDont(int option)
    throws EncodingException
  {
    sendOptionCommand((byte)-2, (byte)option);
  }
  
  public void writeFramed(byte[] data)
    throws EncodingException
  {
    writeDelimited(data, 0, data.length);
  }
  
  public void writeDelimited(byte[] data, int start, int length)
    throws EncodingException
  {
    // Wraps the payload as FF FA, the data, then FF F0. The data goes out through sendBytes as
    // given.
    writeBytes(new byte[] { -1, -6 });
    
    sendBytes(data, start, length);
    
    writeBytes(new byte[] { -1, -16 });
  }
  
  private void flushPending()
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
      // Once paused, the rest of the chunk is handed on as plain data without being parsed.
      if (paused)
      {
        pending.appendRange(bytes, i, bytes.length);
        flushPending();
        return;
      }
      byte b = bytes[i];
      switch (state3)
      {
      case 1: 
        // For example, bytes 41 FF FB 01 give: 41 is buffered, FF moves to state 2, FB flushes "A"
        // and moves to state 7, and 01 calls onWill(1).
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
        // A doubled FF is a literal 255 data byte, not a command.
        if (b == -1)
        {
          pending.append(b);
          state3 = 1;
        }
        else
        {
          // Data buffered so far is delivered before the command, which keeps data and commands in
          // arrival order.
          flushPending();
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
            // Any other byte after FF is reported as a single code, and parsing returns to the
            // data state.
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
          // At FF F0 the buffered sub-negotiation bytes go to onPayload, unless there are none.
          if (pending.size() > 0)
          {
            onPayload(pending.toByteArray());
            pending.reset();
          }
          state3 = 1;
        }
        else
        {
          // Any byte other than FF or F0 after FF inside a sub-negotiation ends processing of the
          // chunk, leaving the state at 4.
          reportError(new EncodingException(4001, "Invalid server response."));
          return;
        }
        break;
      case 5: 
        onDo(b);
        state3 = 1;
        break;
      case 6: 
        onDont(b);
        state3 = 1;
        break;
      case 7: 
        onWill(b);
        state3 = 1;
        break;
      case 8: 
        onWont(b);
        state3 = 1;
      }
    }
    // Plain data left at the end of a chunk is delivered now rather than held until the next read.
    flushPending();
  }
  
  public void onRawByte(int b)
  {
    if (listener != null) {
      listener.notifyCode(b);
    }
  }
  
  @Override
  public void fireConnected(int errCode, String errDesc)
  {
    if (listener != null) {
      listener.notifyMessage(errCode, errDesc);
    }
  }
  
  @Override
  public void fireConnectionStatus(String httpVersion, int errCode, String reasonPhrase, String reason)
  {
    if (listener != null) {
      listener.notifyNamedMessage(httpVersion, errCode, reasonPhrase);
    }
  }
  
  @Override
  public void fireDisconnected(int resultCode, String message)
  {
    if (listener != null) {
      listener.notifyWarning(resultCode, message);
    }
  }
  
  public void onData(byte[] data)
  {
    if (listener != null) {
      listener.notifyBytes(data);
    }
  }
  
  public void onDo(int command)
  {
    if (listener != null) {
      listener.notifyCount(command);
    }
  }
  
  public void onDont(int newval)
  {
    if (listener != null) {
      listener.notifyProgress(newval);
    }
  }
  
  @Override
  public void onStatus(int type, String name)
  {
    if (listener != null) {
      listener.notifyError(type, name);
    }
  }
  
  @Override
  public void notifyReady()
  {
    super.notifyReady();
    if (listener != null) {
      listener.notifyEnd();
    }
  }
  
  public void onPayload(byte[] content)
  {
    if (listener != null) {
      listener.notifyData(content);
    }
  }
  
  public void onWill(int newval)
  {
    if (listener != null) {
      listener.notifyStatus(newval);
    }
  }
  
  public void onWont(int sub)
  {
    if (listener != null) {
      listener.notifyPort(sub);
    }
  }
}
