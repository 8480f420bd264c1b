package QualaRex;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * The engine behind ComponentSettings, a token (OAuth style) client. It holds what the facade
 * sets and sends the request through HttpClient2: the URL with the trailer as query, the custom
 * parameters as a form body (or the raw data when it is set), the extra headers, the proxy,
 * redirect mode and connect timeout. The reply body (a JSON object or form fields) is split into
 * name/value items that getValueByKey reads. Events go to the owner as a ResultHandler: each
 * response header to putPair, the body to writeBlock, log lines to setLabel.
 */
@SuppressWarnings("unchecked")
public class SettingsCore {

  /** Set while the owner applies its defaults. */
  public boolean initializing = false;

  private ResultHandler events = null;

  private boolean defaultFlag = false;
  private String url = "";
  private String username = "";
  private boolean enabled = false;
  private String host = "";
  private String port = "";
  private String path = "";
  private int mode = 0;
  private String title = "";
  private boolean active = false;
  private String label = "";
  private int redirectMode = 0;
  private String cipher = "";
  private String cipherDetail = "";
  private String certPath = "";
  private String keyName = "";
  private String keyValue = "";
  private byte[] data = new byte[0];
  private String baseDir = "";
  private String charset = "";
  private String locale = "";
  private String encoding = "";
  private String codepage = "";
  private String format = "";
  private int connectTimeout = 60;
  private long bufferLimit = 0L;
  private String trailer = "";

  private Vector headers = new Vector(); // Cookie3: request header name and value
  private Vector customParams = new Vector(); // NameValuePair5: request parameters
  private Vector items = new Vector(); // TextValue: response fields, label = name, text = value
  private Vector rules = new Vector(); // ProxyConfig2
  private Proxy proxy = new Proxy();
  private Auth auth = new Auth();
  private KeyInfo2 cert = new KeyInfo2();
  private KeyInfo2 keyStore = new KeyInfo2();
  private KeyInfo2 signature = new KeyInfo2();

  private HttpClient2 client = null;
  private boolean sent = false;
  private byte[] rawBuffer = new byte[0];
  private String lastError = "";
  private String lastErrorDetail = "";

  /**
   * The proxy the request goes through: type 0 none, 1 tunnel, 2 SOCKS4, 3 SOCKS5.
   */
  public static class Proxy {
    private int type = 0;
    private String host = "";
    private String port = "";
    private int timeout = 0;
    private String user = "";

    public int getType() { return type; }
    public void setType(int value) { type = value; }
    public String getHost() { return host; }
    public void setHost(String value) { host = value == null ? "" : value; }
    public String getPort() { return port; }
    public void setPort(String value) { port = value == null ? "" : value; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int value) { timeout = value; }
    public String getUser() { return user; }
    public void setUser(String value) { user = value == null ? "" : value; }
  }

  /**
   * How the client authenticates: type 0 basic ... 5 negotiate, level 0 automatic, 1 always,
   * 2 never, 3 tunnel.
   */
  public static class Auth {
    private int type = 0;
    private String user = "";
    private int passwordMode = 0;
    private String domain = "";
    private int level = 0;
    private String realm = "";

    public int getType() { return type; }
    public void setType(int value) { type = value; }
    public String getUser() { return user; }
    public void setUser(String value) { user = value == null ? "" : value; }
    public int getPasswordMode() { return passwordMode; }
    public void setPasswordMode(int value) { passwordMode = value; }
    public String getDomain() { return domain; }
    public void setDomain(String value) { domain = value == null ? "" : value; }
    public int getLevel() { return level; }
    public void setLevel(int value) { level = value; }
    public String getRealm() { return realm; }
    public void setRealm(String value) { realm = value == null ? "" : value; }
  }

  public SettingsCore(Object owner, Object context) {
    if (owner instanceof ResultHandler) {
      events = (ResultHandler) owner;
    }
  }

  public void setDefaultFlag(boolean value) { defaultFlag = value; }
  public String getUrl() { return url; }

  /**
   * Also takes the host, port and path from the URL; they can be changed one by one afterwards.
   */
  public void setUrl(String value) {
    url = value == null ? "" : value;
    if (url.length() == 0) {
      return;
    }
    try {
      URI u = new URI(url);
      host = u.getHost() == null ? "" : u.getHost();
      port = u.getPort() < 0 ? "" : String.valueOf(u.getPort());
      path = u.getRawPath() == null ? "" : u.getRawPath();
    } catch (Exception e) {
      throw new CodedException2("Invalid URL: " + url);
    }
  }

  public String getUsername() { return username; }
  public void setUsername(String value) { username = value == null ? "" : value; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean value) { enabled = value; }
  public String getHost() { return host; }
  public void setHost(String value) { host = value == null ? "" : value; }
  public String getPort() { return port; }
  public void setPort(String value) { port = value == null ? "" : value; }
  public String getPath() { return path; }
  public void setPath(String value) { path = value == null ? "" : value; }
  public int getMode() { return mode; }

  public void setMode(int value) {
    if (value < 0 || value > 5) {
      throw new CodedException2("The Enum value '" + value + "' is invalid.");
    }
    mode = value;
  }

  public String getTitle() { return title; }
  public void setTitle(String value) { title = value == null ? "" : value; }
  public boolean isActive() { return active; }
  public void setActive(boolean value) { active = value; }
  public String getLabel() { return label; }
  public void setLabel(String value) { label = value == null ? "" : value; }
  public Vector getHeaders() { return headers; }

  /**
   * Takes the proxy host, port, user and type from the given action.
   */
  public void applyDefaults(ResetAction action) {
    proxy.setType(action.getType());
    proxy.setHost(action.getHost());
    proxy.setPort(action.getPort() > 0 ? String.valueOf(action.getPort()) : "");
    proxy.setUser(action.getUser());
  }

  public Proxy getProxy() { return proxy; }
  public int getRedirectMode() { return redirectMode; }

  public void setRedirectMode(int value) {
    if (value < 0 || value > 2) {
      throw new CodedException2("The Enum value '" + value + "' is invalid.");
    }
    redirectMode = value;
  }

  public String getCipher() { return cipher; }
  public void setCipher(String value) { cipher = value == null ? "" : value; }
  public String getCipherDetail() { return cipherDetail; }
  public void setCipherDetail(String value) { cipherDetail = value == null ? "" : value; }

  public boolean isSecure() {
    return url.toLowerCase().startsWith("https:");
  }

  public String getCertPath() { return certPath; }
  public void setCertPath(String value) { certPath = value == null ? "" : value; }
  public String getKeyName() { return keyName; }
  public void setKeyName(String value) { keyName = value == null ? "" : value; }
  public String getKeyValue() { return keyValue; }
  public void setKeyValue(String value) { keyValue = value == null ? "" : value; }
  public Vector getCustomParams() { return customParams; }
  public Vector getItems() { return items; }
  public byte[] getData() { return data; }
  public void setData(byte[] value) { data = value == null ? new byte[0] : value; }
  public String getDataText() { return StringCodec2.fromBytes(data); }
  public void setDataText(String value) { data = StringCodec2.toBytes(value == null ? "" : value); }
  public void addRule(ProxyConfig2 rule) { rules.add(rule); }
  public Auth getAuth() { return auth; }
  public String getBaseDir() { return baseDir; }
  public void setBaseDir(String value) { baseDir = value == null ? "" : value; }
  public String getCharset() { return charset; }
  public void setCharset(String value) { charset = value == null ? "" : value; }
  public String getLocale() { return locale; }
  public void setLocale(String value) { locale = value == null ? "" : value; }
  public String getEncoding() { return encoding; }
  public void setEncoding(String value) { encoding = value == null ? "" : value; }
  public String getCodepage() { return codepage; }
  public void setCodepage(String value) { codepage = value == null ? "" : value; }
  public String getFormat() { return format; }
  public void setFormat(String value) { format = value == null ? "" : value; }

  /** The client certificate. */
  public void addCertEntry(KeyInfo2 entry) { cert = entry; }
  public KeyInfo2 getCert() { return cert; }

  /** The store the server certificate is checked against. */
  public void addCertStoreEntry(KeyInfo2 entry) { keyStore = entry; }
  public KeyInfo2 getKeyStore() { return keyStore; }
  public KeyInfo2 getSignature() { return signature; }

  public String getCertStoreNameText() {
    return StringCodec2.fromBytes(keyStore.getKeyStoreData());
  }

  public int getConnectTimeout() { return connectTimeout; }
  public void setConnectTimeout(int value) { connectTimeout = value; }
  public byte[] getRawBuffer() { return rawBuffer; }
  public long getBufferLimit() { return bufferLimit; }
  public void setBufferLimit(long value) { bufferLimit = value; }

  /** The query string sent after the URL path. */
  public String getTrailer() { return trailer; }

  /** Replaces the query string with the one field. */
  public void setTrailer(String name, String value) {
    trailer = encode(name) + "=" + encode(value);
  }

  /** Appends a field to the query string. */
  public void addTrailer(String name, String value) {
    trailer = (trailer.length() == 0 ? "" : trailer + "&") + encode(name) + "=" + encode(value);
  }

  /**
   * The value of a field of the last response; empty when the response has no such field.
   */
  public String getValueByKey(String key) {
    for (int i = 0; i < items.size(); i++) {
      TextValue item = (TextValue) items.elementAt(i);
      if (item.getLabel().equals(key)) {
        return item.getText();
      }
    }
    return "";
  }

  /** Forgets the last response. */
  public void resetConnection() {
    items.clear();
    rawBuffer = new byte[0];
    lastError = "";
    lastErrorDetail = "";
    sent = false;
  }

  public String getLastError() { return lastError; }
  public String getLastErrorDetail() { return lastErrorDetail; }

  /**
   * Opens the client for the URL with the proxy, redirect mode and timeout set.
   */
  public void connect() {
    if (url.length() == 0) {
      throw new CodedException2("No URL specified.");
    }
    disconnect();
    resetConnection();
    client = new HttpClient2(events, this);
    client.setSocketTimeout(connectTimeout);
    client.setFollowRedirects(redirectMode);
    if (proxy.getType() != 0) {
      FirewallSettings fw = new FirewallSettings();
      fw.setType(proxy.getType());
      fw.setHost(proxy.getHost());
      fw.setPort(proxy.getPort().length() == 0 ? 0 : Integer.parseInt(proxy.getPort()));
      fw.setUser(proxy.getUser());
      client.setFirewall(fw);
    }
    StringBuilder other = new StringBuilder();
    for (int i = 0; i < headers.size(); i++) {
      Cookie3 h = (Cookie3) headers.elementAt(i);
      other.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
    }
    client.setOtherHeaders(other.toString());
    active = true;
    log(1, "Connected to " + target());
  }

  public void disconnect() {
    if (client != null) {
      client.dispose(true);
      client = null;
    }
    active = false;
  }

  /**
   * Sends the data if any, else the custom parameters as a form; with neither, a GET.
   */
  public void sendRequest() {
    if (client == null) {
      connect();
    }
    byte[] body = data;
    if (body.length == 0 && customParams.size() > 0) {
      StringBuilder form = new StringBuilder();
      for (int i = 0; i < customParams.size(); i++) {
        NameValuePair5 p = (NameValuePair5) customParams.elementAt(i);
        form.append(i == 0 ? "" : "&").append(encode(p.getName())).append("=").append(encode(p.getValue()));
      }
      body = StringCodec2.toBytes(form.toString());
      client.setContentType("application/x-www-form-urlencoded");
    }
    try {
      if (body.length > 0) {
        client.setPostData(body);
        client.post(target());
      } else {
        client.get(target());
      }
    } catch (EncodingException e) {
      lastError = String.valueOf(e.getCode());
      lastErrorDetail = e.getMessage();
      throw new CodedException2(e.getMessage());
    }
    sent = true;
    log(1, "Sent request to " + target());
  }

  /**
   * Hands the response headers and body to the owner and splits the body into items.
   */
  public void receiveResponse() {
    if (!sent) {
      throw new CodedException2("No request has been sent.");
    }
    Vector rh = client.getHeaders();
    for (int i = 0; events != null && i < rh.size(); i++) {
      NameValuePair5 h = (NameValuePair5) rh.elementAt(i);
      events.putPair(h.getName(), h.getValue());
    }
    rawBuffer = client.getTransferredData();
    if (bufferLimit > 0 && rawBuffer.length > bufferLimit) {
      rawBuffer = StringCodec2.copyRange(rawBuffer, 0, (int) bufferLimit);
    }
    if (events != null) {
      events.writeBlock(1, 0L, rawBuffer.length, rawBuffer);
    }
    items.clear();
    String text = StringCodec2.fromBytes(rawBuffer).trim();
    if (text.startsWith("{")) {
      JsonNode root = new JsonNode();
      root.setText(text);
      root.setPath("/json");
      int count = root.getChildCount();
      for (int i = 1; i <= count; i++) {
        root.setPath("/json/[" + i + "]");
        addItem(root.getName(), root.getValue());
      }
    } else if (text.indexOf('=') > 0) {
      String[] pairs = text.split("&");
      for (int i = 0; i < pairs.length; i++) {
        int eq = pairs[i].indexOf('=');
        addItem(decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq)), eq < 0 ? "" : decode(pairs[i].substring(eq + 1)));
      }
    }
    String status = client.getStatusLine();
    String[] parts = status.split(" ", 3);
    if (parts.length > 1 && !parts[1].startsWith("2")) {
      lastError = parts[1];
      lastErrorDetail = getValueByKey("error_description").length() > 0 ? getValueByKey("error_description") : status;
    }
    sent = false;
  }

  public void close() {
    disconnect();
  }

  private void addItem(String name, String value) {
    TextValue item = new TextValue();
    item.setLabel(name);
    item.setText(value);
    items.add(item);
  }

  private String target() {
    String scheme = isSecure() ? "https" : "http";
    String t = scheme + "://" + host + (port.length() > 0 ? ":" + port : "") + path;
    return trailer.length() > 0 ? t + "?" + trailer : t;
  }

  private void log(int level, String message) {
    if (events != null && !initializing) {
      events.setLabel(level, message);
    }
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }
}
