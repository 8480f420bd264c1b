package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

/**
 * The TFTP client (RFC 1350, options RFC 2347/2348) under ClientWrapper: activate reads the remote
 * file from the server into the output stream or local file, login writes the input stream or
 * local file to it, query asks the server for transfer options (tsize, blksize ...) and returns
 * what it grants. Each packet is sent again up to the retry count when no answer comes within the
 * timeout. Events go to the StreamListener given at construction: status text (onText), each data
 * block (onData), the end of a transfer (onClose) and the server's error code (onError).
 */
class TftpClient
{
	/** While set, no event is raised (the facade applies its defaults). */
	boolean suppressEvents = false;

	private static final int RRQ = 1, WRQ = 2, DATA = 3, ACK = 4, ERROR = 5, OACK = 6;

	private final StreamListener listener;

	private String host = "";
	private int port = 69;
	private String username = "";
	private String localFile = "";
	private String remoteFile = "";
	private String transferMode = "";
	private int retries = 3;
	private int timeoutSeconds = 5;
	private int idleTimeout = 60;
	private boolean passiveMode = false;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private DatagramSocket socket = null;
	private volatile boolean idle = true;

	TftpClient(Object listener, Object owner)
	{
		this.listener = listener instanceof StreamListener ? (StreamListener) listener : null;
	}

	// ---- settings

	String getHost() { return host; }
	void setHost(String value) { host = value == null ? "" : value; }
	/** The server port, 69 by default. */
	int getPort() { return port; }
	void setPort(int value) { port = value; }
	/** Kept with the session for the facade; TFTP itself sends no user name. */
	String getUsername() { return username; }
	void setUsername(String value) { username = value == null ? "" : value; }
	void setLocalFile(String value) { localFile = value == null ? "" : value; }
	String getRemoteFile() { return remoteFile; }
	void setRemoteFile(String value) { remoteFile = value == null ? "" : value; }
	/** "netascii" or "octet" (also when empty). */
	String getTransferMode() { return transferMode; }
	void setTransferMode(String value) { transferMode = value == null ? "" : value; }
	/** How often a packet is sent again when no answer comes. */
	int getRetries() { return retries; }
	void setRetries(int value) { retries = value; }
	/** Seconds to wait for each answer. */
	int getTimeoutSeconds() { return timeoutSeconds; }
	void setTimeoutSeconds(int value) { timeoutSeconds = value; }
	/** Seconds an open socket is kept without traffic (its receive timeout between transfers). */
	int getIdleTimeout() { return idleTimeout; }
	void setIdleTimeout(int value) { idleTimeout = value; }
	/**
	 * When set, every packet goes to the server port itself; otherwise (RFC 1350) to the port the
	 * server answers from.
	 */
	void setPassiveMode(boolean value) { passiveMode = value; }
	void setInputStream(InputStream value) { inputStream = value; }
	void setOutputStream(OutputStream value) { outputStream = value; }

	boolean isIdle()
	{
		return idle;
	}

	// ---- operations

	/** Opens a new socket (a new transfer identifier), closing the one before. */
	void openSocket() throws EncodingException
	{
		close();
		try
		{
			socket = new DatagramSocket();
			socket.setSoTimeout(idleTimeout * 1000);
		}
		catch (IOException e)
		{
			throw new EncodingException(e, 301, "Cannot open a UDP socket: " + e.getMessage());
		}
	}

	/** Reads the remote file into the output stream, or into the local file when none is set. */
	void activate() throws EncodingException
	{
		OutputStream out = outputStream;
		boolean own = false;
		try
		{
			if (out == null)
			{
				if (localFile.length() == 0) throw new EncodingException(302, "No output stream or local file is set.");
				out = new FileOutputStream(localFile);
				own = true;
			}
			transfer(RRQ, null, out);
		}
		catch (IOException e)
		{
			throw new EncodingException(e, 303, e.getMessage());
		}
		finally
		{
			if (own) try { out.close(); } catch (IOException e) { }
		}
	}

	/** Writes the input stream, or the local file when none is set, to the remote file. */
	void login() throws EncodingException
	{
		InputStream in = inputStream;
		boolean own = false;
		try
		{
			if (in == null)
			{
				if (localFile.length() == 0) throw new EncodingException(302, "No input stream or local file is set.");
				in = new FileInputStream(localFile);
				own = true;
			}
			transfer(WRQ, in, null);
		}
		catch (IOException e)
		{
			throw new EncodingException(e, 303, e.getMessage());
		}
		finally
		{
			if (own) try { in.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Asks for the options in params ("name=value" separated by spaces or commas) on a read of the
	 * remote file and returns those the server grants, as "name=value" separated by spaces; the read
	 * is then ended with error 8 (RFC 2347). "" when the server ignores options.
	 */
	String query(String params) throws EncodingException
	{
		ByteArrayOutputStream request = requestPacket(RRQ, params);
		idle = false;
		try
		{
			ensureSocket();
			InetSocketAddress server = new InetSocketAddress(InetAddress.getByName(host), port);
			DatagramPacket reply = exchange(request.toByteArray(), server, -1, -1);
			byte[] d = reply.getData();
			int op = ((d[0] & 0xff) << 8) | (d[1] & 0xff);
			InetSocketAddress peer = (InetSocketAddress) reply.getSocketAddress();
			if (op == OACK)
			{
				String granted = readOptions(d, 2, reply.getLength());
				send(errorPacket(8, "Option query only."), peer);
				return granted;
			}
			if (op == DATA) send(errorPacket(8, "Option query only."), peer);
			return "";
		}
		catch (IOException e)
		{
			throw new EncodingException(e, 303, e.getMessage());
		}
		finally
		{
			idle = true;
		}
	}

	void close() throws EncodingException
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	/** Closes the socket and drops the streams. */
	void release() throws EncodingException
	{
		close();
		inputStream = null;
		outputStream = null;
	}

	// ---- protocol

	private void transfer(int opcode, InputStream in, OutputStream out) throws IOException
	{
		if (remoteFile.length() == 0) throw new EncodingException(302, "No remote file is set.");
		idle = false;
		long offset = 0;
		try
		{
			ensureSocket();
			InetSocketAddress server = new InetSocketAddress(InetAddress.getByName(host), port);
			fireText(0, (opcode == RRQ ? "Reading " : "Writing ") + remoteFile + " from " + host + ":" + port);
			byte[] packet = requestPacket(opcode, "").toByteArray();
			InetSocketAddress peer = server;
			int block = opcode == RRQ ? 1 : 0;
			while (true)
			{
				DatagramPacket reply = exchange(packet, peer, opcode == RRQ ? DATA : ACK, block);
				if (!passiveMode) peer = (InetSocketAddress) reply.getSocketAddress();
				byte[] d = reply.getData();
				if (opcode == RRQ)
				{
					int length = reply.getLength() - 4;
					out.write(d, 4, length);
					fireData(0, offset, length, StringCodec2.copyRange(d, 4, length));
					offset += length;
					packet = new byte[] { 0, ACK, (byte) (block >> 8), (byte) block };
					if (length < 512)
					{
						send(packet, peer);
						break;
					}
					block = (block + 1) & 0xffff;
				}
				else
				{
					byte[] data = new byte[512];
					int length = 0, n;
					while (length < 512 && (n = in.read(data, length, 512 - length)) > 0) length += n;
					block = (block + 1) & 0xffff;
					packet = new byte[4 + length];
					packet[1] = DATA;
					packet[2] = (byte) (block >> 8);
					packet[3] = (byte) block;
					System.arraycopy(data, 0, packet, 4, length);
					fireData(1, offset, length, StringCodec2.copyRange(data, 0, length));
					offset += length;
					if (length < 512)
					{
						exchange(packet, peer, ACK, block);
						break;
					}
				}
			}
			fireClose(opcode == RRQ ? 0 : 1);
		}
		finally
		{
			idle = true;
		}
	}

	/**
	 * Sends packet to peer and waits for the answer op (DATA for a read, ACK for a write) to block
	 * (-1 for any), sending again on each timeout up to the retry count. An ERROR answer is thrown.
	 */
	private DatagramPacket exchange(byte[] packet, InetSocketAddress peer, int expected, int block) throws IOException
	{
		socket.setSoTimeout(Math.max(timeoutSeconds, 1) * 1000);
		for (int attempt = 0; ; attempt++)
		{
			send(packet, peer);
			long deadline = System.currentTimeMillis() + Math.max(timeoutSeconds, 1) * 1000L;
			try
			{
				while (true)
				{
					DatagramPacket reply = new DatagramPacket(new byte[65536], 65536);
					socket.receive(reply);
					byte[] d = reply.getData();
					if (reply.getLength() < 4 && !(reply.getLength() >= 2 && d[1] == OACK)) continue;
					int op = ((d[0] & 0xff) << 8) | (d[1] & 0xff);
					int number = reply.getLength() >= 4 ? ((d[2] & 0xff) << 8) | (d[3] & 0xff) : -1;
					if (op == ERROR)
					{
						String message = new String(d, 4, Math.max(0, reply.getLength() - 5), "US-ASCII");
						fireError(number);
						throw new EncodingException(number, "TFTP error " + number + ": " + message);
					}
					// A duplicate of an earlier block is dropped; the wait goes on.
					if (op == OACK || ((expected == -1 || op == expected) && (block == -1 || number == block))) return reply;
					if (System.currentTimeMillis() > deadline) throw new SocketTimeoutException();
				}
			}
			catch (SocketTimeoutException e)
			{
				if (attempt >= retries) throw new EncodingException(e, 304, "Timeout: no answer from " + peer + ".");
				fireText(1, "Timeout, sending again.");
			}
		}
	}

	private ByteArrayOutputStream requestPacket(int opcode, String options)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(opcode);
		writeString(b, remoteFile);
		writeString(b, transferMode.length() == 0 ? "octet" : transferMode);
		StringTokenizer t = new StringTokenizer(options == null ? "" : options, " ,");
		while (t.hasMoreTokens())
		{
			String option = t.nextToken();
			int eq = option.indexOf('=');
			writeString(b, eq == -1 ? option : option.substring(0, eq));
			writeString(b, eq == -1 ? "0" : option.substring(eq + 1));
		}
		return b;
	}

	private static String readOptions(byte[] d, int start, int end)
	{
		StringBuilder sb = new StringBuilder();
		int p = start;
		boolean name = true;
		while (p < end)
		{
			int z = p;
			while (z < end && d[z] != 0) z++;
			String s = new String(d, p, z - p, java.nio.charset.StandardCharsets.US_ASCII);
			if (name && sb.length() > 0) sb.append(' ');
			sb.append(s);
			if (name) sb.append('=');
			name = !name;
			p = z + 1;
		}
		return sb.toString();
	}

	private static byte[] errorPacket(int code, String message)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(ERROR);
		b.write(code >> 8);
		b.write(code);
		writeString(b, message);
		return b.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream b, String s)
	{
		byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		b.write(bytes, 0, bytes.length);
		b.write(0);
	}

	private void ensureSocket() throws EncodingException
	{
		if (socket == null) openSocket();
	}

	private void send(byte[] packet, InetSocketAddress peer) throws IOException
	{
		socket.send(new DatagramPacket(packet, packet.length, peer));
	}

	// ---- events

	private void fireText(int code, String text)
	{
		if (listener != null && !suppressEvents) listener.onText(code, text);
	}

	private void fireData(int direction, long offset, int length, byte[] data)
	{
		if (listener != null && !suppressEvents) listener.onData(direction, offset, length, data);
	}

	private void fireClose(int direction)
	{
		if (listener != null && !suppressEvents) listener.onClose(direction);
	}

	private void fireError(int code)
	{
		if (listener != null && !suppressEvents) listener.onError(code);
	}
}
