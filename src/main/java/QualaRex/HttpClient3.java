/*
 * Implements an HTTP/1.x client. It builds request headers from its fields and sends them, with an
 * optional body, either over the inherited connection or through HttpURLConnection when the
 * platform client is chosen. It then parses the response as a state machine driven by
 * onDataReceived. executeAction is the entry point: it resets per-response state, builds
 * credentials and calls performRequest, then loops on redirects and authentication challenges,
 * deciding whether to retry, keep or close the connection. Response headers pass through
 * processResponseHeader, which stores redirect targets, challenges, body framing, compression and
 * cookies in fields that onDataReceived, checkStatus and the retry loop read later. Only one
 * action runs at a time, guarded by the action field.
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
import java.util.Set;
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
 * Events reach the caller only through listener, which is set when the constructor's target is a
 * ProgressListener4; every fire and on method below does nothing while it is null.
 */
public class HttpClient3 extends NetworkComponent {
	/**
	 * Nonzero while executeAction runs, which refuses a second action until its finally block
	 * clears this. checkStatus may rewrite it to 1 so that a 303 redirect is followed as GET.
	 */
	private int action = 0; // 0 none, 1 GET, 2 POST, 3 HEAD, 4 reset, 5 PUT, 6 DELETE
	/**
	 * Driven by readResponse and onDataReceived: 0 waits for a status line, 1 reads header lines,
	 * 2 reads the body and 3 ends the read loop. A 1xx response other than 101 sends it back to 0.
	 */
	protected int state = 0; // 0 status line, 1 headers, 2 body, 3 complete
	/**
	 * Set from response headers. Content-Length only applies while this is still 0, so
	 * Transfer-Encoding always ends up as 2, while a Content-Length that arrives after
	 * Transfer-Encoding is ignored.
	 */
	private int transferMode = 0; // 0 none, 1 content length, 2 chunked, 3 inside a chunk, 4 trailer
	/**
	 * Chosen when the body starts, and set to 0 after a write to the output fails, so the rest of
	 * that body is read but not delivered.
	 */
	protected int dataMode = 0; // 0 none, 1 data event, 2 output target

	/**
	 * Starts as the declared body length and counts down as body bytes arrive; in chunked mode it
	 * holds what is left of the current chunk.
	 */
	private long contentLength = 0;
	/**
	 * Counts bytes as they arrived on the wire, before decompression; it feeds progress events and
	 * the BytesTransferred setting and restarts on each pass of executeAction.
	 */
	private long bytesRead = 0; // number of response body bytes received

	private boolean keepAlive = false;
	/**
	 * Set whenever a challenge is parsed, and set from the start for auth modes 4 and 5. While it
	 * is true, a 1.1 request leaves out Connection: close so the handshake can stay on one
	 * connection.
	 */
	private boolean preAuthenticate = false;
	private boolean allowCompression = true;
	/**
	 * Upload flag: when true the body goes out as hex-length chunks with Transfer-Encoding instead
	 * of a Content-Length.
	 */
	private boolean chunked = false;

	private String url = "";
	private String scheme = "";
	private String host = "";
	/**
	 * Request target sent after the method, including any query; parseUrl falls back to "/" when
	 * no path is given.
	 */
	private String path = "";

	/**
	 * A single encoder is shared by every call to encodeUrlPart, which resets its '/' and '='
	 * handling on each call.
	 */
	private UrlEncoder urlEncoder = null;
	private boolean encodeUrl = false;
	private boolean encodeQueryString = true;
	private boolean encodeRedirectLocation = false;
	private boolean getOn302Redirect = false; // switch the request method to GET on a 302 redirection
	/**
	 * 0 ignores Location headers, 1 follows any redirect and 2 follows only a redirect that keeps
	 * the current scheme.
	 */
	private int followRedirects = 0;

	private String redirectLocation = "";
	private String userName = "";
	private String password = "";
	private String authorization = "";
	private String accept = ""; // value of the Accept header
	private String acceptEncoding = "gzip, deflate"; // value of the Accept-Encoding header
	private String from = ""; // value of the From header
	private String ifModifiedSince = ""; // value of the If-Modified-Since header
	private String referer = ""; // value of the Referer header
	private String pragma = ""; // value of the Pragma header
	private String otherHeaders = ""; // additional HTTP headers, delimited with CRLF
	private String statusLine = "";
	private String httpVersion = "1.1"; // HTTP version of the request
	private String userAgent = "/n software IPWorks HTTP/S Component - www.nsoftware.com";

	private boolean usePlatformClient = false;
	private boolean directRequest = false;
	private SslSettings sslSettings = new SslSettings();

	private int retryCount = 0;

	private String wwwAuthenticate = "";
	private String proxyAuthenticate = "";
	private String authScheme = "NTLM"; // scheme token taken from the NTLM/Negotiate challenge
	private String authToken = ""; // token taken from the last NTLM/Negotiate challenge
	/**
	 * When true, NTLM and Negotiate authorization values are built only after the server has sent
	 * a challenge.
	 */
	private boolean authenticateAfterHeader = true;
	/**
	 * When true, hasBody may hold the request body back until the authentication handshake has
	 * progressed.
	 */
	private boolean postDataAfterNegotiate = true;
	private boolean dontClearCookies = false; // keep the session cookies when the URL changes
	private boolean proxyAuthenticateAfterHeader = true;

	private DigestAuth3 digestAuth = new DigestAuth3();
	private DigestAuth3 proxyDigestAuth = new DigestAuth3();

    private int port = 80;
    /**
     * Updated by setUrl from the URL's scheme and used as the port when a URL names none;
     * resetFields and an empty URL return port to it.
     */
    private int defaultPort = 80;
	protected String defaultScheme = "http";
	/**
	 * resetFields and the 303 handling in checkStatus both set this back to EMPTY.
	 */
	private byte[] postData = EMPTY;
	private String range = "";
	private String contentType = "";
	private String returnedContentType = "";
	private String spareText = "";
	/**
	 * When non-empty, this verb is sent instead of the action's own verb, while the action still
	 * decides whether a body is sent.
	 */
	private String urlOverride = "";
	/**
	 * Also handed to digest authentication, so the hash covers the verb that was actually sent.
	 */
	private String requestTarget = ""; // HTTP method of the current request
	/**
	 * In data-event mode, caps how many body bytes are kept in transferredData and passed to data
	 * events; 0 means no cap.
	 */
	private long transferLimit = 0;

	/**
	 * The encoded header block of the last request, returned by the SentHeaders setting.
	 */
	protected byte[] sentHeaders = null;
	protected ByteArrayBuilder sentData = null; // records the raw data sent while enabled

	/**
	 * Sent with each request when httpCookies is empty; addCookie replaces an equal cookie in
	 * place and otherwise appends up to maxCookies.
	 */
	private Vector cookies = new Vector();
	/**
	 * Raw Cookie header value that takes precedence over the cookies list; buildHeaders clears it
	 * after use, so it applies to one request only.
	 */
	private String httpCookies = "";

	/**
	 * Raw response header lines, each with CRLF, cleared at every status line so only the final
	 * response's headers remain; trailer lines of a chunked body are added too.
	 */
	private ByteArrayBuilder transferredHeaders = new ByteArrayBuilder();
	/**
	 * Body bytes kept in data-event mode, up to transferLimit, and returned by getTransferredData.
	 */
	private ByteArrayBuilder transferredData = new ByteArrayBuilder();

	protected ProxyConfig2 proxySettings = new ProxyConfig2();

	private ProgressListener4 listener = null;

	private int maxCookies = -1; //no limit
	private int maxHeaders = -1; //no limit

	protected Vector headers = new Vector(); //Stores the response headers

	/**
	 * Decompression state for the current response. processResponseHeader creates it on a
	 * Content-Encoding header, and resetCompression drops it before each attempt and after the
	 * action.
	 */
	private InflaterEngine inflater = null;
	private int compressionType = -1;
	private ByteArrayOutputStream decompressedOut = null;
	private byte[] decompressBuffer = EMPTY;
	private boolean gzipHeaderParsed = false;
	/**
	 * Body bytes are collected here until the whole gzip header can be parsed, because the header
	 * may be split across several receives.
	 */
	private ByteArrayBuilder gzipHeaderBuffer = new ByteArrayBuilder();

	/**
	 * When true, the request line carries the whole URL and no Host header is generated.
	 */
	private boolean absoluteUri = false;
	/**
	 * Redirect budget for one action; each redirect that is followed uses one, and at zero
	 * followRedirect sets error 310 instead.
	 */
	private int maxRedirectAttempts = 20;
	/**
	 * Read size for chunked uploads, and so the largest chunk sent; a value of 0 or less falls
	 * back to 8192-byte blocks.
	 */
	private int chunkSize = 16384;
	protected String httpScheme = "HTTP";
	protected String httpsScheme = "HTTPS";
	/**
	 * When false, a redirect to the exact current URL is refused with error 151 and the connection
	 * is closed.
	 */
	private boolean allowIdenticalRedirect = false;
	private boolean negotiateComplete = false;//internal use only

	/**
	 * The target doubles as the listener when it implements ProgressListener4. resetFields runs
	 * after the default remote port is set so that port, scheme and preAuthenticate start from
	 * their defaults; both socket buffers are set to 256 KiB (262144 bytes).
	 */
	public HttpClient3(Object target, Object settings) {
		super(target, settings);

		if (target instanceof ProgressListener4) {
			this.listener = (ProgressListener4)target;
		}

		urlEncoder = new UrlEncoder(null, settings);
		urlEncoder.setMode(3);
		urlEncoder.setEncoded('&', true);
		setReceiving(false);

		defaultRemotePort = 80;

		resetFields();

		setReceiveBufferSize(262144);
		setSendBufferSize(262144);
	}

	/**
	 * Releases the shared URL encoder before passing the idle change to the base class.
	 */
	@Override
	public void setIdle(boolean val) {
		if (urlEncoder != null) urlEncoder.release();
		super.setIdle(val);
	}

	/**
	 * Turning keep-alive off drops an open connection at once, so the next request starts a new
	 * one.
	 */
	@Override
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
		if (!keepAlive && isConnected()) disconnect();
	}

	@Override
	public boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * Setting the URL may close a connection to a different endpoint before the POST runs through
	 * perform.
	 */
	public void post(String url) throws CodedException {
		setUrl(url);
		perform(2);
	}

	/**
	 * Linear search by Cookie3.equals; -1 when absent, which addCookie uses to choose between
	 * replacing and appending.
	 */
	public int indexOfCookie(Cookie3 cookie) throws CodedException {
		for (int i = 0; i < cookies.size(); i++) {
			if (cookie.equals(cookies.elementAt(i)))
				return i;
		}
		return -1;
	}

	/**
	 * Keeps only the cookies whose isHttpOnly is true and drops the rest. It does nothing when
	 * DontClearCookiesOnUrlChange is set or the list is empty; applyUrl calls it when a caller-set
	 * URL changes host or port.
	 */
	public void removeSessionCookies() {
		if (dontClearCookies || cookies.size() == 0) return;
		Vector newCookies = new Vector();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie3 cookie = (Cookie3)cookies.get(i);
			if (cookie.isHttpOnly()) newCookies.addElement(cookie);
		}
		cookies = newCookies;
	}

	/**
	 * Throws 152 without a host and 153 for any scheme other than the HTTP and HTTPS names, or for
	 * HTTPS when SSL is unavailable. It then aims the connection at the server or at a non-tunnel
	 * proxy, picks the SSL start mode, and for a tunnelling proxy configures the firewall instead.
	 */
	private void validateUrl() throws CodedException {
		if (host.length() == 0)
			throw new CodedException(152, "No server specified in URL.");

		if (!(scheme.equalsIgnoreCase(httpScheme))) {
			if (!scheme.equalsIgnoreCase(httpsScheme))
				throw new CodedException(153, "Specified URLScheme (" + scheme + ") is invalid.");
			else if (!sslSupported) //ssl not supported by this edition.
				throw new CodedException(153, "Specified URLScheme (" + scheme + ") is invalid: this edition does not support SSL URLs.");
		}

		// A proxy whose effective type is not 3 receives the request itself, so the socket goes to
		// the proxy and the firewall type is set to 0; with type 3 the socket still targets the
		// server.
		if ((proxySettings.getHost().length() > 0) && (proxySettings.getEffectiveProxyType(scheme.equalsIgnoreCase(this.httpsScheme)) != 3)) { // proxy that is not a tunnel
			firewall.setType(0);
			setRemoteHost(proxySettings.getHost());
			setRemotePort(proxySettings.getPort());
		} else {
			setRemoteHost(host);
			setRemotePort(port);
		}

		// Start mode 3 for the HTTP scheme and 1 for HTTPS; proxy types 1 and 2 below override
		// this whatever the URL scheme.
		if (scheme.equalsIgnoreCase(httpScheme)) {
			setSslStartMode(3);
		} else if (sslSupported && scheme.equalsIgnoreCase(httpsScheme)) {
			setSslStartMode(1);
		} else {
			throw new CodedException(153, "Specified URLScheme is invalid.");
		}

		// For tunnel type 3 the proxy mode becomes a firewall type (0 and 3 give 1, 1 gives 8 with
		// the path as tunnel path, 4 and 5 keep their number), and the proxy address and
		// credentials are copied to the firewall.
		if (proxySettings.getHost().length() > 0) {
			switch (proxySettings.getEffectiveProxyType(scheme.equalsIgnoreCase(this.httpsScheme))) {
				case 1:
					setSslStartMode(1);
					break;
				case 2:
					setSslStartMode(3);
					break;
				case 3: // tunnel through the proxy
					switch (proxySettings.getMode()) {
						case 0:
						case 3:
							firewall.setType(1);
							break;
						case 1:
							firewall.setType(8);
							firewall.setTunnelPath(getPath());
							break;
						case 4:
							firewall.setType(4);
							break;
						case 5:
							firewall.setType(5);
							break;
					}
					firewall.setHost(proxySettings.getHost());
					firewall.setPort(proxySettings.getPort());
					firewall.setUser(proxySettings.getUsername());
					firewall.setPassword(proxySettings.getPassword());
			}
		}
	}

	public String buildRequest(String target) throws CodedException {
		return buildHeaders(target, true);
	}

	/**
	 * Assembles CRLF-terminated lines ending in a blank line, reading fields only; its one side
	 * effect is consuming httpCookies. Example: method GET, host h, port 8080, path /a, no proxy
	 * gives "GET /a HTTP/1.1", "Host: h:8080", the optional headers, then an empty line.
	 */
	public String buildHeaders(String target, boolean includeRequestLine) throws CodedException {
		// Stored so digest authentication later hashes this same method.
		requestTarget = target;

		// Port 80 counts as the default for start mode 3 and 443 otherwise; only a non-default
		// port is written after the host.
		boolean isDefaultPort = (port == 80);
		if (getSslStartMode() != 3) isDefaultPort = (port == 443);

		StringBuffer headers = new StringBuffer();

		// Request line
		if (includeRequestLine) {
			headers.append(target + " ");

			if (proxySettings.getHost().length() > 0) {
				headers.append(scheme + "://" + host);
				if (!isDefaultPort)
					headers.append(":" + port);
			}

			if (absoluteUri)
				headers.append(url);
			else
				headers.append(path);

			headers.append(" HTTP/" + httpVersion + "\r\n");
		}

		// If OtherHeaders begins with a Host: line, that line replaces the generated one; only the
		// first five characters of the string are checked.
		String firstFive = (otherHeaders.length() > 4) ? otherHeaders.substring(0, 5) : "";

		if (!(firstFive.equalsIgnoreCase("host:")) && !absoluteUri) {
			headers.append("Host: " + host);
			if (!isDefaultPort)
				headers.append(":" + port);
			headers.append("\r\n");
		}

		if (authorization.length() > 0)
			headers.append("Authorization: " + authorization + "\r\n");

		if (proxySettings.getAuthHeader().length() > 0)
			headers.append("Proxy-Authorization: " + proxySettings.getAuthHeader() + "\r\n");

		if (accept.length() > 0)
			headers.append("Accept: " + accept + "\r\n");

		if (allowCompression && acceptEncoding.length() > 0)
			headers.append("Accept-Encoding: " + acceptEncoding + "\r\n");

		if (from.length() > 0)
			headers.append("From: " + from + "\r\n");

		if (userAgent.length() > 0)
			headers.append("User-Agent: " + userAgent + "\r\n");

		if (ifModifiedSince.length() > 0)
			headers.append("If-Modified-Since: " + ifModifiedSince + "\r\n");

		if (referer.length() > 0)
			headers.append("Referer: " + referer + "\r\n");

		if (pragma.length() > 0)
			headers.append("Pragma: " + pragma + "\r\n");

		// Range and Connection: close are only sent for version 1.1; for 1.0 only a keep-alive
		// request is announced.
		if (httpVersion.equals("1.1")) {
			if (range.length() > 0)
				headers.append("Range: bytes=" + range + "\r\n");

			// Connection: close is left out while keep-alive is on, a handshake is pending
			// (preAuthenticate), or a proxy is configured.
			if (!keepAlive && !preAuthenticate && proxySettings.getHost().length() == 0)
				headers.append("Connection: close\r\n");
		} else if (httpVersion.equals("1.0") && keepAlive) {
			headers.append("Connection: Keep-Alive\r\n");
		}

		// Stored cookies are joined with "; " into a single Cookie header, in list order.
		if (httpCookies.length() > 0) {
			headers.append("Cookie: ").append(httpCookies).append("\r\n");
			httpCookies = "";

		} else if (cookies.size() > 0) {
			headers.append("Cookie: ").append(getCookie(0).toString());

			for (int i = 1, len = cookies.size(); i < len; i++) {
				headers.append("; ").append(getCookie(i).toString());
			}

			headers.append("\r\n");
		}

		// Subclass headers land after Cookie and before the body headers and OtherHeaders.
		addExtraHeaders(headers);

		// Body headers appear when there is post data, an upload stream or file, or the action is
		// POST or PUT even with nothing to send. While hasBody holds the body back, Content-Length
		// is 0; otherwise it is postData plus the upload size, or chunked framing when enabled.
		if (postData != null && postData.length > 0 || uploadSource != null || attachedFile != null && attachedFile.length() > 0 || action == 2 || action == 5) {
			if (!hasBody()) {
				headers.append("Content-Length: 0\r\n");
			} else {
				if (contentType.length() > 0)
					headers.append("Content-Type: " + contentType + "\r\n");

				if (chunked) {
					headers.append("Transfer-Encoding: chunked\r\n");
				} else {
					long len = postData.length + getUploadSize();
					headers.append("Content-Length: " + len + "\r\n");
				}
			}
		}

		// Caller headers go last, just before the blank line that ends the header block.
		if (otherHeaders.length() > 0)
			headers.append(otherHeaders);

		headers.append("\r\n");

		return headers.toString();
	}

	// Whether the request body is sent now or held back until the authentication handshake is done
	private boolean hasBody() {
		if (!postDataAfterNegotiate) return true;
		if (usePlatformClient) return true;

		// Mode 1 sends the body only on a retry after the first challenge; modes 4 and 5 wait
		// until a challenge token has been parsed, or, in mode 5, until the Negotiate value is
		// complete.
		switch (authMode) {
			case 1:
				return retryCount > 0;
			case 4:
			case 5:
				if (authMode == 5 && negotiateComplete) return true;
				return authToken != null && authToken.length() > 0;
			default:
				return true;
		}
	}

	protected byte[] getRequestBytes(String target) {
		return codec.encode(buildRequest(target));
	}

	/**
	 * Empty hook for subclasses to append header lines.
	 */
	protected void addExtraHeaders(StringBuffer headers) {
	}

	/**
	 * Builds the platform default trust manager from the default key store (init with null) and
	 * returns the first X509 one; any failure yields null, and the caller then skips that check.
	 */
	private X509TrustManager getDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);

			TrustManager tms[] = tmf.getTrustManagers();
			for(int i = 0; tms != null && i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					return(X509TrustManager)tms[i];
				}
			}
			return null;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Maps settings to a java.net.Proxy for HttpURLConnection. A configured proxy host comes
	 * first; otherwise firewall type 1 gives an HTTP proxy and 2, 3 and 6 give SOCKS. Null, also
	 * returned on any exception, means connecting without a proxy.
	 */
	private Proxy createProxy() {
		Proxy proxy = null;
		try {
			if (!StringCodec2.isEmpty(proxySettings.getHost())) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySettings.getHost(), proxySettings.getPort()));

			} else if (!StringCodec2.isEmpty(firewall.getHost())) {
				switch (firewall.getType()) {
					case 1:
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
						break;
					case 2:
					case 3:
					case 6:
						proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
						break;
					case 7:
						proxy = new Proxy(Proxy.Type.DIRECT, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
						break;
					default:
						break;
				}
			}
		} catch (Exception ignored) {
		}
		return proxy;
	}

	// Sends the request through the platform HTTP client
	private void sendHttp(String target, boolean doPost) throws CodedException {
		// Builds the same header block as the raw path and copies it into request properties, then
		// streams postData and any upload. It reads status, headers and body, routing the body to
		// data events or the output target as onDataReceived does. checkStatus runs in finally, so
		// error statuses throw after the body has been read.
		int responseCode = 0;
		String responseMessage = "";

		// One value serves as both connect and read timeout, the base timeout times
		// timeoutMultiplier.
		int timeout = getTimeout() * timeoutMultiplier;

		HttpURLConnection con = null;
		boolean doOutput;

		try {
			// The port is always written out, so the URL carries the resolved port even when it is
			// the scheme's default.
			URL url = new URL(scheme + "://" + host + ":" + port + path);

			Proxy proxy = createProxy();
			con = proxy == null ? (HttpURLConnection)url.openConnection() : (HttpURLConnection)url.openConnection(proxy);

			con.setUseCaches(false);
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);

			// Any failure while setting up SSL in this block is reported as error 700 instead of
			// being thrown.
			if (sslSupported) {
				try {
					HttpsURLConnection tunnel = (HttpsURLConnection)con;
					// With VerifyHostname off, any host name is accepted for the server
					// certificate.
					if (!verifyHostname && tunnel != null)
						tunnel.setHostnameVerifier(new HostnameVerifier() {
							public boolean verify(String s, SSLSession sslSession) {
								return true;
							}
						});

					// The SSL socket factory is cached in sslSettings and rebuilt only when the
					// accept-any flag or the trusted certificate differs from what it was built
					// with.
					if (!sslSettings.matches(isAcceptingAnyServerCert(), getTrustedServerCert())) {
						final TrustManager[] simpleTrustManager = new TrustManager[]{new X509TrustManager() {
							public X509Certificate[] getAcceptedIssuers() {
								return null;
							}
							public void checkClientTrusted(X509Certificate[] certs, String authType) {
							}
							// Acceptance is tried in order: the accept-any flag, then the platform
							// default trust manager, then a match between the configured
							// certificate's public key and any certificate in the chain. The
							// SSLServerAuthentication event then sees the result and may change
							// it.
							public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
								// A one-element array so the event handler can change the
								// decision.
								boolean[] accept = new boolean[]{isAcceptingAnyServerCert()};

								CertificateHolder x509 = new CertificateHolder();
								x509.setCertificate(certs[0]);

								// Use the default trust manager if we're not just going to blindly accept anything
								if (!accept[0]) {
									X509TrustManager defaultTm = getDefaultTrustManager();
									if (defaultTm != null) {
										try {
											defaultTm.checkServerTrusted(certs, authType);
											accept[0] = true;
										} catch (Exception ignored) {
										}
									}
								}

								if (!accept[0]) {
									CertificateHolder cfg = getTrustedServerCert();
									if (cfg != null) {
										PublicKey cfgKey = cfg.getPublicKey();

										for (int i = 0; i < certs.length; i++) {
											x509.setCertificate(certs[i]);
											if (cfgKey.equals(x509.getPublicKey())) {
												accept[0] = true;
												break;
											}
										}
									}
								}

								// When nothing matched, the event is shown the leaf certificate
								// rather than the last one tried in the loop.
								if (!accept[0]) x509.setCertificate(certs[0]);

								// Fire the server certificate event
								fireSSLServerAuthentication(x509.getDerBytes(), x509.getFriendlyName(), x509.getSerialNumber(), "", accept);
								if (!accept[0])
									throw new CertificateException("SSL server certificate rejected.");
							}
						}};

						// Create an SSL context with the trust manager above
						SSLContext sslContext = SSLContext.getInstance("SSL");
						// The context trusts servers only through the manager above; its factory
						// is stored in sslSettings for reuse by later requests.
						sslContext.init(null, simpleTrustManager, new SecureRandom());
						sslSettings.update(sslContext.getSocketFactory(), isAcceptingAnyServerCert(), getTrustedServerCert());
					}

					tunnel.setSSLSocketFactory(sslSettings.getSocketFactory());

				} catch (Throwable t) {
					reportError(new CodedException(t, 700, "Could not create SSL trust manager: " + CodedException.messageOf(t)));
				}
			}

			con.setRequestMethod(target);

			// The request is built as raw text, saved as sentHeaders, then parsed back into
			// name/value pairs to become request properties.
			String requestHeaders = buildRequest(target);
			sentHeaders = codec.encode(requestHeaders);

			Vector headers = new Vector();
			MimeHeaders.parseHeaders(headers, requestHeaders);

			for (int i = 0; i < headers.size(); i++) { // first one is handled in setRequestMethod()
				if (proxy != null && i == 0) continue; // Proxy has this line for http request

				NamedAttribute h = (NamedAttribute)headers.get(i);
				con.setRequestProperty(h.getName(), h.getValue());
			}

			// The body is written only when the method carries one and hasBody allows it at this
			// stage of authentication.
			doOutput = doPost && hasBody();
			// On this path, redirects are followed by HttpURLConnection whenever FollowRedirects
			// is nonzero.
			con.setInstanceFollowRedirects(followRedirects != 0);
			con.setDoOutput(doOutput);
			con.setDoInput(true);
		} catch (Exception ex) {
			throw new CodedException(ex, 151, "HTTP protocol error: " + CodedException.messageOf(ex));
		}

		byte[] buf = new byte[4096];

		if (doOutput) {
			OutputStream os = null;
			try {
				os = con.getOutputStream();
			} catch (IOException ex) {
				throw new CodedException(ex, 151, "Cannot upload data: " + CodedException.messageOf(ex));
			}

			try {
				// postData goes first, then the upload stream or, if there is none, the attached
				// file, the same order as the raw path.
				os.write(postData, 0, postData.length);
				if (sentData != null) sentData.write(postData, 0, postData.length);
			} catch (IOException ex) {
				throw new CodedException(ex, 151, "Cannot upload PostData: " + CodedException.messageOf(ex));
			}

			InputStream is = uploadSource;
			// An upload stream is closed only when closeUploadStream is set; a file opened here is
			// always closed.
			boolean weOwnStream = this.closeUploadStream;
			String type = "UploadStream";

			if (is == null && attachedFile != null && attachedFile.length() > 0) {
				try {
					is = new BufferedInputStream(new FileInputStream(attachedFile));
					type = "AttachedFile";
					weOwnStream = true;
				} catch (IOException ex) {
					throw new CodedException(ex, 151, "Cannot open AttachedFile: " + CodedException.messageOf(ex));
				}
			}

			if (is != null) {
				try {
					int len = 0;
					while ((len = is.read(buf, 0, buf.length)) > 0) {
						os.write(buf, 0, len);
						if (sentData != null) sentData.write(buf, 0, len);
					}
				} catch (IOException ex) {
					String message = "Cannot upload " + type + ": " + CodedException.messageOf(ex);
					throw new CodedException(ex, 151, message);

				} finally {
					if (weOwnStream) try {
						is.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		try {
			// getResponseCode sends the request and reads the status; a read timeout becomes error
			// 201, which makes executeAction close the connection.
			responseCode = con.getResponseCode();
			responseMessage = con.getResponseMessage();

			fireHeaderLine(getHttpVersion(), responseCode, responseMessage);
		} catch (SocketTimeoutException ex) {
			throw new CodedException(201, "Timeout.");

		} catch (Exception ex) {
			throw new CodedException(ex, 151, "HTTP protocol error. Cannot parse HTTP status line: " + CodedException.messageOf(ex));
		}

		try {
			statusLine = con.getHeaderField(null);
		} catch (Exception ex) {
			reportError(new CodedException(ex, 151, "HTTP protocol error. Cannot fetch HTTP status line: " + CodedException.messageOf(ex)));
		}
		// An empty status line is rebuilt from the version, code and message.
		if (statusLine.length() == 0) statusLine = "HTTP/" + getHttpVersion() + " " + responseCode + " " + responseMessage;

		try {
			headers.clear();
			transferredHeaders.clear();

			Map headerMap = con.getHeaderFields();
			Set<String> names = headerMap.keySet();

			for (String name : names) {
				if (name == null) continue;

				List values = ((List)headerMap.get(name));
				Iterator valueIt = values.iterator();

				// Only in digest mode, when several WWW-Authenticate values arrive and the first
				// begins with digest, are they joined, each followed by a comma.
				if (authMode == 1 && name.equalsIgnoreCase("www-authenticate") && values.size() > 1 && ((String)values.get(0)).toLowerCase().indexOf("digest") == 0) {
					// several digest challenges are passed on as one header value
					StringBuffer buffer = new StringBuffer();
					while (valueIt.hasNext()) buffer.append(valueIt.next() + ",");
					transferredHeaders.append(StringCodec2.getBytes(name + ": " + buffer.toString() + "\r\n", codec.getName()));
					processResponseHeader(name, buffer.toString());
				} else {
					while (valueIt.hasNext()) {
						String value = (String)valueIt.next();

						transferredHeaders.append(StringCodec2.getBytes(name + ": " + value + "\r\n", codec.getName()));
						processResponseHeader(name, value);
					}
				}
			}
		} catch (Exception ex) {
			throw new CodedException(ex, 151, "HTTP protocol error. Cannot parse headers: " + CodedException.messageOf(ex));
		}

		try {
			InputStream is = con.getInputStream();

			// Only gzip is unwrapped here; other encodings reach the caller as received.
			String encoding = con.getContentEncoding();
			if (encoding != null && encoding.equalsIgnoreCase("gzip"))
				is = new GZIPInputStream(is);

			int len = 0;

			resetOutput();
			transferredData.clear();
			// An output stream selects mode 2 and opens any named local file from offset 0;
			// otherwise the body goes to data events.
			if (hasOutputStream()) {
				dataMode = 2;
				if (localFile.length() != 0)
					openLocalFile(0L);
			} else
				dataMode = 1;

			while ((len = is.read(buf, 0, buf.length)) > 0) {
				long readBefore = bytesRead;
				bytesRead += len;
				if (dataMode == 1) {
					// The cap uses the count before this block: with a limit of 100, 90 bytes
					// already read and a 20-byte block, 10 bytes are kept and passed on.
					if (transferLimit > 0) len = (int)Math.max(0, Math.min(len, transferLimit - readBefore));
					if (len > 0) transferredData.write(buf, 0, len);
					onData(1, bytesRead, StringCodec2.copyRange(buf, 0, len));
				} else if (dataMode == 2) {
					try {
						writeOutput(buf, 0, len, EMPTY);
						onData(1, bytesRead, EMPTY);
					} catch (CodedException ex) {
						// A failed write stops output for this response while reading goes on.
						dataMode = 0;
						setLastError((Exception)ex);
						reportError(ex);
					}
				}
			}
		} catch (Exception ex) {
			throw new CodedException(ex, 151, "HTTP prtocol error. Cannot read reply: " + CodedException.messageOf(ex));
		} finally {
			// Runs even after a read failure; when it throws, its status error replaces the read
			// error.
			checkStatus();
		}
	}

	/**
	 * Sends one request over the raw connection and reads its response. validateUrl and connect
	 * run only when not connected, so a kept-alive connection is reused as is. Upload failures are
	 * held in exc and rethrown only after readResponse has tried to read a reply.
	 */
	protected void performRequest(String target, boolean doPost) throws CodedException {
		Exception exc = null;

		// Clears the last response's download total, status and challenges so stale values cannot
		// reach checkStatus or the retry decisions.
		progress[1].total = 0;
		statusLine = "";

		wwwAuthenticate = "";
		proxyAuthenticate = "";
		headers.clear();
		transferredHeaders.clear();

		if (!isConnected()) validateUrl();

		// The override replaces only the verb; doPost, taken from the action, still decides
		// whether a body is sent.
		if (urlOverride.length() > 0) target = urlOverride;

		// The platform path returns at once; response handling for it happens inside sendHttp.
		if (usePlatformClient) {
			directRequest = false;
			sendHttp(target, doPost);
			return;
		} else if (!isConnected()) connect();

		sentHeaders = getRequestBytes(target);

		try {
			sendRaw(sentHeaders, 1);

			// Chunked upload is switched on only after the headers have gone out and is switched
			// off again in finally.
			if (chunked) setChunkedUpload(true);

			long totalLen = 0;

			if (doPost && hasBody()) {
				totalLen = getUploadSize() + postData.length;
			}

			// A chunked upload from a stream is sent even when totalLen is 0.
			if (totalLen > 0 || chunked && uploadSource != null) {
				progress[0].total = totalLen;
				bytesSent = 0;

				// Upload start and end events are skipped while a redirect is being followed.
				if (redirectLocation.length() == 0) onState(0);

				if (postData.length != 0) {
					uploadStream(new ByteArrayInputStream(postData), "PostData", true);
				}

				if (uploadSource != null) {
					uploadStream(uploadSource, "UploadStream", closeUploadStream);
					if (closeUploadStream) uploadSource = null;

				} else if (attachedFile != null && attachedFile.length() > 0) {
					try {
						uploadStream(new BufferedInputStream(new FileInputStream(attachedFile)), "AttachedFile", true);
					} catch (IOException ex) {
						throw new CodedException(ex, 151, "Cannot open AttachedFile: " + CodedException.messageOf(ex));
					}
				}

				// A zero-size chunk followed by an empty line ends a chunked body.
				if (chunked) sendText("0\r\n\r\n", 1);

				if (redirectLocation.length() == 0) onEnd(0);
			}
		} catch (Exception ex) {
			exc = ex;
		} finally {
			// Process response
			readResponse(exc);

			// Runs after readResponse whether or not it threw.
			setChunkedUpload(false);
		}

		if (exc != null) throw new CodedException(exc);
	}

	/**
	 * Copies a stream to the connection in blocks; in chunked mode each block becomes one chunk
	 * made of a hex size line, the bytes and a CRLF. Example: a 300-byte stream with chunkSize
	 * 16384 is sent as "12c", CRLF, the 300 bytes, CRLF. The stream is closed afterwards only when
	 * closeStream is true.
	 */
	private void uploadStream(InputStream is, String type, boolean closeStream) {
		try {
			byte[] chunk = null;
			int len = 0;

			if (chunked && chunkSize > 0) chunk = new byte[chunkSize];
			else chunk = new byte[8192];

			while ((len = is.read(chunk, 0, chunk.length)) > 0) {
				if (chunked) sendText(StringCodec2.toHex(len) + "\r\n", 1);

				sendBytes(chunk, 0, len, 2);

				if (chunked) sendRaw(CRLF, 1);
			}
		} catch (Exception ex) {
			String message = "Cannot upload " + type + ": " + CodedException.messageOf(ex);
			throw new CodedException(ex, 151, message);

		} finally {
			if (closeStream) try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	// Returns the status code of an HTTP status line
	protected String parseStatusCode(String httpLine) throws CodedException {
		try {
			// The second whitespace token: "HTTP/1.1 404 Not Found" gives "404". Null or a line
			// with fewer than two tokens fails with error 151 quoting the line.
			StringTokenizer t = new StringTokenizer(httpLine);
			t.nextToken(); //HTTP/1.1
			return t.nextToken();//statusCode
		} catch (Exception ex) {
			String message = ("Http protocol error. Cannot parse status line");
			if (httpLine != null) message += (" \"" + httpLine + "\"");
			message += ".";

			throw new CodedException(151, message);
		}
	}

	// Returns the text after the status code of an HTTP status line
	protected String parseStatusMessage(String httpLine) throws CodedException {
		// Everything after the first occurrence of the code plus one space: "HTTP/1.1 404 Not
		// Found" gives "Not Found". Any failure, such as a line that ends right at the code,
		// yields an empty string.
		try {
			StringTokenizer t = new StringTokenizer(httpLine);
			t.nextToken(); //HTTP/1.1
			String uptoStatusCode = t.nextToken();//statusCode
			return httpLine.substring(httpLine.indexOf(uptoStatusCode) + uptoStatusCode.length() + 1);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Reads the status line and headers in line mode and loops past interim responses. It then
	 * pumps events until the body is complete or, for HEAD, until the body state is reached. The
	 * pending upload error exc is thrown only when no status line arrived; otherwise checkStatus
	 * decides the outcome.
	 */
	private void readResponse(Exception exc) throws CodedException {
		String respCode = "";
		String respMsg = "";

		try {
			state = 0;
			flushRequest(true, 0);

			// Each pass reads one status line; onDataReceived returns state to 0 after a 1xx other
			// than 101, so this loop reads the next status line.
			while (isConnected() && state == 0) {

				statusLine = receiveLine(0, getLineLimit());
				try {
					respCode = parseStatusCode(statusLine);
					respMsg = parseStatusMessage(statusLine);
					// A non-numeric code becomes error 151 quoting the received line.
					fireHeaderLine(getHttpVersion(), Integer.parseInt(respCode), respMsg);
				} catch (NumberFormatException ex) {
					String message = ("Http protocol error. Cannot parse response code in \"" + lastLine + "\".");
					throw new CodedException(151, message);
				}

				statusLine = lastLine;
				transferredHeaders.clear();
				headers.clear();
				state = 1;
				// From here the following lines reach onDataReceived through processEvents until
				// the header block ends.
				setReceiving(true);

				while (isConnected() && state == 1) {
					processEvents();
				}
			}

			// HEAD responses stop at state 2 because no body follows, whatever the headers
			// announce.
			while (isConnected() && !(state == 3 || (action == 3 && state == 2))) {
				processEvents();
			}

			if (exc != null && StringCodec2.isEmpty(statusLine)) {
				throw new CodedException(exc);
			}

			checkStatus();

		} finally {
			setReceiving(false);
		}

		// The download-finished event is skipped while a redirect is pending.
		if (redirectLocation.length() == 0) {
			onEnd(1);
		}
	}

	/**
	 * Rejects auth mode 3 or proxy mode 3 facing a challenge (160) and a range request answered
	 * without 206 (155). Any other status outside 2xx and 101 throws 151, which executeAction
	 * reads as a reason to try a redirect or an authentication retry. Example: "HTTP/1.1 303 See
	 * Other" switches the action to GET, drops the body and throws "HTTP protocol error. 303 See
	 * Other.".
	 */
	private void checkStatus() throws CodedException {
		String statusCode = parseStatusCode(statusLine);

		if (wwwAuthenticate.length() > 0 && authMode == 3) {
			throw new CodedException(160, "Server requires authentication and AuthScheme was set to authNone.");
		}

		if (proxyAuthenticate.length() > 0 && proxySettings.getMode() == 3) {
			throw new CodedException(160, "Server requires proxy authentication and proxy AuthScheme was set to authNone.");
		}

		if (range.length() > 0 && !statusCode.equals("206")) {
			throw new CodedException(155, "Range operation is not supported by server. Set range to empty to retrieve the entire page.");
		}

		//303 always changing method to GET,
		//302 if GetOn302Redirect set as true
		if (!statusCode.startsWith("2") && !statusCode.equals("101")) {
			//304: cached, 305: ProxyRedirect
			if ((action == 1 || action == 3) && (statusCode.equals("304") || statusCode.equals("305"))) {
				redirectLocation = "";
			}

			// Along with the method, the post data and upload stream are dropped so the follow-up
			// request carries no body; the stream is closed only when closeUploadStream is set.
			if (statusCode.equals("303") || statusCode.equals("302") && getOn302Redirect) {
				action = 1;
				postData = EMPTY;
				if (closeUploadStream && uploadSource != null) {
					try {
						uploadSource.close();
					} catch (IOException ignored) {
					}
				}
				uploadSource = null;
			}

			String message = "HTTP protocol error. " + statusLine.substring(statusLine.indexOf(' ') + 1) + ".";
			throw new CodedException(151, message);
		}
	}

	/**
	 * Parses in the given radix and rejects negatives and malformed text with error 151; "1a" in
	 * radix 16 gives 26.
	 */
	private long parseLongValue(String num, int radix) throws CodedException {
		long val = -1;
		String message = "HTTP protocol error. Value " + num + " not valid.";

		try {
			val = Long.parseLong(num, radix);
			if (val >= 0) return val;
		} catch (Exception ignored) {
		}

		throw new CodedException(151, message);
	}

	/**
	 * Every non-empty challenge sets preAuthenticate. For NTLM and Negotiate the first token
	 * becomes authScheme and the second, if any, authToken: "NTLM abc" gives scheme NTLM and token
	 * abc, while a bare "Negotiate" clears the token, and hasBody then keeps the body back.
	 */
	private void parseAuthToken(String originalValue) {
		if (originalValue.length() == 0) return;
		String s = originalValue;

		preAuthenticate = true;
		String loweredValue = originalValue.toLowerCase();
		if (loweredValue.startsWith("ntlm") || loweredValue.startsWith("negotiate")) {
			StringTokenizer t = new StringTokenizer(s);
			authScheme = t.nextToken();
			if (t.hasMoreTokens())
				authToken = t.nextToken();//continue exchange
			else
				authToken = "";
		}
	}

	/**
	 * Stores each header, then updates state by case-insensitive name prefix. Location is kept
	 * only for a 3xx with redirects on; server challenges are taken for auth mode 7 or the
	 * matching single mode, and proxy challenges for proxy mode 6 or the matching mode. Body
	 * framing, compression, content type and cookies are recorded for later steps.
	 */
	private void processResponseHeader(String name, String value) {
		addHeader(name, value);
		String nameLower = name.toLowerCase();

		if (nameLower.startsWith("location") && followRedirects != 0) {
			try {
				String statusCode = parseStatusCode(statusLine);
				if (statusCode.startsWith("3"))
					redirectLocation = value;
			} catch (CodedException ignored) {
			}

		} else if (nameLower.startsWith("www-authenticate")) {
			String loweredValue = value.toLowerCase();
			if ((authMode == 7 || authMode == 0) && loweredValue.indexOf("basic") > -1) {
				wwwAuthenticate = value;
				parseAuthToken(wwwAuthenticate);

			} else if ((authMode == 7 || authMode == 1) && loweredValue.indexOf("digest") > -1) {
				wwwAuthenticate = value;
				digestAuth.parseChallenge(wwwAuthenticate);

			} else if ((authMode == 7 || authMode == 4) && loweredValue.indexOf("ntlm") > -1) {
				wwwAuthenticate = value;
				parseAuthToken(wwwAuthenticate);

            } else if ((authMode == 7 || authMode == 5) && loweredValue.indexOf("negotiate") > -1) {
                wwwAuthenticate = value;
                parseAuthToken(wwwAuthenticate);
            }

		} else if (nameLower.startsWith("proxy-authenticate")) {
			int psc = proxySettings.getMode();
			String loweredValue = value.toLowerCase();

			if ((psc == 6 || psc == 0) && loweredValue.indexOf("basic") > -1) {
				proxyAuthenticate = value;
				parseAuthToken(proxyAuthenticate);

			} else if ((psc == 6 || psc == 1) && loweredValue.indexOf("digest") > -1) {
				proxyAuthenticate = value;
				proxyDigestAuth.parseChallenge(proxyAuthenticate);

			} else if ((psc == 6 || psc == 4) && (loweredValue.indexOf("ntlm") > -1 || loweredValue.indexOf("negotiate") > -1)) {
				proxyAuthenticate = value;
				parseAuthToken(proxyAuthenticate);
			}

		} else if (allowCompression && nameLower.startsWith("content-encoding")) {
			// Decompression is set up only when compression was offered in the request; for gzip,
			// onDataReceived strips the gzip header itself before feeding the inflater.
			if (value.indexOf("gzip") > -1) {
				compressionType = Constants.GZIP;
			} else if (value.indexOf("deflate") > -1) {
				compressionType = Constants.DEFLATE;
			}

			if (compressionType != -1) {
				inflater = new InflaterEngine();
				if (compressionType == Constants.DEFLATE) inflater.setNoWrap(false); // HTTP deflate is zlib data
				decompressedOut = new ByteArrayOutputStream();
				decompressBuffer = new byte[65536];
				gzipHeaderParsed = false;
			}

		} else if (nameLower.startsWith("content-length") && transferMode == 0) {
			// A malformed Content-Length is reported and the connection marked closed, which ends
			// the read loops in readResponse.
			try {
				contentLength = parseLongValue(value.trim(), 10);
				progress[1].total = contentLength; //download
				transferMode = 1;
			} catch (CodedException ex) {
				reportError(ex);
				try {
					setConnected(false);
				} catch (CodedException ignored) {
				}
				setLastError((Exception)ex);
			}
		} else if (nameLower.startsWith("transfer-encoding")) {
			transferMode = 2;//chunked

		} else if (nameLower.startsWith("content-type")) {
			// Parameters after ';' are dropped: "text/html; charset=utf-8" is stored as
			// "text/html".
			int semiIndex = value.indexOf(";");
			if (semiIndex == -1)
				semiIndex = value.length();
			this.returnedContentType = value.substring(0, semiIndex);

		} else if (nameLower.startsWith("set-cookie")) {
			// Values that Cookie3.parse turns into null are skipped.
			Cookie3 cookie = Cookie3.parse(value);
			if (cookie != null) addCookie(cookie);
		}
	}

	/**
	 * Called for each received unit: a line in line mode or a block up to the receive limit in raw
	 * mode, with flushRequest switching between the two. In state 1 an empty array is the blank
	 * line that ends the headers; in state 2 lines carry chunk sizes and trailers, and blocks
	 * carry body data.
	 */
	@Override
	public void onDataReceived(byte[] data, boolean eol) {
		int len = 0;
		switch (state) {
			case 1: {// headers
				if (data.length > 0) {
					// The raw header line is kept with its CRLF for TransferredHeaders.
					transferredHeaders.append(data).append(CRLF);

					String header = StringCodec2.asString(data);
					processResponseHeader(MimeHeaders.parseHeaderName(header), MimeHeaders.parseHeaderValue(header));

				} else { //end of headers
					try {
						// With no status line yet, or a 1xx other than 101, the parser goes back
						// to state 0 for the next status line.
						if (statusLine.length() == 0 || parseStatusCode(statusLine).startsWith("1") && !parseStatusCode(statusLine).startsWith("101")) {
							transferMode = 0;
							state = 0; // wait for the next status line
							setReceiving(false);
							break;
						}
					} catch (CodedException ex) {
						reportError(ex);
					}

					int statusCode = Integer.parseInt(parseStatusCode(statusLine));

					// These responses have no body, so the read ends here and line mode is
					// restored for the next response on the connection.
					if (transferMode == 1 && contentLength == 0 || statusCode == 204 || statusCode == 304 || statusCode == 101) {
						state = 3;
						flushRequest(true, 0);
						return;
					}

					state = 2;

					// During a redirect the body is read but not delivered, and the start event is
					// skipped.
					if (redirectLocation.length() == 0) {
						// Error responses go to the output target only when a range was requested
						boolean lineOut = hasOutputStream();
						if (statusCode != 200 && statusCode != 206 && range.length() == 0) {
							lineOut  = false;
						}

						if (lineOut) {
							dataMode = 2;
						    if (localFile.length() != 0) {
								try {
									openLocalFile(0L);
						        } catch (CodedException ex) {
						        	setLastError((Exception)ex);
									reportError(ex);
						        }
						    }
						} else
							dataMode = 1;

						onState(1);
					}

					// Content-Length and unframed bodies switch to raw mode, limited to the
					// declared length when it is below the maximum and to the maximum otherwise;
					// chunked bodies stay in line mode to read the first size line.
					if (transferMode != 2) { //Not chunked
			    		if (transferMode == 1 && contentLength < getMaxReceive())
							flushRequest(false, contentLength);
			    		else
							flushRequest(false, getMaxReceive());
			    	}
				}
				break;
			}

			case 2: {// body
				// A line here is a chunk size in hex, with any ";" extension dropped: "1f;x=y"
				// means 31 bytes, then read in raw mode with transferMode 3. Size 0 moves to the
				// trailer, and the empty line that follows each chunk's data is skipped.
				if (transferMode == 2 && eol) {
					if (data.length > 0) {
						//The size of each chunk is sent right before the chunk.
						try {
							String chunkSize = StringCodec2.asString(data).trim();
							int semi = chunkSize.indexOf(";");
							if (semi > 0) chunkSize = chunkSize.substring(0, semi); // remove extension
							contentLength = parseLongValue(chunkSize, 16);
							if (contentLength == 0) {
								transferMode = 4; // trailer follows
								break;
							}
							transferMode = 3;
							flushRequest(false, contentLength);
						} catch (CodedException ex) {
							// A bad size line closes the connection, which ends readResponse's
							// loop.
							try {
								closeConnection(false, false);
							} catch (CodedException ignored) {
							}
							setLastError((Exception)ex);
						}
					}
					break;
				} else if (transferMode == 4) { //Trailer
					//A chunked body is followed by a trailer, containing headers.
					if (data.length > 0) {
						transferredHeaders.append(data).append(CRLF);

						String header = StringCodec2.asString(data);
						String name = MimeHeaders.parseHeaderName(header);
						String value = MimeHeaders.parseHeaderValue(header);

						// Trailer headers are stored but not passed to processResponseHeader, and
						// during a redirect they are dropped.
						if (redirectLocation.length() == 0)
							addHeader(name, value);
					} else {
						// The blank line after the trailer completes the response.
						state = 3;
					}
					break;

				} else if (redirectLocation.length() == 0) {
					len = data.length;

					// Only bytes still owed by the body or the current chunk are counted: with 100
					// bytes left and a 150-byte block, 100 are used and contentLength drops to 0.
					if (transferMode == 3 || transferMode == 1) {
						len = (int)Math.min(len, contentLength);
						contentLength -= len;
					}

					// Progress counts bytes as received, while delivery below uses the
					// decompressed length.
					int sizeOnWire = len;

					if (inflater != null) {
						// The gzip header has variable length, so each step checks that enough
						// bytes are buffered and otherwise waits for more; checkBodyComplete still
						// runs so the receive window keeps moving.
						if (compressionType == Constants.GZIP && !gzipHeaderParsed) {
							// keep the data until the whole gzip header has arrived
							gzipHeaderBuffer.append(data);
							byte[] header = gzipHeaderBuffer.toByteArray();

							int i = 0;
							if (i + 3 > header.length) {
								checkBodyComplete(data.length);
								break;
							}

							// Three fixed identification bytes come first, then a flag byte and
							// six fixed bytes. Any flag bit in 208 is refused, 4 adds a
							// length-prefixed extra field, 8 and 16 each add a zero-terminated
							// string, and 2 adds two more bytes.
							if (header[i++] != 31 || header[i++] != Byte.MIN_VALUE + 11 || header[i++] != 8)
								throw new CodedException(102, "The GZIP header is invalid.");

							if (i + 7 > header.length) {
								checkBodyComplete(data.length);
								break;
							}

							byte flags = header[i++];
							if ((flags & 208) != 0)
								throw new CodedException(102, "The GZIP header is invalid.");

							i += 4; // modification time
							i++;    // extra flags
							i++;    // operating system

							if ((flags & 4) != 0) {
								if (i + 2 > header.length) {
									checkBodyComplete(data.length);
									break;
								}

								// The extra field's length is two bytes, low byte first.
								byte xlen = header[i++];
								if (xlen == -1) throw new CodedException(102, "The GZIP header is invalid.");
								xlen = (byte)(xlen & 255);
								byte extra = header[i++];
								if (extra == -1) throw new CodedException(102, "The GZIP header is invalid.");
								int extraLength = xlen + ((byte)(extra & 255) << 8);

								if (i + extraLength > header.length) {
									checkBodyComplete(data.length);
									break;
								}

								for (int j = 0; j < extraLength; j++)
									i++;
							}

							// Skips up to and past the terminating zero; running off the buffer
							// means the string is incomplete and more data is awaited.
							if ((flags & 8) != 0) {
								while (i < header.length && header[i++] != 0) ;

								if (i >= header.length) {
									checkBodyComplete(data.length);
									break;
								}
							}

							if ((flags & 16) != 0) {
								while (i < header.length && header[i++] != 0) ;

								if (i >= header.length) {
									checkBodyComplete(data.length);
									break;
								}
							}

							if ((flags & 2) != 0) {
								if (i + 2 > header.length) {
									checkBodyComplete(data.length);
									break;
								}
								i++;
								i++;
							}

							// Only the bytes after the header go to the inflater, and the buffer
							// is cleared so later blocks skip header parsing.
							gzipHeaderParsed = true;
							data = StringCodec2.copyRange(header, i, header.length - i);
							len = data.length;
							gzipHeaderBuffer.clear();
						}

						inflater.setInput(data, 0, len);

						int bytesread = 0;
						// Inflates until the input is used up or the stream ends, collecting each
						// pass in decompressedOut.
						while (true) {
							bytesread = inflater.inflate(decompressBuffer, 0, decompressBuffer.length);
							decompressedOut.write(decompressBuffer, 0, bytesread);
							if (inflater.getRemaining() <= 0 || inflater.finished()) break; // the gzip trailer stays unread
						}

						data = decompressedOut.toByteArray();
						len = data.length;
						decompressedOut.reset();
					}

					// The cap compares against bytesRead before this block is added.
					if (dataMode == 1) {
						if (transferLimit > 0) len = Math.min(len, (int)(transferLimit - bytesRead));
					}

					bytesRead += sizeOnWire;
					if (dataMode == 1) {
						if (len > 0) transferredData.write(data, 0, len);
						onData(1, bytesRead, data);
					} else if (dataMode == 2) {
						try {
							writeOutput(data, 0, len, EMPTY);
							onData(1, bytesRead, EMPTY);
						} catch (CodedException ex) {
							dataMode = 0;
							setLastError((Exception)ex);
							reportError(ex);
						}
					}
				} else {
					// While a redirect is pending the body is only counted, so checkBodyComplete
					// can tell when it has been drained.
					bytesRead += data.length;
				}

				checkBodyComplete(data.length);
				break;
			}
		}
	}

	/**
	 * Moves the receive window forward after a body block. With Content-Length it ends the
	 * response when nothing is left, or narrows the next read to what remains; inside a chunk it
	 * returns to line mode at the chunk's end so the next size line is read.
	 */
	private void checkBodyComplete(int length) {
		switch (transferMode) {
			case 1: // body length from Content-Length
				if (contentLength == 0) { //response empty body.
					state = 3;
					flushRequest(true, 0);
				} else if (contentLength < getMaxReceive()) {
					flushRequest(false, contentLength);
	       		}

				// contentLength is not reduced while redirecting, so the total received is
				// compared with the declared length.
				if (redirectLocation.length() > 0 && bytesRead >= contentLength) {
					state = 3;
				}
				break;

			case 3:
				if (contentLength == 0) { // end of the chunk
					transferMode = 2;
					flushRequest(true, 0);
				} else if (contentLength < getMaxReceive())
					flushRequest(false, contentLength);
				break;
		}
	}

	/**
	 * all=true selects line mode split on CRLF; all=false selects raw blocks limited to length.
	 * Receiving is paused during the change and then restored to its former setting.
	 */
	protected void flushRequest(boolean all, long length) {
		boolean on = isReceiving();

		setReceiving(false);
		setLineMode(all);
		setEol(all ? CRLF : EMPTY);
		receiveLimiter.setLimit((int)length);
		setReceiving(on);
	}

	protected void reset() {
		resetFields();
	}

	// Clear fields
	private void resetFields() {
		// Returns request inputs, results, credentials, proxy credentials, cookies and headers to
		// their defaults; settings such as keep-alive, redirect policy and encodings are kept.
		this.port = defaultPort;
		this.scheme = defaultScheme;
		this.postData = EMPTY;
		this.requestTarget = "";
		this.range = "";
		this.redirectLocation = "";
		this.urlOverride = "";
		this.localFile = "";
		this.attachedFile = "";
		this.statusLine = "";
		this.otherHeaders = "";
		this.pragma = "";
		this.referer = "";
		this.ifModifiedSince = "";
		this.from = "";
		this.accept = "";
		this.returnedContentType = "";
		this.contentType = "";
		this.path = "";
		this.host = "";
		this.url = "";

		this.digestAuth.reset();
		this.proxyDigestAuth.reset();

		// NTLM and Negotiate modes start with this on, so even the first request leaves out
		// Connection: close.
		this.preAuthenticate = (authMode == 4 || authMode == 5);
		this.proxyAuthenticate = "";
		this.wwwAuthenticate = "";
		this.authToken = "";
		this.retryCount = 0;

		this.proxySettings.setUsername("");
		this.proxySettings.setPassword("");
		this.proxySettings.authHeader = "";

		this.authorization = "";
		this.password = "";
		this.userName = "";

		this.cookies.clear();
		this.headers.clear();

		resetCompression();
	}

	/**
	 * Drops all decompression state so the next response starts with no Content-Encoding.
	 */
	private void resetCompression() {
		inflater = null;
		compressionType = -1;
		decompressedOut = null;
		decompressBuffer = EMPTY;
		gzipHeaderParsed = false;
		gzipHeaderBuffer.clear();
	}

	/**
	 * Per-attempt counters, reset at the start of each pass of executeAction, so each redirect or
	 * retry counts from zero and the recorded request shows only the last attempt.
	 */
	@Override
	void resetState() {
		super.resetState();
		contentLength = 0;
		bytesRead = 0;
		transferMode = 0;
		dataMode = 0;
		if (sentData != null) sentData.clear();
	}

	/**
	 * Returns true when the caller should repeat the request at redirectLocation. The parameter is
	 * the remaining budget and the field of the same name is the policy; with a budget of 0 a
	 * valid redirect sets error 310 instead. The RedirectCheck event can refuse, leaving the URL
	 * unchanged.
	 */
	private boolean followRedirect(int followRedirects) throws CodedException {
		if (redirectLocation.length() == 0)
			return false;

		boolean isValidRedirect = false;
		switch (this.followRedirects) {
			case 1:
				isValidRedirect = true;
				break;

			case 2: // only to the same scheme
				// One-element arrays act as out parameters for parseUrl, seeded with current
				// values so that a relative location resolves against them.
				String[] urlScheme = {
						scheme
				};
				String[] urlHost = {
						host
				};
				int[] urlPort = {
						port
				};
				String[] urlPath = {
						path
				};
				String[] urlUser = {
						userName
				};
				String[] urlPassword = {
						password
				};

				parseUrl(redirectLocation, urlScheme, urlHost, urlPath, urlUser, urlPassword, urlPort, true);

				// Only the schemes are compared; a different host or port is allowed.
				isValidRedirect = scheme.equalsIgnoreCase(urlScheme[0]);
				break;
		}

		if (isValidRedirect) {
			if (followRedirects > 0) {
				boolean[] accept = {
						true
				};
				fireRedirectCheck(redirectLocation, accept);

				if (accept[0]) {
					// Clearing the 151 error lets the next pass start clean; applyUrl may still
					// throw when the location equals the current URL.
					setLastError((Exception)null); //clear ex
					applyUrl(redirectLocation, true);
				}

				return accept[0];
			} else {
				setLastError((Exception)null); //clear ex
				setLastError(new CodedException(310, "There were too many redirects."));
			}
		}

		return false;
	}

	/**
	 * Decides whether a 401 or 407 can be answered by retrying, returning true when lastError ends
	 * up null; with no challenge it just reports whether an error is pending. The server challenge
	 * wins over the proxy one. Digest retries only while retryCount is 0, NTLM and Negotiate while
	 * no header was sent or a token came back; keepalive[0] true means close the connection.
	 */
	private boolean checkAuthentication(boolean[] keepalive) throws CodedException {
		boolean proxy = wwwAuthenticate.length() == 0;

		if (wwwAuthenticate.length() == 0 && proxyAuthenticate.length() == 0)
			return lastError == null;

		String nameLower = proxy ? proxyAuthenticate.toLowerCase() : wwwAuthenticate.toLowerCase();
		switch (proxy ? proxySettings.getMode() : authMode) {
			case 1:
				if (nameLower.startsWith("digest") && retryCount == 0)
					setLastError((Exception)null);//clear ex

				break;

			case 4:
			case 5:
				if (nameLower.startsWith("ntlm") || nameLower.startsWith("negotiate")) {
					if (proxy) {
						if (proxySettings.authHeader.length() == 0 || authToken.length() != 0)
							setLastError((Exception)null);//clear ex
						NamedAttribute na = MimeHeaders.findHeader(headers, "Proxy-Connection");
						keepalive[0] = na != null && StringCodec2.equalsIgnoreCase(na.getValue(), "close");

					} else {
						if (authorization.length() == 0 || authToken.length() != 0) {
							setLastError((Exception)null);//clear ex
							keepalive[0] = false;
						}
					}
				}

				break;
		}

		return lastError == null;
	}

	/**
	 * Wraps executeAction so retryCount is back at 0 however the action ends.
	 */
	public void perform(int action) throws CodedException {
		try {
			executeAction(action);
		} finally {
			retryCount = 0;
		}
	}

	/**
	 * Runs one action to completion, looping for redirects and authentication retries. Each pass
	 * resets per-response state, builds credentials, sends the request and stores any error in
	 * lastError. Codes 151 and 32000 try a redirect and then an authentication retry, and 201
	 * forces a close. Action 0 disconnects, and action 4 resets fields and returns before
	 * finishAction.
	 */
	public void executeAction(int action) throws CodedException {
		if (action == 0) {
			disconnect();
			return;//Done
		} else if (this.action != 0) {
			throw new CodedException(143, "Busy performing other action.");
		}
		this.action = action;
		// Remaining redirect budget, reduced by each redirect that is followed.
		int followed = maxRedirectAttempts;

		try {
			boolean retry = false;

			do {
				resetState();
				headers.clear();
				resetCompression();

				statusLine = "";
				redirectLocation = "";
				returnedContentType = "";
				state = 0;

				transferredHeaders.clear();
				transferredData.clear();

				retry = false;

				try {
					// Credentials are rebuilt each pass, so a challenge parsed from the last
					// response feeds the next request's header.
					if (this.action != 4) {
						buildAuthorization();
						setProxyAuthorization();
					}

					// A challenge that the credentials cannot answer ends the loop without sending
					// again, since error 160 is not a retry code.
					if (this.action != 4 && wwwAuthenticate.length() > 0 && authorization.length() == 0) {//401
						setLastError(new CodedException(160, "Server requires authentication but valid authorization credentials could not be found."));
					} else if (this.action != 4 && proxyAuthenticate.length() > 0 && proxySettings.authHeader.length() == 0) {//407
						setLastError(new CodedException(160, "Server requires proxy authentication but valid proxy authorization credentials could not be found."));
					} else {
						switch (this.action) {
							case 1:
								performRequest("GET", false);
								break;
							case 2:
								performRequest("POST", true);
								break;
							case 3:
								performRequest("HEAD", false);
								break;
							case 4:
								reset();
								return;//Done
							case 5:
								performRequest("PUT", true);
								break;
							case 6:
								performRequest("DELETE", false);
								break;
						}
					}
				} catch (CodedException ex) {
					// Errors are stored rather than thrown so the redirect and retry logic below
					// can inspect them.
					setLastError((Exception)new CodedException(ex));
				}

				// The connection is kept only when keep-alive is on and the server did not answer
				// Connection: close.
				boolean keepalive = keepAlive;
				if (keepalive) {
					NamedAttribute na = MimeHeaders.findHeader(headers, "Connection");
					keepalive = na == null || !StringCodec2.equalsIgnoreCase(na.getValue(), "close");
				}

				// bool[0] true means close now; checkAuthentication may change it.
				boolean[] bool = new boolean[]{!keepalive}; //used to close connection if KeepAlive = false
				boolean authRetry = false;

				if (lastError != null) {
					switch (lastError.getCode()) {
						case 151:
						case 32000:
							retry = followRedirect(followed);
							if (retry) {
								followed--;
								retryCount = 0; //reset count on redirect.
								break;
							}
							if (checkAuthentication(bool)) { //auth
								retryCount++;
								retry = true;
								authRetry = true;
							}
							break;

						case 201:
							bool[0] = true; // close the connection on timeout
							break;
					}
				}

				// When the connection is not kept but is not closed here, events are drained until
				// the server closes it; an authentication retry skips this so the handshake stays
				// on the same connection.
				boolean considerClose = !keepalive && !bool[0] && !authRetry;
				if (bool[0]) {
					closeConnection(false, false);
					considerClose = true;
				}

				if (considerClose) {
					// read what is left until the connection is gone
					while (isConnected() || firewall != null && firewall.isActive()) {
						processEvents();
					}
				}
			} while (retry);

		} finally {
			// Runs whether the action succeeded or threw, so the component is no longer busy and
			// no challenge or redirect carries into the next action.
			this.action = 0;
			clearBusy();
			redirectLocation = "";
			wwwAuthenticate = "";//must reset
			proxyAuthenticate = "";//must reset
			resetCompression();

			resetOutput();
		}

		finishAction();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * A caller-set URL, as opposed to a redirect, so relative resolution and the identical-URL
	 * check do not apply.
	 */
	public void setUrl(String url) {
		applyUrl(url, false);
	}

	/**
	 * Parses url into scheme, host, port, path and credentials. setIfEqual marks a redirect:
	 * relative locations resolve against the current URL, and a repeat of the current URL is
	 * refused unless allowed. A change of scheme, host or port closes the connection, and a
	 * caller-set URL with a new host or port also drops cookies that are not HttpOnly.
	 */
	private void applyUrl(String url, boolean setIfEqual) {
		int[] serverPort = {0};
		String[] serverScheme = {""};
		String[] serverHost = {""};
		String[] serverUrl = {""};
		String[] uName = {""};
		String[] pw = {""};

		String oldHost = host;
		int oldPort = port;

		//server is cleared
		if (url.length() == 0) {
			this.url = "";
			this.scheme = defaultScheme;
			this.host = "";
			this.port = defaultPort;
			this.path = "";
			this.userName = "";
			this.password = "";
			return;
		}

		if (setIfEqual) {
			if (!allowIdenticalRedirect && url.equals(this.url)) {
				closeConnection(false, false);
				throw new CodedException(151, "Attempting to redirect to identical URL.  Aborting connection.");
			}
			serverScheme[0] = scheme;
			serverHost[0] = host;
			serverPort[0] = port;
			serverUrl[0] = this.path;
		} else {
		    // defaultPort is remembered, so a later URL without a scheme uses the port of the last
		    // scheme seen.
		    String fStr = url.toUpperCase();

		    if (fStr.startsWith(httpScheme + ":")) {
		        defaultPort = 80;
		    } else if (fStr.startsWith(httpsScheme + ":")) {
		        defaultPort = 443;
		    }

			serverPort[0] = defaultPort;
			serverScheme[0] = defaultScheme;
		}

		this.url = url;
		parseUrl(url, serverScheme, serverHost, serverUrl, uName, pw, serverPort, setIfEqual);
		this.path = serverUrl[0];

		// The values compared are those from before the update, so only a real change of endpoint
		// closes the connection.
		if (!scheme.equalsIgnoreCase(serverScheme[0]) || !(host.equalsIgnoreCase(serverHost[0])) || port != serverPort[0]) {
			closeConnection(false, false);//conn changed
		}

		if (serverScheme[0].length() > 0)
			scheme = serverScheme[0];
		if (serverHost[0].length() > 0)
			host = serverHost[0];
		if (serverPort[0] != 0)
			port = serverPort[0];

		// Digest state belongs to the old URL and is cleared.
		this.digestAuth.reset();
		this.proxyDigestAuth.reset();

		this.scheme = serverScheme[0];
		this.host = serverHost[0];
		this.port = serverPort[0];

		// credentials are replaced on redirects unless FollowRedirects is 1, and whenever the URL carries them
		if ((setIfEqual && followRedirects != 1) || uName[0].length() > 0 || pw[0].length() > 0) {
			this.userName = uName[0];
			this.password = pw[0];
		}

		if (!setIfEqual && (port != oldPort || !(host.equalsIgnoreCase(oldHost)))) {
			removeSessionCookies();
		}

		// Authorization is rebuilt for the new credentials and retries start over.
		buildAuthorization();
		retryCount = 0;
	}

	private void parseUrl(String url, String[] urlScheme, String[] urlHost, String[] urlPath, String[] user, String[] pw, int[] port, boolean setIfEqual) {
		String temp = "";
		String query = "";

		// Handle URLs that start with a literal IPv6 address, eg: [3ffe:33::100]/test
		String ipv6 = null;
		int i = url.indexOf("[");
		if (i > -1) {
			String prefix = url.substring(0, i).trim();
			// Brackets count as an IPv6 host only at the very start or right after "://"; the
			// bracketed text is removed and later set as the host, which also switches the
			// connection to IPv6.
			if (prefix.endsWith("://") || prefix.length() == 0) {
				int end = url.indexOf("]", i);
				ipv6 = url.substring(i, end + 1);
				url = url.substring(0, i) + url.substring(end + 1);
			}
		}

		i = url.indexOf("?");
		if (i > -1) {
			query = url.substring(i + 1);
			url = url.substring(0, i);
		}

		i = url.indexOf("://");
		if (i > -1) {
			String scheme = urlScheme[0] = url.substring(0, i);

			if (scheme.equalsIgnoreCase(httpScheme)) {
				port[0] = 80;
			} else if (scheme.equalsIgnoreCase(httpsScheme)) {
				port[0] = 443;
			}

			url = url.substring(i + 3);
			urlPath[0] = "";
		}

		// A redirect location without a scheme is relative. One starting with "/" replaces the
		// path; otherwise any leading "./" is dropped and it replaces the last path segment, so
		// path "/a/b" with location "c" becomes "/a/c".
		if (i < 0 && setIfEqual) {
			if (url.charAt(0) == '/') {
				urlPath[0] = url;
			} else {
				if (url.charAt(0) == '.' && url.charAt(1) == '/')
					url = url.substring(2);

				int index = urlPath[0].length();
				while (index > 0 && urlPath[0].charAt(index - 1) != '/')
					index--;

				if (index == 0)
					urlPath[0] = "/" + url;
				else
					urlPath[0] = urlPath[0].substring(0, index) + url;
			}
		} else {
			//At this point, url begins with 'www' or 'username:password' followed by '@' or neither.
			i = url.indexOf("/");
			if (i > -1) {
				urlPath[0] = url.substring(i);
				url = url.substring(0, i);
			}

			// A ':' followed later by '@' belongs to the credentials, so the port separator is
			// taken as the next ':' after it.
			i = url.indexOf(":");
			if (i > -1) {
				if (url.indexOf("@", i) > -1)
					i = url.indexOf(":", i + 1);
			}

			if (i > -1) { //port exists
				port[0] = Integer.parseInt(url.substring(i + 1));
				url = url.substring(0, i);
			}

			urlHost[0] = url;

			i = url.indexOf("@");
			if (i > -1) {
				urlHost[0] = (url.substring(i + 1));
				temp = url.substring(0, i);

				i = temp.indexOf(":");
				if (i > -1) {
					pw[0] = temp.substring(i + 1);
					temp = temp.substring(0, i);
				}

				user[0] = temp;
			}
		}

		if (ipv6 != null) {
			urlHost[0] = ipv6;
			setUseIPv6(true);
		}

		// Redirects and caller URLs have separate encoding switches; path and query are encoded
		// apart so the '?' between them stays a separator.
		boolean encode = setIfEqual ? encodeRedirectLocation : encodeUrl;

		if (urlPath[0].length() == 0)
			urlPath[0] = "/";

		if (encode) {
			if (urlPath[0].length() > 0)
				urlPath[0] = encodeUrlPart(urlPath[0], false);

			if (query.length() > 0 && encodeQueryString)
				query = encodeUrlPart(query, true);
		}

		if (query.length() > 0)
			urlPath[0] += "?" + query;
	}

	/**
	 * Sets the shared encoder's handling of '/' and '=' for path or query use before encoding; the
	 * settings stay in place until the next call.
	 */
	protected String encodeUrlPart(String data, boolean useQueryEncoding) {
		urlEncoder.setEncoded('/', !useQueryEncoding);
		urlEncoder.setEncoded('=', useQueryEncoding);

		urlEncoder.setInput(StringCodec2.toBytes(data));
		urlEncoder.encode();
		return StringCodec2.toText(urlEncoder.getOutput());
	}

	public String getPath() {
		return path;
	}

	public ProxyConfig2 getProxySettings() {
		return proxySettings;
	}

	public void setProxySettings(ProxyConfig2 proxySettings) {
		this.proxySettings = proxySettings;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] postData) {
		this.postData = StringCodec2.copy(postData);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType != null ? contentType : "";
	}

	public String getContentType() {
		return contentType;
	}

	public String getUser() {
		return userName;
	}

	public void setUser(String user) {
		this.userName = StringCodec2.nullToEmpty(user);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = StringCodec2.nullToEmpty(password);
	}

	public void setFrom(String from) {
		this.from = StringCodec2.nullToEmpty(from);
	}

	public void setReferer(String referer) {
		this.referer = StringCodec2.nullToEmpty(referer);
	}

	// The verb sent in place of the action's own (PATCH, DELETE ... sent through post)
	public void setHttpMethod(String method) {
		this.urlOverride = StringCodec2.nullToEmpty(method);
	}

	public String getReturnedContentType() {
		return returnedContentType;
	}

	/**
	 * Recording captures bytes passed to onSend and bytes written by the platform client; turning
	 * it off discards what was recorded.
	 */
	public void setRecordRequest(boolean record) {
		if (record) {
			sentData = new ByteArrayBuilder();
		} else {
			sentData = null;
		}
	}

	public String getTransferredRequest() {
		return sentData == null ? "" : StringCodec2.toText(sentData.toByteArray());
	}

	public boolean isAllowCompression() {
		return this.allowCompression;
	}

	public void setAllowCompression(boolean allowCompression) {
		this.allowCompression = allowCompression;
	}

	public boolean isChunkedEncoding() {
		return this.chunked;
	}

	public void setChunkedEncoding(boolean chunked) {
		this.chunked = chunked;
	}

	/**
	 * Rebuilds the value from current credentials and the last challenge before returning it.
	 */
	public String getAuthorization() {
		buildAuthorization();
		return this.authorization;
	}

	/**
	 * Computes Proxy-Authorization for proxy mode 0 (Basic from user and password), 1 (digest,
	 * only after a challenge) and 4 (authScheme with the last token); other modes leave authHeader
	 * as the caller set it.
	 */
	private void setProxyAuthorization() {
		switch (proxySettings.getMode()) {
			case 0:
				proxySettings.authHeader = "";
				if (proxySettings.getUsername().length() != 0 || proxySettings.getPassword().length() != 0) {
					proxySettings.authHeader = "Basic " + StringCodec2.encodeBase64(1, proxySettings.getUsername() + ":" + proxySettings.getPassword());
				}

				break;

			case 1:
				proxySettings.authHeader = "";
				if ((proxySettings.getUsername().length() != 0 || proxySettings.getPassword().length() != 0) && proxyAuthenticate.length() > 0) {
					proxyDigestAuth.setCredentials(proxySettings.getUsername(), proxySettings.getPassword());
					proxyDigestAuth.setRequest(requestTarget, getPath(), getPostData());
					proxySettings.authHeader = proxyDigestAuth.toHeader();
				}
				break;

			case 4:
				proxySettings.authHeader = "";
				// With ProxyAuthenticateAfterHeader on, no value is sent until the proxy has
				// challenged.
				if (proxyAuthenticateAfterHeader && proxyAuthenticate.length() == 0)
					break;

				proxySettings.authHeader = authScheme + " " + buildAuthValue(authScheme, proxySettings.getUsername(), proxySettings.getPassword(), host, authToken);
				break;
		}
	}

	/**
	 * Computes authorization for auth modes 0, 1, 4 and 5 from user, password and the last
	 * challenge; other modes keep what setAuthorization stored. Mode 5 also records whether the
	 * Negotiate value is complete, which hasBody reads.
	 */
	private void buildAuthorization() {
		negotiateComplete = false;
		switch (authMode) {
			case 0:
				authorization = "";
				if (userName.length() != 0 || password.length() != 0) {
					authorization = "Basic " + StringCodec2.encodeBase64(1, userName + ":" + password);
				}
				break;

			case 1:
				authorization = "";
				if ((userName.length() != 0 || password.length() != 0) && wwwAuthenticate.length() > 0) {
					digestAuth.setCredentials(userName, password);
					digestAuth.setRequest(requestTarget, getPath(), getPostData());
					authorization = digestAuth.toHeader();
				}
				break;

			case 4:
				authorization = "";
				if (authenticateAfterHeader && wwwAuthenticate.length() == 0)
					break;

				authorization = authScheme + " " + buildAuthValue(authScheme, userName, password, host, authToken);
				break;
			case 5:
				authorization = "";
				if (authenticateAfterHeader && wwwAuthenticate.length() == 0)
					break;

				// Without a configured service principal name, "HTTP/" plus the host is used.
				String spn = getServicePrincipalName();
				if (spn == null || spn.length() == 0) spn = "HTTP/" + host;

				authorization = buildAuthValue("Negotiate", userName, password, spn, authToken);
				negotiateComplete = NtlmAuth.isComplete(authorization);
				authorization = "Negotiate " + authorization;
				break;
		}
	}

	/**
	 * A caller-supplied header switches authMode to 2 unless it is already 2 or 6, so
	 * buildAuthorization leaves the value alone.
	 */
	public void setAuthorization(String authorization) {
		this.authorization = StringCodec2.nullToEmpty(authorization);
		if (authMode != 2 && authMode != 6) authMode = 2;
	}

	public String getUserAgent() {
	        return userAgent;
	}

	public void setUserAgent(String userAgent) {
	        this.userAgent = userAgent != null ? userAgent : "";
	}
				
	public String getIfModifiedSince() {
		return this.ifModifiedSince;
	}

	public void setIfModifiedSince(String ifModifiedSince) {
		this.ifModifiedSince = ifModifiedSince != null ? ifModifiedSince : "";
	}

	public String getOtherHeaders() {
		return this.otherHeaders;
	}

	public void setOtherHeaders(String otherHeaders) {
		this.otherHeaders = normalizeHeaders(otherHeaders);
	}

	public String getStatusLine() {
		return this.statusLine;
	}

	public boolean isUsePlatformClient() {
		return usePlatformClient;
	}

	public void setUsePlatformClient(boolean usePlatformClient) {
		this.usePlatformClient = usePlatformClient;
	}

	public String getHttpVersion() {
		return httpVersion;
	}

	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion != null ? httpVersion : "";
	}

	public int getFollowRedirects() {
		return this.followRedirects;
	}

	public void setFollowRedirects(int followRedirects) {
		this.followRedirects = followRedirects;
	}

	/**
	 * Negative values are stored as 0, which means no limit.
	 */
	public void setTransferLimit(long transferLimit) {
		this.transferLimit = transferLimit >= 0 ? transferLimit : 0;
	}

	public Cookie3 getCookie(int index) throws CodedException {
		ensureCookie(index);
		return (Cookie3)cookies.elementAt(index);
	}

	/**
	 * Throws 156 for an index outside the list and puts an empty Cookie3 into a null slot, so
	 * getCookie never returns null.
	 */
	void ensureCookie(int index) throws CodedException {
		if (index < 0 || index >= cookies.size ()) throw new CodedException(156, "Invalid cookie index.");
		if (cookies.elementAt(index) == null) cookies.setElementAt(new Cookie3(), index);
	}

	public byte[] getTransferredData() {
		return transferredData.toByteArray();
	}

	public String getTransferredHeaders() {
		return transferredHeaders.toString();
	}

	/**
	 * Runs a two-request WS-Trust SPNEGO exchange with NTLM tokens by POSTing SOAP envelopes to
	 * the current URL. It returns the decrypted session key in Base64 followed by four
	 * ';'-separated values from the final reply. Each step goes through perform, so post data,
	 * transferred data and connection state change as a side effect.
	 */
	private String buildSpnegoSecurityData() {
		NtlmAuth auth = new NtlmAuth(false, false, false);
		auth.configure(getAuthOptions());
		auth.setUnicode(true);
		OfxReader xml = new OfxReader(null, runtime);
		xml.setRelaxed(true);

//Step 1
		String ntlmRequest = StringCodec2.toBase64(auth.createToken("NTLM", userName, "", password, "", EMPTY, null));
		// One context id is shared by both envelopes so the second message belongs to the same
		// exchange; each message gets a fresh message id.
		String message_id = StringCodec2.newGuid();
		String context = StringCodec2.newGuid();

		String requestBody1 = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">" + "  <s:Header>" + "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>" + "    <a:MessageID>urn:uuid:" + message_id + "</a:MessageID>" + "    <a:ReplyTo>" + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>" + "    </a:ReplyTo>" + "    <a:To s:mustUnderstand=\"1\">" + getUrl() + "</a:To>" + "  </s:Header>" + "  <s:Body>" + "    <t:RequestSecurityToken Context=\"uuid-" + context + "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">" + "      <t:TokenType>http://schemas.xmlsoap.org/ws/2005/02/sc/sct</t:TokenType>" + "      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>" + "      <t:KeySize>256</t:KeySize>" + "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">" + ntlmRequest + "</t:BinaryExchange>" + "    </t:RequestSecurityToken>" + "  </s:Body>" + "</s:Envelope>";

		setPostData(codec.encode(requestBody1));//data to be posted
		perform(2);//spnego step 1
		// The reply is read back from transferredData, which is filled in data-event mode.
		String xmlResponse = codec.decode(getTransferredData());

//Step 2
		xml.parse(xmlResponse);
		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponse/BinaryExchange");
		byte[] ntlmChallenge = StringCodec2.fromBase64(xml.getText());

		String ntlmValue = StringCodec2.toBase64(auth.createToken("NTLM", userName, "", password, "", ntlmChallenge, null));
		message_id = StringCodec2.newGuid();
		String requestBody2 = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">" + "  <s:Header>" + "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RSTR/Issue</a:Action>" + "    <a:MessageID>urn:uuid:" + message_id + "</a:MessageID>" + "    <a:ReplyTo>" + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>" + "    </a:ReplyTo>" + "    <a:To s:mustUnderstand=\"1\">" + getUrl() + "</a:To>" + "  </s:Header>" + "  <s:Body>" + "    <t:RequestSecurityTokenResponse Context=\"uuid-" + context + "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"  xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">" + ntlmValue + "</t:BinaryExchange>" + "    </t:RequestSecurityTokenResponse>" + "  </s:Body>" + "</s:Envelope>";

		setPostData(codec.encode(requestBody2));//data to be posted
		perform(2);//spnego step 2
		xmlResponse = codec.decode(getTransferredData());

//Step 3
		xml.reset();
		xml.parse(xmlResponse);
		boolean flag[] = {scheme.equalsIgnoreCase(httpsScheme)};

		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedProofToken/EncryptedKey/CipherData/CipherValue");
		byte[] sessionKey = StringCodec2.fromBase64(xml.getText());
		sessionKey = auth.decryptKey(sessionKey, 0, flag);

		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken");
		String res = StringCodec2.toBase64(sessionKey);
		// The token's first attribute, its identifier, the expiry and the first attribute of the
		// response element are appended in that order.
		res += ";" + ((XmlAttribute)xml.getAttributes().get(0)).getValue();
		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken/Identifier");
		res += ";" + xml.getText();
		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/Lifetime/Expires");
		res += ";" + xml.getText();
		xml.setXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse");
		res += ";" + ((XmlAttribute)xml.getAttributes().get(0)).getValue();

		return res;
	}

	/**
	 * Handles named settings: flag-only reads return the current value as text, and otherwise the
	 * value is applied and an empty string returned. Read-only names such as TransferredData match
	 * only when flag-only, and setting them falls through to the base class, as do unknown names.
	 */
	@Override
	protected String getConfig(KeyValueParam kvp) throws CodedException {
		if (kvp.matches("UsePlatformHTTPClient")) {
			if (kvp.isFlagOnly()) return "" + isUsePlatformClient();
			setUsePlatformClient(kvp.getBoolean());

		} else if (kvp.matches("HttpVersion")) {
			if (kvp.isFlagOnly()) return getHttpVersion();
			setHttpVersion(kvp.getRawValue());

		} else if (kvp.matches("UseChunkedEncoding")) {
			if (kvp.isFlagOnly()) return "" + isChunkedEncoding();
			setChunkedEncoding(kvp.getBoolean());

		} else if (kvp.matches("IgnoreInvalidChunkHeaders")) {
			// accepted without effect

		} else if (kvp.matches("AllowHTTPCompression")) {
			if (kvp.isFlagOnly()) return "" + isAllowCompression();
			setAllowCompression(kvp.getBoolean());

		} else if (kvp.matches("UserAgent")) {
		        if (kvp.isFlagOnly()) return getUserAgent();
		        setUserAgent(kvp.getRawValue());

		} else if (kvp.matches("Authorization")) {
			if (kvp.isFlagOnly()) return getAuthorization();
			setAuthorization(kvp.getRawValue());

		} else if (kvp.matches("TransferredDataLimit") || kvp.matches("MaxTransferredData")) {
			if (kvp.isFlagOnly()) return transferLimit + "";
			this.transferLimit = kvp.getLong();
		} else if (kvp.matches("TransferredData") && kvp.isFlagOnly()) {
			return StringCodec2.toText(getTransferredData());
		} else if (kvp.matches("TransferredHeaders") && kvp.isFlagOnly()) {
			return getTransferredHeaders();
		} else if (kvp.matches("StatusLine") && kvp.isFlagOnly()) {
			return getStatusLine();
		} else if (kvp.matches("TransferredRequest")) {
			if (kvp.isFlagOnly()) return getTransferredRequest() + "";
			// Any value other than On, in any case, turns recording off.
			setRecordRequest(StringCodec2.equalsIgnoreCase(kvp.getValue(), "On"));

		} else if (kvp.matches("SentHeaders") && kvp.isFlagOnly()) {
			return sentHeaders == null ? "" : StringCodec2.toText(sentHeaders);

		} else if (kvp.matches("ReturnedContentType") && kvp.isFlagOnly()) {
			return getReturnedContentType();

		} else if (kvp.matches("KeepAlive")) {
			if (kvp.isFlagOnly()) return isKeepAlive() + "";
			setKeepAlive(kvp.getBoolean());

		} else if (kvp.matches("ProxyAuthScheme")) {
			if (kvp.isFlagOnly()) return proxySettings.getMode() + "";
			proxySettings.setMode(kvp.getInt());

		} else if (kvp.matches("ProxyAuthorization")) {
			if (kvp.isFlagOnly()) return proxySettings.getAuthHeader();
			proxySettings.setAuthHeader(kvp.getRawValue());

		} else if (kvp.matches("ProxyPassword")) {
			if (kvp.isFlagOnly()) return proxySettings.getPassword();
			proxySettings.setPassword(kvp.getRawValue());

		} else if (kvp.matches("ProxyUser")) {
			if (kvp.isFlagOnly()) return proxySettings.getUsername();
			proxySettings.setUsername(kvp.getRawValue());

		} else if (kvp.matches("ProxyServer")) {
			if (kvp.isFlagOnly()) return proxySettings.getHost();
			proxySettings.setHost(kvp.getRawValue());

		} else if (kvp.matches("ProxyPort")) {
			if (kvp.isFlagOnly()) return proxySettings.getPort() + "";
			proxySettings.setPort(kvp.getInt());

		} else if (kvp.matches("ProxySSL") && sslSupported) {
			if (kvp.isFlagOnly()) return proxySettings.getProxyType() + "";
			proxySettings.setProxyType(kvp.getInt());

		} else if (kvp.matches("IfModifiedSince")) {
			if (kvp.isFlagOnly()) return getIfModifiedSince();
			setIfModifiedSince(kvp.getValue());

		} else if (kvp.matches("LocalFile")) {
			if (kvp.isFlagOnly()) return getLocalFile();
			setLocalFile(kvp.getValue());

		} else if (kvp.matches("MaxHTTPCookies")) {
			if (kvp.isFlagOnly()) return "" + this.maxCookies;
			this.maxCookies = kvp.getInt();

		} else if (kvp.matches("MaxHeaders")) {
			if (kvp.isFlagOnly()) return maxHeaders + "";
			this.maxHeaders = kvp.getInt();

		} else if (kvp.matches("AcceptEncoding")) {
			if (kvp.isFlagOnly()) return acceptEncoding + "";
			this.acceptEncoding = kvp.getRawValue();

		} else if (kvp.matches("EncodeURL")) {
			if (kvp.isFlagOnly()) return encodeUrl + "";
			this.encodeUrl = kvp.getBoolean();

		} else if (kvp.matches("EncodeQueryString")) {
			if (kvp.isFlagOnly()) return encodeQueryString + "";
			this.encodeQueryString = kvp.getBoolean();

		} else if (kvp.matches("EncodeRedirectLocation")) {
			if (kvp.isFlagOnly()) return encodeRedirectLocation + "";
			this.encodeRedirectLocation = kvp.getBoolean();

		} else if (kvp.matches("GetOn302Redirect")) {
			if (kvp.isFlagOnly()) return getOn302Redirect + "";
			this.getOn302Redirect = kvp.getBoolean();

		} else if (kvp.matches("AbsoluteURI")) {
			if (kvp.isFlagOnly()) return absoluteUri + "";
			this.absoluteUri = kvp.getBoolean();

		} else if (kvp.matches("AuthenticateAfterHeader")) {
			if (kvp.isFlagOnly()) return this.authenticateAfterHeader + "";
			this.authenticateAfterHeader = kvp.getBoolean();

		} else if (kvp.matches("PostDataAfterNegotiate")) {
			if (kvp.isFlagOnly()) return this.postDataAfterNegotiate + "";
			postDataAfterNegotiate = kvp.getBoolean();

		} else if (kvp.matches("DontClearCookiesOnUrlChange")) {
			if (kvp.isFlagOnly()) return this.dontClearCookies + "";
			dontClearCookies = kvp.getBoolean();

		} else if (kvp.matches("FollowRedirects")) {
			if (kvp.isFlagOnly()) return getFollowRedirects() + "";
			setFollowRedirects(kvp.getInt());

		} else if (kvp.matches("MaxRedirectAttempts")) {
			if (kvp.isFlagOnly()) return maxRedirectAttempts + "";
			maxRedirectAttempts = kvp.getInt();

		} else if (kvp.matches("HttpCookies")) {
			if (kvp.isFlagOnly()) return httpCookies + "";
			httpCookies = kvp.getRawValue();

		} else if (kvp.matches("BytesTransferred") && kvp.isFlagOnly()) {
			return bytesRead + "";

		} else if (kvp.matches("ChunkSize")) {
			if (kvp.isFlagOnly()) return chunkSize + "";
			chunkSize = kvp.getInt();

		} else if (kvp.matches("AllowIdenticalRedirectURL")) {
			if (kvp.isFlagOnly()) return allowIdenticalRedirect + "";
			allowIdenticalRedirect = kvp.getBoolean();

		} else if (kvp.matches("ProxyAuthenticateAfterHeader")) {
			if (kvp.isFlagOnly()) return proxyAuthenticateAfterHeader + "";
			proxyAuthenticateAfterHeader = kvp.getBoolean();

		} else if (kvp.matches("SpnegoSecurityData") && kvp.isFlagOnly()) {
			// Reading this setting sends network requests through buildSpnegoSecurityData.
			return buildSpnegoSecurityData();

		} else if (kvp.matches("OtherHeaders")) {
			if (kvp.isFlagOnly()) return getOtherHeaders() + "";
			setOtherHeaders(kvp.getRawValue());

		} else if (kvp.matches("VerifyHostname")) {
			if (kvp.isFlagOnly()) return verifyHostname + "";
			verifyHostname = kvp.getBoolean();

		} else {
			return super.getConfig(kvp);
		}

		return "";
	}

	/**
	 * Each event is forwarded to a listener method of another name and dropped when no listener is
	 * set.
	 */
	@Override
	public void fireStatus(int type, String ex) {
		if (listener != null) listener.onStatus(type, ex);
	}

	@Override
	public void fireFieldChange(String field, int specific, String value, String message) {
		if (listener != null) listener.onFieldChange(field, specific, value);
	}

	@Override
	public void fireError(int statusCode, String description) {
		if (listener != null) {
			listener.onError(statusCode, description);
		}
	}

	@Override
	public void onState(int state) {
		if (listener != null) {
			listener.onCount(state);
		}
	}

	/**
	 * Adds the percentage computed by the progress entry for this direction before forwarding.
	 */
	@Override
	public void onData(int direction, long totalValue, byte[] data) {
		onBlock(direction, totalValue, progress[direction].percent(totalValue), data);
	}

	public void onBlock(int direction, long totalValue, int change, byte[] data) {
		if (listener != null) listener.onData(direction, totalValue, change, data);
	}

	/**
	 * Records outgoing bytes while request recording is on, then lets the base class handle them.
	 */
	@Override
	public void onSend(int direction, byte[] data) {
		if (sentData != null) sentData.write(data, 0, data.length);
		super.onSend(direction, data);
	}

	@Override
	public void onEnd(int direction) {
		if (listener != null) listener.onPercent(direction);
	}

	@Override
	public void onInfo(int status, String extra) {
		if (listener != null) listener.onWarning(status, extra);
	}

	/**
	 * An empty name is a continuation line, appended to the previous header's value; a new header
	 * is stored only while under maxHeaders, where -1 means no limit. The event fires even when
	 * the header was not stored.
	 */
	public void addHeader(String field, String value) {
		if (field.length() == 0 && (maxHeaders == -1 || headers.size() <= maxHeaders))
			((NamedAttribute)headers.lastElement()).appendValue(value);
		else if (maxHeaders == -1 || headers.size() < maxHeaders)
			headers.addElement(new NamedAttribute(field, value));
		fireHeader(field, value);
	}

	/**
	 * Suppressed while an error is pending.
	 */
	public void fireHeader(String field, String value) {
		if (listener != null && lastError == null) listener.onMessage(field, value);
	}

	public void fireHeaderLine(String statusLine, int statusCode, String statusText) {
		if (listener != null) listener.onItem(statusLine, statusCode, statusText);
	}

	/**
	 * An equal cookie is replaced in place, and a new one is appended only while under maxCookies;
	 * the cookie event fires either way.
	 */
	public void addCookie(Cookie3 cookie) {
		int index = indexOfCookie(cookie);
		if (index != -1) {
			cookies.setElementAt(cookie, index);
		} else if (maxCookies == -1 || cookies.size() < maxCookies) {
			cookies.addElement(cookie);
		}
		fireCookie(cookie.getName(), cookie.getValue(), cookie.getExpires(), cookie.getDomain(), cookie.getPath(), cookie.isSecure());
	}

	/**
	 * Suppressed while an error is pending.
	 */
	public void fireCookie(String name, String value, String cookieExpire, String cookieDomain, String cookiePath, boolean secure) {
		if (listener != null && lastError == null) listener.onRecord(name, value, cookieExpire, cookieDomain, cookiePath, secure);
	}

	/**
	 * The listener may set doRedirect[0] to false to refuse the redirect.
	 */
	public void fireRedirectCheck(String redirectLocation, boolean[] doRedirect) {
		if (listener != null) listener.onFlags(redirectLocation, doRedirect);
	}
}
