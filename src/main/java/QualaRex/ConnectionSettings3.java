package QualaRex;

/**
 * Facade over a CachedXmlDocument: each property reads or writes the document, and checked
 * EncodingException from a setter is rethrown as the unchecked WrappedException. The class also
 * passes itself to the document as both arguments and forwards every notify callback to the
 * listener, if one is set.
 */
public class ConnectionSettings3 implements TextWriter {
  
/**
 * The listener that events are forwarded to
 */
private SettingsEventListener listener;
  
/**
 * Basic Authentication
 */
public static final int AUTH_BASIC = 0;  
/**
 * Digest Authentication
 */
public static final int AUTH_DIGEST = 1;  
/**
 * Proprietary Authentication
 */
public static final int AUTH_PROPRIETARY = 2;  
/**
 * No Authentication
 */
public static final int AUTH_NONE = 3;  
/**
 * NTLM Authentication
 */
public static final int AUTH_NTLM = 4;  
/**
 * Negotiate Authentication
 */
public static final int AUTH_NEGOTIATE = 5;  
/**
 * OAuth based authentication
 */
public static final int AUTH_OAUTH = 6;  
/**
 * Never redirect
 */
public static final int REDIRECT_NEVER = 0;  
/**
 * Always redirect
 */
public static final int REDIRECT_ALWAYS = 1;  
/**
 * Redirect only within the same scheme
 */
public static final int REDIRECT_SAME_SCHEME = 2;  
/**
 * The underlying settings object
 */
private CachedXmlDocument settings;

//----------------------------------------------------------------------
public ConnectionSettings3() {
// Builds an instance with no listener; notify callbacks are dropped until setListener supplies
// one.
this(null);

}

//----------------------------------------------------------------------
public ConnectionSettings3(SettingsEventListener listener) {
  // Cleared first so that settings is null, not unassigned, if the document constructor throws.
  this.settings = null;
  this.listener = listener;
  try {
    // This object is passed twice, so the document reports its events back here, and they reach
    // the listener through the notify methods.
    settings = new CachedXmlDocument(this, this);
    // The defaults below are written while initialized is true, so the document can tell setup
    // writes from later changes by the caller.
    settings.initialized = true;
  
    settings.setConnectionFlag(false);
    settings.setUser("");
    settings.setPassword("");
    settings.setAuthScheme(AUTH_BASIC);
    settings.setFiltering(true);
    settings.setFollowRedirects(REDIRECT_NEVER);
    settings.setInputFile("");
    settings.setUrlPath("");
    // Default timeout is 60; the unit is whatever the document's setTimeout uses.
    settings.setSocketTimeout(60);
    settings.setTransferLimit(0L);
    settings.setHost("");
    settings.setAuthHeader("");
    // isFollowRedirects and setFollowRedirects read and write this same FullCache flag, so
    // following redirects is on by default.
    settings.setFullCache(true);
    settings.setCurrentFilter("");
    // No document is loaded yet, so this empty path is not found: the EncodingException is swallowed.
    settings.applyFilter("");
  } catch (EncodingException willNotCatch) {};
  
  // Runs after the try block, so initialized is cleared even when an EncodingException is
  // swallowed. If the document constructor itself threw, settings is still null here and this line
  // throws NullPointerException.
  settings.initialized = false;
}

//----------------------------------------------------------------------
public void setListener(SettingsEventListener listener) {
  // Can be changed or set to null at any time; each notify method reads the current value when it
  // runs.
  this.listener = listener;
}

//----------------------------------------------------------------------
public String getUsername() {

  return settings.getUser();
}

//----------------------------------------------------------------------
public void setUsername(String value) {
  try {
    settings.setUser(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getPassword() {

  return settings.getPassword();
}

//----------------------------------------------------------------------
public void setPassword(String value) {
  try {
    settings.setPassword(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getAuthType() {

  return settings.getAuthScheme2();
}

//----------------------------------------------------------------------
public String getAuthTypeName() {
  // The reverse of setAuthTypeName. A stored code outside 0..6 gives a WrappedException, not a
  // name.
  try {
    int code = getAuthType();
    switch (code) {
      case AUTH_BASIC:
        return "BASIC";
      case AUTH_DIGEST:
        return "DIGEST";
      case AUTH_PROPRIETARY:
        return "PROPRIETARY";
      case AUTH_NONE:
        return "NONE";
      case AUTH_NTLM:
        return "NTLM";
      case AUTH_NEGOTIATE:
        return "NEGOTIATE";
      case AUTH_OAUTH:
        return "OAUTH";
      default:
        // Raised here only so the shared catch below turns it into a WrappedException.
        throw new EncodingException("The Enum value '" + code + "' is invalid.");}
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public void setAuthType(int value) {
  try {
    settings.setAuthScheme(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setAuthTypeName(String value) {
  // Names match case-insensitively, so "ntlm" and "NTLM" both select AUTH_NTLM. A null or unknown
  // name throws WrappedException and the stored value is left unchanged.
  try {
    if (value == null) {
      throw new EncodingException("The Enum string value can't be null.");}
    if (value.equalsIgnoreCase("BASIC"))
      setAuthType(AUTH_BASIC);
    else
      if (value.equalsIgnoreCase("DIGEST"))
        setAuthType(AUTH_DIGEST);
      else
        if (value.equalsIgnoreCase("PROPRIETARY"))
          setAuthType(AUTH_PROPRIETARY);
        else
          if (value.equalsIgnoreCase("NONE"))
            setAuthType(AUTH_NONE);
          else
            if (value.equalsIgnoreCase("NTLM"))
              setAuthType(AUTH_NTLM);
            else
              if (value.equalsIgnoreCase("NEGOTIATE"))
                setAuthType(AUTH_NEGOTIATE);
              else
                if (value.equalsIgnoreCase("OAUTH"))
                  setAuthType(AUTH_OAUTH);
                else
                  throw new EncodingException("The Enum string value '" + value + "' is invalid.");
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public boolean isAuthEnabled() {

  // The auth-enabled flag is kept in the document's Filtering field, which the constructor
  // defaults to true.
  return settings.isFiltering();
}

//----------------------------------------------------------------------
public void setAuthEnabled(boolean value) {
  try {
    settings.setFiltering(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public boolean isEnabled() {

  return settings.isTcpKeepAlive();
}

//----------------------------------------------------------------------
public void setEnabled(boolean value) {
  try {
    settings.setTcpKeepAlive(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getDomain() {

  return settings.config("Domain");
}

//----------------------------------------------------------------------
public void setDomain(String value) {
  try {
    settings.config("Domain=" + value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void removeHeader(int index) {
  // Indexed access goes straight to the header vector. An out-of-range index throws from the
  // vector itself, with no wrapping.
  settings.getCookies().removeElementAt(index);

  
}

//----------------------------------------------------------------------
public void clearHeaders() {
  settings.getCookies().clear();  
}

//----------------------------------------------------------------------
public void addHeader() {
  settings.getCookies().add(new Cookie2());
}

//----------------------------------------------------------------------
public void addHeader(String key, String name) {
  settings.getCookies().add(new Cookie2(key, name));
}

//----------------------------------------------------------------------
public int getHeaderCount() {

  return settings.getCookies().size();
}

//----------------------------------------------------------------------
public String getHeaderName(int index) {

  // Header properties are stored in Cookie2 fields under other names: name in Domain, value in
  // Expires, key in Name, comment in Path, enabled in Secure, source in Value.
  return ((Cookie2)settings.getCookies().elementAt(index)).getDomain();
}

//----------------------------------------------------------------------
public String getHeaderValue(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getExpires();
}

//----------------------------------------------------------------------
public String getHeaderKey(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getName();
}

//----------------------------------------------------------------------
public void setHeaderName(int index, String value) {
  // Writes the Cookie2 Name field, which getHeaderKey reads; getHeaderName reads Domain, so the
  // value set here does not come back from getHeaderName.
  try {
    ((Cookie2)settings.getCookies().elementAt(index)).setName(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}

  
}

//----------------------------------------------------------------------
public String getHeaderComment(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getPath();
}

//----------------------------------------------------------------------
public boolean isHeaderEnabled(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).isSecure();
}

//----------------------------------------------------------------------
public String getHeaderSource(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getValue();
}

//----------------------------------------------------------------------
public void setHeaderValue(int index, String value) {
  // Writes the Cookie2 Value field, which getHeaderSource reads; getHeaderValue reads Expires.
  try {
    ((Cookie2)settings.getCookies().elementAt(index)).setValue(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
  
  
}

//----------------------------------------------------------------------
public void addFilter() {
  try {
    settings.setFirewall(new FirewallSettings());
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getProxyType() {

  return settings.getFirewall().getType();
}

//----------------------------------------------------------------------
public String getProxyTypeName() {
  try {
    // Proxy codes: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5. setProxyTypeName uses the same mapping.
    int code = getProxyType();
    switch (code) {
      case 0:
        return "NONE";
      case 1:
        return "TUNNEL";
      case 2:
        return "SOCKS4";
      case 3:
        return "SOCKS5";
      default:
        throw new EncodingException("The Enum value '" + code + "' is invalid.");}
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public void setProxyType(int value) {
  try {
    settings.getFirewall().setType(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setProxyTypeName(String value) {
  try {
    if (value == null) {
      throw new EncodingException("The Enum string value can't be null.");}
    if (value.equalsIgnoreCase("NONE"))
      setProxyType(0);
    else
      if (value.equalsIgnoreCase("TUNNEL"))
        setProxyType(1);
      else
        if (value.equalsIgnoreCase("SOCKS4"))
          setProxyType(2);
        else
          if (value.equalsIgnoreCase("SOCKS5"))
            setProxyType(3);
          else
            throw new EncodingException("The Enum string value '" + value + "' is invalid.");
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public String getProxyHost() {

  return settings.getFirewall().getHost();
}

//----------------------------------------------------------------------
public void setProxyHost(String value) {
  try {
    settings.getFirewall().setHost(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getProxyUser() {

  return settings.getFirewall().getUser();
}

//----------------------------------------------------------------------
public void setProxyUser(String value) {
  try {
    settings.getFirewall().setUser(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getProxyPort() {

  return settings.getFirewall().getPort();
}

//----------------------------------------------------------------------
public void setProxyPort(int value) {
  try {
    settings.getFirewall().setPort(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getProxyPassword() {

  return settings.getFirewall().getPassword();
}

//----------------------------------------------------------------------
public void setProxyPassword(String value) {
  try {
    settings.getFirewall().setPassword(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getRedirectPolicy() {

  return settings.getFollowRedirects();
}

//----------------------------------------------------------------------
public String getRedirectPolicyName() {
  // The reverse of setRedirectPolicyName. Only codes 0 to 2 have a name.
  try {
    int code = getRedirectPolicy();
    switch (code) {
      case REDIRECT_NEVER:
        return "NEVER";
      case REDIRECT_ALWAYS:
        return "ALWAYS";
      case REDIRECT_SAME_SCHEME:
        return "SAME_SCHEME";
      default:
        throw new EncodingException("The Enum value '" + code + "' is invalid.");}
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public void setRedirectPolicy(int value) {
  try {
    settings.setFollowRedirects(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setRedirectPolicyName(String value) {
  try {
    if (value == null) {
      throw new EncodingException("The Enum string value can't be null.");}
    if (value.equalsIgnoreCase("NEVER"))
      setRedirectPolicy(REDIRECT_NEVER);
    else
      if (value.equalsIgnoreCase("ALWAYS"))
        setRedirectPolicy(REDIRECT_ALWAYS);
      else
        if (value.equalsIgnoreCase("SAME_SCHEME"))
          setRedirectPolicy(REDIRECT_SAME_SCHEME);
        else
          throw new EncodingException("The Enum string value '" + value + "' is invalid.");
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public String getCharset() {

  return settings.getCharset();
}

//----------------------------------------------------------------------
public void setCharset(String value) {
  try {
    settings.setCharset(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getUserAgent() {

  return settings.getUserAgent();
}

//----------------------------------------------------------------------
public void setUserAgent(String value) {
  try {
    settings.setUserAgent(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public boolean isCompressed() {

  return settings.isAllowCompression();
}

//----------------------------------------------------------------------
public String getContentType() {

  return settings.getContentType();
}

//----------------------------------------------------------------------
public void setContentType(String value) {
  try {
    settings.setContentType(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getBody() {

  return settings.getInputFile();
}

//----------------------------------------------------------------------
public void setBody(String value) {
  try {
    settings.setInputFile(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getUrl() {

  return settings.getCurrentUrl();
}

//----------------------------------------------------------------------
public void setUrl(String uri) {
  try {
    settings.setUrl(uri);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getParamCount() {

  return settings.getNamespaces().size();
}

//----------------------------------------------------------------------
public String getParamValue(int index) {

  return ((XmlNamespace)settings.getNamespaces().elementAt(index)).getUri();
}

//----------------------------------------------------------------------
public void setParamValue(int index, String value) {
  try {
    ((XmlNamespace)settings.getNamespaces().elementAt(index)).setUri(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getParamName(int index) {

  return ((XmlNamespace)settings.getNamespaces().elementAt(index)).getPrefix();
}

//----------------------------------------------------------------------
public void setParamName(int index, String value) {
  try {
    ((XmlNamespace)settings.getNamespaces().elementAt(index)).setPrefix(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}

  
}

//----------------------------------------------------------------------
public String getMethod() {

  return settings.getHttpMethod();
}

//----------------------------------------------------------------------
public void setMethod(String value) {
  try {
    settings.setHttpMethod(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getFieldCount() {

  return settings.getHeaders().size();
}

//----------------------------------------------------------------------
public String getFieldName(int index) {

  return ((NameValuePair5)settings.getHeaders().elementAt(index)).getName();
}

//----------------------------------------------------------------------
public void setFieldName(int index, String value) {
  try {
    ((NameValuePair5)settings.getHeaders().elementAt(index)).setName(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}

  
}

//----------------------------------------------------------------------
public String getFieldValue(int index) {

  return ((NameValuePair5)settings.getHeaders().elementAt(index)).getValue();
}

//----------------------------------------------------------------------
public void setFieldValue(int index, String value) {
  try {
    ((NameValuePair5)settings.getHeaders().elementAt(index)).setValue(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
  
  
}

//----------------------------------------------------------------------
public String getPath() {

  return settings.getUrlPath();
}

//----------------------------------------------------------------------
public void setPath(String value) {
  try {
    settings.setUrlPath(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public byte[] getBodyBytes() {

  return settings.getPostData();
}

//----------------------------------------------------------------------
public void setBodyBytes(byte[] value) {
  try {
    // A copy is stored, so later changes to the caller's array do not reach the document.
    settings.setPostData((value == null) ? null : value.clone());
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setBodyBytes(byte[] value, int startIndex, int length) {
  try {
    // BinaryCodec.copyRange takes the subrange, so startIndex and length must lie inside value.
    settings.setPostData(BinaryCodec.copyRange(value, startIndex, length));
  
  } catch (EncodingException e) {throw new WrappedException(e);}

  
}

//----------------------------------------------------------------------
public void setBodyString(String s) {
  try {
    // Uses the platform default charset, not the Charset property. A null s throws
    // NullPointerException here, unwrapped.
    settings.setPostData(s.getBytes());
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void addPart() {
  try {
    settings.setProxy(new ProxyConfig2());
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void addPart(String name, int fileIndex) {
  try {
    settings.setProxy(new ProxyConfig2(name, fileIndex));
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void addPart(String mime, int fileIndex, String filename, String name) {
  try {
    settings.setProxy(new ProxyConfig2(mime, fileIndex, filename, name));
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getAuthScheme() {

  return settings.getProxy().getMode();
}

//----------------------------------------------------------------------
public String getAuthSchemeName() {
  // The scheme codes match the AUTH_ constants 0 to 5, but OAUTH (6) is not accepted here.
  try {
    int code = getAuthScheme();
    switch (code) {
      case 0:
        return "BASIC";
      case 1:
        return "DIGEST";
      case 2:
        return "PROPRIETARY";
      case 3:
        return "NONE";
      case 4:
        return "NTLM";
      case 5:
        return "NEGOTIATE";
      default:
        throw new EncodingException("The Enum value '" + code + "' is invalid.");}
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public void setAuthScheme(int value) {
  try {
    settings.getProxy().setMode(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setAuthSchemeName(String value) {
  try {
    if (value == null) {
      throw new EncodingException("The Enum string value can't be null.");}
    if (value.equalsIgnoreCase("BASIC"))
      setAuthScheme(0);
    else
      if (value.equalsIgnoreCase("DIGEST"))
        setAuthScheme(1);
      else
        if (value.equalsIgnoreCase("PROPRIETARY"))
          setAuthScheme(2);
        else
          if (value.equalsIgnoreCase("NONE"))
            setAuthScheme(3);
          else
            if (value.equalsIgnoreCase("NTLM"))
              setAuthScheme(4);
            else
              if (value.equalsIgnoreCase("NEGOTIATE"))
                setAuthScheme(5);
              else
                throw new EncodingException("The Enum string value '" + value + "' is invalid.");
  } catch (EncodingException e) {throw new WrappedException(e);}
  
}

//----------------------------------------------------------------------
public String getAuthRealm() {

  // Digest fields are stored in the auth settings under other names: realm in Password, nonce in
  // Port, opaque in ProxyServer, qop in User.
  return settings.getProxy().getPassword();
}

//----------------------------------------------------------------------
public void setAuthRealm(String value) {
  try {
    settings.getProxy().setPassword(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getAuthNonce() {

  return settings.getProxy().getPort();
}

//----------------------------------------------------------------------
public void setAuthNonce(int value) {
  try {
    settings.getProxy().setPort(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getAuthOpaque() {

  return settings.getProxy().getHost();
}

//----------------------------------------------------------------------
public void setAuthOpaque(String value) {
  try {
    settings.getProxy().setHost(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getAuthQop() {

  return settings.getProxy().getUsername();
}

//----------------------------------------------------------------------
public void setAuthQop(String value) {
  try {
    settings.getProxy().setUsername(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getNtlmDomain() {

  return settings.config("KerberosRealm");
}

//----------------------------------------------------------------------
public void setNtlmDomain(String value) {
  try {
    settings.config("KerberosRealm=" + value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getNtlmHost() {

  return settings.getKerberosSpn();
}

//----------------------------------------------------------------------
public int getTimeout() {

  return settings.getSocketTimeout();
}

//----------------------------------------------------------------------
public void setTimeout(int value) {
  try {
    settings.setSocketTimeout(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public byte[] getDataBytes() {

  return settings.getTransferredData();
}

//----------------------------------------------------------------------
public long getMaxSize() {

  return settings.getTransferredDataLimit();
}

//----------------------------------------------------------------------
public void setMaxSize(long value) {
  try {
    settings.setTransferLimit(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getServerName() {

  return settings.getHost();
}

//----------------------------------------------------------------------
public String getServerTlsInfo() {

  return settings.getStatusLine();
}

//----------------------------------------------------------------------
public void setServerName(String value) {
  try {
    settings.setHost(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getSessionId() {

  return settings.getAuthHeader();
}

//----------------------------------------------------------------------
public void setSessionId(String value) {
  try {
    settings.setAuthHeader(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public boolean isFollowRedirects() {

  // The follow-redirects flag is kept in the document's FullCache field.
  return settings.isFullCache();
}

//----------------------------------------------------------------------
public void setFollowRedirects(boolean followRedirects) {
  try {
    settings.setFullCache(followRedirects);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public int getCookieCount() {

  return settings.getCookies().size();
}

//----------------------------------------------------------------------
public String getCookieDomain(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getDomain();
}

//----------------------------------------------------------------------
public String getCookiePath(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getPath();
}

//----------------------------------------------------------------------
public String getCookieName(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getName();
}

//----------------------------------------------------------------------
public String getCookieValue(int index) {

  return ((Cookie2)settings.getCookies().elementAt(index)).getValue();
}

//----------------------------------------------------------------------
public int getCustomHeaderCount() {

  return settings.getChildElements().size();
}

//----------------------------------------------------------------------
public String getCustomHeaderName(int index) {

  return ((TreeNode)settings.getChildElements().elementAt(index)).getName();
}

//----------------------------------------------------------------------
public String getCustomHeaderValue(int index) {

  return ((TreeNode)settings.getChildElements().elementAt(index)).getValue();
}

//----------------------------------------------------------------------
public String getCustomHeaderPrefix(int index) {

  return ((TreeNode)settings.getChildElements().elementAt(index)).getPrefix();
}

//----------------------------------------------------------------------
public String getCustomHeaderFull(int index) {

  return ((TreeNode)settings.getChildElements().elementAt(index)).getText();
}

//----------------------------------------------------------------------
public String getCertPath() {

  return settings.getCurrentFilter();
}

//----------------------------------------------------------------------
public String getCertPassword() {

  return settings.getCurrentValue();
}

//----------------------------------------------------------------------
public void setCertPath(String value) {
  try {
    settings.setCurrentFilter(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getKeyPath() {

  return settings.getLocalName();
}

//----------------------------------------------------------------------
public String getKeyPassword() {

  return settings.getFilterError();
}

//----------------------------------------------------------------------
public String getKeyAlias() {

  return settings.getCurrentPath();
}

//----------------------------------------------------------------------
public void setKeyAlias(String value) {
  try {
    settings.applyFilter(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String getTlsVersion() {

  return settings.getSslProtocol();
}

//----------------------------------------------------------------------
public String getCipherSuites() {

  return settings.getEnabledCipherSuites();
}

//----------------------------------------------------------------------
public String getProtocols() {

  return settings.getEncoding();
}

//----------------------------------------------------------------------
public void setOption(String name, String value) {
  try {
    settings.config(name + "=" + value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public String setNtlmChallenge(String value) {
  try {
    return settings.getCachedField(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);
  }
}

//----------------------------------------------------------------------
public String getCachedValue(String message) {
  try {
    return settings.config(message);
  
  } catch (EncodingException e) {throw new WrappedException(e);
  }
}

//----------------------------------------------------------------------
public void setEncoding(String value) {
  try {
    settings.delete(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void reset() {
  try {
    settings.reset();
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setHeaderLine(String value) {
  try {
    // Passes the value to the document's get.
    settings.get(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public boolean hasValue(String key) {
  try {
    return settings.hasCachedField(key);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void clearState() {
  try {
    settings.clearState();
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void setAuthUser(String value) {
  try {
    // Passes the value to the document's post method.
    settings.post(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void perform(String value) {
  try {
    settings.put(value);
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void flush() {
  try {
    // Calls the document's resetDocument and ignores the result.
    settings.resetDocument();
  
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void close() {
  try {
  // Guarded because settings is null if construction failed.
  if ( settings != null ) settings.close();
    
  } catch (EncodingException e) {throw new WrappedException(e);}
}

//----------------------------------------------------------------------
public void writeBytes(byte[] bytes)
{
   if ( listener != null ) {listener.notifyData(bytes);}

}

//----------------------------------------------------------------------
public void writeHeader(String streamName)
{
   if ( listener != null ) {listener.notifyText(streamName);}

}

//----------------------------------------------------------------------
public void writeCode(int depth, String tag)
{
   if ( listener != null ) {listener.notifyIndexed(depth, tag);}

}

//----------------------------------------------------------------------
public void writeTriple(String tag, int startDepth, String o)
{
   if ( listener != null ) {listener.notifyTriple(tag, startDepth, o);}

}

//----------------------------------------------------------------------
public void writeStatus(int o, String properties)
{
   if ( listener != null ) {listener.notifyPair(o, properties);}

}

//----------------------------------------------------------------------
public void writeSegment(String name, String encoding, String mime, boolean local)
{
   if ( listener != null ) {listener.notifyFour(name, encoding, mime, local);}

}

//----------------------------------------------------------------------
public void writeLine(String streamName)
{
   if ( listener != null ) {listener.notifyLine(streamName);}

}

//----------------------------------------------------------------------
public void writeNotice(int transactional, String properties)
{
   if ( listener != null ) {listener.notifyInt(transactional, properties);}

}

//----------------------------------------------------------------------
public void writeArgs(String name, String[] moduleDir)
{
   if ( listener != null ) {listener.notifyArray(name, moduleDir);}

}

//----------------------------------------------------------------------
public void writePair(String id, String scope)
{
   if ( listener != null ) {listener.notifyPairString(id, scope);}

}

//----------------------------------------------------------------------
public void writeTail(String prefix)
{
   if ( listener != null ) {listener.notifyBlock(prefix);}

}

//----------------------------------------------------------------------
public void writeKey(String value)
{
   if ( listener != null ) {listener.notifyRelease(value);}

}

//----------------------------------------------------------------------
public void writeValue(String elementName)
{
   if ( listener != null ) {listener.notifyEnd(elementName);}

}

//----------------------------------------------------------------------
public void writeFlags(String prefix, boolean[] result)
{
   if ( listener != null ) {listener.notifyFlags(prefix, result);}

}

//----------------------------------------------------------------------
public void writeAuth(String name, String dataType, String format, String valueName, String value, boolean flag)
{
   if ( listener != null ) {listener.notifyMany(name, dataType, format, valueName, value, flag);}

}

//----------------------------------------------------------------------
public void writeAttribute(String key, String value)
{
   if ( listener != null ) {listener.notifyOther(key, value);}

}

//----------------------------------------------------------------------
public void writeEntry(String name, String outputName, String value, boolean immediate)
{
   if ( listener != null ) {listener.notifyQuad(name, outputName, value, immediate);}

}

//----------------------------------------------------------------------
public void writeOption(String fullName, String fullName2)
{
   if ( listener != null ) {listener.notifyCombined(fullName, fullName2);}

}

//----------------------------------------------------------------------
public void writeIntTriple(String title, int startDepth, String defaultValue)
{
   if ( listener != null ) {listener.notifyTriplet(title, startDepth, defaultValue);}

}
}
