package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Opens a TCP connection to Server ("host" or "host:port") directly or through the firewall its
 * FirewallSettings name: type 1 an HTTP CONNECT tunnel, 2 a SOCKS4 and 3 a SOCKS5 server. The
 * listener hears of each step: onStatus for what the firewall answered, onError for a failure,
 * onMessage when the connection stands.
 */
class ProxyClient
{
	private static final String[] socksErrors = { "", "General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.", "Address type not supported." };

	/** Raised while the owner applies its defaults. */
	boolean initializing = false;

	private final ProxyConfig listener;
	private final Object lock;
	private FirewallSettings firewall = new FirewallSettings();
	private String server = "";
	private String bypassList = "";
	private boolean enabled = true;
	private boolean keepAlive = false;
	private String charset = "";
	private String label = "";
	private String tag = "";
	private String domain = "";
	private String realm = "";
	private int timeout = 60;
	private int retries = 0;
	private boolean authenticated = false;
	private Socket socket = null;

	ProxyClient(ProxyConfig listener, Object lock)
	{
		this.listener = listener;
		this.lock = lock != null ? lock : this;
	}

	public String getServer() { return server; }
	public void setServer(String value) throws EncodingException { checkIdle(); server = value == null ? "" : value; }
	public void setBypassList(String value) throws EncodingException { checkIdle(); bypassList = value == null ? "" : value; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean value) throws EncodingException { enabled = value; }
	public FirewallSettings getFirewall() { return firewall; }
	public void setFirewall(FirewallSettings value) throws EncodingException { checkIdle(); firewall = value == null ? new FirewallSettings() : value; }
	public void setKeepAlive(boolean value) throws EncodingException { keepAlive = value; }
	public String getCharset() { return charset; }
	public void setCharset(String value) throws EncodingException { charset = value == null ? "" : value; }
	public String getLabel() { return label; }
	public void setLabel(String value) throws EncodingException { label = value == null ? "" : value; }
	public String getTag() { return tag; }
	public void setTag(String value) throws EncodingException { tag = value == null ? "" : value; }
	public String getDomain() { return domain; }
	public void setDomain(String value) throws EncodingException { domain = value == null ? "" : value; }
	public int getTimeout() { return timeout; }
	public void setTimeout(int value) throws EncodingException { timeout = value; }
	public int getRetries() { return retries; }
	public void setRetries(int value) throws EncodingException { retries = value; }
	public boolean isAuthenticated() { return authenticated; }
	Socket getSocket() { return socket; }
	/** The realm the HTTP tunnel named when it asked for credentials. */
	public String getRealm() { return realm; }

	private void checkIdle() throws EncodingException
	{
		if (socket != null && !initializing)
			throw new EncodingException(212, "Action impossible while connected.");
	}

	/** The IP address of a host name. */
	public String resolveAddress(String host) throws EncodingException
	{
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new EncodingException(e, 1001, "Could not resolve host \"" + host + "\".");
		}
	}

	private String targetHost()
	{
		int i = server.lastIndexOf(':');
		return i > 0 && server.indexOf(':') == i ? server.substring(0, i) : server;
	}

	private int targetPort() throws EncodingException
	{
		int i = server.lastIndexOf(':');
		if (i <= 0 || server.indexOf(':') != i)
			return 80;
		try
		{
			return Integer.parseInt(server.substring(i + 1).trim());
		}
		catch (NumberFormatException e)
		{
			throw new EncodingException(1002, "Invalid port in server \"" + server + "\".");
		}
	}

	/** The firewall is used when enabled, set, and the host is not in the bypass list. */
	private boolean useFirewall(String host)
	{
		if (!enabled || firewall.getType() == 0 || firewall.getHost().length() == 0)
			return false;
		StringTokenizer st = new StringTokenizer(bypassList, ",; ");
		while (st.hasMoreTokens())
			if (st.nextToken().equalsIgnoreCase(host))
				return false;
		return true;
	}

	/** Connects to the server, through the firewall when one is set, and negotiates it. */
	public void openConnection() throws EncodingException
	{
		synchronized (lock)
		{
			if (socket != null)
				throw new EncodingException(211, "Action impossible in control's present state.");
			if (server.length() == 0)
				throw new EncodingException(1003, "No server specified.");
			String host = targetHost();
			int port = targetPort();
			boolean viaFirewall = useFirewall(host);
			String connectHost = viaFirewall ? firewall.getHost() : host;
			int connectPort = viaFirewall ? firewall.getPort() : port;
			Socket s = new Socket();
			try
			{
				s.setKeepAlive(keepAlive);
				s.setSoTimeout(timeout * 1000);
				s.connect(new InetSocketAddress(connectHost, connectPort), timeout * 1000);
				socket = s;
				if (viaFirewall)
					negotiate();
			}
			catch (IOException e)
			{
				close(s);
				socket = null;
				EncodingException ex = new EncodingException(e, 1004, "Could not connect to " + connectHost + ":" + connectPort + ": " + e.getMessage());
				fireError(ex);
				throw ex;
			}
			catch (EncodingException e)
			{
				close(s);
				socket = null;
				fireError(e);
				throw e;
			}
			firewall.setConnected(true);
			if (listener != null)
				listener.onMessage(s.getInetAddress().getHostAddress(), s.getPort(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	/** Runs the firewall handshake on the open connection, as the firewall type asks. */
	public void negotiate() throws EncodingException
	{
		if (socket == null)
			throw new EncodingException(1117, "Action impossible while not connected.");
		try
		{
			switch (firewall.getType())
			{
				case 1: tunnel(); break;
				case 2: socks4(); break;
				case 3: socks5(); break;
				default: break;
			}
		}
		catch (IOException e)
		{
			throw new EncodingException(e, 1005, "Firewall error: " + e.getMessage());
		}
	}

	/** Asks the HTTP tunnel again, now with the firewall credentials. */
	public void authenticate() throws EncodingException
	{
		if (firewall.getType() != 1)
			throw new EncodingException(1006, "Authentication applies to a TUNNEL firewall only.");
		reconnect();
	}

	private void tunnel() throws IOException, EncodingException
	{
		String target = targetHost() + ":" + targetPort();
		StringBuilder request = new StringBuilder();
		request.append("CONNECT ").append(target).append(" HTTP/1.1\r\nHost: ").append(target).append("\r\n");
		if (firewall.getUser().length() > 0)
			request.append("Proxy-Authorization: Basic ").append(firewall.getAuthorization()).append("\r\n");
		request.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(request.toString().getBytes(charset.length() > 0 ? charset : "ISO-8859-1"));
		out.flush();
		InputStream in = socket.getInputStream();
		String status = readLine(in);
		fireStatus(0, status);
		String line;
		while ((line = readLine(in)).length() > 0)
		{
			int i = line.indexOf(':');
			if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase("Proxy-Authenticate"))
			{
				int r = line.toLowerCase().indexOf("realm=\"");
				if (r >= 0)
				{
					int e = line.indexOf('"', r + 7);
					realm = e > r ? line.substring(r + 7, e) : "";
				}
			}
		}
		StringTokenizer st = new StringTokenizer(status, " ");
		st.nextToken();
		int code = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
		if (code == 407)
		{
			authenticated = false;
			throw new EncodingException(407, "Firewall error. Proxy authentication required: " + status);
		}
		if (code / 100 != 2)
			throw new EncodingException(code, "Firewall error. The proxy refused the tunnel: " + status);
		authenticated = firewall.getUser().length() > 0;
	}

	private void socks4() throws IOException, EncodingException
	{
		byte[] ip = InetAddress.getByName(targetHost()).getAddress();
		if (ip.length != 4)
			throw new EncodingException(118, "Firewall error. Only resolved ip addresses are accepted.");
		byte[] user = firewall.getUser().getBytes("ISO-8859-1");
		int port = targetPort();
		byte[] request = new byte[9 + user.length];
		request[0] = 4;
		request[1] = 1;
		request[2] = (byte) (port >> 8);
		request[3] = (byte) port;
		System.arraycopy(ip, 0, request, 4, 4);
		System.arraycopy(user, 0, request, 8, user.length);
		socket.getOutputStream().write(request);
		byte[] reply = readFully(socket.getInputStream(), 8);
		int code = reply[1] & 0xFF;
		fireStatus(code, "SOCKS4 reply " + code);
		if (code != 90)
			throw new EncodingException(code, "Firewall error. SOCKS4 request rejected or failed (" + code + ").");
		authenticated = user.length > 0;
	}

	private void socks5() throws IOException, EncodingException
	{
		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		boolean withPassword = firewall.getUser().length() > 0;
		out.write(withPassword ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
		byte[] method = readFully(in, 2);
		if (method[0] != 5)
			throw new EncodingException(119, "Firewall error. Not a SOCKS5 server.");
		if ((method[1] & 0xFF) == 2 && withPassword)
		{
			byte[] user = firewall.getUser().getBytes("UTF-8");
			byte[] password = firewall.getPassword().getBytes("UTF-8");
			ByteArrayOutputStream auth = new ByteArrayOutputStream();
			auth.write(1);
			auth.write(user.length);
			auth.write(user);
			auth.write(password.length);
			auth.write(password);
			out.write(auth.toByteArray());
			byte[] status = readFully(in, 2);
			if (status[1] != 0)
				throw new EncodingException(120, "Firewall error. SOCKS5 authentication failed.");
			authenticated = true;
		}
		else if (method[1] != 0)
			throw new EncodingException(121, "Firewall error. No acceptable SOCKS5 authentication method.");
		byte[] host = targetHost().getBytes("ISO-8859-1");
		int port = targetPort();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		request.write(new byte[] { 5, 1, 0, 3, (byte) host.length });
		request.write(host);
		request.write(port >> 8);
		request.write(port);
		out.write(request.toByteArray());
		byte[] reply = readFully(in, 4);
		int code = reply[1] & 0xFF;
		fireStatus(code, "SOCKS5 reply " + code);
		if (code != 0)
			throw new EncodingException(code, "Firewall error. " + (code < socksErrors.length ? socksErrors[code] : "SOCKS5 error " + code + "."));
		int addressLength = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : (readFully(in, 1)[0] & 0xFF);
		readFully(in, addressLength + 2);
	}

	private static byte[] readFully(InputStream in, int length) throws IOException
	{
		byte[] data = new byte[length];
		int read = 0;
		while (read < length)
		{
			int n = in.read(data, read, length - read);
			if (n < 0)
				throw new IOException("The firewall closed the connection.");
			read += n;
		}
		return data;
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				throw new IOException("The firewall closed the connection.");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	public void closeConnection() throws EncodingException
	{
		synchronized (lock)
		{
			close(socket);
			socket = null;
			firewall.setConnected(false);
		}
	}

	public void reconnect() throws EncodingException
	{
		closeConnection();
		openConnection();
	}

	/** Drops the connection at once, without a graceful close. */
	public void abort() throws EncodingException
	{
		Socket s = socket;
		if (s != null)
		{
			try
			{
				s.setSoLinger(true, 0);
			}
			catch (IOException e)
			{
			}
		}
		closeConnection();
	}

	public void dispose() throws EncodingException
	{
		closeConnection();
		authenticated = false;
	}

	private static void close(Socket s)
	{
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void fireStatus(int code, String text)
	{
		if (listener != null)
			listener.onStatus(code, text);
	}

	private void fireError(EncodingException e)
	{
		if (listener != null)
			listener.onError(e.getCode(), e.getMessage());
	}
}
