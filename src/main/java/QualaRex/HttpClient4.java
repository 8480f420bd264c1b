package QualaRex;

/**
 * The HTTP client as the request facades drive it (TestableHttpConnection, HttpClient): HttpClient3
 * with one call per verb, the proxy and firewall given by plain setters, cookies by name and value,
 * and its events passed to a ResultWriter: Status to writeTableRef, Header to writeFieldPair,
 * SetCookie to writeColumn, Redirect to writeFlags, Transfer to writeRecord, StartTransfer and
 * EndTransfer to writeCount and writeCode, Error to writeError, connection status to
 * writeCodeMessage, SSL server authentication to writeBlob and other notices to writeWarning.
 */
public class HttpClient4 extends HttpClient3 {
	private boolean enabled = true;
	private ResultWriter writer = null;

	public HttpClient4(Object target) {
		super(target, null);
		if (target instanceof ResultWriter) writer = (ResultWriter)target;
	}

	public void setListener(ResultWriter listener) {
		writer = listener;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void get(String url) throws CodedException {
		setUrl(url);
		perform(1);
	}

	public void head(String url) throws CodedException {
		setUrl(url);
		perform(3);
	}

	@Override
	public void post(String url) throws CodedException {
		if (!enabled) throw new CodedException(143, "The component is not enabled.");
		super.post(url);
	}

	public void put(String url) throws CodedException {
		setUrl(url);
		perform(5);
	}

	@Override
	public void perform(int action) throws CodedException {
		if (!enabled && action != 0) throw new CodedException(143, "The component is not enabled.");
		super.perform(action);
	}

	/** 0 Basic, 1 Digest, 3 none, 4 NTLM, 5 Negotiate. */
	public int getAuthScheme() {
		return authMode;
	}

	public void setAuthScheme(int scheme) {
		authMode = scheme;
	}

	public void addCookie(String name, String value) {
		addCookie(new Cookie3(name, value));
	}

	public void setProxy(String host, int port) {
		getProxySettings().setHost(host);
		getProxySettings().setPort(port);
	}

	public void setProxyAuthScheme(int scheme) {
		getProxySettings().setMode(scheme);
	}

	public void setProxyUser(String user) {
		getProxySettings().setUsername(user);
	}

	public void setProxyPassword(String password) {
		getProxySettings().setPassword(password);
	}

	/** 0 automatic, 1 always TLS, 2 never, 3 tunnel. */
	public void setProxySsl(int type) {
		getProxySettings().setProxyType(type);
	}

	public void resetFirewall() {
		firewall = new Firewall();
	}

	/** 0 none, 1 HTTP tunnel, 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type) {
		firewall.setType(type);
	}

	public void setFirewallHost(String host) {
		firewall.setHost(host);
	}

	public void setFirewallPort(int port) {
		firewall.setPort(port);
	}

	public void setFirewallUser(String user) {
		firewall.setUser(user);
	}

	public void setFirewallPassword(String password) {
		firewall.setPassword(password);
	}

	/** Closes the connection; the client is not used after this. */
	public void dispose() {
		try {
			disconnect();
		} catch (CodedException ignored) {
		}
		enabled = false;
	}

	// ------------------------------------------------------------------ the names HttpClient calls

	public void setFlag(boolean value) {
		setEnabled(value);
	}

	public String optionValue(String setting) throws CodedException {
		return config(setting);
	}

	/** Adds a request header line. */
	public void setHeader(String name, String value) {
		String others = getOtherHeaders();
		setOtherHeaders(others + name + ": " + value + "\r\n");
	}

	public void setRawHeaders(String headers) {
		setOtherHeaders(headers);
	}

	/** Sends a cookie given as "name=value". */
	public void setCookie(String cookie) {
		Cookie3 c = Cookie3.parse(cookie);
		if (c != null) addCookie(c);
	}

	public void setMethod(String method) {
		setHttpMethod(method);
	}

	public void setBody(byte[] body) {
		setPostData(body);
	}

	public byte[] getRequestBody() {
		return getPostData();
	}

	public void setRequestStream(java.io.InputStream stream) {
		setUploadStream(stream);
	}

	public void setDeadline(long limit) {
		setTransferLimit(limit);
	}

	public void setProxyHost(String host) {
		getProxySettings().setHost(host);
	}

	public void setProxyAddress(String host, int port) {
		setProxy(host, port);
	}

	public void setProxySslType(int type) {
		setProxySsl(type);
	}

	/** 1 when connected, else 0. */
	public int getConnectionState() {
		return isConnected() ? 1 : 0;
	}

	public String requestUri() {
		return getUrl();
	}

	public void sendGet(String url) throws CodedException {
		get(url);
	}

	public void sendHead(String url) throws CodedException {
		head(url);
	}

	public void sendPut(String url) throws CodedException {
		put(url);
	}

	public void sendOther(String url) throws CodedException {
		post(url);
	}

	public byte[] responseBody() {
		return getTransferredData();
	}

	public String responseHeadersText() {
		return getTransferredHeaders();
	}

	public String statusLine() {
		return getStatusLine();
	}

	// ------------------------------------------------------------------ events to the ResultWriter

	@Override
	public void fireStatus(int type, String message) {
		super.fireStatus(type, message);
		if (writer != null) writer.writeCodeMessage(type, message);
	}

	@Override
	public void fireError(int code, String description) {
		super.fireError(code, description);
		if (writer != null) writer.writeError(code, description);
	}

	@Override
	public void onState(int direction) {
		super.onState(direction);
		if (writer != null) writer.writeCount(direction);
	}

	@Override
	public void onBlock(int direction, long total, int percent, byte[] data) {
		super.onBlock(direction, total, percent, data);
		if (writer != null) writer.writeRecord(direction, total, percent, data);
	}

	@Override
	public void onEnd(int direction) {
		super.onEnd(direction);
		if (writer != null) writer.writeCode(direction);
	}

	@Override
	public void onInfo(int status, String extra) {
		super.onInfo(status, extra);
		if (writer != null) writer.writeWarning(status, extra);
	}

	@Override
	public void fireHeader(String field, String value) {
		super.fireHeader(field, value);
		if (writer != null && lastError == null) writer.writeFieldPair(field, value);
	}

	@Override
	public void fireHeaderLine(String httpVersion, int statusCode, String statusText) {
		super.fireHeaderLine(httpVersion, statusCode, statusText);
		if (writer != null) writer.writeTableRef(httpVersion, statusCode, statusText);
	}

	@Override
	public void fireCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		super.fireCookie(name, value, expires, domain, path, secure);
		if (writer != null && lastError == null) writer.writeColumn(name, value, expires, domain, path, secure);
	}

	@Override
	public void fireRedirectCheck(String location, boolean[] accept) {
		super.fireRedirectCheck(location, accept);
		if (writer != null) writer.writeFlags(location, accept);
	}

	@Override
	public void fireSSLServerAuthentication(byte[] cert, String subject, String serial, String status, boolean[] accept) {
		if (writer != null) writer.writeBlob(cert, subject, serial, status, accept);
	}
}
