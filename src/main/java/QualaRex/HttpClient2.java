/*
 * Runs HTTP requests through a byte transport inherited from HttpTransfer, or, when
 * UsePlatformHTTPClient is on, through the platform HttpURLConnection. Each verb method parses the
 * URL into scheme, host, port and path, then performAction calls runAction, which loops once per
 * attempt: it rebuilds the authorization headers and calls executeRequest to write the request
 * line, headers and body. processResponse then pumps processEvents, and the transport feeds lines
 * and blocks to notifyData, which moves through the status line, the headers and the body. After
 * each attempt, the pending exception and the recorded challenge or Location header decide whether
 * runAction redirects, retries the authentication or stops. Most fields hold state for a single
 * action, so activeAction admits one action at a time.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps the request settings, the response parser state and the authentication handshake state in
 * fields shared by all of its methods, so one instance serves one action at a time.
 */
public class HttpClient2 extends HttpTransfer {
	/**
	 * Code of the running action, 0 when idle; runAction maps 1 to GET, 2 to POST, 3 to HEAD, 4 to
	 * a property reset, 5 to PUT and 6 to DELETE. A nonzero value makes a second runAction fail as
	 * busy.
	 */
	private int activeAction = 0;
	/**
	 * Parser phase that notifyData switches on: 0 waits for a status line, 1 reads header lines, 2
	 * reads the body, 3 means the response is complete.
	 */
	protected int responseState = 0;

	/**
	 * How the end of the body is found: 0 not known yet, 1 by Content-Length, 2 chunked and
	 * expecting a chunk size line, 3 inside a chunk's data, 4 after the zero-size chunk while
	 * trailer lines are read.
	 */
	private int bodyFraming = 0;
	/**
	 * Where body bytes go: 1 into responseBuffer2, 2 to the output stream or file, 0 after a write
	 * to the output failed, so later data is dropped.
	 */
	protected int streamMode = 0;
	/**
	 * Bytes still expected for the Content-Length body or for the current chunk; notifyData counts
	 * it down as data arrives.
	 */
	private long contentLength2 = 0;
	/**
	 * Body bytes counted in this attempt; compared with transferredDataLimit and reported with
	 * every onChunk call.
	 */
	private long bytesReceived = 0;

	private boolean keepAlive = false;

	/**
	 * True in modes 4 and 5 and after any challenge that setNtlmChallenge sees; it keeps
	 * buildRequestHeader from sending Connection: close, because a connection-bound handshake has
	 * to stay on one socket.
	 */
	private boolean usesNtlmAuth = false;
	private boolean allowCompression = true;
	private boolean useChunkedEncoding = false;

	private String currentUrl = "";
	private String urlScheme = "";
	private String host = "";
	private String urlPath = "";

	/**
	 * Percent encoder used by encodeUrlPart; the constructor sets its mode to 3 and always treats
	 * '&' as safe.
	 */
	private CipherStream urlEncoder = null;

	private boolean encodeUrl = false;
	private boolean encodeQueryString = true;
	private boolean encodeRedirectLocation = false;
	private boolean getOn302Redirect = false;

	/**
	 * 0 never follows a Location header, 1 always does, 2 follows only when the target keeps the
	 * current scheme, as handleRedirect decides.
	 */
	private int followRedirects = 0;
	private String redirectLocation = "";

	private String user = "";
	private String password = "";
	private String authorizationHeader = "";

	private String accept = "";
	private String acceptEncoding = "gzip, deflate";
	private String from = "";
	private String ifModifiedSince = "";
	private String referer = "";
	private String pragma = "";
	private String otherHeaders = "";
	private String statusLine = "";
	private String httpVersion = "1.1";
	private String userAgent = "/n software IPWorks HTTP/S Component - www.nsoftware.com";
	private boolean usePlatformClient = false;

	private boolean cancelled = false;

	/**
	 * Caches the SSL socket factory for one combination of the accept-any flag and the client
	 * certificate; sendUrlRequest builds a new trust manager only when matches reports a change.
	 */
	private SslSettings sslTrust = new SslSettings();

	/**
	 * Authentication retries in this action; in mode 1 hasBody holds the body back until it is
	 * above 0. performAction resets it at the end of every action and runAction resets it on each
	 * redirect.
	 */
	private int authAttempts = 0;

	private String wwwAuthenticate = "";
	private String proxyAuthenticate = "";

	/**
	 * Scheme word of the last NTLM or Negotiate challenge; mode 4 and proxy mode 4 put it in front
	 * of the token they send back.
	 */
	private String authScheme = "NTLM";
	/**
	 * Token that followed the scheme word in the last challenge, empty when the challenge had
	 * none; buildNtlmAuth receives it to produce the next step of the handshake.
	 */
	private String negotiateToken = "";

	private boolean authenticateAfterHeader = true;
	private boolean postDataAfterNegotiate = true;
	private boolean dontClearCookies = false;
	private boolean proxyAuthenticateAfterHeader = true;
	/**
	 * Challenge state for server mode 1: the digest branch of handleResponseHeader feeds it with
	 * parseChallenge, and buildAuthorization turns it into the header with toHeader. proxyNtlmAuth
	 * plays the same role for proxy mode 1.
	 */
	private DigestAuth3 ntlmAuth = new DigestAuth3();
	private DigestAuth3 proxyNtlmAuth = new DigestAuth3();

	private int port = 80;
	private int defaultPort = 80;
	protected String defaultScheme = "http";

	/**
	 * Request body sent ahead of any upload stream or file; it is also counted in the
	 * Content-Length.
	 */
	private byte[] postData = EMPTY_BYTES;
	private String range = "";
	private String contentType = "";
	private String returnedContentType = "";
	private String spareText = "";
	private String httpMethod = "";
	private String requestUri = "";

	/**
	 * Cap on the response bytes kept in responseBuffer2; 0 means no cap. It has no effect when the
	 * body goes to an output stream or file.
	 */
	private long transferredDataLimit = 0;

	protected byte[] sentHeaders = null;
	// Copy of the request data sent, kept while request recording is enabled.
	protected ByteArrayBuilder requestLog = null;

	private Vector cookies = new Vector();
	/**
	 * Raw cookie text set through the HttpCookies setting; buildRequestHeader sends it on one
	 * request in place of the parsed cookies, then clears it.
	 */
	private String cookieHeader = "";
	/**
	 * Raw header lines of the last response, each ended with CRLF; it is returned as
	 * TransferredHeaders.
	 */
	private ByteArrayBuilder headerBuffer = new ByteArrayBuilder();
	private ByteArrayBuilder responseBuffer2 = new ByteArrayBuilder();

	protected ProxyConfig2 proxySettings = new ProxyConfig2();

	private ConnectionListener eventListener2 = null;

	/**
	 * -1 means no limit; otherwise setCookie adds no new cookie once this many are stored.
	 */
	private int maxCookies = -1;
	/**
	 * -1 means no limit; otherwise addHeader stores no new header once this many are stored,
	 * though the listener is still told about each one.
	 */
	private int maxHeaders = -1;

	// headers will be parsed and placed in this Vector
	protected Vector headers = new Vector();

	/**
	 * Created by handleResponseHeader when Content-Encoding names gzip or deflate and compression
	 * is allowed; while it is non-null, notifyData inflates each body block before storing it.
	 */
	private InflaterEngine contentDecoder = null;
	private int contentEncodingType = -1;
	private ByteArrayOutputStream decodeBuffer = null;
	private byte[] decodeChunk = EMPTY_BYTES;
	/**
	 * False until the gzip header has been skipped; until then incoming bytes pile up in
	 * gzipHeaderBuffer instead of reaching the inflater.
	 */
	private boolean gzipHeaderParsed = false;
	private ByteArrayBuilder gzipHeaderBuffer = new ByteArrayBuilder();

	/**
	 * When true, the request line carries currentUrl as given and no Host header is generated.
	 */
	private boolean absoluteUri = false;

	// Turns the response body from the charset its Content-Type names into text.
	public CharsetConverter charsetConverter = new CharsetConverter();

	private int maxRedirects = 20;

	/**
	 * Bytes per chunk when chunked upload is on; a value of 0 or less falls back to 8192.
	 */
	private int chunkSize = 16384;
	protected String httpScheme = "HTTP";
	protected String httpsScheme = "HTTPS";
	private boolean allowIdenticalRedirect = false;
	/**
	 * Set by buildAuthorization in mode 5 when NtlmAuth.isComplete accepts the generated token; it
	 * lets hasBody send the body on that request.
	 */
	private boolean negotiateFlag = false;
	private boolean verifyHostname = true;

	/**
	 * Events reach the listener only when it implements ConnectionListener; with any other object,
	 * every fire and notify method does nothing. 262144 bytes is 256 KiB for each buffer.
	 */
	public HttpClient2(Object listener, Object ownerObject) {
		super(listener, ownerObject);
		if (listener instanceof ConnectionListener) {
			eventListener2 = (ConnectionListener) listener;
		}
		urlEncoder = new CipherStream(null, ownerObject);
		urlEncoder.setMode(3);
		urlEncoder.setCharSafe('&', true);
		setFlushOnWrite(false);
		state2 = 80;
		resetRequestProperties();
		setInBufferSize(262144);
		setOutBufferSize(262144);
	}

	@Override
	public void closeControl(boolean force) {
		// The encoder is disposed before the base class closes the control.
		if (urlEncoder != null) {
			urlEncoder.dispose();
		}

		super.closeControl(force);
	}

	@Override
	public void setTcpKeepAlive(boolean keepAlive) {
		// Turning keep-alive off while connected drops the socket at once, so the next request
		// opens a new connection and sends Connection: close.
		this.keepAlive = keepAlive;
		if (!keepAlive && isConnected()) {
			shutdownConnection();
		}
	}

	@Override
	public boolean isTcpKeepAlive() {
		return keepAlive;
	}

	/**
	 * Indicates the range of data that will be transferred.
	 */
	public void setRange(String value) {
		// An empty range sends no Range header and lets checkStatus accept any 2xx status instead
		// of requiring 206.
		range = value != null ? value : "";
	}

	public String getRange() {
		return range;
	}

	public String getAuthHeader() {
		return authorizationHeader;
	}

	public void setAuthHeader(String value) {
		authorizationHeader = value;
	}

	public void setAuthenticateAfterHeader(boolean value) {
		authenticateAfterHeader = value;
	}

	/**
	 * Each verb method parses the URL first, then runs the action code that runAction maps to a
	 * method name; here 6 sends DELETE.
	 */
	public void delete(String url) throws EncodingException {
		setUrl(url);
		performAction(6);
	}

	public void get(String url) throws EncodingException {
		setUrl(url);
		performAction(1);
	}

	public void head(String url) throws EncodingException {
		setUrl(url);
		performAction(3);
	}

	@Override
	public void onDisconnect() throws EncodingException {
		// The flag is set when the transport disconnects and cleared before each platform-client
		// request.
		cancelled = true;
		super.onDisconnect();
	}

	public void post(String url) throws EncodingException {
		setUrl(url);
		performAction(2);
	}

	public void put(String url) throws EncodingException {
		setUrl(url);
		performAction(5);
	}

	public void reset() throws EncodingException {
		// Action 4 sends nothing: runAction calls resetProperties and returns, which clears the
		// URL, the headers, the credentials and the cookies.
		performAction(4);
	}

	/**
	 * Linear search using Cookie2.equals; returns -1 when no stored cookie matches.
	 */
	public int indexOfCookie(Cookie2 cookie) throws EncodingException {
		for (int i = 0; i < cookies.size(); i++) {
			if (cookie.equals(cookies.elementAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Drops every cookie that isSession rejects and keeps the rest. The parseUrl, setHost and
	 * setPort methods call it on a host or port change, unless DontClearCookiesOnUrlChange is set.
	 */
	public void purgeCookies() {
		if (dontClearCookies || cookies.size() == 0) {
			return;
		}
		Vector v = new Vector();

		for (int i = 0; i < cookies.size(); i++) {
			Cookie2 c = (Cookie2) cookies.get(i);
			if (c.isSession()) {
				v.addElement(c);
			}
		}
		cookies = v;
	}

	/**
	 * Adds a cookie with the given name and value, replacing an equal one.
	 */
	public void addCookie(String cookieName, String cookieValue) throws EncodingException {
		// The cookie has empty path, domain and expiry; unlike setCookie, this ignores maxCookies
		// and fires no cookie event.
		Cookie2 cookie = new Cookie2(cookieName, cookieValue, "", "", "", false, true);
		int index = indexOfCookie(cookie);
		if (index == -1) {
			cookies.addElement(cookie);
		} else {
			cookies.setElementAt(cookie, index);
		}
	}

	public void setUploadStream(InputStream value) throws EncodingException {
		// A non-null stream clears inputFile, so the stream is used instead of the attached file;
		// passing null leaves inputFile as it was.
		setInputStream(value);
		if (value != null) {
			inputFile = "";
		}
	}

	public void setDownloadStream(OutputStream value) throws EncodingException {
		// A non-null stream clears outputFile, so response data goes to the stream and no file is
		// opened.
		setOutputStream2(value);
		if (value != null) {
			outputFile = "";
		}
	}

	/**
	 * Checks the host and scheme, then picks the endpoint: the proxy host and port when a proxy is
	 * set and its effective type is not 3, otherwise the URL's host, or the firewall settings for
	 * type 3. The auth mode then becomes 3 for the plain scheme and 1 for the secure one; proxy
	 * types 1 and 2 override it, and type 3 turns the proxy settings into firewall settings.
	 */
	private void validateUrl() throws EncodingException {
		if (this.host.length() == 0) {
			throw new EncodingException(152, "No server specified in URL.");
		}
		if ((this.urlScheme.equalsIgnoreCase(httpScheme) == false)
			&& (this.urlScheme.equalsIgnoreCase(httpsScheme) == false)) {
			throw new EncodingException(153, "Specified URLScheme (" + this.urlScheme + ") is invalid.");
		}
		if ((this.urlScheme.equalsIgnoreCase(httpsScheme) == true) && (sslSupported == false)) {
			throw new EncodingException(153, "Specified URLScheme (" + this.urlScheme
				+ ") is invalid: this edition does not support SSL URLs.");
		}
		if ((proxySettings.getHost().length() > 0)
			&& (proxySettings.getEffectiveProxyType(this.urlScheme.equalsIgnoreCase(httpsScheme)) != 3)) {
			// With this kind of proxy, the socket goes straight to the proxy, and
			// buildRequestHeader puts the scheme and host into the request line.
			firewall.setType(0);
			setRemoteHost(proxySettings.getHost());
			setRemotePort(proxySettings.getPort());
		} else {
			setRemoteHost(host);
			setRemotePort(this.port);
		}
		if (this.urlScheme.equalsIgnoreCase(httpScheme)) {
			setAuthMode(3);
		} else {
			if ((sslSupported) && (this.urlScheme.equalsIgnoreCase(httpsScheme))) {
				setAuthMode(1);
			} else {
				throw new EncodingException(153, "Specified URLScheme is invalid.");
			}
		}
		if (proxySettings.getHost().length() > 0) {
			switch (proxySettings.getEffectiveProxyType(this.urlScheme.equalsIgnoreCase(httpsScheme))) {
				case 1:
					setAuthMode(1);
					break;
				case 2:
					setAuthMode(3);
					break;
				case 3:
					// The proxy authentication mode chooses the firewall type: 0 and 3 give type
					// 1, 1 gives type 8 with the URL path as extra data, 4 and 5 give types 4 and
					// 5; other modes leave the type unchanged.
					switch (proxySettings.getMode()) {
						case 0:
						case 3:
							firewall.setType(1);
							break;
						case 1:
							firewall.setType(8);
							firewall.setExtra(getUrlPath());
							break;
						case 4:
							firewall.setType(4);
							break;
						case 5:
							firewall.setType(5);
							break;
						default:
							break;
					}
					firewall.setHost(proxySettings.getHost());
					firewall.setPort(proxySettings.getPort());
					firewall.setUser(proxySettings.getUsername());
					firewall.setPassword(proxySettings.getPassword());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Passing true makes buildRequestHeader include the request line as well as the headers.
	 */
	public String formatRequest(String action) throws EncodingException {
		return buildRequestHeader(action, true);
	}

	/**
	 * Builds the full header block ending in a blank line. The method is stored in requestUri for
	 * the digest calculation. Through a proxy, the request line carries the scheme, the host and
	 * any non-default port before the path; otherwise it carries only the path with its query.
	 * Headers follow in a fixed order, with otherHeaders last.
	 */
	public String buildRequestHeader(String method, boolean suppressFirstLine) throws EncodingException {
		requestUri = method;

		// true when the port is the scheme's default and need not be sent
		boolean portSent = port == 80;
		// Any auth mode other than 3 is treated as the secure scheme, whose default port is 443.
		if (getAuthMode() != 3) {
			portSent = port == 443;
		}
		StringBuffer request = new StringBuffer();

		if (suppressFirstLine) {
			request.append(method + " ");

			if (proxySettings.getHost().length() > 0) {
				request.append(urlScheme + "://" + host);
				if (!portSent) {
					request.append(":" + port);
				}
			}

			// The absolute form follows any proxy prefix, and it also suppresses the Host header
			// below.
			if (absoluteUri) {
				request.append(this.currentUrl);
			} else {
				request.append(urlPath);
			}

			request.append(" HTTP/" + httpVersion + "\r\n");
		}

		// skip the Host header when the other headers already start with one
		if ((!(otherHeaders.length() > 4 ? otherHeaders.substring(0, 5) : "").equalsIgnoreCase("host:"))
			&& (absoluteUri == false)) {
			request.append("Host: " + host);
			if (!portSent) {
				request.append(":" + port);
			}
			request.append("\r\n");
		}
		if (authorizationHeader.length() > 0) {
			request.append("Authorization: " + authorizationHeader + "\r\n");
		}
		if (proxySettings.getAuthHeader().length() > 0) {
			request.append("Proxy-Authorization: " + proxySettings.getAuthHeader() + "\r\n");
		}
		if (accept.length() > 0) {
			request.append("Accept: " + accept + "\r\n");
		}
		// The same allowCompression flag lets handleResponseHeader set up decoding of the
		// response.
		if (allowCompression && acceptEncoding.length() > 0) {
			request.append("Accept-Encoding: " + acceptEncoding + "\r\n");
		}
		if (from.length() > 0) {
			request.append("From: " + from + "\r\n");
		}
		if (userAgent.length() > 0) {
			request.append("User-Agent: " + userAgent + "\r\n");
		}

		if (ifModifiedSince.length() > 0) {
			request.append("If-Modified-Since: " + ifModifiedSince + "\r\n");
		}

		if (referer.length() > 0) {
			request.append("Referer: " + referer + "\r\n");
		}

		if (pragma.length() > 0) {
			request.append("Pragma: " + pragma + "\r\n");
		}

		// close the connection if appropriate at the end
		if (httpVersion.equals("1.1")) {
			// A range such as 0-99 is sent as bytes=0-99; HTTP/1.0 requests never carry Range.
			if (range.length() > 0) {
				request.append("Range: bytes=" + range + "\r\n");
			}
			// Connection: close is left out when keep-alive is on, when a connection-bound
			// handshake is in use, and whenever a proxy is configured.
			if ((!keepAlive) && (!usesNtlmAuth) && (proxySettings.getHost().length() == 0)) {
				request.append("Connection: close\r\n");
			}
		} else if (httpVersion.equals("1.0") && (keepAlive)) {
			request.append("Connection: Keep-Alive\r\n");
		}

		// if we've just got a raw header of cookies, use that
		if (cookieHeader.length() > 0) {
			request.append("Cookie: ").append(cookieHeader).append("\r\n");
			cookieHeader = "";
		} else // otherwise iterate through the parsed cookies and use those
		if (cookies.size() > 0){
			// Cookies are sent in stored order, joined with "; " on one Cookie line.
			request.append("Cookie: ").append(getCookie(0).toString());
			int cookieCount = cookies.size();
			for (int i = 1; i < cookieCount; i++) {
				request.append("; ").append(getCookie(i).toString());
			}
			request.append("\r\n");
		}

		// Hook for subclasses to add their own header lines before the body headers.
		addHeaders(request);
		// if we have or are expecting some data, send along the length or "chunked" header
		if ((postData != null && postData.length > 0) || (inputStream != null) || ((inputFile != null) && inputFile.length() > 0)
			|| (activeAction == 2) || (activeAction == 5)) {
			// while the body is held back, announce an empty body
			if (!hasBody()) {
				request.append("Content-Length: 0\r\n");
			} else {
				if (contentType.length() > 0) {
					request.append("Content-Type: ").append(contentType).append("\r\n");
				}
				if (useChunkedEncoding) {
					request.append("Transfer-Encoding: chunked\r\n");
				} else {
					// The length is postData plus whatever getAvailableBytes reports for the
					// stream or file; when chunked encoding is on, no length is sent and the
					// upload is framed in chunks instead.
					long contentLength = postData.length + getAvailableBytes();
					request.append("Content-Length: ").append(contentLength).append("\r\n");
				}
			}
		}
		// Appended verbatim, just before the blank line that ends the header block.
		if (otherHeaders.length() > 0) {
			request.append(otherHeaders);
		}
		request.append("\r\n");
		return request.toString();
	}

	// Tells whether the request body is sent now or held back during an authentication handshake.
	private boolean hasBody() {
		if (!postDataAfterNegotiate) {
			return true;
		}
		if (usePlatformClient) {
			return true;
		}
		// The switch depends on the server authentication mode. Mode 1 sends the body only on a
		// retry, that is, after a challenge has been answered. Modes 4 and 5 wait for a challenge
		// token, and mode 5 also sends it once its own token is complete. Every other mode sends
		// it at once.
		switch (mode) {
			case 1:
				// digest: send the body once a challenge has been answered
				return authAttempts > 0;
			case 4:
			case 5:
				if (mode == 5 && negotiateFlag) {
					return true;
				}
				// send the body once the server has returned a challenge token
				return negotiateToken != null && negotiateToken.length() > 0;
			default:
				return true;
		}
	}

	/**
	 * Converts the formatted request to bytes for sending on the socket.
	 */
	protected byte[] getRequestBytes(String action) {
		return StringCodec2.toBytes(formatRequest(action));
	}

	protected void addHeaders(StringBuffer request) {

	}

	/**
	 * Initialising the factory with a null KeyStore loads the platform's default trust store. The
	 * first X509TrustManager found is returned; a missing manager or any exception gives null.
	 */
	private X509TrustManager getDefaultTrustManager() {
		X509TrustManager localTrust;
		try {
			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustFactory.init((KeyStore) null);
			TrustManager trustManagers[] = trustFactory.getTrustManagers();
			if (trustManagers != null) {
				for (int i = 0; i < trustManagers.length; i++) {
					if (trustManagers[i] instanceof X509TrustManager) {
						localTrust = (X509TrustManager) trustManagers[i];
						return localTrust;
					}
				}
			}
			return null;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Proxy settings take precedence; otherwise the firewall type chooses an HTTP proxy for 1,
	 * SOCKS for 2, 3 and 6, and a direct connection object for 7. Any exception is swallowed and
	 * null is returned, which makes sendUrlRequest open a direct connection.
	 */
	private Proxy createProxy() {
	    Proxy proxy = null;
		try {
		    if (!BinaryCodec.isEmpty(proxySettings.getHost())) {
		        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySettings.getHost(), proxySettings.getPort()));
		    } else {
		    	if (!BinaryCodec.isEmpty(firewall.getHost())) {
		    		switch (firewall.getType()) {
		    			case 1:
		    				proxy =  new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
		    			    break;
		    			case 2:
		    			case 3:
		    			case 6:
		    				proxy =  new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
		    				break;
		    			case 7:
		    				proxy =  new Proxy(Proxy.Type.DIRECT, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
		    				break;
		    			default:
		    				break;
		       		}
		    	}
			}
		} catch (Exception ex) {
		}
		return proxy;
	}

	/**
	 * Request path taken when UsePlatformHTTPClient is on. It configures an HttpURLConnection,
	 * copies the headers that buildRequestHeader produced into its properties and uploads the
	 * body. It then reads the status, the headers and the body into the same fields that
	 * notifyData fills on the socket path. The finally block runs checkStatus, so a non-2xx status
	 * raises error 151 here too.
	 */
	private void sendUrlRequest(String action, boolean uploadData) throws EncodingException {
		// The timeout setting is in seconds; 60 becomes 60000 ms, and 0 stays 0, which
		// HttpURLConnection treats as no timeout.
		int timeout = getSocketTimeout() * 1000;
		HttpURLConnection connection = null;
		boolean doOutput;

		try {
			// The port is always written into the URL, even when it is the scheme's default.
			URL url = new URL(this.urlScheme + "://" + this.host + ":" + this.port
				+ urlPath);
			Proxy httpProxy;

			httpProxy = createProxy();
			if (httpProxy == null) {
				connection = (HttpURLConnection) url.openConnection();
			} else {
			    connection = (HttpURLConnection) url.openConnection(httpProxy);
			}
			connection.setUseCaches(false);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (this.sslSupported) {
				try {
					HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
					if (!verifyHostname && sslConnection != null) {
						sslConnection.setHostnameVerifier(new HostnameVerifier() {
							public boolean verify(String hostname, SSLSession session) {
								return true;
							}
						});
					}
					// A new trust manager and context are built only when the accept-any flag or
					// the client certificate differ from those cached in sslTrust.
					if (sslTrust.matches(isAcceptAnyServerCert(), getClientCertificate()) == false) {
						TrustManager trustMgr[] = new TrustManager[] { new X509TrustManager() {
							public X509Certificate[] getAcceptedIssuers() {
								return null;
							}

							public void checkClientTrusted(X509Certificate[] certs, String authType) {

							}

							// The server certificate is accepted in order by the accept-any flag,
							// by the platform default trust store, or by a chain certificate whose
							// public key equals the client certificate's key. The verdict so far
							// goes to handleNtlmRequest as a one-element array and is read again
							// afterwards, so the value left there decides whether the handshake
							// fails.
							public void checkServerTrusted(X509Certificate[] certs, String authType)
								throws CertificateException {
								boolean[] accept = { isAcceptAnyServerCert() };
								CertificateEntry ssl = null;
								ssl = new CertificateEntry();
								ssl.setCertificate(certs[0]);
								// Check to see that the certificate we received is trusted i.e. signed from a certificate chain of
								// trusted roots.
								if (accept[0] == false) {
									X509TrustManager httpAuthTrust = getDefaultTrustManager();
									if (httpAuthTrust != null) {
										try {
											httpAuthTrust.checkServerTrusted(certs, authType);
											accept[0] = true; //If  we didn't throw, we are trusted.
										} catch (Exception ex) {
										}
									}
								}
								if (accept[0] == false) {
									// If the above failed then compare the public key with the one we have (if any)
									CertificateEntry trustedSSL = getClientCertificate();
									if (trustedSSL != null) {
										PublicKey trustedKey = trustedSSL.getPublicKey();
										int ssl_chain_len = certs.length;
										for (int i = 0; i < ssl_chain_len; i++) {
											ssl.setCertificate(certs[i]);
											if (trustedKey.equals(ssl.getPublicKey())) {
												accept[0] = true;
												break;
											}
										}
									}
								}
								if (accept[0] == false) {
									// report the first certificate of the chain
									ssl.setCertificate(certs[0]);
								}
								handleNtlmRequest(ssl.getEncodedCertificate(), ssl.getSubjectName(), ssl.getIssuerName(), "", accept);
								if (!accept[0]) {
									throw new CertificateException("SSL server certificate rejected.");
								}
							}
						} };
						SSLContext sc = SSLContext.getInstance("SSL");
						sc.init(null, trustMgr, new SecureRandom());
						sslTrust.update(sc.getSocketFactory(), isAcceptAnyServerCert(), getClientCertificate());
					}
					sslConnection.setSSLSocketFactory(sslTrust.getSocketFactory());
				} catch (Throwable e) {
					reportError(new EncodingException(e, 700, "Could not create SSL trust manager: "
						+ EncodingException.describe(e)));
				}
			}

			connection.setRequestMethod(action);
			String header = formatRequest(action);
			sentHeaders = StringCodec2.toBytes(header);
			// The first line is the request line; it is skipped unless a proxy is used.
			Vector<NameValuePair5> nameValueList = new Vector();
			// The header text is split into name and value pairs; when a proxy is used, the first
			// pair is not copied into the connection.
			HeaderUtil.parseHeaders(nameValueList, header);
			NameValuePair5 nameValue = null;
			for (int i = 0; i < nameValueList.size(); i++) {
				if (httpProxy == null || i != 0) {
				    nameValue = nameValueList.get(i);
					connection.setRequestProperty(nameValue.getName(), nameValue.getValue());
				}
			}
			// Output is enabled only for POST and PUT, and only when hasBody lets the body go on
			// this attempt.
			doOutput = uploadData && hasBody();
			// When followRedirects is nonzero, the platform follows redirects itself, so
			// handleRedirect never sees a Location on this path.
			connection.setInstanceFollowRedirects(followRedirects != 0);
			connection.setDoOutput(doOutput);
			connection.setDoInput(true);
		} catch (Exception ex) {
			throw new EncodingException(ex, 151,
				"HTTP protocol error: " + EncodingException.describe(ex));
		}

		// Send the HTTP Request:
		int progressSoFar = 0;
		// Block size for both the upload copy and the response read.
		final int MSS = 4096;
		byte[] read_buffer = new byte[MSS];

		// Upload data only when output was enabled for this request.
		if (doOutput) {
			OutputStream outputstream = null;
			try {
				outputstream = connection.getOutputStream();
			} catch (IOException ex) {
				throw new EncodingException(ex, 151,
					"Cannot upload data: " + EncodingException.describe(ex));
			}
			// PostData is always sent ahead of the UploadStream or AttachedFile.
			try {
				outputstream.write(postData, 0, postData.length);
				if (requestLog != null) {
					requestLog.write(postData, 0, postData.length);
				}
			} catch (IOException ex) {
				throw new EncodingException(ex, 151,
					"Cannot upload PostData: " + EncodingException.describe(ex));
			}
			// Prefer the stream (in case the caller has both)
			InputStream stream = inputStream;
			// A caller's stream is closed only when closeStreamAfterTransfer is set; a file opened
			// here is always closed.
			boolean closeFile = this.closeStreamAfterTransfer;
			String fileName = "UploadStream";

			// Without a stream, fall back to the attached file
			if (stream == null && inputFile != null && inputFile.length() > 0) {
				try {
					stream = new BufferedInputStream(new FileInputStream(inputFile));
					fileName = "AttachedFile";
					closeFile = true;
				} catch (IOException ex) {
					throw new EncodingException(ex, 151,
						"Cannot open AttachedFile: " + EncodingException.describe(ex));
				}
			}
			if (stream != null) {
				try {
					int read_count = 0;
					while ((read_count = stream.read(read_buffer, 0, read_buffer.length)) > 0) {
						outputstream.write(read_buffer, 0, read_count);
						if (requestLog != null) {
							requestLog.write(read_buffer, 0, read_count);
						}
					}
				} catch (IOException ex) {
					String msg = "Cannot upload " + fileName + ": " + EncodingException.describe(ex);
					throw new EncodingException(ex, 151, msg);
				} finally {
					if (closeFile) {
						try {
							stream.close();
						} catch (IOException ex) {
						}
					}
				}
			}
		}

		// End of Upload Data
		int responseCode = 0;
		String responseMessage = "";
		try {
			// Getting the response code will force the connection to send.
			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();
			notifyRedirect(getHttpVersion(), responseCode, responseMessage);
		} catch (SocketTimeoutException e) {
			throw new EncodingException(201, "Timeout.");
		} catch (Exception ex) {
			throw new EncodingException(ex, 151,
				"HTTP protocol error. Cannot parse HTTP status line: " + EncodingException.describe(ex));
		}

		// Get status
		try {
			// For HttpURLConnection, the header with a null key is the status line.
			statusLine = connection.getHeaderField(null);
		} catch (Exception ex) {
			reportError(new EncodingException(ex, 151,
				"HTTP protocol error. Cannot fetch HTTP status line: " + EncodingException.describe(ex)));
		}
		if (statusLine.length() == 0) {
			// A status line is synthesized from the code and message so that checkStatus can parse
			// it.
			statusLine = "HTTP/" + getHttpVersion() + " " + responseCode + " " + responseMessage;
		}
		// Get headers
		try {
			headers.clear();
			headerBuffer.clear();
			Map headerfields = (Map) connection.getHeaderFields();
			for (Object actualKey : headerfields.keySet()) {
				// The null key holds the status line, which was read above.
				if (actualKey == null)
					continue;
				String key = (String) actualKey;
				List values = (List) headerfields.get(key);
				Iterator iterator = values.iterator();
				// In mode 1, several digest challenges are joined into one header with a comma
				// after each, so values A and B become "A,B,", which handleResponseHeader parses
				// as one challenge.
				if (mode == 1
					&& key.equalsIgnoreCase("www-authenticate") && values.size() > 1
					&& ((String) values.get(0)).toLowerCase().indexOf("digest") == 0) {
					// merge several digest challenges into one header
					StringBuffer buf = new StringBuffer();
					while (iterator.hasNext()) {
						buf.append(iterator.next() + ",");
					}
					headerBuffer.add(StringCodec2.toBytes(key + ": " + buf.toString() + "\r\n"));
					handleResponseHeader(key, buf.toString());
					continue;
				}

				while (iterator.hasNext()) {
					String value = (String) iterator.next();
					headerBuffer.add(StringCodec2.toBytes(key + ": " + value + "\r\n"));
					handleResponseHeader(key, value);
				}
			}
		} catch (Exception ex) {
			throw new EncodingException(ex, 151,
				"HTTP protocol error. Cannot parse headers: " + EncodingException.describe(ex));
		}

		// Get the stream
		try {
			// Only gzip is unwrapped on this path; the allowCompression decoder of the socket path
			// is not used.
			InputStream inputStream = connection.getInputStream();
			String encoding = connection.getContentEncoding();
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			}

			// Read response:
			closeOutput();
			responseBuffer2.clear();
			if (hasOutput()) {
				streamMode = 2;
				if (outputFile.length() != 0) {
					openOutputFile(0);
				}
			} else {
				streamMode = 1;
			}
			int read_count = 0;
			while ((read_count = inputStream.read(read_buffer, 0, read_buffer.length)) > 0) {
				bytesReceived += read_count;
				if (streamMode == 1) {
					// Only the part under the limit is kept: with a limit of 1000 and 800 bytes
					// already received, a 400-byte read raises the count to 1200 but keeps 200
					// bytes.
					if (transferredDataLimit > 0) {
						read_count = Math.min(read_count,
							(int) Math.max(0, transferredDataLimit - (bytesReceived - read_count)));
					}
					if (read_count > 0) {
						responseBuffer2.write(read_buffer, 0, read_count);
					}
					onChunk(1, bytesReceived, BinaryCodec.copyRange(read_buffer, 0, read_count));
				} else if ((streamMode == 2)) {
					try {
						writeDataWithSuffix(read_buffer, 0, read_count, EMPTY_BYTES);
						onChunk(1, bytesReceived, EMPTY_BYTES);
					} catch (EncodingException ex) {
						streamMode = 0;
						setException(ex);
						reportError(ex);
					}
				}
			}
		} catch (Exception ex) {
			throw new EncodingException(ex, 151,
				"HTTP prtocol error. Cannot read reply: " + EncodingException.describe(ex));
		} finally {
			checkStatus();
		}
	}

	/**
	 * Runs one attempt on the socket path. Per-response fields are cleared, the URL is validated
	 * only before a new connection, the header block is sent, then post data, then the stream or
	 * file, and finally the chunked terminator. processResponse always runs in the finally block,
	 * even after a send failure, so a reply the server already sent is still read. The first
	 * exception is thrown afterwards.
	 */
	protected void executeRequest(String action, boolean uploadData) throws EncodingException {
		chunks[1].total = 0;
		statusLine = "";
		wwwAuthenticate = "";
		proxyAuthenticate = "";
		headers.clear();
		headerBuffer.clear();

		if (isConnected() == false) {
			validateUrl();
		}
		if (httpMethod.length() > 0) {
			// A custom method only replaces the verb; the action code, and so whether a body is
			// uploaded, stays the same.
			action = httpMethod;
		}
		if (usePlatformClient) {
			// the platform HTTP client performs the whole request itself
			cancelled = false;
			// The platform client handles the connection, the body and the response itself, so
			// none of the socket steps below run.
			sendUrlRequest(action, uploadData);
			return;
		}
		if (isConnected() == false) {
			openConnection(true);
		}
		sentHeaders = getRequestBytes(action);
		Exception firstEx = null;
		try {
			sendChunk(sentHeaders, 1);
			if (useChunkedEncoding) {
				setStreamingUpload(true);
			}
			long totalSize = 0;
			// The body counts only for POST and PUT, and only when hasBody allows it on this
			// attempt.
			if (uploadData && hasBody()) {
				totalSize = getAvailableBytes() + postData.length;
			}
			// True when there is a body to send, including a chunked upload stream whose size is
			// not known.
			boolean caching = (totalSize > 0 || (useChunkedEncoding && inputStream != null));

			if (caching) {
				chunks[0].total = totalSize;
				totalBytes = 0;

				// Transfer start and end events fire only while no redirect location has been
				// recorded.
				if (redirectLocation.length() == 0) {
					fireTransferStart(0);
				}
				if (postData.length != 0) {
					uploadStream(new ByteArrayInputStream(postData), "PostData", true);
				}
				if (inputStream != null) {
					uploadStream(inputStream, "UploadStream", this.closeStreamAfterTransfer);
					// The reference is dropped once the stream is closed, so a later attempt does
					// not read from a closed stream.
					if (this.closeStreamAfterTransfer) {
						inputStream = null;
					}
				} else {
					if (inputFile != null && inputFile.length() > 0) {
						try {
							uploadStream(new BufferedInputStream(new FileInputStream(inputFile)), "AttachedFile", true);
						} catch (IOException ex) {
							throw new EncodingException(ex, 151, "Cannot open AttachedFile: "
								+ EncodingException.describe(ex));
						}
					}
				}
				if (useChunkedEncoding) {
					// A zero-size chunk followed by an empty line ends a chunked body that has no
					// trailers.
					String footer = "0\r\n\r\n";
					writeText(footer, 1);
				}

				if (redirectLocation.length() == 0) {
					onProgress(0);
				}
			}
		} catch (Exception ex) {
			firstEx = ex;
		} finally {
			processResponse(firstEx);
			// Streaming upload mode is switched off only after the response has been processed.
			setStreamingUpload(false);
		}
		if (firstEx != null) {
			throw new EncodingException(firstEx);
		}
	}

	/**
	 * Copies a stream to the socket as body data. With chunked encoding, each read becomes one
	 * chunk: a hex size line, the bytes, then CRLF; for example, 16384 bytes are preceded by
	 * "4000". Any failure is wrapped as error 151 naming the source, and the stream is closed
	 * afterwards when closeFile is true.
	 */
	private void uploadStream(InputStream file, String fileName, boolean closeFile) {
		try {
			int bufLength = 8192;
			byte[] readBuffer = null;

			if (useChunkedEncoding && chunkSize > 0) {
				bufLength = chunkSize;
				readBuffer = new byte[bufLength];
			} else {
				readBuffer = new byte[bufLength];
			}
			int countRead = 0;

			while ((countRead = file.read(readBuffer, 0, readBuffer.length)) > 0) {
				if (useChunkedEncoding) {
					// chunk size line
					String chunkSizeString = StringCodec2.toHex(countRead) + "\r\n";
					writeText(chunkSizeString, 1);
				}
				sendChunkAt(readBuffer, 0, countRead, 2);
				if (useChunkedEncoding) {
					sendChunk(CRLF_BYTES, 1);
				}
			}
		} catch (Exception e) {
			String msg = "Cannot upload " + fileName + ": " + EncodingException.describe(e);
			throw new EncodingException(e, 151, msg);
		} finally {
			if (closeFile) {
				try {
					file.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Returns the second whitespace-separated token, so "HTTP/1.1 404 Not Found" gives "404"; a
	 * line with fewer tokens, or a null one, raises error 151.
	 */
	protected String getStatusCode(String isText) throws EncodingException {
		try {
			StringTokenizer st = new StringTokenizer(isText);
			st.nextToken();
			return st.nextToken();
		} catch (Exception ex) {
			String msg = "Http protocol error. Cannot parse status line";
			if (isText != null) {
				msg = msg + " \"" + isText + "\"";
			}
			msg = msg + ".";
			throw new EncodingException(151, msg);
		}
	}

	/**
	 * Returns everything after the code and one separator, so "HTTP/1.1 404 Not Found" gives "Not
	 * Found"; on any parse failure it returns an empty string.
	 */
	protected String getStatusMessage(String isText) throws EncodingException {
		try {
			StringTokenizer st = new StringTokenizer(isText);
			st.nextToken();
			String iText = st.nextToken();
			return isText.substring(isText.indexOf(iText) + iText.length() + 1);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Reads status lines until a final one arrives, letting processEvents drive notifyData through
	 * the headers, then pumps events until the body is complete. A send failure passed in is
	 * thrown only when no status line arrived; otherwise checkStatus decides the outcome from the
	 * status.
	 */
	private void processResponse(Exception firstEx) throws EncodingException {

		try {
			responseState = 0;
			// The transport starts in line mode to read the status line.
			resetStream(true, 0);

			// The loop repeats when notifyData returns responseState to 0 after the headers of a
			// 1xx interim response.
			while (isConnected() == true && responseState == 0) {
				statusLine = readResponse();
				try {
					String statusCode = getStatusCode(statusLine);
					String statusMessage = getStatusMessage(statusLine);
					notifyRedirect(getHttpVersion(), Integer.parseInt(statusCode), statusMessage);
				} catch (NumberFormatException ex) {
					String msg = "Http protocol error. Cannot parse response code in \"" + response + "\".";
					throw new EncodingException(151, msg);
				}
				statusLine = response;
				headerBuffer.clear();
				headers.clear();
				responseState = 1;
				setFlushOnWrite(true);
				while (isConnected() == true && responseState == 1) {
					processEvents();
				}
			}
			// A HEAD response has no body, so the loop stops once the headers are done and the
			// parser enters the body phase.
			while (isConnected() == true && responseState != 3 && !(activeAction == 3 && responseState == 2)) {
				processEvents();
			}
			if (firstEx != null && BinaryCodec.isEmpty(statusLine)) {
				throw new EncodingException(firstEx);
			}
			checkStatus();
		} finally {
			setFlushOnWrite(false);
		}
		if (redirectLocation.length() == 0) {
			onProgress(1);
		}
	}

	/**
	 * Throws for responses the caller must not treat as success: a challenge the configured scheme
	 * cannot answer, a Range request not answered with 206, and any status outside 2xx other than
	 * 101. runAction treats the 151 error raised for such a status as a possible redirect or
	 * authentication retry.
	 */
	private void checkStatus() throws EncodingException {
		String statusCode = getStatusCode(statusLine);

		// the server asked for authentication but the auth scheme is none
		if (wwwAuthenticate.length() > 0 && mode == 3) {
			throw new EncodingException(160, "Server requires authentication and AuthScheme was set to authNone.");
		}

		if (proxyAuthenticate.length() > 0 && proxySettings.getMode() == 3) {
			throw new EncodingException(160, "Server requires proxy authentication and proxy AuthScheme was set to authNone.");
		}

		if (range.length() > 0 && !statusCode.equals("206")) {
			throw new EncodingException(155, "Range operation is not supported by server. Set range to empty to retrieve the entire page.");
		}

		if (!statusCode.startsWith("2") && !statusCode.equals("101")) {
			// For GET and HEAD, a 304 or 305 is never followed as a redirect.
			if ((activeAction == 1 || activeAction == 3) && (statusCode.equals("304") || statusCode.equals("305"))) {
				redirectLocation = "";
			}

			// A 303, or a 302 when GetOn302Redirect is set, turns the next attempt into a GET
			// without post data or upload stream.
			if (statusCode.equals("303") || (statusCode.equals("302") && getOn302Redirect)) {
				activeAction = 1;
				postData = EMPTY_BYTES;
				if (inputStream != null && this.closeStreamAfterTransfer) {
					try {
						inputStream.close();
					} catch (IOException ex) {
					}
				}
				inputStream = null;
			}

			// "HTTP/1.1 404 Not Found" becomes the message "HTTP protocol error. 404 Not Found.".
			String errStr = "HTTP protocol error. " + statusLine.substring(statusLine.indexOf(' ') + 1) + ".";
			throw new EncodingException(151, errStr);
		}
	}

	/**
	 * Parses in the given radix, so "1a" in base 16 gives 26; a negative or unparsable value
	 * raises error 151.
	 */
	private long parseNumber(String str, int base) throws EncodingException {
		long val = -1;
		try {
			val = Long.parseLong(str, base);
			if (val >= 0) {
				return val;
			}
		} catch (Exception ignored) {
		}
		String ch = "HTTP protocol error. Value " + str + " not valid.";
		throw new EncodingException(151, ch);
	}

	/**
	 * Any nonempty challenge marks the connection as needing a persistent handshake, including a
	 * Basic one passed in by handleResponseHeader. For NTLM or Negotiate, the first word becomes
	 * authScheme and the next word the token: "Negotiate abc" gives "abc", while a bare "NTLM"
	 * gives an empty token.
	 */
	private void setNtlmChallenge(String name) {
		if (name.length() == 0) {
			return;
		}
		usesNtlmAuth = true;
		String lcName = name.toLowerCase();
		if (lcName.startsWith("ntlm") || lcName.startsWith("negotiate")) {
			StringTokenizer tok = new StringTokenizer(name);
			authScheme = tok.nextToken();
			if (tok.hasMoreTokens()) {
				negotiateToken = tok.nextToken();
			} else {
				negotiateToken = "";
			}
		}
	}

	/**
	 * Stores every header and fires its event, then acts on the names it knows, matched by
	 * lower-case prefix. Challenges are accepted only when they fit the configured mode, or in
	 * mode 7 (6 for the proxy) in any form, tried in the order basic, digest, NTLM, Negotiate on a
	 * substring of the value.
	 */
	private void handleResponseHeader(String key, String value) {
		addHeader(key, value);
		key = key.toLowerCase();
		// Location is recorded only when redirects are enabled and the status line is 3xx; a parse
		// failure of the status line leaves no redirect.
		if (key.startsWith("location") && followRedirects != 0) {
			// remember the location of a 3xx response for the redirect
			try {
				String scode = getStatusCode(statusLine);
				if (scode.startsWith("3")) {
					redirectLocation = value;
				}
			} catch (EncodingException ex) { }
		} else {
			if (key.startsWith("www-authenticate")) {
				String lcValue = value.toLowerCase();
				if ((mode == 7 || mode == 0) && lcValue.indexOf("basic") > -1) {
					wwwAuthenticate = value;
					setNtlmChallenge(wwwAuthenticate);
				} else
					if ((mode == 7 || mode == 1) && lcValue.indexOf("digest") > -1) {
						wwwAuthenticate = value;
						ntlmAuth.parseChallenge(wwwAuthenticate);
					} else
						if ((mode == 7 || mode == 4) && lcValue.indexOf("ntlm") > -1) {
							wwwAuthenticate = value;
							setNtlmChallenge(wwwAuthenticate);
						} else
							if ((mode == 7 || mode == 5)
								&& lcValue.indexOf("negotiate") > -1) {
								wwwAuthenticate = value;
								setNtlmChallenge(wwwAuthenticate);
							}
			} else
				if (key.startsWith("proxy-authenticate")) {
					// Proxy mode 4 covers both NTLM and Negotiate challenges.
					int pa = proxySettings.getMode();
					String lcValue = value.toLowerCase();
					if ((pa == 6 || pa == 0)
						&& lcValue.indexOf("basic") > -1) {
						proxyAuthenticate = value;
						setNtlmChallenge(proxyAuthenticate);
					} else
						if ((pa == 6 || pa == 1)
							&& lcValue.indexOf("digest") > -1) {
							proxyAuthenticate = value;
							proxyNtlmAuth.parseChallenge(proxyAuthenticate);
						} else
							if ((pa == 6 || pa == 4)
								&& (lcValue.indexOf("ntlm") > -1 || lcValue.indexOf("negotiate") > -1)) {
								proxyAuthenticate = value;
								setNtlmChallenge(proxyAuthenticate);
							}
				} else
					if (allowCompression && key.startsWith("content-encoding")) {
						// A value naming gzip wins over deflate; a value naming neither leaves
						// decoding off.
						if (value.indexOf("gzip") > -1) {
							contentEncodingType = Constants.GZIP;
						} else
							if (value.indexOf("deflate") > -1) {
								contentEncodingType = Constants.DEFLATE;
							}

						if (contentEncodingType != -1) {
							contentDecoder = new InflaterEngine();
							if (contentEncodingType == Constants.DEFLATE) contentDecoder.setNoWrap(false); // HTTP deflate is zlib data
							decodeBuffer = new ByteArrayOutputStream();
							// Each inflate call writes at most 64 KiB before the output is
							// collected.
							decodeChunk = new byte[65536];
							gzipHeaderParsed = false;
						}
					} else
						if (key.startsWith("content-length") && bodyFraming == 0) {
							try {
								contentLength2 = parseNumber((value.trim()), 10);
								chunks[1].total = contentLength2;
								bodyFraming = 1;
							} catch (EncodingException ec) {
								reportError(ec);
								try {
									doConnect(false, false);
								} catch (EncodingException e) {
								}
								setException(ec);
							}
						} else
							if (key.startsWith("transfer-encoding")) {
								bodyFraming = 2;
							} else
								if (key.startsWith("content-type")) {
									// For a value like text/html; charset="utf-8", the returned
									// type is text/html and the converter's source charset is
									// utf-8 with the quotes removed.
									int sc = value.indexOf(";");
									if (sc == -1) {
										sc = value.length();
									}
									returnedContentType = value.substring(0, sc);
									int cs = value.toLowerCase().indexOf("charset=");
									if (cs != -1) charsetConverter.setSourceCharset(value.substring(cs + 8).replace("\"", "").trim());
								} else
								if (key.startsWith("set-cookie")) {

									// A Set-Cookie value that Cookie2.parse cannot read is
									// ignored.
									Cookie2 cookie = Cookie2.parse(value);
									if (cookie != null) {
										setCookie(cookie);
									}
								}
		}
	}

	@Override
	public void notifyData(byte[] chunk, boolean finished) {
		switch (responseState) {
			case 0:
				return;
			case 1: // Get headers
			{
				if (chunk.length > 0) { // is a header line
					headerBuffer.add(chunk).append(CRLF_BYTES);
					String msg = StringCodec2.asString(chunk);
					handleResponseHeader(HeaderUtil.headerName(msg), HeaderUtil.headerValue(msg));
				} else { // is the end of headers
					try {
						if (statusLine.length() == 0
							|| (getStatusCode(statusLine).startsWith("1")
								&& !getStatusCode(statusLine).startsWith("101"))) {
							// ignore 1xx status messages (except Switching Protocols, 101),
							// reset to parse headers next
							bodyFraming = 0;
							responseState = 0;
							setFlushOnWrite(false);
							break;
						}
					} catch (EncodingException ex) {
						reportError(ex);
					}
					// After the final header, responses without a body end here: a Content-Length
					// of 0, 204, 304 and 101 all finish at once and return the transport to line
					// mode.
					int sl = Integer.parseInt(getStatusCode(statusLine));
					if ((bodyFraming == 1 && contentLength2 == 0) || sl == 204 || sl == 304
						|| sl == 101) {
						responseState = 3;
						resetStream(true, 0);
						return;
					}
					responseState = 2;
					if (redirectLocation.length() == 0) {
						// The output stream or file receives the body only for 200 and 206, or for
						// any status when a Range was requested; a 404 with an output file set
						// goes into responseBuffer2 instead.
						boolean raiseData = hasOutput();
						if (sl != 200 && sl != 206 && range.length() == 0) {
							raiseData = false;
						}
						if (raiseData) {
							// open the output stream file if there is one
							streamMode = 2;
							if (outputFile.length() != 0) {
								try {
									openOutputFile(0);
								} catch (EncodingException ex) {
									setException(ex);
									reportError(ex);
								}
							}
						} else {
							streamMode = 1;
						}
						fireTransferStart(1);
					}
					// Chunked bodies stay in line mode for the size line; any other body switches
					// to raw reads capped at the Content-Length when it is smaller than the
					// maximum line length, for example 500 bytes.
					if (bodyFraming != 2) {
						if (bodyFraming == 1 && contentLength2 < getMaxLineLength()) {
							resetStream(false, contentLength2);
						} else {
							resetStream(false, getMaxLineLength());
						}
					}
				}
				break;
			}
			case 2: // Get data
			{
				// Chunked encoding:
				if (bodyFraming == 2 && finished) {
					if (chunk.length > 0) { // is a chunk header
						try {
							String header = StringCodec2.asString(chunk).trim();
							// Chunk extensions after ';' are dropped, so "1a;x=y" announces 26
							// bytes.
							int sc = header.indexOf(";");

							if (sc > 0) {
								header = header.substring(0, sc);
							}
							contentLength2 = parseNumber(header, 16);

							if (contentLength2 == 0) // last chunk
							{
								// State 4 stays in line mode, so the following lines are read as
								// trailer headers.
								bodyFraming = 4;
							} else {
								bodyFraming = 3;
								resetStream(false, contentLength2);
							}
						} catch (EncodingException ex) {
							// An unreadable size line drops the connection and leaves the parse
							// error pending.
							try {
								doConnect(false, false);
							} catch (EncodingException e) {
							}
							setException(ex);
						}
					}
				}
				// Trailing headers:
				else if (bodyFraming == 4) {
					// Trailer lines are kept in headerBuffer always, and in the header list only
					// when no redirect is pending; the blank line after them ends the response.
					if (chunk.length > 0) {
						headerBuffer.add(chunk).append(CRLF_BYTES);
						String msg = StringCodec2.asString(chunk);
						String key = HeaderUtil.headerName(msg);
						String value = HeaderUtil.headerValue(msg);
						if (redirectLocation.length() == 0) {
							addHeader(key, value);
						}
					} else {
						responseState = 3;
					}
				}
				// Get data:
				else {
					if (redirectLocation.length() != 0) {
						// the body of a redirect response is only counted
						bytesReceived += chunk.length;
					} else {
						int totalSize = chunk.length;

						// The block is cut to what remains of the body or chunk: with 100 bytes
						// left and a 150-byte block, 100 are used and the count reaches 0.
						if (bodyFraming == 3 || bodyFraming == 1) {
							totalSize = (int) (Math.min(totalSize, contentLength2));
							contentLength2 -= totalSize;
						}
						// The size before decompression, so bytesReceived counts bytes as
						// received, not as inflated.
						int consumedBytes = totalSize;

						// Data may be compressed:
						if (contentDecoder != null) {
							if (contentEncodingType == Constants.GZIP && !gzipHeaderParsed) {
								// collect data until the whole gzip header is available
								gzipHeaderBuffer.append(chunk);

								int idx = 0;

								byte[] gziph = gzipHeaderBuffer.toByteArray();
								// verify that we can read the gzip signature
								if (idx + 3 > gziph.length) {
									updateReceiveState(chunk.length);
									// Leaving the switch here keeps the buffered bytes back from
									// the inflater until the next block completes the header.
									break;
								}
								// read gzip header
								if (gziph[idx++] != 0x1F || gziph[idx++] != (byte)0x8B || gziph[idx++] != 0x08) {
									throw new EncodingException(102, "The GZIP header is invalid.");
								}

								// verify that we can read the rest of the fixed gzip header
								if (idx + 7 > gziph.length) {
									updateReceiveState(chunk.length);
									break;
								}

								byte flags    = gziph[idx++];
								// only flags 0x02, 0x04, 0x08, & 0x10 are allowed
								if ((flags & 208) != 0) {
									throw new EncodingException(102, "The GZIP header is invalid.");
								}

								// With the 3 signature bytes and the flags byte, these fields make
								// up the 10-byte fixed header that the earlier length check
								// required.
								idx+=4; // modification time
								idx++;  // extra flags
								idx++;  // operating system

								// skip the extra field if present; it starts with a two byte length
								if ((flags & 0x04) != 0) {
									if (idx + 2 > gziph.length) {
										updateReceiveState(chunk.length);
										break;
									}

									byte exLen1 = gziph[idx++];
									if (exLen1 == -1) {
										throw new EncodingException(102, "The GZIP header is invalid.");
									}

									exLen1          &= 0xFF;
								    byte exLen2 = gziph[idx++];
								    if (exLen2 == -1) {
								    	throw new EncodingException(102, "The GZIP header is invalid.");
								    }
								    exLen2 = (byte) (exLen2 & 0xFF);

								    int exLen = exLen1 + (exLen2<<8);

								    if (idx + exLen > gziph.length) {
								    	updateReceiveState(chunk.length);
								    	break;
								    }

								    for (int i = 0; i < exLen; i++) {
								        idx++;
									}
								}
								// skip null terminated string if present (original file name)
								if ((flags & 0x08) != 0) {
									while (idx < gziph.length) {
									    if (gziph[idx++] == 0)
									        break;
									}

								    if (idx >= gziph.length) {
								    	updateReceiveState(chunk.length);
								    	break;
								    }
								}
								// skip null terminated string if present (comment)
								if ((flags & 0x10) != 0) {
								    while (idx < gziph.length) {
								        if (gziph[idx++] == 0)
								            break;
									}

								    if (idx >= gziph.length) {
								    	updateReceiveState(chunk.length);
								    	break;
								    }
								}
								// skip header crc
								if ((flags & 0x02) != 0) {
									if (idx + 2 > gziph.length) {
										updateReceiveState(chunk.length);
										break;
									}
									idx++; // crc16
									idx++; // crc16
								}

								// The bytes after the header become the block to inflate; a
								// 300-byte buffer with a 10-byte header leaves 290.
								gzipHeaderParsed = true;
								// continue with the data that follows the header
								chunk = BinaryCodec.copyRange(gziph, idx, gziph.length - idx);
								totalSize = chunk.length;
								gzipHeaderBuffer.clear();
							}

							// Give compressed data to the decompression engine.
							contentDecoder.setInput(chunk, 0, totalSize);

							int uncompLength = 0;
							do {
								// Receive uncompressed data from the engine.
								uncompLength = contentDecoder.inflate(decodeChunk, 0, decodeChunk.length);
								// Uncompressed data is placed in result stream
								decodeBuffer.write(decodeChunk, 0, uncompLength);
							} while (contentDecoder.getRemaining() > 0 && uncompLength > 0); // input left after the end of the stream (the gzip trailer) is not inflated

							// Grab the resulting array
							chunk = decodeBuffer.toByteArray();
							totalSize = chunk.length;
							// Reset the stream for reuse
							decodeBuffer.reset();
						}
						// The limit is compared with the count before this block: with a limit of
						// 1000, 900 bytes counted and 400 decoded bytes, 100 are kept. Once the
						// limit is passed the result is negative, and nothing is written.
						if (streamMode == 1 && transferredDataLimit > 0) {
							totalSize = Math.min(totalSize,
								(int) (transferredDataLimit - bytesReceived));
						}
						bytesReceived += consumedBytes;
						if (streamMode == 1) {
							if (totalSize > 0) {
								responseBuffer2.write(chunk, 0, totalSize);
							}
							// The listener receives the whole block even when only part of it was
							// kept.
							onChunk(1, bytesReceived, chunk);
						} else
							if (streamMode == 2) {
								try {
									writeDataWithSuffix(chunk, 0, totalSize, EMPTY_BYTES);
									onChunk(1, bytesReceived, EMPTY_BYTES);
								} catch (EncodingException ex) {
									// After a write failure, later blocks go nowhere, and the
									// error stays pending for runAction.
									streamMode = 0;
									setException(ex);
									reportError(ex);
								}
							}
					}
					// Moves the framing state on, so the transport's read limit follows the bytes
					// still expected.
					updateReceiveState(chunk.length);
				}
				break;
			}
			default:
				break;
		} // switch state
	}

	/**
	 * For Content-Length framing, the response ends and the transport returns to line mode when
	 * nothing remains; otherwise the read limit shrinks to the remainder. While a redirect is
	 * pending, the response ends once the counted bytes reach the remainder. For a chunk, reaching
	 * 0 returns to line mode for the next size line.
	 */
	private void updateReceiveState(int numBytes) {
		switch (bodyFraming) {
			case 1: {
				if (contentLength2 == 0) {
					// There is no data to follow after headers, lets end.
					responseState = 3;
					resetStream(true, 0);
				} else if (contentLength2 < getMaxLineLength()) { // Save one cycle and reset the LineLength to contentLength
					resetStream(false, contentLength2);
				}

				if (redirectLocation.length() > 0) {
					if ((bytesReceived + numBytes) >= contentLength2) {
						responseState = 3;
					}
				}
				break;
			}
			case 3: {
				if (contentLength2 == 0) {
					// Signal to start looking for chunk length
					bodyFraming = 2;
					resetStream(true, 0);
				} else if (contentLength2 < getMaxLineLength()) {
					// Save one cycle and reset the LineLength to contentLength
					resetStream(false, contentLength2);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Line mode reads up to CRLF; raw mode has no delimiter and reads at most defaultLineLength
	 * bytes. Flush-on-write is off while the transport is reconfigured, then put back as it was.
	 */
	protected void resetStream(boolean isReset, long defaultLineLength) {
		boolean useAsync = isFlushOnWrite();
		setFlushOnWrite(false);
		setSingleLineMode(isReset);
		setDelimiter(isReset ? CRLF_BYTES : EMPTY_BYTES);
		this.transport.setReadLimit((int) defaultLineLength);
		setFlushOnWrite(useAsync);
	}

	/**
	 * Reset hook called for action 4; subclasses can clear their own request settings here.
	 */
	protected void resetProperties() {
		resetRequestProperties();
	}

	/**
	 * Clears the URL, the request headers, the body, the files, the credentials, the proxy
	 * username, password and authorization header, the cookies, the response headers and the
	 * decoding state. Settings such as keep-alive, the proxy host and port, and the compression
	 * flag are kept. usesNtlmAuth is recomputed from the current mode.
	 */
	private void resetRequestProperties() {
		this.port = defaultPort;
		this.urlScheme = defaultScheme;
		this.postData = EMPTY_BYTES;
		this.requestUri = "";
		this.range = "";
		redirectLocation = "";
		this.httpMethod = "";
		outputFile = "";
		inputFile = "";
		this.statusLine = "";
		this.otherHeaders = "";
		this.pragma = "";
		this.referer = "";
		this.ifModifiedSince = "";
		this.from = "";
		this.accept = "";
		this.returnedContentType = "";
		this.contentType = "";
		this.urlPath = "";
		this.host = "";
		this.currentUrl = "";
		ntlmAuth.reset();
		proxyNtlmAuth.reset();
		usesNtlmAuth = mode == 4
			|| mode == 5;
		proxyAuthenticate = "";
		wwwAuthenticate = "";
		negotiateToken = "";
		authAttempts = 0;
		proxySettings.setUsername("");
		proxySettings.setPassword("");
		proxySettings.authHeader = "";
		this.authorizationHeader = "";
		this.password = "";
		this.user = "";
		this.cookies.clear();
		headers.clear();
		resetContentDecoding();
	}

	private void resetContentDecoding() {
		contentDecoder = null;
		contentEncodingType = -1;
		decodeBuffer = null;
		decodeChunk = EMPTY_BYTES;
		gzipHeaderParsed = false;
		gzipHeaderBuffer.clear(); // To be filled if data is compressed.
	}

	/**
	 * Clears the per-attempt counters that the response parser uses, and the recorded request
	 * data.
	 */
	@Override
	void resetState() {
		super.resetState();
		contentLength2 = 0;
		bytesReceived = 0;
		bodyFraming = 0;
		streamMode = 0;
		if (requestLog != null) {
			requestLog.clear();
		}
	}

	public boolean isIdle() {
		return activeAction == 0;
	}

	/**
	 * Returns true when another attempt should go to the recorded location. Mode 2 resolves the
	 * location against the current URL and follows it only when the scheme is unchanged, so a
	 * switch from HTTP to HTTPS is not followed. The listener may veto through notifyRequest. When
	 * no redirects are left, error 310 replaces the pending error.
	 */
	private boolean handleRedirect(int redirectsLeft) throws EncodingException {
		if (redirectLocation.length() == 0) {
			return false;
		}
		boolean redirect = false;
		switch (followRedirects) {
			case 1:
				redirect = true;
				break;
			case 2: {
				String orScheme[] = { urlScheme };
				String orHost[] = { host };
				int orPort[] = { port };
				String orPath[] = { urlPath };
				String orUser[] = { user },
				orPassword[] = { password };
				splitUrl(redirectLocation, orScheme, orHost, orPath, orUser, orPassword,
					orPort, true);
				redirect = urlScheme.equalsIgnoreCase(orScheme[0]);
				break;
			}
			default:
				redirect = false;
				break;
		}
		if (redirect) {
			if (redirectsLeft > 0) {
				boolean[] reset = { true };
				notifyRequest(redirectLocation, reset);
				if (reset[0]) {
					setException((Exception) null);
					parseUrl(redirectLocation, true);
				}
				return reset[0];
			}
			setException((Exception) null);
			setException((Exception) new EncodingException(310, "There were too many redirects."));
		}
		return false;
	}

	/**
	 * Returns true when the failed attempt should be repeated to continue an authentication
	 * handshake, and may set reset to keep or drop the connection. runAction calls it only with an
	 * error pending, so without any challenge it returns false. Proxy handling applies only when
	 * the server sent no challenge. Digest is retried once; NTLM and Negotiate continue while a
	 * token is being exchanged.
	 */
	private boolean shouldRetry(boolean[] reset) throws EncodingException {
		if (wwwAuthenticate.length() == 0 && proxyAuthenticate.length() == 0) {
			return pendingException == null;
		}
		String auth = "";
		boolean proxy = wwwAuthenticate.length() == 0;
		auth = proxy ? proxyAuthenticate.toLowerCase(): wwwAuthenticate.toLowerCase();
		switch (proxy ? proxySettings.getMode(): mode) {
			case 1:
				if (auth.startsWith("digest")) {
					if (authAttempts == 0) { // Only retry once.
						setException((Exception) null);
					}
				}
				break;
			case 4:
			case 5:
				if (auth.startsWith("ntlm") || auth.startsWith("negotiate")) {
					if (proxy) {
						// The proxy handshake goes on when no proxy header has been sent yet or
						// when the proxy returned a token, and reconnects only when the proxy
						// asked to close.
						if (proxySettings.authHeader.length() == 0 || negotiateToken.length() != 0) {
							setException((Exception) null);
						}
						NameValuePair5 c = HeaderUtil.findHeader(headers,
							"Proxy-Connection");
						reset[0] = c != null && BinaryCodec.equalsIgnoreCase(c.getValue(), "close");
					} else {
						// A server header already sent without a new token means the handshake
						// cannot progress, so the error stands.
						if (authorizationHeader.length() != 0 && negotiateToken.length() == 0) {
							break;
						}
						setException((Exception) null);
						// Server-side NTLM and Negotiate retries keep the same connection.
						reset[0] = false;
					}
				}
				break;
			default:
				break;
		}
		return pendingException == null;
	}

	public void performAction(int action) throws EncodingException {
		try {
			runAction(action);
		} finally {
			// The attempt count returns to 0 even when the action throws.
			this.authAttempts = 0;
		}
	}

	/**
	 * Runs one action to completion, repeating the request for each redirect or authentication
	 * step. Each pass clears the response state, builds the authorization headers and sends the
	 * request, or fails with error 160 when a challenge cannot be answered. It then decides from
	 * the pending error whether to redirect, retry or stop, and whether to reconnect or drain the
	 * socket. Any error left pending is thrown at the end.
	 */
	public void runAction(int action) throws EncodingException {
		if (action == 0) {
			// Action 0 only closes the connection; it is allowed even while another action runs.
			shutdownConnection();
			return;
		}
		if (activeAction != 0) {
			throw new EncodingException(143, "Busy performing other action.");
		}
		activeAction = action;
		boolean redirect;
		int redirectsLeft = maxRedirects;
		try {
			do {
				resetState();
				headers.clear();
				resetContentDecoding();
				this.statusLine = "";
				redirectLocation = "";
				this.returnedContentType = "";
				charsetConverter.setSourceCharset("");
				this.responseState = 0;
				headerBuffer.clear();
				responseBuffer2.clear();

				try {
					if (activeAction != 4) {
						// build the authorization headers before the request
						buildAuthorization();
						buildProxyAuthorization();
					}
					if ((activeAction != 4 && (this.wwwAuthenticate.length() > 0)) && (this.authorizationHeader.length() == 0)) {
						setException((Exception)new EncodingException(160, "Server requires authentication but valid authorization credentials could not be found."));
					} else if ((activeAction != 4 && (proxyAuthenticate.length() > 0)) && (proxySettings.authHeader.length() == 0)) {
						setException((Exception)new EncodingException(160, "Server requires proxy authentication but valid proxy authorization credentials could not be found."));
					} else {
						switch (activeAction) {
							case 1:
								executeRequest("GET", false);
								break;
							case 2:
								executeRequest("POST", true);
								break;
							case 3:
								executeRequest("HEAD", false);
								break;
							case 4:
								resetProperties();
								// The reset action returns from inside the loop; the finally block
								// still clears the busy state.
								return;
							case 5:
								executeRequest("PUT", true);
								break;
							case 6:
								executeRequest("DELETE", false);
								break;
							default:
								break;
						}
					}
				} catch (EncodingException ex) {
					setException((Exception) new EncodingException(ex));
				}
				// The connection is kept only with keep-alive on and no Connection: close in the
				// response.
				boolean persist = keepAlive;
				if (persist) {
					NameValuePair5 c = HeaderUtil.findHeader(headers, "Connection");
					persist = c == null || !BinaryCodec.equalsIgnoreCase(c.getValue(), "close");
				}
				boolean[] reset = { !persist };
				redirect = false;
				boolean authRetry = false;
				if (pendingException != null) {
					// Only the protocol error 151 and code 32000 can lead to a redirect or retry;
					// code 201, the timeout, forces a reconnect.
					switch (pendingException.getCode()) {
						case 151:
						case 32000:
							if (handleRedirect(redirectsLeft)) {
								redirectsLeft--;
								authAttempts = 0;
								redirect = true;
								break;
							}
							if (shouldRetry(reset)) {
								authAttempts++;
								redirect = true;
								authRetry = true;
							}
							break;
						case 201:
							reset[0] = true;
							break;
						default:
							break;
					}
				}
				// The socket is drained until the server closes it when it will not be reused. A
				// reset disconnects and drains too, while an authentication retry on a kept
				// connection skips draining, so the next step goes over the same socket.
				boolean drain = !persist && !reset[0] && !authRetry;
				if (reset[0]) {
					doConnect(false, false);
					drain = true;
				}
				if (drain) {
					while (isConnected() == true
						|| (firewall != null && firewall.isConnected() == true)) {
						processEvents();
					}
				}

			} while (redirect);

		} finally {
			activeAction = 0;
			// The pending error is saved before cleanup and set again afterwards, so
			// throwPendingException still reports it.
			EncodingException pending = pendingException;
			cleanup();
			setException(pending);
			redirectLocation = "";
			wwwAuthenticate = "";
			proxyAuthenticate = "";
			resetContentDecoding();
			closeOutput();
		}
		throwPendingException();
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setUrl(String url) {
		parseUrl(url, false);
	}

	/**
	 * Splits a URL into the connection fields. An empty URL restores the defaults. A redirect is
	 * resolved against the current scheme, host, port and path, and fails when it repeats the
	 * current URL, unless identical redirects are allowed. A direct call derives the default port
	 * from the scheme prefix. A change of scheme, host or port drops the connection, and for
	 * direct calls a change of host or port also purges cookies.
	 */
	private void parseUrl(String url, boolean redirect) {

		int orPort[] = { 0 };
		String orScheme[] = { "" }, orHost[] = { "" }, orPath[] = { "" };
		String orUser[] = { "" }, orPassword[] = { "" };
		String nh = host;
		int np = port;

		if (url.length() == 0) {
			currentUrl = "";
			urlScheme = defaultScheme;
			host = "";
			port = defaultPort;
			urlPath = "";
			user = "";
			password = "";
			return;
		}
		if (redirect) {
			if ((allowIdenticalRedirect == false)
				&& url.equals(currentUrl)) {
				doConnect(false, false);
				throw new EncodingException(151,
					"Attempting to redirect to identical URL.  Aborting connection.");
			}
			orScheme[0] = urlScheme;
			orHost[0] = host;
			orPort[0] = port;
			orPath[0] = urlPath;
		} else {
			String ucURL = url.toUpperCase();
			// The prefix is compared in upper case, so http: and HTTPS: are both matched.
			if (ucURL.startsWith(httpScheme + ":")) {
				defaultPort = 80;
			} else if (ucURL.startsWith(httpsScheme + ":")) {
				defaultPort = 443;
			}
			orPort[0] = defaultPort;
			orScheme[0] = defaultScheme;
		}
		currentUrl = url;
		splitUrl(url, orScheme, orHost, orPath, orUser, orPassword, orPort, redirect);
		urlPath = orPath[0];
		if (urlScheme.equalsIgnoreCase(orScheme[0]) == false
			|| host.equalsIgnoreCase(orHost[0]) == false || port != orPort[0]) {
			doConnect(false, false);
		}
		if (orScheme[0].length() > 0) {
			urlScheme = orScheme[0];
		}
		if (orHost[0].length() > 0) {
			host = orHost[0];
		}
		if (orPort[0] != 0) {
			port = orPort[0];
		}
		ntlmAuth.reset();
		proxyNtlmAuth.reset();
		urlScheme = orScheme[0];
		host = orHost[0];
		port = orPort[0];
		// User info in the URL replaces the credentials; on a redirect, unless followRedirects is
		// 1, they are replaced even when the location carries none.
		if ((redirect && followRedirects != 1) || orUser[0].length() > 0 || orPassword[0].length() > 0) {
			user = orUser[0];
			password = orPassword[0];
        }
        if ((!redirect) && (port != np || (host.equalsIgnoreCase(nh) == false))) {
            purgeCookies();
        }
        buildAuthorization();
        authAttempts = 0;
    }

    /**
     * Fills the array slots with the parts of the URL, leaving a slot unchanged when that part is
     * absent. A bracketed IPv6 host is taken out first, then the query, the scheme with its
     * default port, the path, the port and the user info. A relative redirect is resolved against
     * the current path: with the path /a/b, a location of c or ./c gives /a/c. The path and query
     * are then encoded when enabled, and the query is appended with '?'.
     */
    private void splitUrl(String url, String[] orScheme, String[] orHost, String[] orPath,
	String[] orUser, String[] orPassword, int[] orPort, boolean redirect) {

		String retStr = "";
		String key = null;
		int v6 = url.indexOf("[");

		if (v6 > -1) {
			String preb = url.substring(0, v6).trim();
			// Brackets count as an IPv6 host only right after the scheme separator or at the very
			// start.
			if (preb.endsWith("://") || preb.length() == 0) {
				int v6e = url.indexOf("]", v6);
				key = url.substring(v6, v6e + 1);
				url = url.substring(0, v6) + url.substring(v6e + 1);
			}
		}
		int qm = url.indexOf("?");

		if (qm > -1) {
			retStr = url.substring(qm + 1);
			url = url.substring(0, qm);
		}
		int st = url.indexOf("://");

		if (st > -1) // there was a scheme prefix
		{
			String scheme = url.substring(0, st);
			orScheme[0] = scheme;
			if (scheme.equalsIgnoreCase(httpScheme)) {
				orPort[0] = 80;
			} else if (scheme.equalsIgnoreCase(httpsScheme)) {
				orPort[0] = 443;
			}
			url = url.substring(st + 3);
			orPath[0] = "";
		}

		if (st < 0 && redirect) // there was no scheme prefix
		{
			// path-absolute
			if (url.charAt(0) == '/') {
				orPath[0] = url;
			} else
			// path-relative
			{
				if (url.charAt(0) == '.' && url.charAt(1) == '/') {
					url = url.substring(2);
				}
				int ls = orPath[0].length();
				while ((ls > 0) && (orPath[0].charAt(ls - 1) != '/')) {
					ls--;
				}
				if (ls == 0) {
					orPath[0] = "/" + url;
				} else {
					orPath[0] = orPath[0].substring(0, ls) + url;
				}
			}
		} else {
			st = url.indexOf("/");

			if (st > -1) // there was a path spec
			{
				orPath[0] = url.substring(st);
				url = url.substring(0, st);
			}
			int colon = url.indexOf(":");

			// A colon followed later by '@' belongs to the user info, so in u:p@h:81 the next
			// colon is used and the port is 81.
			if (colon > -1 && url.indexOf("@", colon) > -1) {
				colon = url.indexOf(":", colon + 1);
			}

			if (colon > -1) // there was a port spec
			{
				orPort[0] = Integer.parseInt(url.substring(colon + 1));
				url = url.substring(0, colon);
			}
			orHost[0] = url;

			int atIndex = url.indexOf("@");

			if (atIndex > -1) // there was a user:password spec
			{
				orHost[0] = url.substring(atIndex + 1);
				String uandp = url.substring(0, atIndex);
				int passwordColon = uandp.indexOf(":");

				if (passwordColon > -1) // there was a password spec
				{
					orPassword[0] = uandp.substring(passwordColon + 1);
					uandp = uandp.substring(0, passwordColon);
				}
				orUser[0] = uandp;
			}
		}
		if (key != null) {
			// bracketed IPv6 literal
			orHost[0] = key;
			setUseIPv6(true);
		}
		boolean encodeThisUrl = redirect ? encodeRedirectLocation: this.encodeUrl;

		// An empty path becomes "/", so the request line always has a target.
		if (orPath[0].length() == 0) {
			orPath[0] = "/";
		}

		if (encodeThisUrl) {
			if (orPath[0].length() > 0) {
				orPath[0] = encodeUrlPart(orPath[0], false);
			}
			if (retStr.length() > 0 && encodeQueryString) {
				retStr = encodeUrlPart(retStr, true);
			}
		}
		if (retStr.length() > 0) {
			orPath[0] += "?" + retStr;
		}
	}

	/**
	 * '/' stays unencoded in paths but is encoded in query strings, while '=' stays unencoded only
	 * in queries.
	 */
	protected String encodeUrlPart(String value, boolean isQs) {
		urlEncoder.setCharSafe('/', isQs == false);
		urlEncoder.setCharSafe('=', isQs);
		urlEncoder.setInput(StringCodec2.toBytes(value));
		urlEncoder.process();
		return StringCodec2.toText(urlEncoder.getOutput());
	}

    public String getScheme() {
        return urlScheme;
    }

	public void setScheme(String value) {
		urlScheme = StringCodec2.nullToEmpty(value);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		String nh = host;
		host = value != null ? value: "";
		// The host comparison ignores case, so only a real host change purges cookies.
		if (nh.equalsIgnoreCase(host) == false) {
			purgeCookies();
		}
	}

	public int getPort() {
		return port;
	}

	public void setPort(int value) {
		if (port != value) {
			port = value;
			purgeCookies();
		}
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String value) {
		urlPath = StringCodec2.nullToEmpty(value);
	}

	public ProxyConfig2 getProxy() {
		return proxySettings;
	}

	public void setProxy(ProxyConfig2 value) {
		proxySettings = value;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] value) {
		// The bytes are copied, so later changes to the caller's array do not reach the request.
		postData = StringCodec2.copyOf(value);
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String value) {
		contentType = value != null ? value: "";
	}

	public String getReturnedContentType() {
		return returnedContentType;
	}

	public void setRecordRequests(boolean recordNetworkTraffic) {
		// Turning recording on starts with a new, empty buffer, which discards anything recorded
		// before.
		if (recordNetworkTraffic) {
			requestLog = new ByteArrayBuilder();
		} else {
			requestLog = null;
		}
	}

	public String getTransferredRequest() {
		if (requestLog == null) {
			return "";
		}
		return StringCodec2.toText(requestLog.toByteArray());
	}

	public boolean isAllowCompression() {
		return allowCompression;
	}

	public void setAllowCompression(boolean value) {
		allowCompression = value;
	}

	public boolean isUseChunkedEncoding() {
		return useChunkedEncoding;
	}

	public void setUseChunkedEncoding(boolean value) {
		useChunkedEncoding = value;
	}

	public String getAuthorizationHeader() {
		// The header is rebuilt before it is returned, so reading it can change it.
		buildAuthorization();
		return authorizationHeader;
	}

	/**
	 * Builds the Proxy-Authorization value for the proxy mode. Mode 0 sends Basic credentials
	 * whenever a user or password is set. Mode 1 sends digest only after a proxy challenge. Mode 4
	 * sends the handshake token after a challenge, or at once when ProxyAuthenticateAfterHeader is
	 * off. Other modes leave the value as set.
	 */
	private void buildProxyAuthorization() {
		switch (proxySettings.getMode()) {
			case 0:
				proxySettings.authHeader = "";
				if (!(proxySettings.getUsername().length() == 0 && proxySettings.getPassword().length() == 0)) {
					proxySettings.authHeader = "Basic "
						+ StringCodec2.encode(1,
							proxySettings.getUsername() + ":" + proxySettings.getPassword());
				}
				break;
			case 1:
				proxySettings.authHeader = "";
				if (!(proxySettings.getUsername().length() == 0 && proxySettings.getPassword().length() == 0)) {
					if (proxyAuthenticate.length() > 0) {
						proxyNtlmAuth.setCredentials(proxySettings.getUsername(), proxySettings.getPassword());
						proxyNtlmAuth.setRequest(requestUri, getUrlPath(), getPostData());
						proxySettings.authHeader = proxyNtlmAuth.toHeader();
					}
	            }
	            break;
			case 4:
				proxySettings.authHeader = "";
				if (proxyAuthenticate.length() > 0 || !proxyAuthenticateAfterHeader) {
					proxySettings.authHeader = authScheme + " "
						+ buildNtlmAuth(authScheme, proxySettings.getUsername(), proxySettings.getPassword(), host, negotiateToken);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the Authorization value for the server mode in the same way as the proxy version,
	 * with mode 5 sending a Negotiate token. Modes 2, 3 and 6 leave authorizationHeader unchanged,
	 * which keeps a value set through setAuthorizationHeader.
	 */
	private void buildAuthorization() {
		negotiateFlag = false;
		switch (mode) {
			case 0:
				authorizationHeader = "";
				if (user.length() != 0 || password.length() != 0) {
					authorizationHeader = "Basic " + StringCodec2.encode(1, user + ":" + password);
				}
				break;
			case 1:
				authorizationHeader = "";
				if (!(user.length() == 0 && password.length() == 0)) {
					if (wwwAuthenticate.length() > 0) {
						ntlmAuth.setCredentials(user, password);
						ntlmAuth.setRequest(requestUri, getUrlPath(), getPostData());
						authorizationHeader = ntlmAuth.toHeader();
					}
	            }
	            break;
			case 4:
				authorizationHeader = "";
				if (!authenticateAfterHeader || wwwAuthenticate.length() > 0) {
					authorizationHeader = authScheme + " " + buildNtlmAuth(authScheme,
						user, password, host, negotiateToken);
				}
				break;
			case 5:
				authorizationHeader = "";
				if (!authenticateAfterHeader || wwwAuthenticate.length() > 0) {

					String domain = getKerberosSpn();
					if (domain == null || domain.length() == 0) {
						// Without a configured SPN, the service name is HTTP/ followed by the
						// host, for example HTTP/h for host h.
						domain = "HTTP/" + host;
					}
					authorizationHeader = buildNtlmAuth(
						"Negotiate", user, password, domain,
						negotiateToken);
					negotiateFlag = NtlmAuth.isComplete(authorizationHeader);
					authorizationHeader = "Negotiate " + authorizationHeader;
				}
				break;
			default:
				break;
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String value) {
		user = StringCodec2.nullToEmpty(value);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = StringCodec2.nullToEmpty(value);
	}

	public void setAuthorizationHeader(String value) {
		authorizationHeader = StringCodec2.nullToEmpty(value);
        // Moving to mode 2 keeps buildAuthorization from overwriting the explicit header.
        if (mode != 2 && mode != 6)
			mode = 2;
    }

   	public int getAuthScheme2() {
        return mode;
    }

	public void setAuthScheme(int value) throws EncodingException {
        // Changing the scheme clears the user, the password and the built header; setting the same
        // scheme keeps them.
        if (mode != value) {
			this.mode = value;
			this.authorizationHeader = "";
            this.password = "";
			this.user = "";
        }
        usesNtlmAuth = mode == 4 || mode == 5;
    }

	public String getAccept() {
		return accept;
	}

	public void setAccept(String value) {
		accept = value != null ? value : "";
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		from = value != null ? value : "";
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String value) {
		userAgent = value != null ? value : "";
	}

	public String getIfModifiedSince() {
		return ifModifiedSince;
	}

	public void setIfModifiedSince(String value) {
		ifModifiedSince = value != null ? value : "";
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String value) {
		referer = value != null ? value : "";
	}

	public String getPragma() {
		return pragma;
	}

	public void setPragma(String value) {
		pragma = value != null ? value : "";
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	public void setOtherHeaders(String value) {
		otherHeaders = extractHeaders(value);
	}

	public String getStatusLine() {
		return statusLine;
	}

	public boolean isUsePlatformClient() {
		return usePlatformClient;
	}

	public void setUsePlatformClient(boolean value) {
		usePlatformClient = value;
	}

	public String getHttpVersion() {
		return httpVersion;
	}

	public void setHttpVersion(String value) {
		httpVersion = value != null ? value : "";
	}

	public int getFollowRedirects() {
		return followRedirects;
	}

	public void setFollowRedirects(int value) {
		followRedirects = value;
	}

	public long getTransferredDataLimit() {
		return transferredDataLimit;
	}

	public void setTransferLimit(long value) {
		// Negative limits become 0, which means no limit.
		transferredDataLimit = value >= 0 ? value : 0;
	}

	public Vector getCookies() {
		return cookies;
	}

	public Cookie2 getCookie(int index) throws EncodingException {
		ensureCookie(index);
		return (Cookie2) cookies.elementAt(index);
	}

	void ensureCookie(int index) throws EncodingException {
		// Out-of-range indexes raise error 156; an empty slot is filled with a blank Cookie2 so
		// callers never get null.
		if (index < 0 || index >= cookies.size()) {
			throw new EncodingException(156, "Invalid cookie index.");
		}
		if (cookies.elementAt(index) == null) {
			cookies.setElementAt(new Cookie2(), index);
		}
	}

	public Vector getHeaders() {
		return headers;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String value) {
		httpMethod = StringCodec2.nullToEmpty(value);
	}

	public byte[] getTransferredData() {
		return responseBuffer2.toByteArray();
	}

	public void setTransferredData(byte[] value) {
		responseBuffer2.set(value);
	}

	public String getTransferredHeaders() {
		return headerBuffer.toString();
	}

	// Runs the SPNEGO security token exchange and returns the resulting key and token data.
	private String getSpnegoSecurityData() {
		NtlmAuth api = new NtlmAuth(false, false, false);
		api.configure(config("KerberosModuleOptions"));
		api.setUnicode(true);
		OfxReader dsTemp = new OfxReader(null, syncObject);
		dsTemp.setRelaxed(true);

		// Send first
		String tokenStr = StringCodec2.toBase64(api.createToken("NTLM",
			user, "", password, "", EMPTY_BYTES, null));
		String uuid = StringCodec2.newGuid();
		String nonce = StringCodec2.newGuid();

		String createSecConv = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
			+ "  <s:Header>"
			+ "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
			+ "    <a:MessageID>urn:uuid:"
			+ uuid
			+ "</a:MessageID>"
			+ "    <a:ReplyTo>"
			+ "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"
			+ "    </a:ReplyTo>"
			+ "    <a:To s:mustUnderstand=\"1\">"
			+ getCurrentUrl()
			+ "</a:To>"
			+ "  </s:Header>"
			+ "  <s:Body>"
			+ "    <t:RequestSecurityToken Context=\"uuid-"
			+ nonce
			+ "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
			+ "      <t:TokenType>http://schemas.xmlsoap.org/ws/2005/02/sc/sct</t:TokenType>"
			+ "      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
			+ "      <t:KeySize>256</t:KeySize>"
			+ "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
			+ tokenStr
			+ "</t:BinaryExchange>"
			+ "    </t:RequestSecurityToken>"
			+ "  </s:Body>"
			+ "</s:Envelope>";
		setPostData(StringCodec2.toBytes(createSecConv));
		performAction(2);

		dsTemp.parse(StringCodec2.toText(getTransferredData()));
		dsTemp
			.setXPath("/Envelope/Body/RequestSecurityTokenResponse/BinaryExchange");
		byte[] binex = StringCodec2.fromBase64(dsTemp.getText());
		String auToken = StringCodec2.toBase64(api.createToken("NTLM",
			user, "", password, "", binex, null));

		uuid = StringCodec2.newGuid();
		String authMsg = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
			+ "  <s:Header>"
			+ "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RSTR/Issue</a:Action>"
			+ "    <a:MessageID>urn:uuid:"
			+ uuid
			+ "</a:MessageID>"
			+ "    <a:ReplyTo>"
			+ "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"
			+ "    </a:ReplyTo>"
			+ "    <a:To s:mustUnderstand=\"1\">"
			+ getCurrentUrl()
			+ "</a:To>"
			+ "  </s:Header>"
			+ "  <s:Body>"
			+ "    <t:RequestSecurityTokenResponse Context=\"uuid-"
			+ nonce
			+ "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\""
			+ "  xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
			+ "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
			+ auToken
			+ "</t:BinaryExchange>"
			+ "    </t:RequestSecurityTokenResponse>"
			+ "  </s:Body>"
			+ "</s:Envelope>";

		setPostData(StringCodec2.toBytes(authMsg));
		performAction(2);

		String response = StringCodec2.toText(getTransferredData());
		dsTemp.reset();
		dsTemp.parse(response);

		boolean[] ssl = { urlScheme.equalsIgnoreCase(httpsScheme) };
		dsTemp
			.setXPath(
				"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedProofToken/EncryptedKey/CipherData/CipherValue");

		String tokBSKey = StringCodec2.toBase64(api.decryptKey(StringCodec2.fromBase64(dsTemp.getText()), 0, ssl));

		dsTemp
			.setXPath(
				"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken");
		tokenStr = tokBSKey + ";" + ((XmlAttribute) dsTemp.getAttributes().get(0)).getValue();
		dsTemp
			.setXPath(
				"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken/Identifier");
		tokenStr = tokenStr + ";" + dsTemp.getText();
		dsTemp
			.setXPath(
				"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/Lifetime/Expires");
		tokenStr = tokenStr + ";" + dsTemp.getText();
		dsTemp
			.setXPath(
				"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse");
		tokenStr = tokenStr + ";" + ((XmlAttribute) dsTemp.getAttributes().get(0)).getValue();

		return tokenStr;

	}

	@Override
	protected String accessProperty(ConfigEntry e) throws EncodingException {
		// Reads or sets one named setting: a query returns its value as text, a set returns an
		// empty string. IgnoreInvalidChunkHeaders is accepted and has no effect. ProxySSL is
		// handled here only when SSL is supported; any name not matched goes to the base class.
		if (e.nameIs("UsePlatformHTTPClient")) {
			if (e.isQuery()) {
				return isUsePlatformClient() + "";
			} else {
				setUsePlatformClient(e.boolValue());
			}
		} else if (e.nameIs("HttpVersion")) {
			if (e.isQuery()) {
				return getHttpVersion();
			} else {
				setHttpVersion(e.stringValue());
			}
		} else if (e.nameIs("UseChunkedEncoding")) {
			if (e.isQuery()) {
				return isUseChunkedEncoding() + "";
			} else {
				setUseChunkedEncoding(e.boolValue());
			}
		} else if (e.nameIs("IgnoreInvalidChunkHeaders")) {
			// ignored
		} else if (e.nameIs("AllowHTTPCompression")) {
			if (e.isQuery()) {
				return isAllowCompression() + "";
			} else {
				setAllowCompression(e.boolValue());
			}
		} else if (e.nameIs("UserAgent")) {
			if (e.isQuery()) {
				return getUserAgent();
			} else {
				setUserAgent(e.stringValue());
			}
		} else if (e.nameIs("Authorization")) {
			if (e.isQuery()) {
				return getAuthorizationHeader();
			} else {
				setAuthorizationHeader(e.stringValue());
			}
		} else if (e.nameIs("TransferredDataLimit") || e.nameIs("MaxTransferredData")) {
			if (e.isQuery()) {
				return transferredDataLimit + "";
			} else {
				transferredDataLimit = e.longValue();
			}
		} else if (e.nameIs("TransferredData") && e.isQuery()) {
			return StringCodec2.toText(getTransferredData());
		} else if (e.nameIs("TransferredHeaders") && e.isQuery()) {
			return getTransferredHeaders();
		} else if (e.nameIs("StatusLine") && e.isQuery()) {
			return getStatusLine();
		} else if (e.nameIs("TransferredRequest")) {
			if (e.isQuery()) {
				return getTransferredRequest() + "";
			} else {
				// Recording is turned on only by the exact value On, ignoring case; any other
				// value turns it off.
				setRecordRequests(BinaryCodec.equalsIgnoreCase(e.rawValue(), "On"));
			}
		} else if (e.nameIs("SentHeaders") && e.isQuery()) {
			return sentHeaders == null ? "" : StringCodec2.toText(sentHeaders);
		} else if (e.nameIs("ReturnedContentType") && e.isQuery()) {
			return getReturnedContentType();
		} else if (e.nameIs("KeepAlive")) {
			if (e.isQuery()) {
				return isTcpKeepAlive() + "";
			} else {
				setTcpKeepAlive(e.boolValue());
			}
		} else if (e.nameIs("ProxyAuthScheme")) {
			if (e.isQuery()) {
				return proxySettings.getMode() + "";
			} else {
				proxySettings.setMode(e.intValue());
			}
		} else if (e.nameIs("ProxyAuthorization")) {
			if (e.isQuery()) {
				return proxySettings.getAuthHeader();
			} else {
				proxySettings.setAuthHeader(e.stringValue());
			}
		} else if (e.nameIs("ProxyPassword")) {
			if (e.isQuery()) {
				return proxySettings.getPassword();
			} else {
				proxySettings.setPassword(e.stringValue());
			}
		} else if (e.nameIs("ProxyUser")) {
			if (e.isQuery()) {
				return proxySettings.getUsername();
			} else {
				proxySettings.setUsername(e.stringValue());
			}
		} else if (e.nameIs("ProxyServer")) {
			if (e.isQuery()) {
				return proxySettings.getHost();
			} else {
				proxySettings.setHost(e.stringValue());
			}
		} else if (e.nameIs("ProxyPort")) {
			if (e.isQuery()) {
				return proxySettings.getPort() + "";
			} else {
				proxySettings.setPort(e.intValue());
			}
		} else if (e.nameIs("ProxySSL") && sslSupported) {
			if (e.isQuery()) {
				return proxySettings.getProxyType() + "";
			} else {
				proxySettings.setProxyType(e.intValue());
			}
		} else if (e.nameIs("IfModifiedSince")) {
			if (e.isQuery()) {
				return getIfModifiedSince();
			} else {
				setIfModifiedSince(e.rawValue());
			}
		} else if (e.nameIs("LocalFile")) {
			if (e.isQuery()) {
				return getOutputFile();
			} else {
				setOutputFile(e.rawValue());
			}
		} else if (e.nameIs("MaxHTTPCookies")) {
			if (e.isQuery()) {
				return maxCookies + "";
			} else {
				maxCookies = e.intValue();
			}
		} else if (e.nameIs("MaxHeaders")) {
			if (e.isQuery()) {
				return maxHeaders + "";
			} else {
				maxHeaders = e.intValue();
			}
		} else if (e.nameIs("AcceptEncoding")) {
			if (e.isQuery()) {
				return acceptEncoding + "";
			} else {
				acceptEncoding = e.stringValue();
			}
		} else if (e.nameIs("EncodeURL")) {
			if (e.isQuery()) {
				return encodeUrl + "";
			} else {
				encodeUrl = e.boolValue();
			}
		} else if (e.nameIs("EncodeQueryString")) {
			if (e.isQuery()) {
				return encodeQueryString + "";
			} else {
				encodeQueryString = e.boolValue();
			}
		} else if (e.nameIs("EncodeRedirectLocation")) {
			if (e.isQuery()) {
				return encodeRedirectLocation + "";
			} else {
				encodeRedirectLocation = e.boolValue();
			}
		} else if (e.nameIs("GetOn302Redirect")) {
			if (e.isQuery()) {
				return getOn302Redirect + "";
			} else {
				getOn302Redirect = e.boolValue();
			}
		} else if (e.nameIs("AbsoluteURI")) {
			if (e.isQuery()) {
				return absoluteUri + "";
			} else {
				absoluteUri = e.boolValue();
			}
		} else if (e.nameIs("AuthenticateAfterHeader")) {
			if (e.isQuery()) {
				return authenticateAfterHeader + "";
			} else {
				authenticateAfterHeader = e.boolValue();
			}
		} else if (e.nameIs("PostDataAfterNegotiate")) {
			if (e.isQuery()) {
				return postDataAfterNegotiate + "";
			} else {
				postDataAfterNegotiate = e.boolValue();
			}
		} else if (e.nameIs("DontClearCookiesOnUrlChange")) {
			if (e.isQuery()) {
				return dontClearCookies + "";
			} else {
				dontClearCookies = e.boolValue();
			}
		} else if (e.nameIs("FollowRedirects")) {
			if (e.isQuery()) {
				return getFollowRedirects() + "";
			} else {
				setFollowRedirects(e.intValue());
			}
		} else if (e.nameIs("MaxRedirectAttempts")) {
			if (e.isQuery()) {
				return maxRedirects + "";
			} else {
				maxRedirects = e.intValue();
			}
		} else if (e.nameIs("HttpCookies")) {
			if (e.isQuery()) {
				return cookieHeader;
			} else {
				cookieHeader = e.stringValue();
			}
		} else if (e.nameIs("BytesTransferred") && e.isQuery()) {
				return bytesReceived + "";

		} else if (e.nameIs("ChunkSize")) {
			if (e.isQuery()) {
				return chunkSize + "";
			} else {
				chunkSize = e.intValue();
			}
		} else if (e.nameIs("AllowIdenticalRedirectURL")) {
			if (e.isQuery()) {
				return allowIdenticalRedirect + "";
			} else {
				allowIdenticalRedirect = e.boolValue();
			}
		} else if (e.nameIs("ProxyAuthenticateAfterHeader")) {
			if (e.isQuery()) {
				return proxyAuthenticateAfterHeader + "";
			} else {
				proxyAuthenticateAfterHeader = e.boolValue();
			}
		} else if (e.nameIs("SpnegoSecurityData") && e.isQuery()) {
			return getSpnegoSecurityData();
		} else if (e.nameIs("OtherHeaders")) {
			if (e.isQuery()) {
				return getOtherHeaders();
			} else {
				setOtherHeaders(e.stringValue());
			}
		} else if (e.nameIs("VerifyHostname")) {
			if (e.isQuery()) {
				return verifyHostname + "";
			} else {
				verifyHostname = e.boolValue();
			}
		} else {
			return super.accessProperty(e);
		}
		return "";
	}

	// ************************************************
	// Listener Events
	// ************************************************
	@Override
	public void fireDisconnected(int errorcode, String description) {
		// Reports through the listener's onError.
		if (eventListener2 != null) {
			eventListener2.onError(errorcode, description);
		}
	}

	@Override
	public void fireConnectionStatus(String version, int statuscode, String description, String other) {
		if (eventListener2 != null) {
			eventListener2.onStatusLine(version, statuscode, description);
		}
	}

	@Override
	public void fireConnected(int status, String description) {
		if (eventListener2 != null) {
			eventListener2.onResult(status, description);
		}
	}

	@Override
	public void fireTransferStart(int completion) {
		if (eventListener2 != null) {
			eventListener2.onStartTransfer(completion);
		}
	}

	@Override
	public void onChunk(int type, long embeddedChunkCount, byte[] partchunk) {
		// The progress percentage comes from the chunk counter for the given direction.
		fireData(type, embeddedChunkCount, chunks[type].updatePercent(embeddedChunkCount),
			partchunk);
	}

	public void fireData(int type, long embeddedChunkCount, int adjustedChunkCount,
		byte[] partbuffer) {
		if (eventListener2 != null) {
			eventListener2.onTransfer(type, embeddedChunkCount, adjustedChunkCount, partbuffer);
		}
	}

	@Override
	public void onBinaryHint(int chunkID, byte[] data) {
		// Outgoing data is copied into the request log before the base class handles it.
		if (requestLog != null) {
			requestLog.write(data, 0, data.length);
		}
		super.onBinaryHint(chunkID, data);
	}

	@Override
	public void onProgress(int completion) {
		if (eventListener2 != null) {
			eventListener2.onEndTransfer(completion);
		}
	}

	@Override
	public void onStatus(int status, String description) {
		if (eventListener2 != null) {
			eventListener2.onStatusEvent(status, description);
		}
	}

	public void addHeader(String field, String value) {
		// An empty name marks a continuation line, whose value is appended to the last stored
		// header. When maxHeaders is reached, new headers are not stored, but the listener is
		// still notified.
		if (field.length() == 0 && (maxHeaders == -1 || headers.size() <= maxHeaders)) {
			NameValuePair5 nvp = (NameValuePair5) headers.lastElement();
			nvp.appendValue(value);
		} else if (maxHeaders == -1 || headers.size() < maxHeaders) {
			NameValuePair5 nvp = new NameValuePair5(field, value);
			headers.addElement(nvp);
		}
		notifyHeaderLine(field, value);
	}

	public void notifyHeaderLine(String field, String value) {
		// Header events are suppressed once an error is pending.
		if ((eventListener2 != null) && (pendingException == null)) {
			eventListener2.onHeader(field, value);
		}
	}

	public void notifyRedirect(String version, int statusCode, String statusDesc) {
		if (eventListener2 != null) {
			eventListener2.onResponseStatus(version, statusCode, statusDesc);
		}
	}

	public void setCookie(Cookie2 cookie) {
		// An equal cookie is replaced even at the limit; a new one is dropped past maxCookies, and
		// the event fires in either case.
		int index = indexOfCookie(cookie);
		if (index != -1) {
			cookies.setElementAt(cookie, index);
		} else if (maxCookies == -1 || cookies.size() < maxCookies) {
			cookies.addElement(cookie);
		}
		notifyCookie(cookie.getPath(), cookie.getName(), cookie.getValue(), cookie.getExpires(),
			cookie.getDomain(), cookie.isSecure());
	}

	public void notifyCookie(String cookieURL, String name, String value, String expires, String domain,
		boolean secure) {
		if ((eventListener2 != null) && (pendingException == null)) {
			eventListener2.onSetCookie(cookieURL, name, value, expires, domain, secure);
		}
	}

	/**
	 * Asks the listener whether the redirect to the given url may be followed.
	 */
	public void notifyRequest(String url, boolean[] doHandshake) {
		if (eventListener2 != null) {
			eventListener2.onRedirect(url, doHandshake);
		}

	}

}
