/*
 * Wraps a TftpClient, applies fixed defaults when built, and exposes the client's settings and
 * actions under this class's own property names, rethrowing each EncodingException as
 * RuntimeProtocolException. The wrapper passes itself as both constructor arguments to the client.
 * Through its StreamListener callbacks it relays client events to an optional EventSink6 listener,
 * which may be null or replaced at any time. Several properties map onto differently named client
 * properties; for example, port maps onto retries and password onto the remote file.
 */
package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * ClientWrapper is an internal class used to make it easier to customize the
 * standard defaults of the underlying connection.
 */
public class ClientWrapper implements StreamListener
{
  /**
   * Created once in the constructor; every getter, setter and action below delegates to it.
   */
  private TftpClient m_connection = null;

  /**
   * Target of relayed events; each callback checks it for null, so a wrapper without a listener
   * drops events.
   */
  private EventSink6 m_listener = null;

  /**
   * This constructor creates an instance of ClientWrapper without a listener.
   */
  public ClientWrapper()
  {
    // Delegates with a null listener; one can be attached later through setListener.
    this(null);
  }

  public ClientWrapper(EventSink6 listener)
  {
    m_listener = listener;

    try
    {
      m_connection = new TftpClient(this, this);
      // Events stay suppressed while the defaults are applied, so the listener sees none of that
      // setter activity until the flag is cleared after the try block.
      m_connection.suppressEvents = true;// stop events until after
                                         // construction

      m_connection.setPassiveMode(false);
      // Defaults: passive mode off, empty local and remote file, 3 retries, 5-second timeout,
      // empty transfer mode, idle timeout 60. If one setter throws, the empty catch drops the
      // error and the setters after it never run.
      m_connection.setLocalFile("");
      m_connection.setRetries(3);
      m_connection.setRemoteFile("");
      m_connection.setTimeoutSeconds(5);
      m_connection.setTransferMode("");
      m_connection.setIdleTimeout(60);
    }
    catch (EncodingException e)
    {
    }

    // Cleared outside the try, so events resume even when a default setter failed.
    m_connection.suppressEvents = false;
  }

  public void setListener(EventSink6 listener)
  {
    // Passing null detaches the current listener.
    if (m_listener != listener)
      m_listener = listener;
  }

  /**
   * Reports the client's idle state as the connected flag.
   */
  public boolean isConnected()
  {
    return m_connection.isIdle();
  }

  public String getHost()
  {
    return m_connection.getHost();
  }

  public void setHost(String value)
  {
    try
    {
      m_connection.setHost(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public String getUsername()
  {
    return m_connection.getUsername();
  }

  public void setUsername(String value)
  {
    try
    {
      m_connection.setUsername(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Port is read from and written to the client's retries property.
   */
  public int getPort()
  {
    return m_connection.getRetries();
  }

  public void setPort(int value)
  {
    try
    {
      m_connection.setRetries(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Password is stored in the client's remote-file property.
   */
  public String getPassword()
  {
    return m_connection.getRemoteFile();
  }

  public void setPassword(String value)
  {
    try
    {
      m_connection.setRemoteFile(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public int getTimeout()
  {
    return m_connection.getTimeoutSeconds();
  }

  public void setTimeout(int value)
  {
    try
    {
      m_connection.setTimeoutSeconds(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Buffer size maps onto the client's port property.
   */
  public int getBufferSize()
  {
    return m_connection.getPort();
  }

  public void setBufferSize(int value)
  {
    try
    {
      m_connection.setPort(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Default path maps onto the client's transfer mode.
   */
  public String getDefaultPath()
  {
    return m_connection.getTransferMode();
  }

  public void setDefaultPath(String value)
  {
    try
    {
      m_connection.setTransferMode(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public int getIdleTimeout()
  {
    return m_connection.getIdleTimeout();
  }

  public void setIdleTimeout(int value)
  {
    try
    {
      m_connection.setIdleTimeout(value);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public String query(String params)
  {
    try
    {
      return m_connection.query(params);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void close()
  {
    try
    {
      m_connection.close();
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * connect activates the client.
   */
  public void connect()
  {
    try
    {
      m_connection.activate();
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void login()
  {
    try
    {
      m_connection.login();
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * logout calls openSocket on the client.
   */
  public void logout()
  {
    try
    {
      m_connection.openSocket();
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void setOutput(OutputStream outputStream)
  {
    try
    {
      m_connection.setOutputStream(outputStream);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void setInput(InputStream inputStream)
  {
    try
    {
      m_connection.setInputStream(inputStream);
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  public void release()
  {
    try
    {
      // Checks for a null client before releasing it.
      if (m_connection != null)
        m_connection.release();
    }
    catch (EncodingException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }

  /**
   * Callback mapping: onError goes to the listener's onStatus, onText to onMessage, onClose to
   * onError, and onData passes through unchanged. Each is a no-op when no listener is set.
   */
  public void onError(int errorCode)
  {
    if (m_listener != null)
      m_listener.onStatus(errorCode);
  }

  public void onText(int errorCode, String description)
  {
    if (m_listener != null)
      m_listener.onMessage(errorCode, description);
  }

  public void onClose(int type)
  {
    if (m_listener != null)
      m_listener.onError(type);
  }

  public void onData(int type, long offset, int length, byte[] data)
  {
    if (m_listener != null)
      m_listener.onData(type, offset, length, data);
  }
}
