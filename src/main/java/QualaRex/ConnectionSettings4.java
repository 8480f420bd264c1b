/*
 * Holds credentials, port and proxy settings, and keeps message as a precomputed authorization
 * value. Setting the user or password rebuilds that value, and changing the scheme clears it. The
 * full constructor routes every value through the setters, so null strings become empty and a true
 * last argument throws.
 */
package QualaRex;

public class ConnectionSettings4 extends BaseCookie
{
  public String message = "";
  private String password = "";
  private int port = 80;
  private String proxyServer = "";
  private int proxyPort = 0;
  private String user = "";
  private int authScheme = 0;
  private boolean autoDetectProxy = false;

  public ConnectionSettings4()
  {
  }

  public ConnectionSettings4(String server, int port)
  {
    this(server, port, "", "", 0, false);
  }

  public ConnectionSettings4(String server, int port, String user, String password)
  {
    this(server, port, user, password, 0, false);
  }

  public ConnectionSettings4(String server, int port, String user, String password, int proxyPort, boolean isSSLEnabled)
  {
    setProxyServer(server);
    setPassword(password);
    setPort(port);
    setProxyPort(proxyPort);
    setUser(user);
    setAutoDetectProxy(isSSLEnabled);
  }

  public int getAuthScheme()
  {
    return authScheme;
  }

  public String getMessage()
  {
    return message;
  }

  public String getPassword()
  {
    return password;
  }

  public int getPort()
  {
    return port;
  }

  public String getProxyServer()
  {
    return proxyServer;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  /**
   * Returns 3 in place of an unset proxy port only when useSsl is true; a nonzero port or a false
   * flag returns the stored port unchanged.
   */
  public int resolveProxyPort(boolean useSsl)
  {
    if (proxyPort == 0 && useSsl)
    {
      return 3;
    }
    return proxyPort;
  }

  public String getUser()
  {
    return user;
  }

  public void setAuthScheme(int authScheme)
  {
    // Only a real change of scheme clears the message. Scheme 3 also wipes both credentials, so a
    // later setUser or setPassword starts from empty.
    if (this.authScheme != authScheme)
    {
      message = "";
      if (authScheme == 3)
      {
        password = "";
        user = "";
      }
    }
    this.authScheme = authScheme;
  }

  public void setMessage(String message)
  {
    this.message = message == null ? "" : message;
    // Assigning a message directly forces scheme 2, and under that scheme updateAuthHeader builds
    // no new value.
    authScheme = 2;
  }

  public void setPassword(String password)
  {
    this.password = BinaryCodec.orEmptyString(password);
    updateAuthHeader();
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public void setProxyServer(String proxyServer)
  {
    this.proxyServer = proxyServer != null ? proxyServer : "";
  }

  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  public void setUser(String userName)
  {
    user = BinaryCodec.orEmptyString(userName);
    updateAuthHeader();
  }

  public void setAutoDetectProxy(boolean autoDetectProxy)
  {
    if (autoDetectProxy)
    {
      throw new EncodingException(702, "Automatic proxy detection functionality is not available in " + getProductName() + ".");
    }
    this.autoDetectProxy = autoDetectProxy;
  }

  private void updateAuthHeader()
  {
    if (user.length() == 0 && password.length() == 0)
    {
      message = "";
      return;
    }

    switch (authScheme)
    {
      case 0:
        // Example: user "u" and password "p" give "Basic " followed by StringCodec2's encoding of
        // "u:p". Only scheme 0 builds a value.
        message = "Basic " + StringCodec2.encode(1, user + ":" + password);
        break;

      default:
        break;
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
