package QualaRex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The FTP engine under OfxVersion: a control connection (plain, implicit or explicit TLS), passive
 * or active data connections, listings, transfers and commands. Events go to the listener given
 * at construction when it is an FtpListener. Failures are thrown as CodedException2 with the
 * server's reply code.
 */
class FtpEngine
{
	/** True while the facade applies its defaults. */
	boolean initializing = false;

	private final FtpListener listener;
	private final ResetAction proxySettings = new ResetAction();
	private final KeyInfo2[] certs = { new KeyInfo2(), new KeyInfo2(), new KeyInfo2() };
	private final Vector<DirectoryEntry> entries = new Vector<DirectoryEntry>();

	private String host = "";
	private String serverHost = "";
	private int serverPort = 21;
	private String userName = "";
	private String localAddress = "";
	private String sslCertificate = "";
	private String userAgent = "";
	private String serverBanner = "";
	private String currentDirectory = "";
	private String initialDirectory = "";
	private String remoteOs = "";
	private String remoteFile = "";
	private String lastError = "";
	private String lastReply = "";
	private int sslMode = 0;
	private int transferMode = 0;
	private int timeout = 60;
	private boolean passiveMode = true;
	private boolean keepAlive = false;
	private boolean debug = false;
	private boolean compressed = true;
	private boolean authenticated = false;
	private boolean sslEnabled = false;
	private String sslSubject = "";
	private volatile boolean aborted = false;
	private long totalBytes = 0;
	private long restartAt = 0;

	private Socket control;
	private BufferedReader reader;
	private OutputStream writer;
	private Socket data;

	FtpEngine(Object listener, Object owner)
	{
		this.listener = listener instanceof FtpListener ? (FtpListener) listener : null;
	}

	// ---- settings ----

	void setKeepAlive(boolean value) { keepAlive = value; }
	String getHost() { return host; }
	void setHost(String value) { host = value == null ? "" : value; }
	String getServerHost() { return serverHost; }
	void setServerHost(String value) { serverHost = value == null ? "" : value; }
	int getServerPort() { return serverPort; }
	void setServerPort(int value) { serverPort = value; }
	void setUserName(String value) { userName = value == null ? "" : value; }
	String getLocalAddress() { return localAddress; }
	void setLocalAddress(String value) { localAddress = value == null ? "" : value; }
	void setSslCertificate(String value) { sslCertificate = value == null ? "" : value; }
	boolean isDebug() { return debug; }
	void setDebug(boolean value) { debug = value; }
	boolean isCompressed() { return compressed; }
	void setCompressed(boolean value) { compressed = value; }
	String getUserAgent() { return userAgent; }
	void setUserAgent(String value) { userAgent = value == null ? "" : value; }
	String getServerBanner() { return serverBanner; }
	void setServerBanner(String value) { serverBanner = value == null ? "" : value; }
	String getCurrentDirectory() { return currentDirectory; }
	void setCurrentDirectory(String value) { currentDirectory = value == null ? "" : value; }
	String getInitialDirectory() { return initialDirectory; }
	void setInitialDirectory(String value) { initialDirectory = value == null ? "" : value; }
	String getRemoteOs() { return remoteOs; }
	void setRemoteOs(String value) { remoteOs = value == null ? "" : value; }
	int getSslMode() { return sslMode; }
	void setSslMode(int value) { sslMode = value; }
	int getTransferMode() { return transferMode; }
	void setTransferMode(int value) { transferMode = value; }
	int getTimeout() { return timeout; }
	void setTimeout(int value) { timeout = value; }
	void setPassiveMode(boolean value) { passiveMode = value; }
	ResetAction getProxySettings() { return proxySettings; }
	boolean isConnected() { return control != null && !control.isClosed(); }
	boolean isAuthenticated() { return authenticated; }
	boolean isSslEnabled() { return sslEnabled; }
	String getSslSubject() { return sslSubject; }
	long getTotalBytes() { return totalBytes; }
	String getLastError() { return lastError; }
	/** The last reply of the server. */
	String getLastReply() { return lastReply; }
	Vector<DirectoryEntry> getEntries() { return entries; }
	KeyInfo2 getClientCert() { return certs[0]; }
	KeyInfo2 getServerCert() { return certs[1]; }
	KeyInfo2 getTrustedCert() { return certs[2]; }
	/** The certificate presented to the server. */
	void sendRequest(KeyInfo2 cert) { certs[0] = cert; }
	/** The certificate the server must present. */
	void sendSecondRequest(KeyInfo2 cert) { certs[2] = cert; }
	void clearResponse() { lastReply = ""; }

	// ---- connection ----

	/** Opens the control connection and reads the banner; reset clears the state of an earlier session. */
	void connect(ResetAction reset)
	{
		if (isConnected())
			close();
		authenticated = false;
		sslEnabled = false;
		entries.clear();
		String target = serverHost.length() > 0 ? serverHost : host;
		try
		{
			control = openSocket(target, serverPort);
			boolean implicit = sslMode == 1 || (sslMode == 0 && serverPort == 990);
			if (implicit)
				control = startTls(control, target);
			attach();
			serverBanner = expect(220);
			if (sslMode == 2)
			{
				command("AUTH TLS", 234);
				control = startTls(control, target);
				attach();
			}
			if (sslEnabled)
			{
				command("PBSZ 0", 200);
				command("PROT P", 200);
			}
			fireStatus(1);
		}
		catch (IOException e)
		{
			close();
			throw fail(e);
		}
	}

	void login()
	{
		requireConnected();
		int code = send("USER " + userName);
		if (code == 331)
			code = send("PASS " + userAgent);
		if (code != 230)
			throw reject(code);
		authenticated = true;
		if (send("SYST") == 215)
			remoteOs = lastReply.length() > 4 ? lastReply.substring(4).trim() : "";
		if (initialDirectory.length() > 0)
			command("CWD " + initialDirectory, 250);
		readCurrentDirectory();
	}

	void logout()
	{
		requireConnected();
		send("QUIT");
		authenticated = false;
	}

	void disconnect()
	{
		if (isConnected())
		{
			try
			{
				send("QUIT");
			}
			catch (CodedException2 e)
			{
			}
		}
		close();
	}

	void close()
	{
		closeData();
		try
		{
			if (control != null)
				control.close();
		}
		catch (IOException e)
		{
		}
		control = null;
		authenticated = false;
		fireStatus(0);
	}

	void abort()
	{
		aborted = true;
		if (isConnected())
			send("ABOR");
		closeData();
	}

	void abortTransfer()
	{
		aborted = true;
		closeData();
	}

	/** The next download or upload starts at the bytes already moved. */
	void resumeTransfer()
	{
		restartAt = totalBytes;
	}

	/** Sends a command and returns; the reply is in getLastReply, an error reply throws. */
	void sendCommand(String command)
	{
		requireConnected();
		int code = send(command);
		if (code >= 400)
			throw reject(code);
	}

	// ---- directories and files ----

	void changeDirectory()
	{
		command("CWD " + currentDirectory, 250);
		readCurrentDirectory();
	}

	void createDirectory()
	{
		command("MKD " + currentDirectory, 257);
	}

	void removeDirectory()
	{
		command("RMD " + currentDirectory, 250);
	}

	void deleteFile(String fileName)
	{
		command("DELE " + fileName, 250);
	}

	/** Renames the file named by the last getFileInfo or upload to fileName. */
	void renameFile(String fileName)
	{
		command("RNFR " + remoteFile, 350);
		command("RNTO " + fileName, 250);
		remoteFile = fileName;
	}

	/** Names the remote file of the next transfer and returns its size and modification time. */
	String getFileInfo(String fileName)
	{
		remoteFile = fileName;
		String size = send("SIZE " + fileName) == 213 ? lastReply.substring(4).trim() : "";
		String time = send("MDTM " + fileName) == 213 ? lastReply.substring(4).trim() : "";
		return size + " " + time;
	}

	void listDirectory()
	{
		entries.clear();
		byte[] listing = transfer("LIST" + (currentDirectory.length() > 0 ? " " + currentDirectory : ""), null, null, false);
		String[] lines = StringCodec2.bytesToString(listing).split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].trim().length() == 0 || lines[i].startsWith("total "))
				continue;
			DirectoryEntry entry = parseLine(lines[i]);
			entries.addElement(entry);
			if (listener != null)
				listener.fireFileEntry(entry.getLine(), entry.getName(), entry.isDirectory(), entry.getSize(), entry.getModified());
		}
	}

	/** Uploads the local file fileName under its own name. */
	void uploadFile(String fileName)
	{
		remoteFile = new java.io.File(fileName).getName();
		try (InputStream in = new FileInputStream(fileName))
		{
			in.skip(restartAt);
			upload(in);
		}
		catch (IOException e)
		{
			throw fail(e);
		}
	}

	void download(OutputStream destination)
	{
		transfer("RETR " + remoteFile, null, destination, true);
	}

	void upload(InputStream source)
	{
		transfer("STOR " + remoteFile, source, null, true);
	}

	// ---- internals ----

	private static DirectoryEntry parseLine(String line)
	{
		String[] f = line.trim().split("\\s+");
		if (f.length >= 9 && f[0].length() >= 10)
		{
			// Unix: perms links owner group size month day time/year name
			int at = line.indexOf(f[7], line.indexOf(f[6], line.indexOf(f[5], line.indexOf(f[4]) + f[4].length())) + f[6].length()) + f[7].length();
			String name = line.substring(at).trim();
			return new DirectoryEntry(line, name, f[0].charAt(0) == 'd', parseSize(f[4]), f[5] + " " + f[6] + " " + f[7]);
		}
		if (f.length >= 4)
		{
			// DOS: date time <DIR>|size name
			boolean dir = f[2].equalsIgnoreCase("<DIR>");
			int at = line.indexOf(f[2], line.indexOf(f[1]) + f[1].length()) + f[2].length();
			return new DirectoryEntry(line, line.substring(at).trim(), dir, dir ? 0 : parseSize(f[2]), f[0] + " " + f[1]);
		}
		return new DirectoryEntry(line, line.trim(), false, 0, "");
	}

	private static long parseSize(String s)
	{
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** Runs a data command; reads into out (or returns what was read) or writes in. */
	private byte[] transfer(String cmd, InputStream in, OutputStream out, boolean files)
	{
		requireConnected();
		aborted = false;
		if (files)
		{
			if (transferMode == 1)
				command("TYPE A", 200);
			else if (transferMode == 2)
				command("TYPE I", 200);
		}
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		ServerSocket active = null;
		try
		{
			if (passiveMode)
				data = openPassive();
			else
				active = openActive();
			if (restartAt > 0 && files)
				command("REST " + restartAt, 350);
			int code = send(cmd);
			if (code != 150 && code != 125)
				throw reject(code);
			if (active != null)
				data = active.accept();
			if (sslEnabled)
				data = startTls(data, data.getInetAddress().getHostAddress());
			totalBytes = restartAt;
			restartAt = 0;
			byte[] block = new byte[8192];
			if (in != null)
			{
				OutputStream dout = data.getOutputStream();
				int n;
				while (!aborted && (n = in.read(block)) > 0)
				{
					dout.write(block, 0, n);
					totalBytes += n;
					fireData(block, n);
				}
				dout.flush();
			}
			else
			{
				InputStream din = data.getInputStream();
				int n;
				while (!aborted && (n = din.read(block)) > 0)
				{
					(out != null ? out : buffer).write(block, 0, n);
					totalBytes += n;
					fireData(block, n);
				}
			}
			closeData();
			code = reply();
			if (code >= 400 && !aborted)
				throw reject(code);
			return buffer.toByteArray();
		}
		catch (IOException e)
		{
			closeData();
			throw fail(e);
		}
		finally
		{
			if (active != null)
			{
				try
				{
					active.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private void fireData(byte[] block, int n)
	{
		if (listener != null)
		{
			byte[] copy = new byte[n];
			System.arraycopy(block, 0, copy, 0, n);
			listener.fireDataReceived(1, totalBytes, 0, copy);
		}
	}

	private Socket openPassive() throws IOException
	{
		command("PASV", 227);
		int open = lastReply.indexOf('('), end = lastReply.indexOf(')', open);
		String[] p = lastReply.substring(open + 1, end).split(",");
		int port = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
		// The data connection goes to the control connection's peer, not the address in the reply.
		return openSocket(control.getInetAddress().getHostAddress(), port);
	}

	private ServerSocket openActive() throws IOException
	{
		InetAddress local = control.getLocalAddress();
		ServerSocket server = new ServerSocket(0, 1, local);
		server.setSoTimeout(timeout * 1000);
		int port = server.getLocalPort();
		command("PORT " + local.getHostAddress().replace('.', ',') + "," + (port >> 8) + "," + (port & 255), 200);
		return server;
	}

	private Socket openSocket(String target, int port) throws IOException
	{
		if (proxySettings.getType() >= 1 && proxySettings.getType() <= 3)
		{
			ProxyClient proxy = new ProxyClient(null, null);
			proxy.getFirewall().setType(proxySettings.getType());
			proxy.getFirewall().setHost(proxySettings.getHost());
			proxy.getFirewall().setPort(proxySettings.getPort());
			proxy.getFirewall().setUser(proxySettings.getUser());
			proxy.getFirewall().setPassword(proxySettings.getPassword());
			proxy.setServer(target + ":" + port);
			proxy.setTimeout(timeout);
			proxy.setKeepAlive(keepAlive);
			try
			{
				proxy.openConnection();
			}
			catch (EncodingException e)
			{
				throw new IOException(e.getMessage(), e);
			}
			return proxy.getSocket();
		}
		Socket s = new Socket();
		if (localAddress.length() > 0)
			s.bind(new InetSocketAddress(localAddress, 0));
		s.connect(new InetSocketAddress(target, port), timeout * 1000);
		s.setSoTimeout(timeout * 1000);
		s.setKeepAlive(keepAlive);
		return s;
	}

	private Socket startTls(Socket s, String target) throws IOException
	{
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, target, s.getPort(), true);
		ssl.setUseClientMode(true);
		ssl.startHandshake();
		sslEnabled = true;
		sslSubject = ssl.getSession().getPeerPrincipal().getName();
		return ssl;
	}

	private void attach() throws IOException
	{
		reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
		writer = control.getOutputStream();
	}

	private void closeData()
	{
		try
		{
			if (data != null)
				data.close();
		}
		catch (IOException e)
		{
		}
		data = null;
	}

	private void readCurrentDirectory()
	{
		if (send("PWD") == 257)
		{
			int a = lastReply.indexOf('"'), b = lastReply.lastIndexOf('"');
			if (a >= 0 && b > a)
				currentDirectory = lastReply.substring(a + 1, b);
		}
	}

	private void command(String cmd, int expected)
	{
		requireConnected();
		int code = send(cmd);
		if (code != expected)
			throw reject(code);
	}

	/** Writes one command line and returns the reply code. */
	private int send(String cmd)
	{
		try
		{
			if (listener != null)
				listener.fireMessage(cmd.startsWith("PASS ") ? "PASS ****" : cmd, 0, "> ");
			writer.write(StringCodec2.stringToBytes(cmd + "\r\n"));
			writer.flush();
			return reply();
		}
		catch (IOException e)
		{
			throw fail(e);
		}
	}

	private String expect(int expected) throws IOException
	{
		int code = reply();
		if (code != expected)
			throw reject(code);
		return lastReply;
	}

	/** Reads one reply, single or multi-line, into lastReply and returns its code. */
	private int reply() throws IOException
	{
		String line = reader.readLine();
		if (line == null || line.length() < 3)
			throw new IOException("Connection closed by the server.");
		StringBuilder text = new StringBuilder(line);
		if (line.length() > 3 && line.charAt(3) == '-')
		{
			String end = line.substring(0, 3) + " ";
			while ((line = reader.readLine()) != null)
			{
				text.append("\r\n").append(line);
				if (line.startsWith(end))
					break;
			}
		}
		lastReply = text.toString();
		int code = Integer.parseInt(lastReply.substring(0, 3));
		if (listener != null)
			listener.fireResponse(code, lastReply);
		return code;
	}

	private void requireConnected()
	{
		if (!isConnected())
			throw new CodedException2(118, "Not connected.");
	}

	private CodedException2 reject(int code)
	{
		lastError = lastReply;
		if (listener != null)
			listener.fireError(code, lastReply);
		return new CodedException2(code, lastReply);
	}

	private CodedException2 fail(IOException e)
	{
		lastError = e.getMessage() == null ? e.toString() : e.getMessage();
		if (listener != null)
			listener.fireError(-1, lastError);
		return new CodedException2(e, -1, lastError);
	}

	private void fireStatus(int code)
	{
		if (listener != null)
			listener.fireStatus(code);
	}
}
