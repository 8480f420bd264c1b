package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * The request engine behind the request facades RequestConfig, HttpRequestConfig and
 * HttpClientWrapper: HttpClient4 with the request held as lists (headers, cookies, form fields,
 * file parts), a body text or body file, a FirewallSettings and the proxy settings, all applied
 * when execute() sends the request. Failures come out as ProtocolException2. The certificate and
 * key records are held for HttpClientWrapper; they are not yet handed to the TLS layer.
 * Its events go to a RecordWriter (the other facades' listeners through an adapter each):
 * connection status to writeLine, errors to writeWarning,
 * the status line to writeEntry, headers to writeField, redirects to writeFlags, cookies to
 * writeDetail, transfer start, data and end to writeCount, writeBlock and writeCode, other
 * notices to writeNamed.
 */
public class HttpEngine extends HttpClient4 {
	/** Set while the owner loads its defaults: no events are passed on meanwhile. */
	public boolean validating = false;

	private RecordWriter events = null;

	private Vector headers = new Vector(); // Cookie3: request header name and value
	private Vector files = new Vector(); // FormDataPart: multipart file parts
	private Vector cookies = new Vector(); // Cookie3: cookies sent with the request
	private Vector parameters = new Vector(); // NameValuePair5: form fields
	private FirewallSettings firewallSettings = new FirewallSettings();

	private String body = "";
	private String bodyFile = "";
	private String domain = "";
	private String encoding = "";
	private String charset = "";
	private String cookieDomain = "";
	private String referer = "";
	private int formEncoding = 0;
	private long maxBodyLength = 0;
	private String boundary = "";
	private String sslClientCertPath = "";
	private boolean debugLog = false;
	private boolean cleared = false; // the last reply was cleared
	private KeyInfo2 certificate = new KeyInfo2();
	private KeyInfo2 clientKey = new KeyInfo2();
	private KeyInfo2 serverKey = new KeyInfo2();
	private KeyInfo2 trustedKey = new KeyInfo2();
	private ProviderCallbacks provider = null;
	private boolean packed = false; // the body is sent compressed with the encoding
	private boolean queried = false; // the form fields went into the URL
	private String accept = "";
	private String hostName = "";
	private String compression = "";
	private String reason = "";
	private String error = "";
	private int retryCount = 0;
	private long timeoutMillis = 0;

	public HttpEngine(Object target, RecordWriter events) {
		super(target);
		this.events = events;
	}

	/** Passes the events to the owning settings object. */
	public HttpEngine(Object target, final RequestSettings settings) {
		this(target, new RecordWriter() {
			public void writeLine(int status, String message) { settings.notifyStatus(status, message); }
			public void writeEntry(String version, int code, String text) { settings.notifyMessage(version, code, text); }
			public void writeWarning(int code, String message) { settings.notifyShortText(code, message); }
			public void writeField(String name, String value) { settings.notifyPair(name, value); }
			public void writeFlags(String location, boolean[] accept) { settings.notifyFlags(location, accept); }
			public void writeDetail(String name, String value, String expires, String domain, String path, boolean secure) { settings.notifyAuth(name, value, expires, domain, path, secure); }
			public void writeCode(int direction) { settings.notifyCode(direction); }
			public void writeCount(int direction) { settings.setHeaderIndexed(direction); }
			public void writeBlock(int direction, long total, int percent, byte[] data) { settings.notifyData(direction, total, percent, data); }
			public void writeIndex(int index) { }
			public void writeNamed(int status, String extra) { settings.notifyIntText(status, extra); }
		});
	}

	/** Passes the events to the owning facade (HttpClientWrapper). */
	public HttpEngine(Object target, final ProviderCallbacks callbacks) {
		this(target, new RecordWriter() {
			public void writeLine(int status, String message) { callbacks.notifyProgress(status, message); }
			public void writeEntry(String version, int code, String text) { callbacks.notifyEvent(version, code, text); }
			public void writeWarning(int code, String message) { callbacks.notifyError(code, message); }
			public void writeField(String name, String value) { callbacks.notifyHeader(name, value); }
			public void writeFlags(String location, boolean[] accept) { callbacks.notifyOption(location, accept); }
			public void writeDetail(String name, String value, String expires, String domain, String path, boolean secure) { callbacks.notifyCredential(name, value, expires, domain, path, secure); }
			public void writeCode(int direction) { callbacks.notifyCode(direction); }
			public void writeCount(int direction) { callbacks.notifyStatus(direction); }
			public void writeBlock(int direction, long total, int percent, byte[] data) { callbacks.notifyTransfer(direction, total, percent, data); }
			public void writeIndex(int index) { }
			public void writeNamed(int status, String extra) { callbacks.notifyLog(status, extra); }
		});
		provider = callbacks;
	}

	/** Automatic proxy detection (ProxyConfig2 refuses to turn it on). */
	public void setActive(boolean value) {
		getProxySettings().setAutoDetect(value);
	}

	public int getAuthType() {
		return getAuthScheme();
	}

	public void setAuthType(int type) {
		setAuthScheme(type);
	}

	/** Whether NTLM and Negotiate credentials go with the first request, before the server asks. */
	public boolean isAuthEnabled() {
		return !"true".equalsIgnoreCase(config("AuthenticateAfterHeader"));
	}

	public void setAuthEnabled(boolean enabled) {
		config("AuthenticateAfterHeader=" + !enabled);
	}

	/** The NTLM domain, sent as DOMAIN\\user. */
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain == null ? "" : domain;
	}

	public Vector getHeaders() {
		return headers;
	}

	public Vector getFiles() {
		return files;
	}

	public Vector getCookies() {
		return cookies;
	}

	public Vector getParameters() {
		return parameters;
	}

	public FirewallSettings getFirewall() {
		return firewallSettings;
	}

	public void setFirewall(FirewallSettings settings) {
		firewallSettings = settings;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}

	/** The file whose content is sent as the body. */
	public void setBodyFile(String fileName) {
		bodyFile = fileName == null ? "" : fileName;
	}

	public String getFilePath() {
		return bodyFile;
	}

	/** The Content-Encoding the body is sent with: gzip, deflate, or empty for none. */
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding == null ? "" : encoding;
	}

	/** The charset of the body text and the form fields; empty means UTF-8. */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset == null ? "" : charset;
	}

	/** 0 url-encoded form fields, 1 multipart/form-data, 2 fields in the query string. */
	public int getFormEncoding() {
		return formEncoding;
	}

	public void setFormEncoding(int value) {
		if (value < 0 || value > 2) throw new ProtocolException2("The form encoding " + value + " is invalid.");
		formEncoding = value;
	}

	/** The largest reply body taken; 0 for no limit. */
	public long getMaxBodyLength() {
		return maxBodyLength;
	}

	public void setMaxBodyLength(long value) {
		maxBodyLength = value;
		setTransferLimit(value);
	}

	/** The domain the cookies are sent to; empty sends them to any server. */
	public String getCookieDomain() {
		return cookieDomain;
	}

	public void setCookieDomain(String domain) {
		cookieDomain = domain == null ? "" : domain;
	}

	public String getReferer() {
		return referer;
	}

	@Override
	public void setReferer(String referer) {
		this.referer = referer == null ? "" : referer;
		super.setReferer(this.referer);
	}

	public void resetAuthentication() {
		setUser("");
		setPassword("");
		setAuthorization("");
	}

	/** The value of a header of the last reply, or "". */
	public String getResponseHeader(String name) {
		NamedAttribute header = MimeHeaders.findHeader(super.headers, name);
		return header == null ? "" : header.getValue();
	}

	/** The reply body as text, in the charset the reply names (else the request's, else UTF-8). */
	public String getResponseText() {
		String type = getReturnedContentType();
		int at = type.toLowerCase().indexOf("charset=");
		String cs = at >= 0 ? type.substring(at + 8).replace("\"", "").split(";")[0].trim() : (charset.length() > 0 ? charset : "UTF-8");
		return StringCodec2.toTextInCharset(getTransferredData(), cs);
	}

	/** The multipart boundary; empty makes one up for each request. */
	public String getBoundary() {
		return boundary;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary == null ? "" : boundary;
	}

	/** Adds a parameter to the Content-Type, as in "; charset=utf-8". */
	public void setContentTypeParam(String name, String value) {
		setContentType(getContentType() + "; " + name + "=" + value);
	}

	/** Whether the request sent is kept (getTransferredRequest). */
	public boolean isDebugLogEnabled() {
		return debugLog;
	}

	public void setDebugLogEnabled(boolean enabled) {
		debugLog = enabled;
		setRecordRequest(enabled);
	}

	/** The Content-Length of the last reply, else the length of its body. */
	public long getContentLength() {
		String length = getResponseHeader("Content-Length");
		return length.length() > 0 ? Long.parseLong(length.trim()) : getResponseBytes().length;
	}

	/** Forgets the last reply until the next request. */
	public void clearResponse() {
		cleared = true;
	}

	@Override
	public byte[] getTransferredData() {
		return cleared ? new byte[0] : super.getTransferredData();
	}

	@Override
	public String getTransferredHeaders() {
		return cleared ? "" : super.getTransferredHeaders();
	}

	public String getSslClientCertPath() {
		return sslClientCertPath;
	}

	public void setSslClientCertPath(String path) {
		sslClientCertPath = path == null ? "" : path;
	}

	public void setCertificate(KeyInfo2 certificate) {
		this.certificate = certificate;
	}

	public KeyInfo2 getClientKey() {
		return clientKey;
	}

	public void setClientKey(KeyInfo2 key) {
		clientKey = key;
	}

	public KeyInfo2 getServerKey() {
		return serverKey;
	}

	public KeyInfo2 getTrustedKey() {
		return trustedKey;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept == null ? "" : accept;
	}

	/** The host name sent in the Host header instead of the one of the URL. */
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName == null ? "" : hostName;
	}

	/** Attempts made again when the server refuses the connection (not after a timeout). */
	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int count) {
		retryCount = count;
	}

	/** The socket timeout in milliseconds; 0 keeps the component's own timeout. */
	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/** The reason phrase of the last reply. */
	public String getReason() {
		return reason;
	}

	public void setStatusText(String text) {
		reason = text == null ? "" : text;
	}

	public String getLastError() {
		return error;
	}

	/** The Accept-Encoding asked for; empty asks for no compressed body. */
	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression == null ? "" : compression;
		setAllowCompression(this.compression.length() > 0);
		if (this.compression.length() > 0) config("AcceptEncoding=" + this.compression);
	}

	public byte[] getResponseBytes() {
		return getTransferredData();
	}

	/** Sets the field's value, adding the field when there is none of that name. */
	public void setFormField(String name, String value) {
		NameValuePair5 field = findField(name);
		if (field == null) parameters.add(new NameValuePair5(name, value));
		else field.setValue(value);
	}

	/** Adds the field even when one of that name is there already. */
	public void addFormField(String name, String value) {
		parameters.add(new NameValuePair5(name, value));
	}

	/** Sets the field as setFormField does; a null value removes it. */
	public void putFormField(String name, String value) {
		if (value == null) parameters.remove(findField(name));
		else setFormField(name, value);
	}

	private NameValuePair5 findField(String name) {
		for (int i = 0; i < parameters.size(); i++) {
			NameValuePair5 field = (NameValuePair5)parameters.elementAt(i);
			if (field.nameEquals(name)) return field;
		}
		return null;
	}

	/** The value of the cookie the server set under that name, or null. */
	public String findCookie(String name) {
		for (int i = 0; ; i++) {
			Cookie3 cookie;
			try {
				cookie = getCookie(i);
			} catch (CodedException ex) {
				return null;
			}
			if (cookie.getName().equals(name)) return cookie.getValue();
		}
	}

	public void resetConnection() {
		try {
			perform(4);
		} catch (CodedException ex) {
			throw fail(ex);
		}
	}

	/** Connects to the server of the URL, so that execute sends on that connection. */
	public void open() {
		try {
			URI uri = new URI(getUrl());
			boolean ssl = "https".equalsIgnoreCase(uri.getScheme());
			setKeepAlive(true);
			setRemoteHost(uri.getHost());
			setRemotePort(uri.getPort() > 0 ? uri.getPort() : (ssl ? 443 : 80));
			setSslStartMode(ssl ? 1 : 3);
			applyTimeout();
			connect();
		} catch (java.net.URISyntaxException ex) {
			throw fail(new CodedException(ex, 152, "Invalid URL: " + getUrl()));
		} catch (CodedException ex) {
			throw fail(ex);
		}
	}

	/**
	 * Sends the request: a POST with the file parts as multipart/form-data, else with the form
	 * fields url-encoded, else with the body text or body file; a GET when there is none of these.
	 */
	public void execute() {
		String charset = this.charset.length() == 0 ? "UTF-8" : this.charset;
		String user = getUser();
		String url = getUrl();
		byte[] data = null;
		try {
			if (formEncoding == 2 && parameters.size() > 0) {
				setUrl(url + (url.indexOf('?') < 0 ? "?" : "&") + urlEncoded(charset));
				queried = true;
			} else if (files.size() > 0 || formEncoding == 1 && parameters.size() > 0) {
				String boundary = this.boundary.length() > 0 ? this.boundary : "----=_Part_" + Long.toHexString(System.nanoTime());
				data = multipart(boundary, charset);
				setContentType("multipart/form-data; boundary=\"" + boundary + "\"");
			} else if (parameters.size() > 0) {
				data = StringCodec2.toBytes(urlEncoded(charset), charset);
				setContentType("application/x-www-form-urlencoded");
			} else if (bodyFile.length() > 0) {
				data = readAll(new FileInputStream(bodyFile));
			} else if (body.length() > 0) {
				data = StringCodec2.toBytes(body, charset);
			}
			if (data != null && encoding.length() > 0) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				java.io.OutputStream out = encoding.equalsIgnoreCase("gzip") ? new java.util.zip.GZIPOutputStream(packed) : new java.util.zip.DeflaterOutputStream(packed);
				out.write(data);
				out.close();
				data = packed.toByteArray();
				this.packed = true;
			}
			setPostData(data == null ? new byte[0] : data);

			String host = new URI(url).getHost();
			StringBuffer sent = new StringBuffer();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie3 cookie = (Cookie3)cookies.elementAt(i);
				if (!inDomain(host, cookie.getDomain())) continue;
				sent.append(sent.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
			}
			config("HttpCookies=" + (sent.length() > 0 && inDomain(host, cookieDomain) ? sent.toString() : ""));
			if (domain.length() > 0 && getAuthScheme() == 4 && user.indexOf('\\') < 0) setUser(domain + "\\" + user);
			applyTimeout();

			cleared = false;
			for (int attempt = 0; ; attempt++) {
				try {
					perform(data == null ? 1 : 2);
					break;
				} catch (CodedException ex) {
					if (attempt >= retryCount || ex.getCode() != 301) throw ex; // 301: the server could not be reached
				}
			}
			error = "";
		} catch (java.net.URISyntaxException ex) {
			throw fail(new CodedException(ex, 152, "Invalid URL: " + url));
		} catch (IOException ex) {
			throw fail(new CodedException(ex, 151, "Cannot read the body: " + CodedException.messageOf(ex)));
		} catch (CodedException ex) {
			throw fail(ex);
		} finally {
			if (queried) setUrl(url);
			packed = queried = false;
			setUser(user);
			String status = getStatusLine();
			int space = status.indexOf(' ', status.indexOf(' ') + 1);
			if (status.length() > 0) reason = space < 0 ? "" : status.substring(space + 1);
		}
	}

	private static boolean inDomain(String host, String domain) {
		return domain == null || domain.length() == 0 || host != null && host.toLowerCase().endsWith(domain.toLowerCase());
	}

	public void release() {
		dispose();
	}

	private void applyTimeout() {
		if (timeoutMillis > 0) {
			timeoutMultiplier = 1;
			setTimeout((int)Math.min(timeoutMillis, Integer.MAX_VALUE));
		}
	}

	private ProtocolException2 fail(CodedException ex) {
		error = ex.getMessage();
		return new ProtocolException2(ex, ex.getCode(), ex.getMessage());
	}

	private String urlEncoded(String charset) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parameters.size(); i++) {
			NameValuePair5 field = (NameValuePair5)parameters.elementAt(i);
			if (i > 0) sb.append('&');
			sb.append(URLEncoder.encode(field.getName(), charset)).append('=').append(URLEncoder.encode(field.getValue(), charset));
		}
		return sb.toString();
	}

	private byte[] multipart(String boundary, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parameters.size(); i++) {
			NameValuePair5 field = (NameValuePair5)parameters.elementAt(i);
			out.write(StringCodec2.toBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName() + "\"\r\n\r\n", charset));
			out.write(StringCodec2.toBytes(field.getValue() + "\r\n", charset));
		}
		for (int i = 0; i < files.size(); i++) {
			FormDataPart part = (FormDataPart)files.elementAt(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getName() + "\"";
			if (part.getFileName().length() > 0) head += "; filename=\"" + part.getFileName() + "\"";
			if (part.getContentType().length() > 0) head += "\r\nContent-Type: " + part.getContentType();
			out.write(StringCodec2.toBytes(head + "\r\n\r\n", charset));
			byte[] content = part.getBytes();
			if (content.length == 0 && part.getValue().length() > 0) content = readAll(new FileInputStream(part.getValue()));
			out.write(content);
			out.write(StringCodec2.toBytes("\r\n", charset));
		}
		out.write(StringCodec2.toBytes("--" + boundary + "--\r\n", charset));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Override
	protected void addExtraHeaders(StringBuffer sb) {
		if (hostName.length() > 0) {
			int start = sb.indexOf("Host: ");
			if (start >= 0) sb.replace(start + 6, sb.indexOf("\r\n", start), hostName);
		}
		if (accept.length() > 0) sb.append("Accept: ").append(accept).append("\r\n");
		if (packed) sb.append("Content-Encoding: ").append(encoding).append("\r\n");
		for (int i = 0; i < headers.size(); i++) {
			Cookie3 header = (Cookie3)headers.elementAt(i);
			if (header.getName().length() > 0) sb.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
		}
	}

	@Override
	public void connect() throws CodedException {
		if (firewallSettings.getHost().length() > 0) {
			firewall.setType(firewallSettings.getType());
			firewall.setHost(firewallSettings.getHost());
			firewall.setPort(firewallSettings.getPort());
			firewall.setUser(firewallSettings.getUser());
			firewall.setPassword(firewallSettings.getPassword());
		}
		super.connect();
	}

	// ------------------------------------------------------------------ events to the RecordWriter

	private boolean passing() {
		return events != null && !validating;
	}

	@Override
	public void fireStatus(int type, String message) {
		super.fireStatus(type, message);
		if (passing()) events.writeLine(type, message);
	}

	@Override
	public void fireError(int code, String description) {
		super.fireError(code, description);
		if (passing()) events.writeWarning(code, description);
	}

	@Override
	public void fireHeaderLine(String httpVersion, int statusCode, String statusText) {
		super.fireHeaderLine(httpVersion, statusCode, statusText);
		if (passing()) events.writeEntry(httpVersion, statusCode, statusText);
	}

	@Override
	public void fireHeader(String field, String value) {
		super.fireHeader(field, value);
		if (passing() && lastError == null) events.writeField(field, value);
	}

	@Override
	public void fireRedirectCheck(String location, boolean[] accept) {
		super.fireRedirectCheck(location, accept);
		if (passing()) events.writeFlags(location, accept);
	}

	@Override
	public void fireCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		super.fireCookie(name, value, expires, domain, path, secure);
		if (passing() && lastError == null) events.writeDetail(name, value, expires, domain, path, secure);
	}

	@Override
	public void onState(int direction) {
		super.onState(direction);
		if (passing()) events.writeCount(direction);
	}

	@Override
	public void onBlock(int direction, long total, int percent, byte[] data) {
		super.onBlock(direction, total, percent, data);
		if (passing()) events.writeBlock(direction, total, percent, data);
	}

	@Override
	public void onEnd(int direction) {
		super.onEnd(direction);
		if (passing()) events.writeCode(direction);
	}

	@Override
	public void fireSSLServerAuthentication(byte[] cert, String subject, String serial, String status, boolean[] accept) {
		super.fireSSLServerAuthentication(cert, subject, serial, status, accept);
		if (provider != null && !validating) provider.notifyData(cert, subject, serial, status, accept);
	}

	@Override
	public void onInfo(int status, String extra) {
		super.onInfo(status, extra);
		if (passing()) events.writeNamed(status, extra);
	}
}
