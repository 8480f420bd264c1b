package QualaRex;

import java.util.Vector;

/**
 * A WebDAV session under CalDavCalendar: one request at a time (PUT, GET, OPTIONS, or a method
 * such as MKCALENDAR, REPORT or PROPFIND with an XML body) sent through an HttpClient4, with the
 * session's credentials, Depth, redirect policy, timeout, request headers, cookies, firewall and
 * proxy applied to each request. The reply's status line, headers and body are kept, and a
 * DAV:multistatus body is parsed by DavMultistatusHandler into responses, resources and
 * properties. The HTTP events come back through ProgressListener4 and are raised again through
 * the overridable event methods below.
 */
class DavSession implements ProgressListener4
{
	/** Raised while a facade applies its defaults. */
	boolean initializing = false;

	/** Set while a multistatus body is parsed, so header and cookie events are not raised for it. */
	protected Object activeRequest = null;

	/** Percent trackers for the two transfer directions (0 upload, 1 download). */
	protected ProgressTable[] codeTables = { new ProgressTable(), new ProgressTable() };

	/** The namespaces written into request bodies and read from replies: XmlNamespace(uri, prefix). */
	protected Vector namespaces = new Vector();

	/** Headers of the last reply (NameValuePair5). */
	protected Vector responseHeaders = new Vector();

	/** Header block and body of the last request sent. */
	protected String requestHeader = "";
	protected byte[] requestBody = new byte[0];

	/** While set, a multistatus reply is read as a resource listing (addResource). */
	boolean resourceListMode = false;

	private HttpClient4 http;

	private String url = "";
	private String method = "";
	private String contentType = "";
	private StringBuffer buffer = new StringBuffer();
	private String host = "";
	private int port = 0;
	private String user = "";
	private String password = "";
	private String token = "";
	private String domain = "";
	private int authType = 0;
	private int depth = 0;
	private int redirect = 0;
	private String template = "";
	private String sessionQuery = "";
	private String subject = "";
	private String callbackUrl = "";
	private String cacheDir = "";
	private String cacheLocation = "";
	private String cookieName = "";
	private int stamp = 0;
	private boolean enabled = true;

	private Vector headers = new Vector();
	private Vector cookies = new Vector();
	private Vector mappings = new Vector();
	private Vector cacheEntries = new Vector();
	private FirewallSettings firewall = new FirewallSettings();
	private ConnectionSettings4 server = new ConnectionSettings4();
	private StringRecord credential = new StringRecord();

	private String responseLine = "";
	private byte[] responseBytes = new byte[0];
	private Vector responses = new Vector();
	private Vector resources = new Vector();
	private Vector properties = new Vector();
	private int propertyCount = 0;

	DavSession(Object hostObject, Object secondaryObject)
	{
		// HttpClient3 raises its events to the ProgressListener4 given as its target.
		http = new HttpClient4(this);
	}

	// ---------------------------------------------------------------- events (overridden by subclasses)

	public void onText(int code, String text) {}

	public void onSkip(int code, String message) {}

	public void onData(int code, long length, byte[] bytes) {}

	public void addNamedCodeEntry(String httpVersion, int code, String text, String url) {}

	public void onEnd(int code, String message) {}

	public void setEntry(String field, String value) {}

	public void addFlagged(String location, boolean[] accept) {}

	public void onNamedValue(String field, int code, String value) {}

	public void onCode(int direction) {}

	public void clearCode(int direction) {}

	public void addFullEntry(String name, String value, String expires, String domain, String path, boolean secure) {}

	// ---------------------------------------------------------------- ProgressListener4

	public void onStatus(int id, String message)
	{
		onText(id, message);
	}

	public void onFieldChange(String field, int code, String value)
	{
		onNamedValue(field, code, value);
	}

	public void onError(int id, String description)
	{
		onSkip(id, description);
	}

	public void onPercent(int direction)
	{
		clearCode(direction);
	}

	public void onWarning(int id, String description)
	{
		onEnd(id, description);
	}

	public void onMessage(String field, String value)
	{
		responseHeaders.addElement(new NameValuePair5(field, value));
		setEntry(field, value);
	}

	public void onFlags(String location, boolean[] accept)
	{
		addFlagged(location, accept);
	}

	public void onRecord(String name, String value, String expires, String domain, String path, boolean secure)
	{
		cookieName = name;
		addFullEntry(name, value, expires, domain, path, secure);
	}

	public void onItem(String httpVersion, int code, String text)
	{
		addNamedCodeEntry(httpVersion, code, text, url);
	}

	public void onCount(int direction)
	{
		codeTables[direction & 1] = new ProgressTable();
		onCode(direction);
	}

	public void onData(int direction, long total, int percent, byte[] data)
	{
		codeTables[direction & 1].percent = percent;
		onData(direction, total, data);
	}

	// ---------------------------------------------------------------- request

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setMethod(String method)
	{
		this.method = method == null ? "" : method;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/** The text of the request body being built. */
	public StringBuffer getBuffer()
	{
		return buffer;
	}

	public void resetRequest()
	{
		buffer.setLength(0);
		requestBody = new byte[0];
		contentType = "";
	}

	public void setBody(String body)
	{
		requestBody = StringCodec2.textToBytes(body);
	}

	public void writeBody(byte[] data)
	{
		byte[] joined = new byte[requestBody.length + data.length];
		System.arraycopy(requestBody, 0, joined, 0, requestBody.length);
		System.arraycopy(data, 0, joined, requestBody.length, data.length);
		requestBody = joined;
	}

	/** Adds a request header (several with one name may be sent). */
	public void addHeader(String name, String value)
	{
		headers.addElement(new NameValuePair5(name, value));
	}

	/** Sets a request header, replacing every earlier one of that name. */
	public void setHeader(String name, String value)
	{
		for (int i = headers.size() - 1; i >= 0; i--)
		{
			if (((NameValuePair5) headers.elementAt(i)).nameEquals(name)) headers.removeElementAt(i);
		}
		if (value != null && value.length() > 0) addHeader(name, value);
	}

	/** Runs the HTTP action (1 GET, 2 POST, 3 HEAD, 5 PUT, 6 DELETE) on the URL, with the method set by setMethod if any. */
	public void execute(int action) throws EncodingException
	{
		responseHeaders = new Vector();
		responseBytes = new byte[0];
		responseLine = "";
		stamp++;
		http.setUrl(url);
		http.setHttpMethod(method);
		http.setContentType(contentType);
		http.setPostData(requestBody);
		String user = this.user;
		if (domain.length() > 0 && user.length() > 0) user = domain + "\\" + user;
		http.setUser(user);
		http.setPassword(password);
		http.setAuthScheme(authType);
		http.setFollowRedirects(redirect);
		http.setEnabled(enabled);
		StringBuffer others = new StringBuffer();
		String depthValue = depth == 1 ? "0" : depth == 2 ? "1" : depth == 3 ? "infinity" : "";
		if (depthValue.length() > 0) others.append("Depth: ").append(depthValue).append("\r\n");
		String bearer = token.length() > 0 ? token : credential.getFourth();
		if (authType == 6 && bearer != null && bearer.length() > 0) others.append("Authorization: Bearer ").append(bearer).append("\r\n");
		StringBuffer cookieLine = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++)
		{
			Cookie2 c = (Cookie2) cookies.elementAt(i);
			if (cookieLine.length() > 0) cookieLine.append("; ");
			cookieLine.append(c.getName()).append('=').append(c.getValue());
		}
		if (cookieLine.length() > 0) others.append("Cookie: ").append(cookieLine).append("\r\n");
		for (int i = 0; i < headers.size(); i++)
		{
			NameValuePair5 h = (NameValuePair5) headers.elementAt(i);
			others.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
		}
		http.setOtherHeaders(others.toString());
		http.setFirewallType(firewall.getType());
		http.setFirewallHost(firewall.getHost());
		http.setFirewallPort(firewall.getPort());
		http.setFirewallUser(firewall.getUser());
		http.setFirewallPassword(firewall.getPassword());
		if (server.getProxyServer() != null && server.getProxyServer().length() > 0)
		{
			http.setProxy(server.getProxyServer(), server.getPort());
			http.setProxyAuthScheme(server.getAuthScheme());
			http.setProxyUser(server.getUser());
			http.setProxyPassword(server.getPassword());
		}
		requestHeader = others.toString();
		try
		{
			http.perform(action);
		}
		finally
		{
			if (http.sentHeaders != null) requestHeader = StringCodec2.toText(http.sentHeaders);
			responseLine = http.getStatusLine();
			byte[] data = http.getTransferredData();
			responseBytes = data == null ? new byte[0] : data;
		}
	}

	/** PUT (5), GET (1), HEAD (3), DELETE (6) ... of the URL. */
	public void setCommand(int action) throws EncodingException
	{
		execute(action);
	}

	/** GETs the given URL. */
	public void setHref(String href) throws EncodingException
	{
		// the field, not setUrl: a subclass may give getUrl/setUrl to the item it holds
		url = href;
		resetRequest();
		setMethod("");
		execute(1);
	}

	/** Sends an XML body with the given method (MKCALENDAR, REPORT, PROPFIND ...) to the URL. */
	public void send(String url, String method, String xml) throws EncodingException
	{
		this.url = url;
		resetRequest();
		setContentType("text/xml; charset=\"utf-8\"");
		setBody(xml);
		setMethod(method);
		try
		{
			execute(2);
		}
		finally
		{
			setMethod("");
		}
	}

	/** Sends an XML body with the method set (PROPFIND when none) and parses the multistatus reply. */
	public void setXmlPayload(String xml) throws EncodingException
	{
		setXmlPayloadRaw(xml);
		parseMultistatusReply();
	}

	/** Sends an XML body with the method set (PROPFIND when none), leaving the reply unparsed. */
	public void setXmlPayloadRaw(String xml) throws EncodingException
	{
		String m = method.length() > 0 ? method : "PROPFIND";
		String type = contentType;
		resetRequest();
		setContentType(type);
		setBody(xml);
		setMethod(m);
		try
		{
			execute(2);
		}
		finally
		{
			setMethod("");
		}
	}

	/** PUTs the payload to the URL with the content type set. */
	public void setPayload(String payload) throws EncodingException
	{
		String type = contentType;
		resetRequest();
		setContentType(type);
		setBody(payload);
		execute(5);
	}

	private void parseMultistatusReply() throws EncodingException
	{
		responses = new Vector();
		resources = new Vector();
		properties = new Vector();
		propertyCount = 0;
		if (responseBytes.length == 0) return;
		DavMultistatusHandler handler = new DavMultistatusHandler(this, null);
		activeRequest = handler;
		try
		{
			handler.parse(StringCodec2.bytesToText(responseBytes), true);
		}
		finally
		{
			activeRequest = null;
		}
	}

	// ---------------------------------------------------------------- reply

	public byte[] getResponseBytes()
	{
		return responseBytes;
	}

	public String getResponseLine()
	{
		return responseLine;
	}

	/** The reply headers as "Name: value" lines. */
	public String getResponseHeaders()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < responseHeaders.size(); i++)
		{
			NameValuePair5 h = (NameValuePair5) responseHeaders.elementAt(i);
			sb.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
		}
		return sb.toString();
	}

	/** False when the last reply asked for authentication (401). */
	public boolean isAllowAnonymous()
	{
		return responseLine.indexOf(" 401") == -1;
	}

	public String getCookieName()
	{
		return cookieName;
	}

	// ---------------------------------------------------------------- multistatus (DavMultistatusHandler)

	void startResponse()
	{
		responses.addElement(new String[] { "", "" });
	}

	void addResponse(String href, String xml)
	{
		if (responses.size() == 0) startResponse();
		responses.setElementAt(new String[] { href, xml }, responses.size() - 1);
	}

	void addResource(String href, String displayName, String contentLanguage, String contentLength, String contentType, String lastModified)
	{
		resources.addElement(new String[] { href, displayName, contentLanguage, contentLength, contentType, lastModified });
	}

	public int getPropertyCount()
	{
		return propertyCount;
	}

	public void setPropertyCount(int count)
	{
		while (properties.size() < count) properties.addElement(new DavResource());
		properties.setSize(count);
		propertyCount = count;
	}

	public DavResource getProperty(int index)
	{
		return (DavResource) properties.elementAt(index);
	}

	public Vector getNamespaces()
	{
		return namespaces;
	}

	// ---------------------------------------------------------------- namespaces

	public void addNamespace(String prefix, String uri)
	{
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace ns = (XmlNamespace) namespaces.get(i);
			if (ns.getPrefix().equals(uri))
			{
				ns.setUri(prefix);
				return;
			}
		}
		namespaces.add(new XmlNamespace(uri, prefix));
	}

	protected void ensureNamespaces()
	{
		for (int i = 0; i < namespaces.size(); i++)
		{
			if ("DAV:".equals(((XmlNamespace) namespaces.get(i)).getPrefix())) return;
		}
		namespaces.add(new XmlNamespace("DAV:", "D"));
	}

	/** The xmlns attributes of every namespace, for the root element of a request body. */
	public String getNamespaceAttrs()
	{
		ensureNamespaces();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace ns = (XmlNamespace) namespaces.get(i);
			sb.append(" xmlns");
			if (ns.getUri().length() > 0) sb.append(':').append(ns.getUri());
			sb.append("=\"").append(ns.getPrefix()).append('"');
		}
		return sb.toString();
	}

	protected String getDavPrefix()
	{
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace ns = (XmlNamespace) namespaces.get(i);
			if ("DAV:".equals(ns.getPrefix()) && ns.getUri().length() > 0) return ns.getUri() + ":";
		}
		return "D:";
	}

	// ---------------------------------------------------------------- settings

	public void reset()
	{
		http.dispose();
		http = new HttpClient4(this);
		url = "";
		method = "";
		resetRequest();
		headers = new Vector();
		cookies = new Vector();
		namespaces = new Vector();
		responseHeaders = new Vector();
		responses = new Vector();
		resources = new Vector();
		properties = new Vector();
		propertyCount = 0;
		responseLine = "";
		responseBytes = new byte[0];
		requestHeader = "";
	}

	public void close() throws EncodingException
	{
		http.disconnect();
	}

	protected String getConfigValue(ConfigEntry entry) throws EncodingException
	{
		return http.config(entry.isValueless() ? entry.getName() : entry.getName() + "=" + entry.getRawValue());
	}

	/** A configuration setting, "Name" to read it or "Name=value" to set it. */
	public String config(String setting) throws EncodingException
	{
		return getConfigValue(new ConfigEntry(setting));
	}

	public String getCustomProperty(String name) throws EncodingException
	{
		return config(name);
	}

	public void setProperty(String name, String value) throws EncodingException
	{
		config(name + "=" + value);
	}

	public void setAlternateOption(String setting) throws EncodingException
	{
		config(setting);
	}

	public void setDefaultProperty(String name, String value)
	{
		setHeader(name, value);
	}

	public String getHost() { return host; }
	public void setHost(String value) { host = value; }
	public int getPort() { return port; }
	public void setPort(int value) { port = value; }
	public String getUser() { return user; }
	public void setUser(String value) { user = value; }
	public String getPassword() { return password; }
	public void setPassword(String value) { password = value; }
	public String getToken() { return token; }
	public void setToken(String value) { token = value; }
	public String getDomain() { return domain; }
	public void setDomain(String value) { domain = value; }
	/** 0 Basic, 1 Digest, 3 none, 4 NTLM, 5 Negotiate, 6 OAuth (the token as a bearer). */
	public int getAuthType() { return authType; }
	public void setAuthType(int value) { authType = value; }
	public int getAuthScheme() { return authType; }
	public void setAuthScheme(int value) { authType = value; }
	/** 0 no Depth header, 1 "0", 2 "1", 3 "infinity". */
	public int getDepth() { return depth; }
	public void setDepth(int value) { depth = value; }
	/** 0 never, 1 always, 2 same scheme. */
	public int getRedirect() { return redirect; }
	public void setRedirect(int value) { redirect = value; }
	public int getTimeout() { return http.getTimeout(); }
	public void setTimeout(int seconds) { http.setTimeout(seconds); }
	/** A disabled session refuses to send. */
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean value) { enabled = value; }
	/** Keeps the connection open between requests. */
	public void setFlag(boolean value) { http.setKeepAlive(value); }
	/** The number of requests sent since the count was last set. */
	public void setStamp(int value) { stamp = value; }
	public String getTemplate() { return template; }
	public void setTemplate(String value) { template = value; }
	public String getSessionQuery() { return sessionQuery; }
	public void setSessionQuery(String value) { sessionQuery = value; }
	public String getSubject() { return subject; }
	public void setSubject(String value) { subject = value; }
	public String getCallbackUrl() { return callbackUrl; }
	public void setCallbackUrl(String value) { callbackUrl = value; }
	public void setCacheDir(String value) { cacheDir = value; }
	public void setCacheLocation(String value) { cacheLocation = value; }
	public void setCacheEntry(String entry, String name) { cacheEntries.addElement(new NameValuePair5(name, entry)); }
	public void clearSessionData() { cacheEntries = new Vector(); cookies = new Vector(); }
	public Vector getHeaders() { return headers; }
	public Vector getCookies() { return cookies; }
	public Vector getMappings() { return mappings; }
	public FirewallSettings getFirewall() { return firewall; }
	public void setFirewall(FirewallSettings value) { firewall = value; }
	public ConnectionSettings4 getServer() { return server; }
	public void setServer(ConnectionSettings4 value) { server = value; }
	public StringRecord getCredential() { return credential; }
	public void setCredential(StringRecord value) { credential = value; }

	/** Percent of a transfer, as the HTTP client last computed it from the announced length (-1 unknown). */
	static class ProgressTable
	{
		int percent = -1;

		int lookup(long done)
		{
			return percent;
		}
	}
}
