package QualaRex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the socket components (HttpClient3): one TCP connection to RemoteHost:RemotePort, made
 * directly or through the firewall (an HTTP CONNECT tunnel or a SOCKS server), with TLS on connect
 * when the SSL start mode is 1. Received bytes are handed to onDataReceived, a line at a time (up to
 * the EOL bytes) in line mode, or in blocks of at most the receive limit otherwise. Errors of an
 * action are kept as the last error and thrown when the action finishes.
 */
public abstract class NetworkComponent {
	protected static final byte[] EMPTY = new byte[0];
	protected static final byte[] CRLF = {13, 10};

	protected Object target;
	protected Object runtime;

	protected Firewall firewall = new Firewall();
	protected int authMode = 0; // 0 Basic, 1 Digest, 2 proprietary, 3 none, 4 NTLM, 5 Negotiate, 6 OAuth, 7 any
	protected Codec codec = new Codec("UTF-8");
	protected CodedException lastError = null;
	protected boolean sslSupported = true;
	protected Progress[] progress = {new Progress(), new Progress()};
	protected ReceiveLimiter receiveLimiter = new ReceiveLimiter();
	protected int timeoutMultiplier = 1000; // Timeout is in seconds, sockets take milliseconds

	protected InputStream uploadSource = null;
	protected String attachedFile = "";
	protected boolean closeUploadStream = true;
	protected String localFile = "";
	protected String lastLine = "";
	protected int defaultRemotePort = 0;
	protected long bytesSent = 0;
	protected boolean verifyHostname = true;

	private String remoteHost = "";
	private int remotePort = 0;
	private boolean useIPv6 = false;
	private int timeout = 60;
	private int sslStartMode = 3; // 0 automatic, 1 implicit, 2 explicit, 3 none
	private boolean acceptAnyServerCert = false;
	private CertificateHolder trustedServerCert = null;
	private String servicePrincipalName = "";
	private String authOptions = "";
	private int sendBufferSize = 0;
	private int receiveBufferSize = 0;
	private int lineLimit = 65536;
	private int maxReceive = 65536;
	private boolean keepAlive = false;
	private boolean idle = true;
	private boolean busy = false;
	private boolean overwrite = true;

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private boolean connected = false;
	private boolean receiving = true;
	private boolean lineMode = true;
	private boolean chunkedUpload = false;
	private byte[] eol = CRLF;
	private ByteArrayOutputStream pending = new ByteArrayOutputStream();

	private OutputStream outputStream = null;
	private RandomAccessFile outputFile = null;

	protected NetworkComponent(Object target, Object settings) {
		this.target = target;
		this.runtime = settings;
	}

	// ------------------------------------------------------------------ connection

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean value) throws CodedException {
		if (value && !connected) connect();
		else if (!value && connected) closeConnection(false, false);
	}

	/** Opens the connection to RemoteHost:RemotePort, through the firewall when one is set. */
	public void connect() throws CodedException {
		if (connected) return;
		if (remoteHost.length() == 0) throw new CodedException(152, "No server specified.");
		busy = true;
		idle = false;
		int ms = timeout * timeoutMultiplier;
		try {
			Socket s;
			int type = firewall.getHost().length() == 0 ? 0 : firewall.getType();
			if (type == 2 || type == 3 || type == 6 || type == 10) {
				s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewall.getHost(), firewall.getPort())));
				s.connect(InetSocketAddress.createUnresolved(remoteHost, remotePort), ms);
			} else if (type == 0) {
				s = new Socket();
				s.connect(new InetSocketAddress(remoteHost, remotePort), ms);
			} else {
				s = new Socket();
				s.connect(new InetSocketAddress(firewall.getHost(), firewall.getPort()), ms);
				firewall.active = true;
				try {
					openTunnel(s, ms);
				} finally {
					firewall.active = false;
				}
			}
			s.setSoTimeout(ms);
			if (sendBufferSize > 0) s.setSendBufferSize(sendBufferSize);
			if (receiveBufferSize > 0) s.setReceiveBufferSize(receiveBufferSize);
			if (sslStartMode == 1) s = startSsl(s);
			socket = s;
			in = new BufferedInputStream(s.getInputStream());
			out = s.getOutputStream();
			pending.reset();
			connected = true;
		} catch (CodedException ex) {
			throw ex;
		} catch (SocketTimeoutException ex) {
			throw new CodedException(ex, 201, "Timeout.");
		} catch (IOException ex) {
			throw new CodedException(ex, 301, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + CodedException.messageOf(ex));
		}
	}

	// Asks the HTTP firewall for a tunnel to RemoteHost:RemotePort (CONNECT) and reads its answer
	private void openTunnel(Socket s, int ms) throws IOException {
		s.setSoTimeout(ms);
		StringBuilder req = new StringBuilder();
		String hostPort = remoteHost + ":" + remotePort;
		req.append("CONNECT ").append(hostPort).append(" HTTP/1.1\r\nHost: ").append(hostPort).append("\r\n");
		if (firewall.getUser().length() > 0)
			req.append("Proxy-Authorization: Basic ").append(StringCodec2.encodeBase64(1, firewall.getUser() + ":" + firewall.getPassword())).append("\r\n");
		req.append("\r\n");
		OutputStream os = s.getOutputStream();
		os.write(req.toString().getBytes("ISO-8859-1"));
		os.flush();
		InputStream is = s.getInputStream();
		String status = null;
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = is.read()) != -1) {
			if (c == '\n') {
				String l = line.toString().trim();
				line.setLength(0);
				if (status == null) status = l;
				else if (l.length() == 0) break;
			} else line.append((char)c);
		}
		if (status == null || status.split(" ").length < 2 || !status.split(" ")[1].startsWith("2"))
			throw new CodedException(302, "Firewall error: " + (status == null ? "connection closed" : status) + ".");
	}

	// Starts TLS on the socket; the server certificate is checked by the default trust manager,
	// then against the trusted certificate, and the SSLServerAuthentication event may accept it
	private Socket startSsl(Socket s) throws IOException {
		try {
			TrustManager[] tms = {new X509ExtendedTrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType, Socket sock) {
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType, SSLEngine engine) {
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					checkServerTrusted(certs, authType, (Socket)null);
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType, SSLEngine engine) throws CertificateException {
					checkServerTrusted(certs, authType, (Socket)null);
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType, Socket sock) throws CertificateException {
					boolean[] accept = {acceptAnyServerCert};
					if (!accept[0]) {
						try {
							TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
							tmf.init((KeyStore)null);
							for (TrustManager tm : tmf.getTrustManagers()) {
								if (tm instanceof X509TrustManager) {
									if (tm instanceof X509ExtendedTrustManager && sock != null) ((X509ExtendedTrustManager)tm).checkServerTrusted(certs, authType, sock);
									else ((X509TrustManager)tm).checkServerTrusted(certs, authType);
									accept[0] = true;
								}
							}
						} catch (Exception ignored) {
						}
					}
					if (!accept[0] && trustedServerCert != null && trustedServerCert.getPublicKey() != null) {
						for (X509Certificate c : certs)
							if (trustedServerCert.getPublicKey().equals(c.getPublicKey())) accept[0] = true;
					}
					CertificateHolder x509 = new CertificateHolder();
					x509.setCertificate(certs[0]);
					fireSSLServerAuthentication(x509.getDerBytes(), x509.getFriendlyName(), x509.getSerialNumber(), "", accept);
					if (!accept[0]) throw new CertificateException("SSL server certificate rejected.");
				}
			}};
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tms, new SecureRandom());
			SSLSocket ssl = (SSLSocket)ctx.getSocketFactory().createSocket(s, remoteHost, remotePort, true);
			if (verifyHostname) {
				SSLParameters params = ssl.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(params);
			}
			ssl.startHandshake();
			return ssl;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	public void disconnect() throws CodedException {
		closeConnection(true, false);
	}

	/** Closes the connection; what was received and not yet handed on is given to onDataReceived first. */
	public void closeConnection(boolean graceful, boolean fireEvents) throws CodedException {
		if (!connected) return;
		connected = false;
		try {
			if (graceful && pending.size() > 0 && !lineMode) deliver(true);
			socket.close();
		} catch (IOException ignored) {
		} finally {
			socket = null;
			in = null;
			out = null;
			pending.reset();
		}
	}

	// ------------------------------------------------------------------ sending

	public void sendRaw(byte[] data, int direction) throws CodedException {
		sendBytes(data, 0, data.length, direction);
	}

	public void sendText(String text, int direction) throws CodedException {
		sendRaw(codec.encode(text), direction);
	}

	public void sendBytes(byte[] data, int offset, int length, int direction) throws CodedException {
		if (!connected) throw new CodedException(107, "Not connected.");
		try {
			out.write(data, offset, length);
			if (chunkedUpload || direction == 1) out.flush();
		} catch (IOException ex) {
			throw new CodedException(ex, 302, "Cannot send data: " + CodedException.messageOf(ex));
		}
		bytesSent += length;
		onSend(direction, StringCodec2.copyRange(data, offset, length));
	}

	public void setChunkedUpload(boolean value) throws CodedException {
		chunkedUpload = value;
		if (!value && connected) {
			try {
				out.flush();
			} catch (IOException ex) {
				throw new CodedException(ex, 302, "Cannot send data: " + CodedException.messageOf(ex));
			}
		}
	}

	public void onSend(int direction, byte[] data) {
		progress[0].done += data.length;
	}

	public long getUploadSize() {
		try {
			if (uploadSource != null) return uploadSource.available();
		} catch (IOException ignored) {
		}
		if (attachedFile != null && attachedFile.length() > 0) return new File(attachedFile).length();
		return 0;
	}

	// ------------------------------------------------------------------ receiving

	public void setReceiving(boolean value) {
		receiving = value;
	}

	public boolean isReceiving() {
		return receiving;
	}

	public void setLineMode(boolean value) {
		lineMode = value;
	}

	public void setEol(byte[] value) {
		eol = value == null ? EMPTY : value;
	}

	public int getLineLimit() {
		return lineLimit;
	}

	public int getMaxReceive() {
		return maxReceive;
	}

	/** Reads one line (without its EOL) straight from the connection, keeps it as the last line and returns it. */
	public String receiveLine(int direction, int limit) throws CodedException {
		while (true) {
			byte[] buf = pending.toByteArray();
			int i = indexOf(buf, CRLF);
			if (i >= 0 || (limit > 0 && buf.length >= limit)) {
				int end = i >= 0 ? i : limit;
				lastLine = codec.decode(StringCodec2.copyRange(buf, 0, end));
				pending.reset();
				int rest = i >= 0 ? end + CRLF.length : end;
				pending.write(buf, rest, buf.length - rest);
				return lastLine;
			}
			if (!readMore()) {
				lastLine = codec.decode(buf);
				pending.reset();
				if (buf.length == 0) throw new CodedException(151, "HTTP protocol error. The connection was closed before a reply was received.");
				return lastLine;
			}
		}
	}

	/**
	 * Waits for data from the connection and hands what arrived to onDataReceived; when nothing is
	 * being received, data is only read so that the closing of the connection is seen.
	 */
	public void processEvents() throws CodedException {
		if (!connected) return;
		if (receiving && deliver(false)) return;
		boolean more;
		try {
			more = readMore();
		} catch (CodedException ex) {
			if (!receiving && ex.getCode() == 201) {
				closeConnection(false, false);
				return;
			}
			throw ex;
		}
		if (!receiving) {
			if (!more) closeConnection(false, false);
			else pending.reset();
			return;
		}
		deliver(!more);
		if (!more) closeConnection(true, true);
	}

	// Hands complete lines, or blocks of at most the limit, to onDataReceived; returns whether
	// anything was handed on
	private boolean deliver(boolean atEnd) {
		boolean any = false;
		while (receiving && pending.size() > 0) {
			byte[] buf = pending.toByteArray();
			byte[] piece;
			int used;
			boolean isLine;
			if (lineMode && eol.length > 0) {
				int i = indexOf(buf, eol);
				if (i < 0) {
					if (!atEnd && buf.length < lineLimit) break;
					i = Math.min(buf.length, lineLimit);
					used = i;
				} else used = i + eol.length;
				piece = StringCodec2.copyRange(buf, 0, i);
				isLine = true;
			} else {
				int limit = receiveLimiter.getLimit();
				used = limit > 0 ? Math.min(limit, buf.length) : buf.length;
				piece = StringCodec2.copyRange(buf, 0, used);
				isLine = false;
			}
			pending.reset();
			pending.write(buf, used, buf.length - used);
			progress[1].done += piece.length;
			any = true;
			onDataReceived(piece, isLine);
		}
		return any;
	}

	// Reads what the connection has into the pending buffer; false when the peer closed it
	private boolean readMore() throws CodedException {
		if (!connected) return false;
		byte[] buf = new byte[8192];
		try {
			int n = in.read(buf);
			if (n < 0) return false;
			pending.write(buf, 0, n);
			return true;
		} catch (SocketTimeoutException ex) {
			throw new CodedException(ex, 201, "Timeout.");
		} catch (IOException ex) {
			if (!connected) return false;
			throw new CodedException(ex, 302, "Cannot read data: " + CodedException.messageOf(ex));
		}
	}

	private static int indexOf(byte[] data, byte[] search) {
		outer:
		for (int i = 0; i + search.length <= data.length; i++) {
			for (int j = 0; j < search.length; j++)
				if (data[i + j] != search[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Called with each line (eol true) or block of data received. */
	public abstract void onDataReceived(byte[] data, boolean eol);

	// ------------------------------------------------------------------ output target

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String value) {
		localFile = value == null ? "" : value;
	}

	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	public boolean hasOutputStream() {
		return outputStream != null || localFile.length() > 0;
	}

	/** Opens LocalFile for the received data, at the given offset (0 truncates it when Overwrite is set). */
	public void openLocalFile(long offset) throws CodedException {
		try {
			File f = new File(localFile);
			if (offset == 0 && f.exists() && !overwrite) throw new CodedException(117, "File exists: " + localFile + ".");
			outputFile = new RandomAccessFile(f, "rw");
			if (offset == 0) outputFile.setLength(0);
			outputFile.seek(offset);
		} catch (IOException ex) {
			throw new CodedException(ex, 117, "Cannot open " + localFile + ": " + CodedException.messageOf(ex));
		}
	}

	/** Writes received data to the local file or output stream; trailer bytes, when given, follow it. */
	public void writeOutput(byte[] data, int offset, int length, byte[] trailer) throws CodedException {
		try {
			if (outputFile != null) {
				outputFile.write(data, offset, length);
				if (trailer.length > 0) outputFile.write(trailer);
			} else if (outputStream != null) {
				outputStream.write(data, offset, length);
				if (trailer.length > 0) outputStream.write(trailer);
			}
		} catch (IOException ex) {
			throw new CodedException(ex, 117, "Cannot write the output: " + CodedException.messageOf(ex));
		}
	}

	public void resetOutput() {
		if (outputFile != null) {
			try {
				outputFile.close();
			} catch (IOException ignored) {
			}
			outputFile = null;
		}
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (IOException ignored) {
			}
		}
	}

	// ------------------------------------------------------------------ errors and actions

	public void setLastError(Exception ex) {
		if (ex == null) lastError = null;
		else lastError = ex instanceof CodedException ? (CodedException)ex : new CodedException(ex);
	}

	public void setLastError(CodedException ex) {
		lastError = ex;
	}

	public void reportError(CodedException ex) {
		fireError(ex.getCode(), ex.getMessage());
	}

	void resetState() {
		lastError = null;
		lastLine = "";
		bytesSent = 0;
		progress[0].done = 0;
		progress[1].done = 0;
		receiving = true;
		lineMode = true;
		eol = CRLF;
		receiveLimiter.setLimit(0);
	}

	public void clearBusy() {
		busy = false;
	}

	/** Ends an action: its error, if any, is thrown to the caller. */
	public void finishAction() throws CodedException {
		idle = !connected;
		if (lastError != null) {
			CodedException ex = lastError;
			lastError = null;
			throw ex;
		}
	}

	public void setIdle(boolean value) {
		idle = value;
	}

	public boolean isIdle() {
		return idle && !busy;
	}

	// ------------------------------------------------------------------ settings

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String value) {
		if (!remoteHost.equalsIgnoreCase(value == null ? "" : value) && connected) closeConnection(false, false);
		remoteHost = value == null ? "" : value;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int value) {
		if (remotePort != value && connected) closeConnection(false, false);
		remotePort = value;
	}

	public void setUseIPv6(boolean value) {
		useIPv6 = value;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
		if (socket != null) {
			try {
				socket.setSoTimeout(seconds * timeoutMultiplier);
			} catch (IOException ignored) {
			}
		}
	}

	public void setSendBufferSize(int value) {
		sendBufferSize = value;
	}

	public void setReceiveBufferSize(int value) {
		receiveBufferSize = value;
	}

	public int getSslStartMode() {
		return sslStartMode;
	}

	public void setSslStartMode(int value) {
		sslStartMode = value;
	}

	public boolean isAcceptingAnyServerCert() {
		return acceptAnyServerCert;
	}

	public void setAcceptAnyServerCert(boolean value) {
		acceptAnyServerCert = value;
	}

	public CertificateHolder getTrustedServerCert() {
		return trustedServerCert;
	}

	public void setTrustedServerCert(CertificateHolder value) {
		trustedServerCert = value;
	}

	public String getServicePrincipalName() {
		return servicePrincipalName;
	}

	public String getAuthOptions() {
		return authOptions;
	}

	public void setAuthMode(int value) {
		authMode = value;
	}

	public int getAuthMode() {
		return authMode;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean value) {
		keepAlive = value;
	}

	public void setUploadStream(InputStream stream) {
		uploadSource = stream;
	}

	public void setAttachedFile(String file) {
		attachedFile = file == null ? "" : file;
	}

	/** Header lines as one block, each ended with CRLF. */
	protected String normalizeHeaders(String text) {
		if (text == null || text.length() == 0) return "";
		String s = text.replace("\r\n", "\n").replace('\r', '\n');
		StringBuilder sb = new StringBuilder();
		for (String line : s.split("\n"))
			if (line.length() > 0) sb.append(line).append("\r\n");
		return sb.toString();
	}

	/** The NTLM or Negotiate token for the challenge token given (empty for the first message), base64. */
	protected String buildAuthValue(String scheme, String user, String password, String host, String token) throws CodedException {
		NtlmAuth auth = new NtlmAuth(false, false, false);
		auth.configure(authOptions);
		auth.setUnicode(true);
		byte[] challenge = token == null || token.length() == 0 ? EMPTY : StringCodec2.fromBase64(token);
		String domain = "";
		int i = user.indexOf('\\');
		if (i > 0) {
			domain = user.substring(0, i);
			user = user.substring(i + 1);
		}
		return StringCodec2.toBase64(auth.createToken(scheme, user, domain, password, host, challenge, null));
	}

	/**
	 * Sets ("Name=value") or reads ("Name") a setting of the connection: Timeout, KeepAlive, the
	 * firewall, SSL acceptance, buffer sizes and line limit. Settings no component knows are kept
	 * without effect.
	 */
	public String config(String setting) throws CodedException {
		return getConfig(new KeyValueParam(setting));
	}

	protected String getConfig(KeyValueParam kvp) throws CodedException {
		if (kvp.matches("Timeout")) {
			if (kvp.isFlagOnly()) return timeout + "";
			setTimeout(kvp.getInt());
		} else if (kvp.matches("FirewallType")) {
			if (kvp.isFlagOnly()) return firewall.getType() + "";
			firewall.setType(kvp.getInt());
		} else if (kvp.matches("FirewallHost")) {
			if (kvp.isFlagOnly()) return firewall.getHost();
			firewall.setHost(kvp.getRawValue());
		} else if (kvp.matches("FirewallPort")) {
			if (kvp.isFlagOnly()) return firewall.getPort() + "";
			firewall.setPort(kvp.getInt());
		} else if (kvp.matches("FirewallUser")) {
			if (kvp.isFlagOnly()) return firewall.getUser();
			firewall.setUser(kvp.getRawValue());
		} else if (kvp.matches("FirewallPassword")) {
			if (kvp.isFlagOnly()) return firewall.getPassword();
			firewall.setPassword(kvp.getRawValue());
		} else if (kvp.matches("SSLAcceptAnyServerCert") || kvp.matches("SSLAcceptServerCert")) {
			if (kvp.isFlagOnly()) return acceptAnyServerCert + "";
			acceptAnyServerCert = kvp.getRawValue().equals("*") || kvp.getRawValue().equalsIgnoreCase("true");
		} else if (kvp.matches("InBufferSize")) {
			if (kvp.isFlagOnly()) return receiveBufferSize + "";
			receiveBufferSize = parseSize(kvp.getRawValue());
		} else if (kvp.matches("OutBufferSize")) {
			if (kvp.isFlagOnly()) return sendBufferSize + "";
			sendBufferSize = parseSize(kvp.getRawValue());
		} else if (kvp.matches("MaxLineLength")) {
			if (kvp.isFlagOnly()) return lineLimit + "";
			lineLimit = kvp.getInt();
		} else if (kvp.matches("KerberosSPN")) {
			if (kvp.isFlagOnly()) return servicePrincipalName;
			servicePrincipalName = kvp.getRawValue();
		} else if (kvp.matches("NTLMOptions") || kvp.matches("AuthOptions")) {
			if (kvp.isFlagOnly()) return authOptions;
			authOptions = kvp.getRawValue();
		} else if (kvp.matches("Overwrite")) {
			if (kvp.isFlagOnly()) return overwrite + "";
			overwrite = kvp.getBoolean();
		} else if (kvp.matches("CodePage") || kvp.matches("Charset")) {
			if (kvp.isFlagOnly()) return codec.getName();
			codec = new Codec(kvp.getRawValue());
		}
		return "";
	}

	private static int parseSize(String s) {
		s = s.trim();
		return s.toLowerCase().startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	// ------------------------------------------------------------------ events (the components forward them to their listener)

	public void fireStatus(int type, String message) {
	}

	public void fireFieldChange(String field, int specific, String value, String message) {
	}

	public void fireError(int code, String description) {
	}

	public void fireSSLServerAuthentication(byte[] certEncoded, String subject, String serial, String status, boolean[] accept) {
	}

	public void onState(int state) {
	}

	public void onData(int direction, long total, byte[] data) {
	}

	public void onEnd(int direction) {
	}

	public void onInfo(int status, String extra) {
	}

	/** The local address of the open connection, or an empty string without one. */
	public String getLocalHost() {
		Socket s = socket;
		return s == null || s.getLocalAddress() == null ? "" : s.getLocalAddress().getHostAddress();
	}

	/** The local port of the open connection, or 0 without one. */
	public int getLocalPort() {
		Socket s = socket;
		return s == null ? 0 : s.getLocalPort();
	}

	// ------------------------------------------------------------------ helpers

	/** Firewall settings: type 0 none, 1 HTTP tunnel, 2 SOCKS4, 3 SOCKS5, 4/5 tunnel with NTLM/Negotiate, 8 tunnel to a path. */
	public static class Firewall {
		private int type = 0;
		private String host = "";
		private int port = 0;
		private String user = "";
		private String password = "";
		private String tunnelPath = "";
		boolean active = false;

		public int getType() { return type; }
		public void setType(int value) { type = value; }
		public String getHost() { return host; }
		public void setHost(String value) { host = value == null ? "" : value; }
		public int getPort() { return port; }
		public void setPort(int value) { port = value; }
		public String getUser() { return user; }
		public void setUser(String value) { user = value == null ? "" : value; }
		public String getPassword() { return password; }
		public void setPassword(String value) { password = value == null ? "" : value; }
		public String getTunnelPath() { return tunnelPath; }
		public void setTunnelPath(String value) { tunnelPath = value == null ? "" : value; }
		/** Whether the firewall handshake is under way. */
		public boolean isActive() { return active; }
	}

	/** Text coding of the component. */
	public static class Codec {
		private final Charset charset;

		public Codec(String name) {
			charset = Charset.forName(name);
		}

		public byte[] encode(String s) {
			return s.getBytes(charset);
		}

		public String decode(byte[] b) {
			return new String(b, charset);
		}

		public String getName() {
			return charset.name();
		}
	}

	/** Bytes expected and received in one direction. */
	public static class Progress {
		public long total = 0;
		public long done = 0;

		/** Percent of the total the given count is (0 when the total is unknown). */
		public int percent(long count) {
			return total <= 0 ? 0 : (int)Math.min(100, count * 100 / total);
		}
	}

	/** Most bytes handed to onDataReceived at once outside line mode (0: all there is). */
	public static class ReceiveLimiter {
		private int limit = 0;

		public void setLimit(int value) { limit = value; }
		public int getLimit() { return limit; }
	}
}
