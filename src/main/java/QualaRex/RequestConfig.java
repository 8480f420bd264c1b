/*
 * Wraps one HttpEngine and exposes its settings as flat getters and setters, including its header,
 * file, cookie and parameter lists addressed by position. Proxy type and host come from the
 * engine's firewall object, and proxy auth comes from its separate proxy entry. Every setter that
 * can raise the checked ProtocolException2 rethrows it as RuntimeProtocolException, so callers
 * only see unchecked failures. Integer mode properties have paired Name accessors that map codes
 * to case-insensitive strings. The engine is built with this object as both constructor arguments,
 * and the RecordWriter write methods forward its output to an optional OfxReplyHandler.
 */
package QualaRex;

import java.io.InputStream;

public class RequestConfig implements RecordWriter
{
  /**
   * Auth codes shared by the engine's auth type and the proxy entry's mode; the Name accessors map
   * each one to its upper-case name, for example 4 to "NTLM".
   */
  public static final int AUTH_BASIC = 0;
  public static final int AUTH_DIGEST = 1;
  public static final int AUTH_PROPRIETARY = 2;
  public static final int AUTH_NONE = 3;
  public static final int AUTH_NTLM = 4;
  public static final int AUTH_NEGOTIATE = 5;
  public static final int AUTH_OAUTH = 6;
  /**
   * Redirect codes are handed unchanged to the engine's setFollowRedirects; construction starts at
   * REDIRECT_NEVER.
   */
  public static final int REDIRECT_NEVER = 0;
  public static final int REDIRECT_ALWAYS = 1;
  public static final int REDIRECT_SAME_SCHEME = 2;
	/**
	 * The single engine behind every accessor; it is created in the constructor, and no method
	 * here assigns another one.
	 */
	private HttpEngine client = null;
  /**
   * Receiver of the forwarded write calls; while it is null, every write method does nothing.
   */
  private OfxReplyHandler listener = null;
  public RequestConfig()
  {
    // Delegates with a null listener, so output written through the RecordWriter methods is
    // dropped until setListener supplies one.
    this(null);
  }
  public RequestConfig(OfxReplyHandler listener)
  {
    this.listener = listener;
    // Applies the starting configuration: empty user, password, encoding, URL, status text and
    // compression, basic auth, no redirects, 60 retries and a zero timeout.
    try
    {
      // The instance is passed as both engine constructor arguments.
      this.client = new HttpEngine(this, this);
      // validating is held true only while these defaults are applied.
      this.client.validating = true;
      this.client.setActive(false);
      this.client.setUser("");
      this.client.setPassword("");
      this.client.setAuthType(AUTH_BASIC);
      this.client.setFollowRedirects(REDIRECT_NEVER);
      this.client.setEncoding("");
      this.client.setUrl("");
      this.client.setRetryCount(60);
      this.client.setTimeoutMillis(0L);
      this.client.setStatusText("");
      this.client.setCompression("");
    }
    catch (ProtocolException2 ex) {}
    // Runs after the try block whether or not a default threw, so validating is false once the
    // constructor returns.
    this.client.validating = false;
  }
  /**
   * Replaces the receiver used by the write methods; passing null silences them.
   */
  public void setListener(OfxReplyHandler listener)
  {
    this.listener = listener;
  }
  public String getUser()
  {
    return this.client.getUser();
  }
  public void setUser(String user)
  {
    try
    {
      this.client.setUser(user);
    }
    catch (ProtocolException2 ex)
    {
      // Wrapping the checked ProtocolException2 in RuntimeProtocolException keeps the signature
      // free of a throws clause; every wrapping method in the class follows this pattern.
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getPassword()
  {
    return this.client.getPassword();
  }
  public void setPassword(String password)
  {
    try
    {
      this.client.setPassword(password);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public int getAuthType()
  {
    return this.client.getAuthType();
  }
  /**
   * Maps the engine's auth code to its name, for example 5 gives "NEGOTIATE"; any code outside 0
   * to 6 raises ProtocolException2, which the catch rethrows as RuntimeProtocolException.
   */
  public String getAuthTypeName()
  {
    String name;
    try
    {
      int value = this.getAuthType();
      switch (value)
      {
        case AUTH_BASIC:
          name = "BASIC";
          break;
        case AUTH_DIGEST:
          name = "DIGEST";
          break;
        case AUTH_PROPRIETARY:
          name = "PROPRIETARY";
          break;
        case AUTH_NONE:
          name = "NONE";
          break;
        case AUTH_NTLM:
          name = "NTLM";
          break;
        case AUTH_NEGOTIATE:
          name = "NEGOTIATE";
          break;
        case AUTH_OAUTH:
          name = "OAUTH";
          break;
        default: 
          // Thrown inside the try so the shared catch converts it to the unchecked exception.
          throw new ProtocolException2("The Enum value '" + value + "' is invalid.");
      }
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
    return name;
  }
  public void setAuthType(int type)
  {
    try
    {
      this.client.setAuthType(type);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void setAuthTypeName(String name)
  {
    try
    {
      // Null is rejected first, before equalsIgnoreCase could be called on it; matching ignores
      // case, so "ntlm" and "NTLM" both store 4, and an unknown name sets nothing.
      if (name == null) throw new ProtocolException2("The Enum string value can't be null.");
      else if (name.equalsIgnoreCase("BASIC")) this.setAuthType(AUTH_BASIC);
      else if (name.equalsIgnoreCase("DIGEST")) this.setAuthType(AUTH_DIGEST);
      else if (name.equalsIgnoreCase("PROPRIETARY")) this.setAuthType(AUTH_PROPRIETARY);
      else if (name.equalsIgnoreCase("NONE")) this.setAuthType(AUTH_NONE);
      else if (name.equalsIgnoreCase("NTLM")) this.setAuthType(AUTH_NTLM);
      else if (name.equalsIgnoreCase("NEGOTIATE")) this.setAuthType(AUTH_NEGOTIATE);
      else if (name.equalsIgnoreCase("OAUTH")) this.setAuthType(AUTH_OAUTH);
      else throw new ProtocolException2("The Enum string value '" + name + "' is invalid.");
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public boolean isAuthEnabled()
  {
    return this.client.isAuthEnabled();
  }
  public void setAuthEnabled(boolean enabled)
  {
    try
    {
      this.client.setAuthEnabled(enabled);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getDomain()
  {
    return this.client.getDomain();
  }
  public void setDomain(String domain)
  {
    try
    {
      this.client.setDomain(domain);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Every index-based header method addresses the engine's header list by position and casts the
   * entry to Cookie3; valid positions run from 0 to getHeaderCount() minus one.
   */
  public void removeHeader(int index)
  {
    this.client.getHeaders().removeElementAt(index);
  }
  public void clearHeaders()
  {
    this.client.getHeaders().clear();
  }
  public void addHeader()
  {
    // Appends a Cookie3 built with its no-argument constructor, to be filled in through the index
    // setters.
    this.client.getHeaders().add(new Cookie3());
  }
  public void addHeader(String flag, String name)
  {
    // Passes flag first and name second to the same two-argument Cookie3 constructor that
    // addCookie uses for a cookie's name and value.
    this.client.getHeaders().add(new Cookie3(flag, name));
  }
  public int getHeaderCount()
  {
    return this.client.getHeaders().size();
  }
  /**
   * The header getters read differently named Cookie3 fields. Name comes from getDomain, value
   * from getExpires, flag from getName, encoded from getPath, enabled from isSecure and alias from
   * getValue. Keep these pairings when editing.
   */
  public String getHeaderName(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).getDomain();
  }
  public String getHeaderValue(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).getExpires();
  }
  public String getHeaderFlag(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).getName();
  }
  /**
   * Writes through setName, the same field getHeaderFlag reads back, so the change is visible at
   * the same index.
   */
  public void setHeaderFlag(int index, String flag)
  {
    try
    {
      ((Cookie3)this.client.getHeaders().elementAt(index)).setName(flag);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getHeaderEncoded(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).getPath();
  }
  public boolean isHeaderEnabled(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).isSecure();
  }
  public String getHeaderAlias(int index)
  {
    return ((Cookie3)this.client.getHeaders().elementAt(index)).getValue();
  }
  /**
   * Writes through setValue, the field getHeaderAlias reads, so the new alias appears at the same
   * index.
   */
  public void setHeaderAlias(int index, String source)
  {
    try
    {
      ((Cookie3)this.client.getHeaders().elementAt(index)).setValue(source);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * File entries are FormDataPart objects in the engine's file list, addressed by position in the
   * same way as the headers.
   */
  public void removeFile(int index)
  {
    this.client.getFiles().removeElementAt(index);
  }
  public void clearFiles()
  {
    this.client.getFiles().clear();
  }
  public void addFile()
  {
     this.client.getFiles().add(new FormDataPart());
  }
  public void addFile(String name, String filePath)
  {
    this.client.getFiles().add(new FormDataPart(name, filePath));
  }
  public void addFile(String name, InputStream stream)
  {
      this.client.getFiles().add(new FormDataPart(name, stream));
  }
  public void addFile(String name, byte[] content)
  {
    // Clones the array so later changes to the caller's buffer do not alter the stored part; a
    // null array passes through as null.
    this.client.getFiles().add(new FormDataPart(name, content == null ? null : content.clone()));
  }
  public int getFileCount()
  {
      return this.client.getFiles().size();
  }
  /**
   * Casts the entry to FormDataPart, the type every addFile overload in this class appends.
   */
  public String getFileName(int index)
  {
    return ((FormDataPart)this.client.getFiles().elementAt(index)).getFileName();
  }
  public void setFileName(int index, String fileName)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setFileName(fileName);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getFileType(int index)
  {
    return ((FormDataPart)this.client.getFiles().elementAt(index)).getContentType();
  }
  /**
   * The given string is stored as the part's content type through setContentType.
   */
  public void setFileType(int index, String tagFilter)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setContentType(tagFilter);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Uses the same rule as addFile with bytes: the part gets its own copy, and null stays null.
   */
  public void setFileContent(int index, byte[] text)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setBytes(text == null ? null : text.clone());
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Stores only the slice selected by offset and count; the bounds rules are those of
   * StringCodec2.copyRange.
   */
  public void setFileContentRange(int index, byte[] content, int offset, int count)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setBytes(StringCodec2.copyRange(content, offset, count));
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * getBytes encodes with the platform default charset; a null data throws NullPointerException
   * before the engine is reached, and that exception is not wrapped.
   */
  public void setFileText(int index, String data)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setBytes(data.getBytes());
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public InputStream getFileStream(int index)
  {
    return ((FormDataPart)this.client.getFiles().elementAt(index)).getStream();
  }
  public void setFileStream(int index, InputStream stream)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setStream(stream);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getFileEncoding(int index)
  {
    return ((FormDataPart)this.client.getFiles().elementAt(index)).getEncoding();
  }
  public void setFileEncoding(int index, String value)
  {
    try
    {
      ((FormDataPart)this.client.getFiles().elementAt(index)).setEncoding(value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Installs a new FirewallSettings on the engine, so the proxy type, host, port, user and
   * password read afterwards come from that new object.
   */
  public void resetCookies()
  {
    try
    {
      this.client.setFirewall(new FirewallSettings());
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Proxy type and connection settings live on the engine's firewall object, not on the proxy
   * entry used by the ProxyAuth accessors.
   */
  public int getProxyType()
  {
    return this.client.getFirewall().getType();
  }
  /**
   * Codes 0 to 3 map to NONE, TUNNEL, SOCKS4 and SOCKS5, for example 2 gives "SOCKS4"; any other
   * code raises the wrapped exception.
   */
  public String getProxyTypeName()
  {
    String name;
    try
    {
      int value = this.getProxyType();
      switch (value)
      {
        case 0:
          name = "NONE";
          break;
        case 1:
          name = "TUNNEL";
          break;
        case 2:
          name = "SOCKS4";
          break;
        case 3:
          name = "SOCKS5";
          break;
        default: 
          throw new ProtocolException2("The Enum value '" + value + "' is invalid.");
      }
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
    return name;
  }
  public void setProxyType(int type)
  {
    try
    {
      this.client.getFirewall().setType(type);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void setProxyTypeName(String name)
  {
    try
    {
      // Reverses getProxyTypeName without regard to case, so "socks5" stores 3; null or an unknown
      // name raises the wrapped exception.
      if (name == null) throw new ProtocolException2("The Enum string value can't be null.");
      else if (name.equalsIgnoreCase("NONE")) this.setProxyType(0);
      else if (name.equalsIgnoreCase("TUNNEL")) this.setProxyType(1);
      else if (name.equalsIgnoreCase("SOCKS4")) this.setProxyType(2);
      else if (name.equalsIgnoreCase("SOCKS5")) this.setProxyType(3);
      else throw new ProtocolException2("The Enum string value '" + name + "' is invalid.");
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getProxyHost()
  {
    return this.client.getFirewall().getHost();
  }
  public void setProxyHost(String host)
  {
    try
    {
      this.client.getFirewall().setHost(host);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getProxyUser()
  {
    return this.client.getFirewall().getUser();
  }
  public void setProxyUser(String user)
  {
    try
    {
      this.client.getFirewall().setUser(user);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public int getProxyPort()
  {
    return this.client.getFirewall().getPort();
  }
  public void setProxyPort(int port)
  {
    try
    {
      this.client.getFirewall().setPort(port);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getProxyPassword()
  {
    return this.client.getFirewall().getPassword();
  }
  public void setProxyPassword(String password)
  {
    try
    {
      this.client.getFirewall().setPassword(password);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Reads the engine's follow-redirects code, which is REDIRECT_NEVER after construction until
   * changed.
   */
  public int getRedirectMode()
  {
    return this.client.getFollowRedirects();
  }
  /**
   * Maps 0, 1 and 2 to NEVER, ALWAYS and SAME_SCHEME; codes outside that range raise the wrapped
   * exception.
   */
  public String getRedirectModeName()
  {
    String name;
    try
    {
      int value = this.getRedirectMode();
      switch (value)
      {
        case REDIRECT_NEVER:
          name = "NEVER";
          break;
        case REDIRECT_ALWAYS:
          name = "ALWAYS";
          break;
        case REDIRECT_SAME_SCHEME:
          name = "SAME_SCHEME";
          break;
        default: 
          throw new ProtocolException2("The Enum value '" + value + "' is invalid.");
      }
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
    return name;
  }
  public void setRedirectMode(int type)
  {
    try
    {
      this.client.setFollowRedirects(type);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void setRedirectModeName(String name)
  {
    try
    {
      // Matching ignores case, so "same_scheme" stores REDIRECT_SAME_SCHEME, which is 2.
      if (name == null) throw new ProtocolException2("The Enum string value can't be null.");
      else if (name.equalsIgnoreCase("NEVER")) this.setRedirectMode(REDIRECT_NEVER);
      else if (name.equalsIgnoreCase("ALWAYS")) this.setRedirectMode(REDIRECT_ALWAYS);
      else if (name.equalsIgnoreCase("SAME_SCHEME")) this.setRedirectMode(REDIRECT_SAME_SCHEME);
      else throw new ProtocolException2("The Enum string value '" + name + "' is invalid.");
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Cookies use the same Cookie3 type as headers but sit in the engine's separate cookie list, so
   * header and cookie indices are independent.
   */
  public void removeCookie(int index)
  {
    this.client.getCookies().removeElementAt(index);
  }
  public void clearCookies()
  {
    this.client.getCookies().clear();
  }
  public void addCookie()
  {
    this.client.getCookies().add(new Cookie3());
  }
  public void addCookie(String name, String value)
  {
    // Name and value are read back by getCookieName and getCookieValue through getName and
    // getValue.
    this.client.getCookies().add(new Cookie3(name, value));
  }
  public int getCookieCount()
  {
    return this.client.getCookies().size();
  }
  public String getCookieName(int index)
  {
    return ((Cookie3)this.client.getCookies().elementAt(index)).getName();
  }
  public void setCookieName(int index, String name)
  {
    try
    {
      ((Cookie3)this.client.getCookies().elementAt(index)).setName(name);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getCookieValue(int index)
  {
    return ((Cookie3)this.client.getCookies().elementAt(index)).getValue();
  }
  public void setCookieValue(int index, String value)
  {
    try
    {
      ((Cookie3)this.client.getCookies().elementAt(index)).setValue(value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getBody()
  {
    return this.client.getBody();
  }
  public void setBody(String body)
  {
    try
    {
      this.client.setBody(body);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Read-only here: no setter for keep-alive is offered, so the value is whatever the engine
   * holds.
   */
  public boolean isKeepAlive()
  {
    return this.client.isKeepAlive();
  }
  public String getEncoding()
  {
    return this.client.getEncoding();
  }
  public void setEncoding(String encoding)
  {
    try
    {
      this.client.setEncoding(encoding);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getAccept()
  {
    return this.client.getAccept();
  }
  public void setAccept(String mode)
  {
    try
    {
      this.client.setAccept(mode);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getUserAgent()
  {
    return this.client.getUserAgent();
  }
  public void setUserAgent(String value)
  {
    try
    {
      this.client.setUserAgent(value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Parameters are NameValuePair5 entries in the engine's parameter list; this class can only read
   * and edit existing positions, not add or remove them.
   */
  public int getParameterCount()
  {
    return this.client.getParameters().size();
  }
  public String getParameterName(int index)
  {
    return ((NameValuePair5)this.client.getParameters().elementAt(index)).getName();
  }
  public void setParameterName(int index, String name)
  {
    try
    {
      ((NameValuePair5)this.client.getParameters().elementAt(index)).setName(name);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getParameterValue(int index)
  {
    return ((NameValuePair5)this.client.getParameters().elementAt(index)).getValue();
  }
  public void setParameterValue(int index, String value)
  {
    try
    {
      ((NameValuePair5)this.client.getParameters().elementAt(index)).setValue(value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Starts as an empty string from the constructor.
   */
  public String getUrl()
  {
    return this.client.getUrl();
  }
  public void setUrl(String url)
  {
    try
    {
      this.client.setUrl(url);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Each addPolicy overload replaces the engine's single proxy entry through setProxySettings, so calling
   * it again discards the earlier entry and its auth settings.
   */
  public void addPolicy()
  {
    try
    {
      this.client.setProxySettings(new ProxyConfig2());
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void addPolicy(String subject, int singleActionQuota)
  {
    try
    {
      this.client.setProxySettings(new ProxyConfig2(subject, singleActionQuota));
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void addPolicy(String subject, int singleActionQuota, String calendar, String startDate)
  {
    try
    {
      this.client.setProxySettings(new ProxyConfig2(subject, singleActionQuota, calendar, startDate));
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Proxy auth reads from the entry installed by addPolicy, or whatever getProxySettings returns before
   * any addPolicy call.
   */
  public int getProxyAuthType()
  {
    return this.client.getProxySettings().getMode();
  }
  /**
   * Accepts only codes 0 to 5, unlike getAuthTypeName, so a proxy entry holding AUTH_OAUTH (6)
   * raises the wrapped exception here.
   */
  public String getProxyAuthTypeName()
  {
    String name;
    try
    {
      int value = this.getProxyAuthType();
      switch (value)
      {
        case AUTH_BASIC:
          name = "BASIC";
          break;
        case AUTH_DIGEST:
          name = "DIGEST";
          break;
        case AUTH_PROPRIETARY:
          name = "PROPRIETARY";
          break;
        case AUTH_NONE:
          name = "NONE";
          break;
        case AUTH_NTLM:
          name = "NTLM";
          break;
        case AUTH_NEGOTIATE:
          name = "NEGOTIATE";
          break;
        default: 
          throw new ProtocolException2("The Enum value '" + value + "' is invalid.");
      }
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
    return name;
  }
  public void setProxyAuthType(int type)
  {
    try
    {
      this.client.getProxySettings().setMode(type);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void setProxyAuthTypeName(String name)
  {
    try
    {
      // OAUTH is not among the accepted names, so setProxyAuthTypeName("OAUTH") throws, while
      // setProxyAuthType(AUTH_OAUTH) passes 6 straight to the entry.
      if (name == null) throw new ProtocolException2("The Enum string value can't be null.");
      else if (name.equalsIgnoreCase("BASIC")) this.setProxyAuthType(AUTH_BASIC);
      else if (name.equalsIgnoreCase("DIGEST")) this.setProxyAuthType(AUTH_DIGEST);
      else if (name.equalsIgnoreCase("PROPRIETARY")) this.setProxyAuthType(AUTH_PROPRIETARY);
      else if (name.equalsIgnoreCase("NONE")) this.setProxyAuthType(AUTH_NONE);
      else if (name.equalsIgnoreCase("NTLM")) this.setProxyAuthType(AUTH_NTLM);
      else if (name.equalsIgnoreCase("NEGOTIATE")) this.setProxyAuthType(AUTH_NEGOTIATE);
      else throw new ProtocolException2("The Enum string value '" + name + "' is invalid.");
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getProxyAuthUser()
  {
    return this.client.getProxySettings().getUsername();
  }
  public void setProxyAuthUser(String user)
  {
    try
    {
      this.client.getProxySettings().setUsername(user);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public int getProxyAuthPort()
  {
    return this.client.getProxySettings().getPort();
  }
  public void setProxyAuthPort(int port)
  {
    try
    {
      this.client.getProxySettings().setPort(port);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getProxyAuthPassword()
  {
    return this.client.getProxySettings().getPassword();
  }
  public void setProxyAuthPassword(String password)
  {
    try
    {
      this.client.getProxySettings().setPassword(password);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * The realm is kept in the proxy entry's host field, so this getter and setProxyAuthRealm
   * round-trip through getHost and setHost.
   */
  public String getProxyAuthRealm()
  {
    return this.client.getProxySettings().getHost();
  }
  public void setProxyAuthRealm(String realm)
  {
    try
    {
      this.client.getProxySettings().setHost(realm);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getHostName()
  {
    return this.client.getHostName();
  }
  public void setHostName(String hostName)
  {
    try
    {
      this.client.setHostName(hostName);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getFilePath()
  {
    return this.client.getFilePath();
  }
  /**
   * Starts at 60 from the constructor; setRetryCount passes any new count on unchanged.
   */
  public int getRetryCount()
  {
    return this.client.getRetryCount();
  }
  public void setRetryCount(int count)
  {
    try
    {
      this.client.setRetryCount(count);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public byte[] getResponseBytes()
  {
    return this.client.getResponseBytes();
  }
  /**
   * Starts at 0 from the constructor.
   */
  public long getTimeoutMillis()
  {
    return this.client.getTimeoutMillis();
  }
  public void setTimeoutMillis(long timeoutMillis)
  {
    try
    {
      this.client.setTimeoutMillis(timeoutMillis);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public String getReason()
  {
    return this.client.getReason();
  }
  public String getLastError()
  {
    return this.client.getLastError();
  }
  /**
   * Starts as an empty string from the constructor; only a setter is offered.
   */
  public void setStatusText(String detailSection)
  {
    try
    {
      this.client.setStatusText(detailSection);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Starts as an empty string from the constructor.
   */
  public String getCompression()
  {
    return this.client.getCompression();
  }
  public void setCompression(String compression)
  {
    try
    {
      this.client.setCompression(compression);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * setFormField, addFormField and putFormField each call the engine method of the same name; how
   * they treat an existing field is decided in the engine.
   */
  public void setFormField(String name, String value)
  {
    try
    {
      this.client.setFormField(name, value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void addFormField(String name, String value)
  {
    try
    {
      this.client.addFormField(name, value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void putFormField(String name, String value)
  {
    try
    {
      this.client.putFormField(name, value);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Returns the engine's lookup result for that cookie name; a lookup failure surfaces as
   * RuntimeProtocolException.
   */
  public String getCookieByName(String name)
  {
    try
    {
      return this.client.findCookie(name);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void resetConnection()
  {
    try
    {
      this.client.resetConnection();
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * open, execute, disconnect and resetConnection hand off directly to the engine and wrap its
   * checked failures like the setters.
   */
  public void open()
  {
    try
    {
      this.client.open();
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void execute()
  {
    try
    {
      this.client.execute();
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  public void disconnect()
  {
    try
    {
      this.client.disconnect();
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Sets the request body from a file name, as an alternative to the string passed to setBody.
   */
  public void setBodyFile(String fileName)
  {
    try
    {
      this.client.setBodyFile(fileName);
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Skips the engine call while client is null.
   */
  public void release()
  {
    try
    {
        if (this.client != null)
        {
            this.client.release();
        }
    }
    catch (ProtocolException2 ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }
  /**
   * Each RecordWriter method below forwards to a listener method with a different name and does
   * nothing while the listener is null; for example, writeWarning calls writeIndented and
   * writeCount calls writeBlank.
   */
  public void writeLine(int l, String line)
  {
    if (this.listener != null) this.listener.writeText(l, line);
  }
  public void writeEntry(String payFileTotal, int l, String line)
  {
    if (this.listener != null) this.listener.writeTagged(payFileTotal, l, line);
  }
  public void writeWarning(int l, String line)
  {
    if (this.listener != null) this.listener.writeIndented(l, line);
  }
  public void writeIndex(int l)
  {
    if (this.listener != null) this.listener.writeCount(l);
  }
  /**
   * Forwards to the listener's writeLine, not to this class's writeLine, which calls writeText.
   */
  public void writeNamed(int l, String line)
  {
    if (this.listener != null) this.listener.writeLine(l, line);
  }
  /**
   * Keeps the argument order: data first, key second, into writeAttribute.
   */
  public void writeField(String data, String key)
  {
    if (this.listener != null) this.listener.writeAttribute(data, key);
  }
  public void writeFlags(String data, boolean[] _data)
  {
    if (this.listener != null) this.listener.writeFlags(data, _data);
  }
  /**
   * Passes all six arguments unchanged and in order to writeRecord.
   */
  public void writeDetail(String _github, String annotatedType, String cloneWarning, String s, String addedItems, boolean adjacentEdge)
  {
    if (this.listener != null) this.listener.writeRecord(_github, annotatedType, cloneWarning, s, addedItems, adjacentEdge);
  }
  public void writeCount(int debug_level)
  {
    if (this.listener != null) this.listener.writeBlank(debug_level);
  }
  /**
   * Forwards to writeTaggedAlt, whereas writeEntry forwards to writeTagged.
   */
  public void notifyDetail(String where, int what, String theRest)
  {
    if (this.listener != null) this.listener.writeTaggedAlt(where, what, theRest);
  }
  /**
   * Forwards all four arguments, including the byte array, unchanged to writeBinary.
   */
  public void writeBlock(int epollfd, long text, int line_num, byte[] type)
  {
      if (this.listener != null)
      {
          this.listener.writeBinary(epollfd, text, line_num, type);
      }
  }
  /**
   * Forwards to the listener's writeSeparator.
   */
  public void writeCode(int sucCount)
  {
    if (this.listener != null) this.listener.writeSeparator(sucCount);
  }
}
