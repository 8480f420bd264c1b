/*
 * Moves bytes between a connection and local streams or files, and cuts incoming bytes into line
 * responses. Outgoing data goes through writeBytes, either straight into a caller's OutputStream
 * or through sendChunkAt. Sources are read whole by copyStream or line by line by processLines.
 * Incoming bytes arrive in receiveData and collect in buffer. parseResponse takes one response per
 * delimiter into response, and waitForResponse calls processEvents until that field is set or the
 * connection drops. writeToStream sends data to outputStream or, when that is null, to a file
 * opened by openOutputFile; closeStreams releases both.
 */
package QualaRex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Handles sending and receiving data over the connection stream.
 */
public class StreamTransfer extends AbstractTransfer
{
  /**
   * Space constant
   */
  protected static final byte[] SPACE_BYTES = StringCodec2.toByteArray(" ");

  protected static final byte[] DASH_BYTES  = StringCodec2.toByteArray("-");

  /**
   * Selects how openOutputFile reports a failure to open: throw the ErrorUtil, or pass it to
   * reportError and continue.
   */
  static final protected int ERROR_MODE_THROW  = 0;
  static final protected int ERROR_MODE_NOTIFY = 1;

  /**
   * Holds received bytes that have not yet been matched against the delimiter; parseResponse
   * removes each response from its front.
   */
  protected ByteBuilder      buffer            = new ByteBuilder();

  /**
   * Null while a response is awaited; set by parseResponse or receiveData, which is what ends the
   * loop in waitForResponse.
   */
  protected String           response     = null;

  protected InputStream      inputStream  = null;

  protected String           inputFile    = "";

  protected String           outputFile   = "";

  protected int              errorMode    = ERROR_MODE_THROW;

  protected OutputStream     outputStream = null;

  /**
   * Opened by openOutputFile and closed and nulled by closeStreams; used only when outputStream is
   * null.
   */
  private RandomAccessFile   outputFileHandle             = null;

  protected int              resultCode;

  /**
   * Running total added up in onBinaryHint and passed to onData as the offset.
   */
  long                       bytesTransferred             = 0;

  protected ProgressTracker[] buffers                      = {new ProgressTracker(), new ProgressTracker()};

  /**
   * Compared with the remote port in updateActiveAuthMode.
   */
  int                        state               = 0;

  StreamTransfer(Object owner, Object lock)
  {
    this(owner, null, lock);
  }

  StreamTransfer(Object owner, Socket socket, Object lock)
  {
    super(owner, socket, lock);

    // Every transfer starts with a 60 timeout and async mode enabled.
    setTimeout(60);
    setAsync(true);
  }

  static String concat(String s1, String s2)
  {
    return StringCodec2.join(s1, s2);
  }

  @Override
  void updateActiveAuthMode()
  {
    // An auth mode of 0 means automatic: the active mode becomes 2 when the remote port equals
    // state, and 1 otherwise.
    activeAuthMode = getAuthMode();
    if (activeAuthMode == 0)
      activeAuthMode = (getRemotePort() == state) ? 2 : 1;
  }

  public int getResultCode()
  {
    return resultCode;
  }

  public void setResultCode(int value)
  {
    resultCode = value;
  }

  public String getResponse()
  {
    // Never returns null; before any response arrives, or after waitForResponse clears it, callers
    // get "".
    return response != null ? response : "";
  }

  public String getOutputFile()
  {
    return outputFile;
  }

  public void setOutputFile(String value)
  {
    // A non-empty file name drops any output stream, so the file becomes the target. An empty name
    // leaves the stream as it is.
    outputFile = StringCodec2.clean(value);
    if (outputFile.length() != 0)
      outputStream = null;
  }

  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  public void setOutputStream(OutputStream output)
  {
    outputStream = output;
  }

  public String getInputFile()
  {
    return inputFile;
  }

  public void setInputFile(String value)
  {
    // As with the output, a non-empty input file name drops the input stream so the file is read
    // instead.
    inputFile = StringCodec2.clean(value);
    if (inputFile.length() != 0)
      inputStream = null;
  }

  public InputStream getInputStream()
  {
    return inputStream;
  }

  public void setInputStream(InputStream value)
  {
    inputStream = value;
  }

  @Override
  void resetState()
  {
    super.resetState();
    // After the base reset, secureState is set back to 1.
    secureState = 1;
  }

  /**
   * Send bytes and wait
   */
  void sendBytesAndWait(byte[] buffer) throws ErrorUtil
  {
    sendRawBytes(buffer, 1);
    waitForResponse();
  }

  void sendCommand(String command, String data) throws ErrorUtil
  {
    sendCommandWithArg(command, null, data);
  }

  void sendCommandWithArg(String command, String arg, String data) throws ErrorUtil
  {
    // With a null command nothing is sent, and the method only waits for the next response. arg is
    // joined with one space, while data is appended directly: ("CMD", "a", "b") sends "CMDa b"…
    // more precisely "CMD a" followed by "b", giving "CMD ab".
    if (command != null)
    {
      if (arg != null && arg.length() > 0)
        command += " " + arg;

      sendLine(command + data);
    }

    waitForResponse();
  }

  void sendText(String text, int mode) throws ErrorUtil
  {
    sendRawBytes(StringCodec2.toBytes(text), mode);
  }

  public void sendLine(String text) throws ErrorUtil
  {
    sendToStream(text, null);
  }

  void sendToStream(String text, OutputStream output) throws ErrorUtil
  {
    sendBytesToStream(StringCodec2.toBytes(text), 1, output);
  }

  public void sendRaw(byte[] buffer) throws ErrorUtil
  {
    sendRawBytes(buffer, 1);
  }

  @Override
  void sendRawBytes(byte[] buffer, int mode) throws ErrorUtil
  {
    writeBytes(buffer, 0, buffer.length, mode, null);
  }

  void sendBytesToStream(byte[] buffer, int mode, OutputStream output) throws ErrorUtil
  {
    writeBytes(buffer, 0, buffer.length, mode, output);
  }

  /**
   * The parameter named offset is the byte count written from start. With a caller's stream, bytes
   * are written there directly, and any mode other than 1 also reports the count through
   * onBinaryHint. Without one, the chunk goes to sendChunkAt.
   */
  void writeBytes(byte[] buffer, int start, int offset, int mode, OutputStream output)
      throws ErrorUtil
  {
    if (output != null)
    {
      try
      {
        output.write(buffer, start, offset);
        if (mode != 1)
          onBinaryHint(offset, buffer);
      }
      catch (IOException e)
      {
        // Stream write failures become ErrorUtil code 304.
        throw new ErrorUtil(304, e.getMessage());
      }
    }
    else
      sendChunkAt(buffer, start, offset, mode);
  }

  void finish() throws ErrorUtil
  {
    synchronized (lock)
    {
      // Already connected means there is nothing to do. Otherwise flushing is turned off and stale
      // buffered bytes are discarded before the new connection is made.
      if (isConnected())
        return;

      setFlushOnWrite(false);

      this.buffer.reset();
      doConnect(true, true);
    }
  }

  void waitForCompletion() throws ErrorUtil
  {
    synchronized (lock)
    {
      setFlushOnWrite(true);

      // The do-while pumps events at least once and keeps going until the connection has closed.
      do
        processEvents();
      while (isConnected());
    }
  }

  protected static String extractHeaderBlock(String response)
  {
    if (response == null || response.length() == 0)
      return "";

    // Appending a terminator guarantees indexOf finds a blank line. "A: 1\r\nB: 2\r\n\r\nbody"
    // returns "A: 1\r\nB: 2\r\n"; "A\r" becomes "A\r\n\r\n" and returns "A\r\n"; a plain "A" also
    // returns "A\r\n".
    response += response.endsWith("\r") ? "\n\r\n" : "\r\n\r\n";
    int index = response.indexOf("\r\n\r\n");
    return response.substring(0, index + 2);
  }

  byte[] computeHmac(byte[] data, String algorithm, String key) throws ErrorUtil
  {
    CryptoContext ctx = new CryptoContext(null, lock);
    // run(1) turns the raw data into encoded data, which is then hashed with the key bytes.
    ctx.mode = 1;
    ctx.setAddLineEnds(false);

    ctx.setRawData(data);
    ctx.run(1);

    byte[] keyBytes = StringCodec2.toBytes(key);

    HmacMd52 hash = new HmacMd52(keyBytes);
    byte[] digest = hash.compute(ctx.getEncodedData());

    // Convert the digest to a lowercase hex string
    String result = "";
    for (int i = 0; i < digest.length; i++)
    {
      int part = digest[i] & 0xFF;
      String cell = StringCodec2.toHex(part).toLowerCase();
      // Single-digit hex values get a leading zero, so byte 0x0A becomes "0a" and every byte
      // contributes two characters.
      result += cell.length() == 1 ? "0" + cell : cell;
    }

    // The string "algorithm hex" is stored as encoded data, and run(2) produces the raw bytes that
    // are returned.
    ctx.setEncodedData(StringCodec2.toBytes(algorithm + " " + result));
    ctx.run(2);
    return ctx.getRawData();
  }

  protected boolean hasPendingData()
  {
    // True when received data has a destination, either a stream or a named file.
    return this.outputStream != null || outputFile.length() != 0;
  }

  protected long getAvailableBytes()
  {
    //return the amount of bytes that will be processed
    
    if (this.inputStream != null)
    {
      try
      {
        // available() reports only what can be read without blocking, so a stream may hold more
        // than this count; any exception counts as 0.
        return this.inputStream.available();
      }
      catch (Exception e)
      {
        return 0;
      }
    }

    if (inputFile != null && inputFile.length() > 0)
    {
      File file = new File(this.inputFile);
      // A named input file that does not exist is error 303; with no stream and no file, the
      // result is 0.
      if (!file.exists())
        throw new ErrorUtil(303, "Specified file does not exist.");

      return file.length();
    }

    return 0;
  }

  protected void openOutputFile(long length) throws ErrorUtil
  {
    //open the specified output file
    
    try
    {
      outputFileHandle = socketOptions.openFile(outputFile, length);
    }
    catch (IOException e)
    {
      ErrorUtil error = new ErrorUtil(304, "Cannot open/write file \"" + outputFile + "\".");

      // Any other errorMode value ignores the failure. In notify mode the handle stays null, so
      // writeToStream later writes nothing.
      switch (errorMode)
      {
        case ERROR_MODE_THROW:
          throw error;
        case ERROR_MODE_NOTIFY:
          reportError(new EncodingException(error, error.getCode(), error.getMessage()));
          break;
      }
    }
  }

  protected void writeWithTrailer(byte[] buffer, byte[] trailer) throws ErrorUtil
  {
    //write the contents of the specified buffer and trailer to the local output
    
    writeToStream(buffer, 0, buffer.length, trailer);
  }

  protected void writeToStream(byte[] buffer, int start, int offset, byte[] extra)
      throws ErrorUtil
  {
    //write the specified buffer to the output stream or file
    
    if (outputStream != null)
    {
      try
      {
        //write out the buffer contents
        outputStream.write(buffer, start, offset);
        if (extra.length > 0)
          outputStream.write(extra);
      }
      catch (IOException e)
      {
        // On a write failure, streams are closed before error 304 is thrown, so the handle is not
        // left open.
        closeStreams();
        throw new ErrorUtil(304, "Cannot write to local stream.");
      }
    }
    else if (outputFileHandle != null)
    {
      try
      {
        outputFileHandle.write(buffer, start, offset);
        if (extra.length > 0)
          outputFileHandle.write(extra);
      }
      catch (IOException e)
      {
        closeStreams();
        throw new ErrorUtil(304, "Cannot write file \"" + outputFile + "\".");
      }
    }
  }

  protected void closeStreams()
  {
    //close any open handles or streams
    
    if (outputStream != null && isCloseStreamAfterTransfer())
    {
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
      }
      finally
      {
        outputStream = null;
      }
    }

    if (outputFileHandle != null)
    {
      try
      {
        outputFileHandle.close();
      }
      catch (IOException e)
      {
      }
      finally
      {
        outputFileHandle = null;
      }
    }
  }

  protected void processSource(String line, int mode, int transferType, boolean loadLines) throws ErrorUtil
  {
    processSourceToStream(line, mode, transferType, loadLines, null);
  }

  protected void processSourceToStream(String line, int mode, int transferType, boolean loadLines, OutputStream output) throws ErrorUtil
  {
    // With no input stream, line is treated as a path to a file to read.
    if (inputStream == null)
      processFile(line, mode, transferType, loadLines, output);      
    else
      processInputToStream(inputStream, mode, transferType, loadLines, output);
  }

  protected void processFileSource(String line, int mode, int transferType, boolean loadLines) throws ErrorUtil
  {
    processFile(line, mode, transferType, loadLines, null);
  }

  protected void processFile(String line, int mode, int transferType, boolean loadLines, OutputStream output) throws ErrorUtil
  {
    InputStream source = null;

    try
    {
      source = new FileInputStream(line);
      // Transfer type 1 wraps the file in DotStuffingInputStream before it is read.
      if (transferType == 1)
        source = new DotStuffingInputStream(source);

      processInputToStream(source, mode, transferType, loadLines, output);
    }
    catch (IOException e)
    {
      throw new ErrorUtil(303, "Cannot open file \"" + outputFile + "\".");
    }
    finally
    {
      try
      {
        // The catch also covers the case where opening failed and source is still null.
        source.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  protected void processInput(InputStream source, int mode, int transferType, boolean loadLines) throws ErrorUtil
  {
    processInputToStream(source, mode, transferType, loadLines, null);
  }

  protected void processInputToStream(InputStream source, int mode, int transferType, boolean loadLines, OutputStream output) throws ErrorUtil
  {
    try
    {
      if (loadLines)
      {
        // Line mode decodes with the platform default charset, since InputStreamReader is given
        // none.
        BufferedReader br = new BufferedReader(new InputStreamReader(source));
        processLines(br, mode);
      }
      else
      {
        copyStream(source, mode, output);
      }
    }
    finally
    {
      // A source opened here from a file (field inputStream null) is always closed; a caller's
      // stream is closed only when close-after-transfer is enabled.
      if (inputStream == null || isCloseStreamAfterTransfer())
        try
        {
          source.close();
        }
        catch (Exception e)
        {
        }
    }
  }

  private void processLines(BufferedReader bufferedReader, int mode) throws ErrorUtil
  {
    //process the specified reader
    String line = null;

    try
    {
      while (true)
      {
        line = bufferedReader.readLine();
        if (line == null)
          break;

        //send each line
        sendText(line, mode);
        // Each line loses its terminator in readLine, so the delimiter is sent after it.
        sendRawBytes(getDelimiter(), mode);

        //give the event handlers
        //an opportunity to fire
        synchronized (lock)
        {
          // Events are pumped under lock after each line, so callbacks run during long sends.
          processEvents();
        }
      }
    }
    catch (IOException e)
    {
      throw new ErrorUtil(305, "Could not read from file.");
    }
  }

  private void copyStream(InputStream source, int mode, OutputStream output) throws ErrorUtil
  {
    // Chunks are sized by getOutBufferSize. A read of 0 bytes just loops, and -1 ends the copy.
    byte[] buffer = new byte[getOutBufferSize()];

    while (true)
    {
      int bytesRead = 0;

      //read the next chunk
      try
      {
        bytesRead = source.read(buffer, 0, buffer.length);
      }
      catch (IOException e)
      {
        throw new ErrorUtil(305, e.getMessage());
      }

      if (bytesRead == -1)
        break;

      // Only bytesRead bytes are written, because the final chunk is usually shorter than the
      // buffer.
      writeBytes(buffer, 0, bytesRead, mode, output);
    }
  }

  boolean tryParseResponse()
  {
    return parseResponse(true);
  }

  boolean parseResponse(boolean chomp)
  {
    int index = -1;
    int length = 0;

    byte[] bytes = getDelimiter();

    if (bytes.length > 0)
    {
      // The separator comes from getDelimiter(); an empty separator never matches, so no response is
      // parsed.
      index = this.buffer.indexOfFromStart(bytes);
      length = bytes.length;
    }

    // With chomp false, this only tests whether a full response is buffered. Example with
    // delimiter "\r\n" and buffer "250 OK\r\nX": index is 6, response becomes "250 OK", and
    // deleteRange(0, 8) leaves "X".
    if (index != -1 && chomp)
    {
      this.response = decodeString(this.buffer.getBuffer(), 0, index);
      this.buffer.deleteRange(0, index + length);
    }

    return index != -1;
  }

  void waitForResponse() throws ErrorUtil
  {
    //wait for the server to finish processing the command
    
    this.response = null;

    // A response already waiting in the buffer is returned without touching the socket.
    if (buffer.length() > 0)
      if (tryParseResponse())
        return;

    setFlushOnWrite(true);

    //default mode for receiving
    this.onSocketStep(0);

    //continue waiting for data until we receive the response
    while (this.response == null)
    {
      if (isConnected())
        processEvents();
      else
      {
        // When the connection closes first, a stored pendingError is thrown if present; otherwise
        // error 32000 is thrown.
        throw this.pendingError == null
            ? new ErrorUtil(32000, "Connection closed.")
            : this.pendingError;
      }
    }
  }

  /**
   * Makes a single event pass under lock instead of looping, so response may still be null
   * afterwards and getResponse then returns "". Flushing is turned off again before the method
   * returns.
   */
  void waitForResponseSync() throws ErrorUtil
  {
    synchronized (lock)
    {
      this.response = null;

      if (buffer.length() > 0)
        if (tryParseResponse())
          return;

      setFlushOnWrite(true);
      processEvents();

      setFlushOnWrite(false);
    }
  }

  protected String decodeString(byte[] data, int start, int offset)
  {
    return StringCodec2.decodeString(data, start, offset);
  }

  @Override
  public void receiveData(byte[] data, boolean complete)
  {
    // A complete chunk arriving with nothing buffered becomes the response as it is, with no
    // delimiter search.
    if (this.buffer.length() == 0 && complete)
    {
      this.response = decodeString(data, 0, data.length);
    }
    else
    {
      this.buffer.assignBytes(data);
      // For a complete chunk the delimiter is appended as text, so parseResponse can find the end.
      if (complete)
        this.buffer.appendString(StringCodec2.toText(getDelimiter()));

      // If no response could be cut, the method returns and the flush setting is left on.
      if (!tryParseResponse())
        return;
    }

    setFlushOnWrite(false);
  }

  @Override
  public void onBinaryHint(int bytesTransferred, byte[] buffer)
  {
    //handle the data event (default implementation fires event handlers)
    
    if (pendingError != null)
      return;

    this.bytesTransferred += bytesTransferred;
    onData(0, this.bytesTransferred, buffer);
  }

  static int percent(long cur, long size)
  {
    // Returns a whole percent, or -1 when cur exceeds size. cur 50 of size 200 gives 25, a size of
    // 0 with cur 0 gives 100, and cur 201 of 200 gives -1. The product is computed in long, so
    // large sizes do not overflow before the division.
    return cur <= size ? (size == 0 ? 100 : (int) (cur * 100 / size)) : -1;
  }

  /**
   * These empty hooks do nothing here and are meant to be overridden. onDataChunk copies the given
   * range and passes it to onData.
   */
  @Override
  public void onMessage(int code, String message)
  {
  }

  public void onStatus(int code, String message)
  {
  }

  public void onProgress(int percent)
  {
  }

  public void onDataChunk(int id, long offset, byte[] buffer, int start, int size)
  {
    onData(id, offset, StringCodec2.copyRange(buffer, start, size));
  }

  public void onData(int id, long offset, byte[] buffer)
  {
  }

  public void onComplete(int id)
  {
  }
}
