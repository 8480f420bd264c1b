package QualaRex;

/**
 * Holds proxy settings. In mode 0 the Authorization header is kept in step with the username and
 * password.
 */
public class ProxyConfig2 extends FeedBase
{
  public String authHeader = "";
  private String password = "";
  private int port = 80;
  private String host = "";
  private int proxyType = 0;
  private String username = "";
  private int mode = 0;
  private boolean autoDetect = false;

  /**
   * Creates a ProxyConfig2 instance with default values.
   */
  public ProxyConfig2()
  {
  }

  /**
   * Creates a ProxyConfig2 instance.
   * 
   * @param host The host name or IP address of the proxy server.
   * @param port The port number on the proxy server with which to connect.
   */
  public ProxyConfig2(String host, int port)
  {
    // Empty credentials, type 0 and no autodetect; the setters leave the Basic header empty
    // because the credentials are empty.
    this(host, port, "", "", 0, false);
  }

  /**
   * Creates a ProxyConfig2 instance.
   * 
   * @param host The host name or IP address of the proxy server.
   * @param port The port number on the proxy server with which to connect.
   * @param username The username with which to authenticate.
   * @param password The password with which to authenticate.
   */
  public ProxyConfig2(String host, int port, String username, String password)
  {
    this(host, port, username, password, 0, false);
  }

  /**
   * Creates a ProxyConfig2 instance.
   * 
   * @param host The host name or IP address of the proxy server.
   * @param port The port number on the proxy server with which to connect.
   * @param username The username with which to authenticate.
   * @param password The password with which to authenticate.
   * @param proxyType The type of proxy you are using.
   * @param autodetect Whether automatic proxy detection is requested; true is not supported.
   */
  public ProxyConfig2(String host, int port, String username, String password, int proxyType, boolean autodetect)
  {
    // The setters run in this order, so the password and username setters rebuild the header, and
    // autodetect true throws only after the other fields are set.
    setHost(host);
    setPassword(password);
    setPort(port);
    setProxyType(proxyType);
    setUsername(username);
    setAutoDetect(autodetect);
  }

  /**
   * Returns the authentication mode used in the Authorization header. This field is 0 by default.
   * 
   * @return An integer representing the authentication mode.
   */
  public int getMode()
  {
    return mode;
  }

  /**
   * Returns the value currently set for the Authorization header.
   * 
   * @return The string value set for the Authorization header.
   */
  public String getAuthHeader()
  {
    return authHeader;
  }

  /**
   * Returns the password with which to authenticate to the proxy server.
   * 
   * @return The password with which to authenticate.
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Returns the port number on the proxy server with which to connect.
   * <p>
   * Default value is 80.
   * </p>
   * 
   * @return The port number to connect to.
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Returns the host name or IP address of the proxy server.
   * 
   * @return The host name or IP address of the proxy.
   */
  public String getHost()
  {
    return host;
  }

  /**
   * Returns the type of proxy you are using. This is 0 by default.
   * 
   * @return An integer representing a supported proxy type.
   */
  public int getProxyType()
  {
    return proxyType;
  }

  /**
   * Returns the effective proxy type.
   * 
   * @param allowTunneling If true, the default type 0 is reported as type 3.
   * @return The proxy type.
   */
  public int getEffectiveProxyType(boolean allowTunneling)
  {
    // Only the default type 0 is promoted to 3, and only when the caller asks for it; any other
    // explicit type is returned unchanged.
    if (proxyType == 0 && allowTunneling)
    {
      return 3;
    }
    return proxyType;
  }

  /**
   * Returns the username on the proxy server with which to authenticate.
   * 
   * @return The username with which to authenticate.
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the authentication mode used in the Authorization header.
   * <p>
   * Changing the mode clears the Authorization header; changing it to 3 also clears the username and password.
   * </p>
   * 
   * @param value An integer representing the authentication mode.
   */
  public void setMode(int value)
  {
    // Setting the same mode again keeps the header and credentials; only an actual change clears
    // them.
    if (mode != value)
    {
      authHeader = "";
      if (value == 3)
      {
        password = "";
        username = "";
      }
    }
    // The header cleared here is not rebuilt, even when switching back to mode 0, until the
    // username or password is set again.
    mode = value;
  }

  /**
   * Sets the value of the Authorization header explicitly and switches the mode to 2.
   * 
   * @param value The string value set for the Authorization header.
   */
  public void setAuthHeader(String value)
  {
    authHeader = (value != null) ? value : "";
    // Any later credential change leaves this header alone, because updateAuthHeader only rebuilds
    // in mode 0.
    mode = 2;
  }

  /**
   * Sets the password with which to authenticate to the proxy server.
   * 
   * @param value The password with which to authenticate.
   */
  public void setPassword(String value)
  {
    password = StringCodec2.nullToEmpty(value);
    updateAuthHeader();
  }

  /**
   * Sets whether automatic proxy detection will be used.
   * 
   * @param value Must be false; automatic proxy detection is not available.
   * @throws CodedException2 If value is true.
   */
  public void setAutoDetect(boolean value)
  {
    if (value)
    {
      // Throws before the field is assigned, so autoDetect can never hold true.
      throw new CodedException2(702, "Automatic proxy detection functionality is not available in " + getProductName() + ".");
    }

    autoDetect = value;
  }

  /**
   * Sets the port number on the proxy server with which to connect.
   * <p>
   * Default value is 80.
   * </p>
   * 
   * @param value The port number to connect to.
   */
  public void setPort(int value)
  {
    port = value;
  }

  /**
   * Sets the host name or IP address of the proxy server.
   * 
   * @param value The host name or IP address of the proxy.
   */
  public void setHost(String value)
  {
    host = (value != null) ? value : "";
  }

  /**
   * Sets the type of proxy you are using. This is 0 by default.
   * 
   * @param value An integer representing a supported proxy type.
   */
  public void setProxyType(int value)
  {
    proxyType = value;
  }

  /**
   * Sets the username on the proxy server with which to authenticate.
   * 
   * @param value The username with which to authenticate.
   */
  public void setUsername(String value)
  {
    username = StringCodec2.nullToEmpty(value);
    updateAuthHeader();
  }

  // Rebuilds the Basic Authorization header from the credentials when the mode is 0.
  private void updateAuthHeader()
  {
    // With an empty username and password the header is cleared and not rebuilt, in every mode.
    if (username.length() == 0 && password.length() == 0)
    {
      authHeader = "";
      return;
    }
    switch (mode)
    {
      case 0:
        // Example: username "u" and password "p" encode "u:p", which gives "Basic dTpw" if
        // encoding type 1 is Base64.
        authHeader = "Basic " + StringCodec2.encode(1, username + ":" + password);
        break;
      default:
        break;
    }
  }

  /**
   * Returns a clone of this instance.
   * 
   * @return Returns a clone of this instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Shallow copy; the fields are immutable strings and primitives, so the copy shares nothing
    // mutable with the original.
    return super.clone();
  }
}
