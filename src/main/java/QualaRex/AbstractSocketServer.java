package QualaRex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base of the socket servers (ConnectionManager2 and the wire servers of the remoting daemon): it
 * listens on LocalHost/LocalPort, accepts connections on a thread of its own and hands each socket
 * to acceptConnection while hasPendingWork allows it; a refused socket is closed. It also holds the
 * socket and TLS settings that the server copies onto each accepted connection.
 */
abstract class AbstractSocketServer extends FilterBase
{
	/** The delimiter every accepted connection starts with: none. */
	protected static final byte[] DEFAULT_BUFFER = StringCodec2.EMPTY;

	/** The lock of the server and of its connections (the same object as lock). */
	protected Object syncRoot;
	protected Object listener;
	/** True while the accept thread runs. */
	protected boolean listening = false;
	/** With no LocalHost, getLocalHost reports the name of this machine instead of "". */
	protected boolean useDefaultHost = false;
	/** When binding to LocalHost fails, the server binds to every address of the machine. */
	protected boolean allowPortFallback = false;
	protected boolean sessionCallbackEnabled = false;

	private ServerSocket serverSocket = null;
	private Thread acceptThread = null;
	private String localHost = "";
	private int localPort = 0;
	private int backlog = 0;
	private int timeout = 0;
	private int inBufferSize = 0;
	private int outBufferSize = 0;
	private boolean tcpNoDelay = false;
	private boolean keepAlive = false;
	private boolean linger = true;
	private KeyInfo certificate = null;
	private KeyInfo certificateStore = null;
	private String sslProvider = "";
	private int sslCipherStrength = 0;
	private int sslEnabledProtocols = 4032;
	private String sslEnabledCipherSuites = "*";
	private int sslSecurityFlags = 0;
	private boolean sslClientMode = false;
	/** 0 automatic, 1 implicit TLS, 2 explicit (the session asks for it), 3 no TLS. */
	private int sslStartMode = 3;
	private boolean sslAuthenticateClients = false;

	AbstractSocketServer(Object listener, Object sync)
	{
		super(sync);
		this.listener = listener;
		this.syncRoot = lock;
	}

	/** Takes an accepted socket: true when a connection now owns it, false to have it closed. */
	protected abstract boolean acceptConnection(Socket socket) throws ErrorUtil;

	public abstract void setAccepting(boolean value);

	public abstract boolean isAccepting();

	/** Whether another connection may be accepted now. */
	protected boolean hasPendingWork()
	{
		return true;
	}

	public void setClosed(boolean value)
	{
		synchronized (lock)
		{
			closed = value;
		}
	}

	public boolean isListening()
	{
		return listening;
	}

	/** Starts listening (binding LocalHost and LocalPort) or stops it, closing the listening socket. */
	public void setListening(boolean value) throws ErrorUtil
	{
		if (!value)
		{
			stopListening();
			return;
		}
		synchronized (lock)
		{
			if (listening)
				return;
			serverSocket = bind(getLocalHost(), localPort);
			acceptThread = new Thread()
			{
				@Override
				public void run()
				{
					acceptLoop();
				}
			};
			acceptThread.setDaemon(true);
			listening = true;
			closed = false;
			acceptThread.start();
		}
	}

	private ServerSocket bind(String host, int port) throws ErrorUtil
	{
		try
		{
			return bindTo(host, port);
		}
		catch (IOException e)
		{
			if (allowPortFallback && host != null && host.length() > 0)
			{
				try
				{
					return bindTo("", port);
				}
				catch (IOException retryError)
				{
					e = retryError;
				}
			}
			throw new ErrorUtil(e, 107, "Could not bind server socket: " + e.getMessage());
		}
	}

	private ServerSocket bindTo(String host, int port) throws IOException
	{
		ServerSocket socket = new ServerSocket();
		try
		{
			socket.setReuseAddress(true);
			InetSocketAddress address = host == null || host.length() == 0
				? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(host), port);
			socket.bind(address, backlog);
			return socket;
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	private void acceptLoop()
	{
		while (true)
		{
			ServerSocket server;
			synchronized (lock)
			{
				if (!listening)
					break;
				server = serverSocket;
			}
			Socket socket;
			try
			{
				socket = server.accept();
			}
			catch (IOException e)
			{
				synchronized (lock)
				{
					// A close by stopListening ends the loop; any other failure is kept for the caller.
					if (listening)
						setPendingException(new ExceptionText(e, 107, "Listening error: " + e.getMessage()));
					listening = false;
					lock.notifyAll();
				}
				break;
			}
			boolean taken = false;
			try
			{
				applySocketSettings(socket);
				synchronized (lock)
				{
					taken = hasPendingWork() && acceptConnection(socket);
				}
			}
			catch (Exception e)
			{
				setPendingException(new ExceptionText(e, 107, "Cannot accept the connection: " + e.getMessage()));
			}
			if (!taken)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private void applySocketSettings(Socket socket) throws IOException
	{
		socket.setTcpNoDelay(tcpNoDelay);
		socket.setKeepAlive(keepAlive);
		if (inBufferSize > 0)
			socket.setReceiveBufferSize(inBufferSize);
		if (outBufferSize > 0)
			socket.setSendBufferSize(outBufferSize);
	}

	private void stopListening()
	{
		Thread thread;
		synchronized (lock)
		{
			listening = false;
			thread = acceptThread;
			acceptThread = null;
			if (serverSocket != null)
			{
				try
				{
					serverSocket.close();
				}
				catch (IOException e)
				{
				}
			}
			lock.notifyAll();
		}
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(5000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		synchronized (lock)
		{
			serverSocket = null;
		}
	}

	/**
	 * Reads ("Name") or writes ("Name=value", which returns "") a setting of the server by its name,
	 * parsed by ConfigEntry as the controls' config does; any other name goes to handleSetting.
	 */
	public String config(String setting) throws ErrorUtil
	{
		ConfigEntry option = new ConfigEntry(setting);
		if (option.matchesName("LocalHost"))
		{
			if (option.isValueless())
				return getLocalHost();
			setLocalHost(option.getValue());
		}
		else if (option.matchesName("LocalPort"))
		{
			if (option.isValueless())
				return getLocalPort() + "";
			setLocalPort(option.getInt());
		}
		else if (option.matchesName("Backlog"))
		{
			if (option.isValueless())
				return backlog + "";
			setBacklog(option.getInt());
		}
		else if (option.matchesName("Timeout"))
		{
			if (option.isValueless())
				return getTimeout() + "";
			setTimeout(option.getInt());
		}
		else if (option.matchesName("InBufferSize"))
		{
			if (option.isValueless())
				return getInBufferSize() + "";
			setInBufferSize(option.getInt());
		}
		else if (option.matchesName("OutBufferSize"))
		{
			if (option.isValueless())
				return getOutBufferSize() + "";
			setOutBufferSize(option.getInt());
		}
		else if (option.matchesName("TcpNoDelay"))
		{
			if (option.isValueless())
				return getTcpNoDelay() + "";
			setTcpNoDelay(option.getBoolean());
		}
		else if (option.matchesName("KeepAlive"))
		{
			if (option.isValueless())
				return getKeepAlive() + "";
			setKeepAlive(option.getBoolean());
		}
		else if (option.matchesName("Linger"))
		{
			if (option.isValueless())
				return getLinger() + "";
			setLinger(option.getBoolean());
		}
		else if (option.matchesName("SSLStartMode"))
		{
			if (option.isValueless())
				return getSslStartMode() + "";
			setSslStartMode(option.getInt());
		}
		else if (option.matchesName("SSLAuthenticateClients"))
		{
			if (option.isValueless())
				return getSslAuthenticateClients() + "";
			setSslAuthenticateClients(option.getBoolean());
		}
		else
			return handleSetting(new Setting(setting));
		return "";
	}

	/** Checks the TLS settings before listening starts: implicit TLS needs the server certificate. */
	protected void prepareSsl() throws ErrorUtil
	{
		if (sslStartMode == 1 && certificate == null)
			throw new ErrorUtil(282, "A valid certificate is required before the server can be activated.");
	}

	public void setLocalPort(int value) throws ErrorUtil
	{
		synchronized (lock)
		{
			if (listening)
				throw new ErrorUtil(106, "Cannot change LocalPort when Listening is true.");
			localPort = value;
		}
	}

	/** The bound port while listening, else the port set. */
	public int getLocalPort()
	{
		synchronized (lock)
		{
			return listening && serverSocket != null ? serverSocket.getLocalPort() : localPort;
		}
	}

	public void setLocalHost(String value) throws ErrorUtil
	{
		synchronized (lock)
		{
			if (listening)
				throw new ErrorUtil(107, "Cannot change LocalHost when Listening is true.");
			localHost = StringCodec2.nullToEmpty(value);
		}
	}

	public String getLocalHost()
	{
		if (localHost.length() > 0 || !useDefaultHost)
			return localHost;
		return HashtableUtil.getLocalHostName();
	}

	public void setBacklog(int value)
	{
		backlog = value;
	}

	/** The idle timeout, in seconds, of the server's own blocking calls. */
	public void setTimeout(int value)
	{
		timeout = value;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setInBufferSize(int value)
	{
		inBufferSize = value;
	}

	public int getInBufferSize()
	{
		return inBufferSize;
	}

	public void setOutBufferSize(int value)
	{
		outBufferSize = value;
	}

	public int getOutBufferSize()
	{
		return outBufferSize;
	}

	public void setTcpNoDelay(boolean value)
	{
		tcpNoDelay = value;
	}

	public boolean getTcpNoDelay()
	{
		return tcpNoDelay;
	}

	public void setKeepAlive(boolean value)
	{
		keepAlive = value;
	}

	public boolean getKeepAlive()
	{
		return keepAlive;
	}

	public void setLinger(boolean value)
	{
		linger = value;
	}

	public boolean getLinger()
	{
		return linger;
	}

	/** The server's certificate, with its private key, for TLS. */
	public void setCertificate(KeyInfo value)
	{
		certificate = value;
	}

	public KeyInfo getCertificate()
	{
		return certificate;
	}

	/** The certificate a client must present when clients are authenticated. */
	public void setCertificateStore(KeyInfo value)
	{
		certificateStore = value;
	}

	public KeyInfo getCertificateStore()
	{
		return certificateStore;
	}

	public void setSslProvider(String value)
	{
		sslProvider = StringCodec2.nullToEmpty(value);
	}

	public String getSslProvider()
	{
		return sslProvider;
	}

	public void setSslCipherStrength(int value)
	{
		sslCipherStrength = value;
	}

	public int getSslCipherStrength()
	{
		return sslCipherStrength;
	}

	public void setSslEnabledProtocols(int value)
	{
		sslEnabledProtocols = value;
	}

	public int getSslEnabledProtocols()
	{
		return sslEnabledProtocols;
	}

	public void setSslEnabledCipherSuites(String value)
	{
		sslEnabledCipherSuites = StringCodec2.nullToEmpty(value);
	}

	public String getSslEnabledCipherSuites()
	{
		return sslEnabledCipherSuites;
	}

	public void setSslSecurityFlags(int value)
	{
		sslSecurityFlags = value;
	}

	public int getSslSecurityFlags()
	{
		return sslSecurityFlags;
	}

	public void setSslClientMode(boolean value)
	{
		sslClientMode = value;
	}

	public boolean getSslClientMode()
	{
		return sslClientMode;
	}

	public void setSslStartMode(int value)
	{
		sslStartMode = value;
	}

	public int getSslStartMode()
	{
		return sslStartMode;
	}

	public void setSslAuthenticateClients(boolean value)
	{
		sslAuthenticateClients = value;
	}

	public boolean getSslAuthenticateClients()
	{
		return sslAuthenticateClients;
	}
}
