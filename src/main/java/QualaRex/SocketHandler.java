package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOption;

import jdk.net.ExtendedSocketOptions;

/**
 * Manages the connection. Handles writing, reading, flushing socket send buffer
 * and creating and closing connection in separate threads. Derive from this
 * class to implement behavior for the various connection types.
 */
class SocketHandler extends ConfigurableBase {

	/** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. */
	private int state = 0;

	/** Write state: 0 idle, 1 written directly, 2 would block, 3 writing, 4 cancelled. */
	private int writeState = 0;
	/**
	 * 0 when disconnect waits for completion and errors go to the owner, 1 when
	 * errors go to onError.
	 */
	private int blockingMode = 0;
	private Socket socket = null;
	private Reader2 reader = null;
	private Writer2 writer = null;
	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";

	private int localPort = 0;
	/** See setReceiveBufferSize. */
	private int receiveBufferSize = 65536;
	/** See setSendBufferSize. */
	private int sendBufferSize = 65536;
	private boolean lineMode = false;
	/** See setDelimiter. */
	private byte[] delimiter = EMPTY_BYTES;
	/** See setMaxPacketSize. */
	private int maxPacketSize = 2048;
	/** See setReadLimit. */
	private int readLimit = 0;
	/** See setReadEnabled. */
	private boolean readEnabled = true;
	/** See setLingerEnabled. */
	private boolean lingerEnabled = true;
	/** See setLingerTime. */
	private int lingerTime = 0;
	/** See setTcpNoDelay. Default false */
	private boolean tcpNoDelay = false;
	/** See setKeepAlive. Default false */
	private boolean keepAlive = false;
	/** See setKeepAliveTime. 0 keeps the system default. */
	private int keepAliveTime = 0;
	/** See setKeepAliveInterval. 0 keeps the system default. */
	private int keepAliveInterval = 0;
	/** See setUseIPv6. */
	private boolean useIPv6 = false;
	/** See setOwner. */
	private String ownerName = "";
	/** See setReadTimeout. */
	private int readTimeout = 0;
	/** See setWriteTimeout. */
	private int writeTimeout = 0;
	/** Set when a write was refused because another write is in progress. */
	private boolean wouldBlock = false;
	/** Bytes sent by the last write loop. */
	private int sentCount = 0;
	/** How long (in ms) an idle reader or writer thread waits for a new start before it ends. */
	private int idleTimeout = 1;
	private FirewallControl owner = null;
	// Rate limit fields:
	/** Bytes written since rateStart. */
	private long bytesWritten = 0;
	/** Bytes per second. */
	private long rateLimit = 0;
	private long rateStart = 0;
	/** Time of the last write. */
	private long lastActivity = 0;
	private boolean useRandomPort = false;

	/**
	 * Creates a handler for the given owner and socket.
	 *
	 * @param owner
	 * @param socket
	 * @param syncObject
	 */
	SocketHandler(FirewallControl owner, Socket socket, Object syncObject) {
		super(syncObject);
		this.owner = owner;
		this.socket = socket;
	}

	/**
	 * @see QualaRex.SocketHandler#setSocket
	 */
	public void setSocketObject(final Object sock) throws ProtocolException2 {
		setSocket((Socket) sock);
	}

	/**
	 * Binds connection to socket. A null or closed socket resets the connection.
	 *
	 * @param sock
	 */
	public void setSocket(Socket sock) {
		synchronized (syncObject) {
			socket = sock;
			if (reader != null) {
				reader.openInput();
			}
			if (writer != null) {
				writer.openOutput();
			}
			if (socket == null || socket.isClosed()) {
				 reset();
			}
		}
	}

	/**
	 * @see QualaRex.SocketHandler#getSocket
	 */
	public Object getSocketObject() {
		return getSocket();
	}

	public Socket getSocket() {
		return socket;
	}

	/** Get the outgoing rate limit in bytes per second. */
	public long getRateLimit() {
		return rateLimit;
	}

	/**
	 * Limits the flow of outgoing data to the given number of bytes per second.
	 * 0 or less disables the limit.
	 */
	public void setRateLimit(long bytesPerSecond) {
		rateLimit = bytesPerSecond;
	}

	void setReaderPaused(boolean paused) throws ProtocolException2 {
		reader.setPaused(paused);
	}

	/**
	 * A write in progress is cancelled first. With waitForProcesses set, this waits until the
	 * write loop has cleared the state. In blocking mode it then pumps owner events until the
	 * connection state changes.
	 */
	void disconnect(boolean lie, boolean waitForProcesses) throws ProtocolException2 {
		if (writeState == 3 || writeState == 2) {
			writeState = 4;
			while (writeState == 4 && waitForProcesses) {
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		// Mode 0 sends errors to the owner's exception and waits. Mode 1 reports them through
		// onError.
		blockingMode = waitForProcesses ? 0 : 1;
		int oldState = state;
		if (lie) {
			connect();
		} else {
			if (state == 0) {
				return;
			}
			reset();
		}
		if (blockingMode == 0) {
			while (oldState == state) {
				try {
					 owner.processEvents();
				} catch (ProtocolException2 e) {
					reset();
					throw e;
				}
			}
		}
	}

	/**
	 * Creates a reader thread when there is none or the old one ended. The old writer is stopped,
	 * and the new writer is created only after the connection succeeds.
	 */
	private void connect() {
		state = 1;
		writeState = 0;
		if (reader != null && !reader.isActive()) {
			reader.kill();
			reader = null;
		}
		if (reader == null) {
			reader = new Reader2(owner != null && owner.daemonThreads);
			reader.start();
		}
		if (writer != null) {
			writer.stopWriting();
			writer.shutdown();
		}
		reader.start(socket);
	}
	
	
	
	private void reset() {
		 // The state stays 3 (disconnecting) until the writer closes the socket and onDisconnected
		 // sets it to 0.
		 state = 3; //will finalize to disconnected when thread kills socket
 
			synchronized (syncObject) {
				if (reader != null) {
					reader.shutdown();
				}
				if (writer != null) {
					writer.shutdown();
				}
			}
	
		socket = null;
	}

	/**
	 * Whether the handler is fully connected.
	 */
	boolean isConnected() {
		return state == 2;
	}

	/**
	 * Default true. Delivery of read data waits while this is false.
	 */
	void setReadEnabled(boolean enabled) {
		synchronized (syncObject) {
			readEnabled = enabled;
			if (state == 2 && enabled) {
				HashtableUtil.notifyAllWaiters(syncObject);
			}
		}
	}

	/**
	 * Sends each byte as TCP urgent data. Does nothing while not connected.
	 *
	 * @param outgoing
	 */
	void sendUrgent(byte[] outgoing) {
		if (outgoing != null && outgoing.length > 0 && isConnected()) {
			try {
				for (int i = 0; i < outgoing.length; i++) {
					socket.sendUrgentData(outgoing[i]);
				}
			} catch (Exception ex) {
				String s = "Error sending TCP urgent data: " + ex.getMessage();
				throw new ProtocolException2(0, s);
			}
		}
	}

	/**
	 * Write some byte data to the connection. Null data is ignored.
	 */
	void write(byte[] outgoing) throws ProtocolException2 {
		if (outgoing == null) {
			return;
		}
		write(outgoing, 0, outgoing.length);
	}

	void write(byte[] outgoing, int offset, int length) throws ProtocolException2 {
		synchronized (syncObject) {
			// Only one write may run at a time. A second one fails with code 135 and sets
			// wouldBlock.
			if (writeState == 3 || writeState == 2
					|| writeState == 4) {
				wouldBlock = true;
				throw new ProtocolException2(135, "Operation would block.");
			}
			if (outgoing == null) {
				return;
			}
			// In writeMode 0 a single direct write is tried and writeState becomes 1, so
			// getPendingBytes reports that write's count. Other modes loop until the data is
			// taken.
			if (owner.writeMode == 0) {
				try {
					 writeDirect(outgoing, offset, length,
							1);
				} finally {
					writeState = 1;
				}
			} else {
				writeLoop(outgoing, offset, length, 1);
			}
		}
	}

	/**
	 * Keeps writing until all length bytes are taken or the write is cancelled (writeState 4).
	 * After each partial write, offset and length move past the accepted bytes and owner events
	 * are pumped. Example: 10000 bytes with 4096 accepted continues at offset 4096 with length
	 * 5904.
	 */
	void writeLoop(byte[] outgoing, int offset, int length, int notify)
			throws ProtocolException2 {
		int totalSent = 0;
		sentCount = totalSent;
		wouldBlock = false;
		writeState = 3;
		try {
			while (true) {
				try {
					if (writeState == 3) {
						writeDirect(outgoing, offset, length, notify);
						totalSent += writer.getWrittenCount();
						break;
					} else if (writeState == 4) {
						break;
					}
				} catch (ProtocolException2 e) {
					if (e.getCode() != 135) {
						throw e;
					}
					int partWritten = writer.getWrittenCount();
					offset += partWritten;
					length -= partWritten;
					totalSent += partWritten;
					writeState = 2;
				}
				owner.processEvents();
			}
		} finally {
			// Resetting to 0 here is what a waiting disconnect(…, true) is looking for.
			writeState = 0;
			if (!wouldBlock) {
				sentCount = totalSent;
			}
		}
	}

	/* Unfragmented (direct) */
	void writeDirect(byte[] outgoing, int offset, int datasize, int notify)
			throws ProtocolException2 {
		if (state == 2) {
			owner.traceData(0, outgoing, offset, datasize);
			try {
					 writer.buffer(outgoing, offset, datasize);
			} finally {
				int bytesWritten = writer.getWrittenCount();
				owner.onActivity(bytesWritten);
				// notify 1 raises no hint. notify 2 passes a copy of the accepted bytes, and any
				// other value passes an empty array.
				if (notify != 1) {
					byte[] temp = EMPTY_BYTES;
					if (notify == 2) {
						temp = new byte[bytesWritten];
						System.arraycopy(outgoing, offset, temp, 0, bytesWritten);
					}
					onBinaryHint(bytesWritten, temp);
				}
				HashtableUtil.notifyAllWaiters(syncObject);
			}
		} else {
			throw new ProtocolException2(1117, "Action impossible while not connected.");
		}
	}

	/**
	 * Number of bytes taken by the last write, 0 while not connected.
	 */
	int getPendingBytes() {
		synchronized (syncObject) {
			if (state != 2) {
				return 0;
			}
			// Direct mode reports the last buffer call. Loop mode reports the total of the last
			// completed write loop.
			return (writeState == 1) ? writer.getWrittenCount() : sentCount;
		}
	}

	/**
	 * When true, incoming data is delivered line by line.
	 */
	void setLineMode(boolean value) {
		synchronized (syncObject) {
			lineMode = value;
		}
	}

	boolean isLineMode() {
		return lineMode;
	}

	/**
	 * The separator that ends incoming packets, empty for variable length packets.
	 */
	void setDelimiter(byte[] value) {
		synchronized (syncObject) {
			delimiter = StringCodec2.nonNull(StringCodec2.copy(value));
			if (state == 2) {
				reader.readable = false;
				HashtableUtil.notifyAllWaiters(syncObject);
			}
		}
	}

	byte[] getDelimiter() {
		return delimiter;
	}

	/**
	 * Default 0, meaning no limit except for the maxPacketSize. Specifies how
	 * many bytes to read from the connection for each event.
	 */
	void setReadLimit(int value) {
		synchronized (syncObject) {
			// The read limit never exceeds the packet size. With maxPacketSize 2048, a value of
			// 4096 becomes 2048.
			if (value > maxPacketSize) {
				value = maxPacketSize;
			}
			readLimit = value;
			if (state == 2) {
				reader.readable = false;
				HashtableUtil.notifyAllWaiters(syncObject);
			}
		}
	}

	int getReadLimit() {
		return readLimit;
	}

	/**
	 * Largest packet delivered at once. Values of 0 or less are ignored.
	 */
	void setMaxPacketSize(int value) {
		synchronized (syncObject) {
			if (value <= 0) {
				return;
			}
			maxPacketSize = value;
			if (state == 2) {
				HashtableUtil.notifyAllWaiters(syncObject);
			}
		}
	}

	int getMaxPacketSize() {
		return maxPacketSize;
	}

	/**
	 * When disabled the socket is closed with a zero linger time, dropping
	 * unsent data. Applied at once when connected.
	 */
	void setLingerEnabled(boolean value) throws ProtocolException2 {
		synchronized (syncObject) {
			lingerEnabled = value;
			if (state == 2) {
				try {
					// Enabled with time 0 means no linger. Enabled with a time lingers that many
					// seconds. Disabled means linger 0, so closing drops unsent data.
					if (value) {
						if (lingerTime == 0) {
							socket.setSoLinger(false, 0);
						} else {
							socket.setSoLinger(true, lingerTime);
						}
					} else {
						socket.setSoLinger(true, 0);
					}
				} catch (IOException ex) {
					throw new ProtocolException2(700, "System error: " + ex.getMessage());
				}
			}
		}
	}

	boolean isLingerEnabled() {
		return lingerEnabled;
	}

	// How long the send buffer lingers after a close, in seconds; 0 turns linger off.
	void setLingerTime(int value) throws ProtocolException2 {
		lingerTime = value; // applied in setLingerEnabled:
		setLingerEnabled(lingerEnabled);
	}

	int getLingerTime() {
		return lingerTime;
	}

	/**
	 * Sets SO_OOBINLINE on the connected socket; ignored while not connected.
	 */
	void setOobInline(boolean value) throws ProtocolException2 {
		synchronized (syncObject) {
			if (state == 2) {
				try {
					socket.setOOBInline(value);
				} catch (IOException ex) {
					throw new ProtocolException2(700, "Cannot set OOBInline: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Default false. Turns the Nagle algorithm off when true. Can only be
	 * changed while not connected.
	 */
	void setTcpNoDelay(boolean value) throws ProtocolException2 {
		synchronized (syncObject) {
			tcpNoDelay = value;
			if (state == 2) {
				throw new ProtocolException2(212,
						"Cannot change TcpNoDelay when connected.");
			}
		}
	}

	boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	/**
	 * Default false. Sets SO_KEEPALIVE, at once when connected.
	 */
	void setKeepAlive(boolean value) throws ProtocolException2 {
		synchronized (syncObject) {
			keepAlive = value;
			if (state == 2) {
				try {
					socket.setKeepAlive(value);
				} catch (SocketException ex) {
					throw new ProtocolException2(ex);
				}
			}
		}
	}

	boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * Seconds a kept-alive connection stays idle before the first probe (TCP_KEEPIDLE), at once
	 * when connected.
	 */
	void setKeepAliveTime(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			keepAliveTime = value;
			if (state == 2) {
				applyKeepAliveOption(socket, ExtendedSocketOptions.TCP_KEEPIDLE, value);
			}
		}
	}

	int getKeepAliveTime() {
		return keepAliveTime;
	}

	/**
	 * Seconds between keep-alive probes (TCP_KEEPINTERVAL), at once when connected.
	 */
	void setKeepAliveInterval(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			keepAliveInterval = value;
			if (state == 2) {
				applyKeepAliveOption(socket, ExtendedSocketOptions.TCP_KEEPINTERVAL, value);
			}
		}
	}

	int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	private static void applyKeepAliveOption(Socket sock, SocketOption<Integer> option, int seconds) {
		if (sock == null || seconds <= 0 || !sock.supportedOptions().contains(option)) {
			return;
		}
		try {
			sock.setOption(option, Integer.valueOf(seconds));
		} catch (IOException ex) {
			throw new ProtocolException2(ex);
		}
	}

	/**
	 * Default false. When true, a remote host name resolves to its IPv6 address where it has one.
	 */
	void setUseIPv6(boolean value) {
		useIPv6 = value;
	}

	boolean isUseIPv6() {
		return useIPv6;
	}

	private InetAddress resolve(String host) throws IOException {
		InetAddress[] all = InetAddress.getAllByName(host);
		for (int i = 0; i < all.length; i++) {
			if ((all[i] instanceof Inet6Address) == useIPv6) {
				return all[i];
			}
		}
		return all[0];
	}

	/**
	 * Blocking: no read timeout, for a handshake run on the caller's thread. Else the reader's
	 * short timeout (see configureSocket).
	 */
	void setSocketBlocking(Socket sock, boolean blocking) {
		try {
			sock.setSoTimeout(blocking ? 0 : 100);
		} catch (SocketException ex) {
		}
	}

	/**
	 * The object the owning control works for; the reader and writer threads carry its class
	 * name so that a thread dump tells whose they are.
	 */
	void setOwner(Object value) {
		ownerName = value == null ? "" : value.getClass().getName();
	}

	/**
	 * Ends the reader and writer threads and drops the socket.
	 */
	void dispose() {
		synchronized (syncObject) {
			if (socket != null || state != 0) {
				reset();
			}
			disposed = true;
		}
	}

	/**
	 * Read timeout setting.
	 */
	void setReadTimeout(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			readTimeout = value;
		}
	}

	int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Write timeout setting.
	 */
	void setWriteTimeout(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			writeTimeout = value;
		}
	}

	int getWriteTimeout() {
		return writeTimeout;
	}

	/** Socket receive buffer size in bytes, applied at once when connected. */
	void setReceiveBufferSize(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			receiveBufferSize = value;
			if (state == 2) {
				try {
					owner.socketOptions.setReceiveBufferSize(socket, receiveBufferSize);
				} catch (SocketException ex) {
					throw new ProtocolException2(ex);
				}
			}
		}
	}

	int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * Socket send buffer size in bytes, also the size of the writer's buffers.
	 * Applied at once when connected.
	 */
	void setSendBufferSize(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			sendBufferSize = value;
			if (state == 2) {
				try {
					owner.socketOptions.setSendBufferSize(socket, sendBufferSize);
					writer.requestFlush();
				} catch (SocketException ex) {
					throw new ProtocolException2(ex);
				}
			}
		}
	}

	int getSendBufferSize() {
		return sendBufferSize;
	}

	void setLocalHost(String value) throws ProtocolException2 {
		synchronized (syncObject) {
			// Addresses may only change while disconnected or disconnecting, since the reader
			// reads them when it connects.
			if (!(state == 0 || state == 3)) {
				throw new ProtocolException2(107,
						"Cannot change the LocalHost at this time. A connection is in progress.");
			}
			localHost = (value != null) ? value : "";
		}
	}

	String getLocalHost() {
		synchronized (syncObject) {
			return(state == 2) ? socket.getLocalAddress().getHostAddress() : localHost;
		}
	}

	void setLocalPort(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			if (!(state == 0 || state == 3)) {
				throw new ProtocolException2(106,
						"Cannot change the LocalPort at this time. A connection is in progress.");
			}
			localPort = value;
		}
	}

	int getLocalPort() {
		synchronized (syncObject) {
			return(state == 2) ? socket.getLocalPort() : localPort;
		}
	}

	void setRemoteHost(String value) throws ProtocolException2 {
		synchronized (syncObject) {
			if (!(state == 0 || state == 3)) {
				throw new ProtocolException2(101,
						"Cannot change the RemoteHost at this time. A connection is in progress.");
			}
			remoteHost = (value != null) ? value : "";
		}
	}

	/** Remote port to connect to. */
	void setRemotePort(int value) throws ProtocolException2 {
		synchronized (syncObject) {
			if (!(state == 0 || state == 3)) {
				throw new ProtocolException2(100,
						"Cannot change the RemotePort at this time. A connection is in progress.");
			}
			remotePort = value;
		}
	}

	void setIgnored(boolean value) {
	}

	boolean isClosing() {
		return false;
	}

	boolean hasPendingInput() {
		synchronized (syncObject) {
			if (state == 2) {
				return reader.readStart != reader.writePos;
			}
		}
		return false;
	}

	private void fail(ProtocolException2 e) {
		state = 0;
		if (blockingMode == 0) {
			owner.setException((Exception) e);
			HashtableUtil.notifyAllWaiters(syncObject);
		} else {
			onError(e);
		}
	}

	/**
	 * Applies the socket options, either fixed values for higher throughput or
	 * the handler's settings.
	 *
	 * @param sock
	 */
	void configureSocket(Socket sock, boolean higherThroughput) {
		if (higherThroughput) {
			try {
				owner.socketOptions.setSendBufferSize(sock, 0xFFFF);
			} catch (SocketException e) {
			}
			try {
				owner.socketOptions.setReceiveBufferSize(sock, 0xFFFF);
			} catch (SocketException e) {
			}
			try {
				sock.setSoLinger(false, 0);
			} catch (SocketException e) {
			}
			try {
				sock.setTcpNoDelay(false);
			} catch (SocketException e) {
			}
			try {
				sock.setKeepAlive(false);
			} catch (SocketException e) {
			}
			try { // No read timeout
				sock.setSoTimeout(0);
			} catch (SocketException e) {
			}
		} else {
			try {
				owner.socketOptions.setSendBufferSize(sock, sendBufferSize);
			} catch (SocketException e) {
			}
			try {
				owner.socketOptions.setReceiveBufferSize(sock, receiveBufferSize);
			} catch (SocketException e) {
			}
			if (isLingerEnabled()) {
				if (lingerTime == 0) {
					try {
						sock.setSoLinger(false, 0);
					} catch (SocketException e) {
					}
				} else {
					try {
						sock.setSoLinger(true, lingerTime);
					} catch (SocketException e) {
					}
				}
			} else {
				try { // Close drops remaining data
					sock.setSoLinger(true, 0);
				} catch (SocketException e) {
				}
			}
			if (isTcpNoDelay()) {
				try {
					sock.setTcpNoDelay(tcpNoDelay);
				} catch (SocketException e) {
				}
			}
			if (isKeepAlive()) {
				try {
					sock.setKeepAlive(true);
					applyKeepAliveOption(sock, ExtendedSocketOptions.TCP_KEEPIDLE, keepAliveTime);
					applyKeepAliveOption(sock, ExtendedSocketOptions.TCP_KEEPINTERVAL, keepAliveInterval);
				} catch (SocketException | ProtocolException2 e) {
				}
			}
			// Without this timeout a blocking read would keep the reader from noticing shutdown or
			// a changed setting.
			try { // Short timeout so the reader thread can check its state.
				 sock.setSoTimeout(100);
			} catch (SocketException ex) {

			}
		}
	}

	private void startWriter(final Socket sock) {
		socket = sock;
		if (writer != null && !writer.isActive()) {
			writer.kill();
			writer = null;
		}
		if (writer == null) {
			writer = new Writer2(owner != null && owner.daemonThreads);
			writer.start();
		}
		writer.start(socket);
	}

	// Sets the state to connected, then reports it and wakes the writer.
	private void onConnected() {
		state = 2;
		HashtableUtil.notifyAllWaiters(syncObject);
		owner.onActivity(0);
		onError((ProtocolException2) null);
		wakeWriter();
	}

	private void onDisconnected(ProtocolException2 error) {
		// A write waiting for room is resumed so that it sees the loss of connection.
		if (writeState == 2) {
			writeState = 3;
		}
		if (blockingMode == 0) {
			owner.setException((Exception) error);
		}
		// Only a disconnect that was requested reports onDisconnectError.
		boolean cleanShutdown = (state == 3);
		state = 0;
		if (cleanShutdown) {
			onDisconnectError(blockingMode == 0 ? owner.pendingException : error);
		}
		HashtableUtil.notifyAllWaiters(syncObject);
	}

	private void wakeWriter() {
		// A write blocked for room resumes. Otherwise the handler reports it is idle.
		if (writeState == 2) {
			writeState = 3;
		} else {
			onIdle();
		}
		HashtableUtil.notifyAllWaiters(syncObject);
	}

	/**
	 * Called after a write with the number of bytes taken and, if requested,
	 * a copy of them.
	 */
	public void onBinaryHint(int type, byte[] data) {
	}

	public void onError(ProtocolException2 error) {
	}

	public void onDisconnectError(EncodingException error) {
	}

	public void onBytesReceived(byte[] data, boolean currentCompletion) {
	}

	@Override
	public void setStatus(int status, String description) {
	}

	public void onIdle() {
	}

/**
 * Writer thread: sends the buffered output to the socket, within the rate
 * limit. States: 1 start requested, 2 running, 3 shutting down, 4 waiting,
 * 5 ended.
 */
class Writer2 extends Thread {
	private int state = 4;
	private volatile Socket socket;
	private volatile OutputStream output;

	/* Number of bytes taken by the last call to buffer(). */
	private int written;

	private byte[][] buffers;
	private byte[] currentBuffer;
	private int bufferedCount;
	private byte bufferIndex;
	// Set when the send buffer size changed; the buffers are then reallocated.
	private boolean flushRequested;
	// Set when a write did not fit completely into the buffer.
	private boolean wouldBlock;

	private boolean running = true;

	public Writer2(boolean isDebugging) {
		setDaemon(isDebugging);
	}
	
	private boolean isActive() {
		return state == 4;
	}

	private void stopWriting() {
		running = false;
	}
	
	/**
	 * With linger disabled, the socket is closed at once, dropping unsent data. Otherwise the
	 * flush loop drains first.
	 */
	private void shutdown() {
    if (state == 5) return;
    state = 3;
		if (!lingerEnabled && socket != null) {
			 closeSocket();
		}
		HashtableUtil.notifyAllWaiters(syncObject); // syncObject from SocketHandler class
	}

  private void openOutput() {
		socket = SocketHandler.this.socket;
		try {
			if (socket != null) {
				output = socket.getOutputStream();
			} else {
				output = null;
			}
		} catch (Exception e) {
			output = null;
		}
	}
  
	private void closeSocket() {
		ProtocolException2 error = null;
		try {
			owner.closeSocketsFor(false, socket);
		} catch (IOException e) {
			error = new ProtocolException2(e);
		}
		socket =null;
		output = null;
		synchronized (syncObject) {
      if (running) {
        onDisconnected(error);
      }
		}
	}
  
	private void kill() {
		state = 5;
		running = false;
	}

	private void requestFlush() {
		flushRequested = true;
	}

	//Return the number of bytes taken by the last buffer call
	private int getWrittenCount() {
		return written;
	}

	private void resumeAfterBlock() {
		synchronized (syncObject) {
			if (running && wouldBlock) {
				wouldBlock = false;
				wakeWriter();
			}
		}
	}

	private void flushLoop() {
		while (true) {
			synchronized (syncObject) {
				// Leave when nothing is buffered and the writer is not running,
				// else wait once for data.
				if (bufferedCount == 0) {
					if (state != 2) {
						return;
					}
					try {
						syncObject.wait();
					} catch (InterruptedException ie) {
					}
				}
				if (flushRequested) {
					flushRequested = false;
					// A changed send buffer size only takes effect here, between sends. The
					// buffers are reallocated at the new size; the send copy keeps room for
					// what the current, old buffer holds.
					buffers = new byte[3][sendBufferSize];
					buffers[2] = new byte[Math.max(sendBufferSize, currentBuffer.length)];
				}
			} // syncObject
			if (bufferedCount <= 0) { // Keep loop up and running
				continue;
			}
			int count = 0;
			try {
				byte[] buffer = null;
				synchronized (syncObject) {
					// Copy the current buffer out for sending.
					buffer = buffers[2];
					count = bufferedCount;
					System.arraycopy(currentBuffer, 0, buffer, 0, count);
					// Switch to next buffer
					bufferIndex = (byte) (1 - bufferIndex);
					currentBuffer = buffers[bufferIndex];
					bufferedCount = 0;
					// Blocks until the measured rate is at or below rateLimit, pumping owner
					// events meanwhile.
					throttle();
				}
				if (output != null) {
					output.write(buffer, 0, count);
					synchronized (syncObject) {
						lastActivity = System.currentTimeMillis();
						bytesWritten += count;
					}
					// Data left the buffer, so a write that was refused for lack of room can be
					// retried.
					resumeAfterBlock();
				}
			} catch (IOException e) {
				synchronized (syncObject) {
					if (running) {
						reportError(new ProtocolException2(e));
					}
				}
			}
		}
	} //flushLoop

	/**
	 * Waits for start(); after idleTimeout ms without one, the thread ends with state 5. A start
	 * without an output stream also ends the thread.
	 */
	private void waitForData() {
		synchronized (syncObject) {
			long start = System.currentTimeMillis();
			while (true) { // Ends the thread when no start comes within idleTimeout
				long remaining = idleTimeout + start - System.currentTimeMillis();
				if (state == 1) {
					state = output == null ? 5 : 2;
					break;
				}
				if (remaining > 0) {
					state = 4;
					try {
						syncObject.wait(remaining);
					} catch (InterruptedException ie) {
					}
				} else {
					state = 5;
					break;
				}
			}
		}
	}

	/**
	 * Returns bytes per second since rateStart, or -1 when no limit is set. Example: 5000 bytes
	 * over 2000 ms gives 2500. After more than 60 s without writes the measurement starts over.
	 */
	private long getRate() {
		synchronized (syncObject) {
			// Restart the measurement after a minute without writes
			long time = System.currentTimeMillis();
			if (time - lastActivity > 60 * 1000) {
				lastActivity = rateStart = time;
				bytesWritten = 0;
			}
			if (rateLimit <= 0) {
				return -1;
			}
			if (time - rateStart <= 0) {
				return 0;
			}
			if (bytesWritten < 0) {
				bytesWritten = 0;
			}
			return (long) ((double) (bytesWritten) / ((time - rateStart) / (double) (1000)));
		}
	}

	private void throttle() {
		long current = getRate();
		if (current < 0) {
			return;
		}
		while (current > rateLimit) {
			owner.processEvents();
			current = getRate();
		}
	}

	@Override
	public void run() {
		// The writer closes the socket after each flush loop ends, whether the end comes from
		// shutdown or an error.
		Thread.currentThread().setName((ownerName.length() > 0 ? ownerName : owner.getClass().toString()) + " writer");
		while (state != 5) {
			waitForData();
			flushLoop();
			synchronized (syncObject) {
				if (socket != null) {
					 closeSocket();
				}
			}
		}
	}

	/**
	 * Copies as much as fits into the current buffer and records the count in written. A partial
	 * copy throws code 135, and the caller retries the rest.
	 */
	private void buffer(byte[] b, int offset, int length) throws ProtocolException2 {
		written = Math.min(currentBuffer.length - bufferedCount, length);
		System.arraycopy(b, offset, currentBuffer, bufferedCount, written);
		bufferedCount += written;
		if (written < length) {
				wouldBlock = true;
				throw new ProtocolException2(135, "Operation would block.");
		}
	}
	  
	/**
	 * Every start gets fresh buffers at the current send buffer size and an empty write state.
	 */
	private void start(Socket sock) {
    socket = sock;
    state = 1;
    written = 0;
    buffers = new byte[3][sendBufferSize];
    currentBuffer = buffers[bufferIndex];
    bufferedCount = 0;
    bufferIndex = 0;
    flushRequested = false;
    wouldBlock = false;
    running = true;
    try {
      output = sock.getOutputStream();
    }
    catch (IOException e) {
			output = null;
			reportError(new ProtocolException2(e));
    }
  }

}

/**
 * Reader thread: opens the connection, reads into a ring buffer and delivers
 * packets, lines or chunks. States: 1 start requested, 2 active, 4 waiting,
 * 5 ended.
 */
class Reader2 extends Thread {
	private int state = 4; 
	private volatile Socket socket;
	private volatile InputStream input;

	private boolean eofSeen = false;
	/** Cleared when delimiter or read limit change, so the buffer is scanned again. */
	private boolean readable = true;
	/** False while a connection is being opened. */
	private boolean connected = true;
	/** Set when the end of stream was read and the owner keeps the connection. */
  private boolean eofReached = false;

	private byte[] buffer; //ring buffer where data is collected in connected state
	private boolean dataPending;

	private int readStart, scanPos, writePos;
	// Used only in line mode: the line terminator last found (13 or 10), -1 if none.
	private int pendingCr = -1;
	boolean paused = false, idle, reading = false;

	public Reader2(boolean isDebugging) {
		setDaemon(isDebugging);
	}
	
	private boolean isActive() {
		return connected && state != 5;
	}
	
	private void openInput() {
		socket = SocketHandler.this.socket;
		try {
			if (socket != null) {
				input = socket.getInputStream();
			} else {
				input = null;
			}
		} catch (Exception e) {
			input = null;
		}
		eofReached = false;
	}

	/**
	 * While the reader is inside a fill pass, the caller pumps owner events until the reader marks
	 * itself idle. The pause therefore takes effect before this returns.
	 */
	void setPaused(boolean value) throws ProtocolException2 {
		synchronized (syncObject) {
			paused = value;
			if (!reading) {
				return;
			}
			idle = false;
			while (!idle) {
				owner.processEvents();
			}
		}
	}

	private void shutdown() {
		if (state == 5) {
			return;
		}
		state = 4;
		HashtableUtil.notifyAllWaiters(syncObject);
	}


	private void start(Socket sock) {
		socket = sock;
		state = 1;
		HashtableUtil.notifyAllWaiters(syncObject);
	}

	/**
	 * Called when a start is received. Delivery begins with an empty ring buffer and the current
	 * read limit.
	 */
	private void reset() {
		state = 2;
		pendingCr = -1;
		readLimit = getReadLimit();
		eofSeen = false;
		// The extra byte is the slot that always stays empty. With maxPacketSize 2048 the buffer
		// holds 65537 bytes, and at most 65536 of them hold data.
		buffer = new byte[Math.max(maxPacketSize, 65536) + 1];
		dataPending = false;
		readable = true;
		writePos = scanPos = readStart = 0;
	}

	private void kill() {
		state = 5;
	}


	
	/**
	 * State is checked again after each blocking step: resolve, connect and configure. A
	 * disconnect that arrives meanwhile returns without reporting a connection.
	 */
	private void connect() {
		synchronized (syncObject) {
			if (state != 2) {
				return;
			}
		}
		boolean havePregeneratedSocket = (socket != null);
		try {
			if (!havePregeneratedSocket) {
				if (remoteHost.length() == 0) {
					throw new ProtocolException2(102,
							"The RemoteHost address is invalid.");
				}
				synchronized (syncObject) {
					// This preserves immediate disconnects (without tries to setup
					// the new connection).
					if (state != 2) {
						return;
					}
					connected = false;
				}

				InetAddress address = resolve(remoteHost);
				if (localHost.length() > 0 || localPort != 0 || useRandomPort) {
					String bindHost = localHost;
					if (bindHost == null || bindHost.length() == 0) {
						bindHost = "localhost";
					}
					// Want to bind to the localHost address. To do this, need to convert it
					// to a Inet address:
					InetAddress bindAddress = null;
					// Try to find a InetAddress that matches the specified host:
					InetAddress[] rgadst = InetAddress.getAllByName(bindHost);
					boolean bFoundIPAddress = false;
					for (int i = 0; i < rgadst.length; i++) {
						// The local address must be of the remote address class
						// type (IPv4 or IPv6).
						if (rgadst[i].getClass() == address.getClass()) {
							bindAddress = rgadst[i];
							bFoundIPAddress = true;
							bindHost = bindAddress.getHostAddress();
							break;
						}
					}
					if (bFoundIPAddress == false) { // Couldn't resolve address
						throw new ProtocolException2(1118,
								"The LocalHost address is invalid.");
					}
					SecurityManager security = System.getSecurityManager();
					if (localPort != 0) {
						if (security != null) { // Check the permission for the given
							security.checkConnect(bindHost, localPort); // connection...
						}
						socket = new Socket(address, remotePort, bindAddress, localPort);
					} else if (useRandomPort) {
						boolean bConnected = false;
						// Try local ports from a random start between 512 and 811 up to 999.
						for (int port = 512 + (int) (System.currentTimeMillis() % 300L); port < 1000 && !bConnected; port++) {
							try {
								if (security != null) {
									security.checkConnect(bindHost, port);
								}
								socket = new Socket(address, remotePort, bindAddress, port);
								bConnected = true;
							} catch (ConnectException ex) {
								throw new ProtocolException2(ex, 10061,
										"System error: No connection could be made because the target machine actively refused it.");
							} catch (SocketException ex) {
								// Port in use, try the next one.
								owner.onActivity(0);
							}
						}
						if (!bConnected) {
							SocketHandler.this.reset();
							ProtocolException2 error = new ProtocolException2(5001,
									"All addresses are in use at this moment.");
							fail(error);
							return;
						}
					} else {
						socket = new Socket(address, remotePort, bindAddress, 0);
					}
				} else {
					socket = new Socket(address, remotePort);
				}
				synchronized (syncObject) {
					if (state != 2) {
						// The close or reconnect came in while the connection was being setup.
						// The new socket is closed, then return to the main loop.
						try {
							owner.closeSocketsFor(false, socket);
						} catch (IOException ioe) {
						}
						socket = null;
						return;
					}
				}
			}
			// A socket handed in from outside gets linger turned off before the handler's own
			// options are applied.
			if (havePregeneratedSocket) {
				// If a socket was pregenerated turn linger off
				socket.setSoLinger(false, 0);
			}
			configureSocket(socket, false);
			synchronized (syncObject) {
				if (state == 2) {
					input = socket.getInputStream();
					startWriter(socket);
				}
				if (state == 2) {
					onConnected();
				} else if (!havePregeneratedSocket) {
					// The connect finished after a disconnect was requested. A socket this reader
					// created itself is closed so it is not leaked.
					try {
						owner.closeSocketsFor(false, socket);
					} catch (IOException ioe) {
					}
				}
				connected = true;
			}
		} catch (Exception ex) {
			if (!havePregeneratedSocket && socket != null) {
				try {
					owner.closeSocketsFor(false, socket);
				} catch (IOException ioe) {
				}
			}
			synchronized (syncObject) {
				if (state == 2) {
					fail(new ProtocolException2(ex));
					state = 4;
				}
				connected = true;
			}
		}
		socket = null;
	}

	private boolean awaitDelimiter() {
		eofSeen = advance(writePos, -readStart) != 0;
		return eofSeen;
	}

	private void markRead() {
		scanPos = readStart;
		dataPending = true;
		readable = true;
		eofSeen = false;
	}

	/**
	 * Steps st bytes from pos. Returns that position only if at least len bytes lie between it and
	 * writePos, else -1.
	 */
	private int findDelimiterFrom(int pos, int st, int len) {
		int nextPos = advance(pos, st);
		if (advance(writePos, -nextPos) >= len) {
			return nextPos;
		} else {
			return -1;
		}
	}

	/**
	 * Copies count bytes starting at readStart into dest. When the data wraps past the end of the
	 * array, it is copied in two parts. Example: length 10, readStart 8, count 4 copies bytes 8
	 * and 9, then 0 and 1.
	 */
	private void copyOut(byte[] dest, int count) {
		if (writePos > readStart) {
			System.arraycopy(buffer, readStart, dest, 0, count);
		} else {
			if (readStart + count <= buffer.length) {
				System.arraycopy(buffer, readStart, dest, 0, count);
			} else {
				System.arraycopy(buffer, readStart, dest, 0, buffer.length - readStart);
				int rem = count - (buffer.length - readStart);
				System.arraycopy(buffer, 0, dest, buffer.length - readStart, rem);
			}
		}
	}

	/**
	 * Adds offs to pos modulo the buffer length, assuming |offs| is below the length. With length
	 * 10, advance(8, 4) is 2 and advance(1, -3) is 8. advance(writePos, -readStart) is the number
	 * of buffered bytes.
	 */
	private int advance(int pos, int offs) {
		int ret = pos + offs;
		if (ret < 0) {
			ret += buffer.length;
		} else if (ret >= buffer.length) {
			ret -= buffer.length;
		}
		return ret;
	}

	/**
	 * Scans from scanPos for delim. If truncLen bytes build up before a match, they are delivered
	 * without a delimiter and rgfFull stays false. On a match the delimiter is left out of the
	 * packet, rgfFull[0] is set and scanPos moves past the delimiter.
	 */
	private byte[] findDelimiter(byte[] delim, boolean[] rgfFull) {
		int pos0 = scanPos, pos, start = 0, len = delim.length;
		byte[] res = null;
		int truncLen = maxPacketSize;
		if (readLimit > 0) {
			truncLen = Math.min(readLimit, truncLen);
		}
		outer: while ((pos = findDelimiterFrom(scanPos, start, len)) != -1) {
			scanPos = pos;
			// Reaching the size limit first takes priority over matching. Example: maxPacketSize
			// 2048 and readLimit 512 cut packets at 512 bytes.
			if (truncLen > 0 && advance(scanPos, -readStart) == truncLen) {
				res = new byte[truncLen];
				copyOut(res, truncLen);
				break;
			}
			int idx = scanPos;
			for (int j = 0; j < len; j++, idx = advance(idx, 1)) {
				if (buffer[idx] != delim[j]) {
					start = 1;
					continue outer;
				}
			}
			// Counts the bytes from readStart to the end of the delimiter, then subtracts the
			// delimiter length, so only the payload is copied.
			int total = advance(idx, -readStart) - len;
			res = new byte[total];
			copyOut(res, total);
			scanPos = idx;
			rgfFull[0] = true;
			break;
		}
		return res;
	}

	/**
	 * Returns the bytes before the first CR or LF, without the terminator. The terminator is kept
	 * in pendingCr so that a following LF can be skipped.
	 */
	private byte[] readLine() {
		int pos, start = 0;
		byte[] res = null;
		while ((pos = findDelimiterFrom(scanPos, start, 1)) != -1) {
			scanPos = pos;
			byte b = buffer[scanPos];
			if (b == 13 || b == 10) {
				scanPos = advance(scanPos, 1);
				int total = advance(scanPos, -readStart) - 1;
				res = new byte[total];
				copyOut(res, total);
				pendingCr = b;
				break;
			}
			start = 1;
		}
		return res;
	}

	/**
	 * Delivers a full chunk of min(readLimit, maxPacketSize) bytes once that many are buffered.
	 * Without a delimiter it delivers whatever is buffered.
	 */
	private byte[] readChunk() {
		int len;
		byte[] res;
		len = getMaxPacketSize();
		if (readLimit != 0) {
			len = Math.min(readLimit, len);
		}
		if (advance(writePos, -readStart) >= len) {
			res = new byte[len];
			copyOut(res, len);
			scanPos = advance(readStart, len);
			return res;
		} else if (delimiter.length == 0) {
			// Without a delimiter everything buffered is delivered
			len = advance(writePos, -readStart);
			res = new byte[len];
			copyOut(res, len);
			scanPos = writePos;
			return res;
		}
		return null;
	}

	/**
	 * Fills the ring buffer from the input stream. One slot always stays empty, so writePos ==
	 * readStart means the buffer is empty, never full. Returns false only at end of stream.
	 */
	private boolean fillBuffer() throws IOException {
		if (writePos >= readStart) {
			int len = buffer.length - writePos;
			// When readStart is 0, writing up to the last slot would wrap writePos to 0 and make a
			// full buffer look empty. So the read stops one byte short.
			if (readStart == 0) { // Don't wrap around yet
				--len;
			}
			int io;
			try {
				io = input.read(buffer, writePos, len);
				owner.traceData(1, buffer, writePos, io);
			} catch (InterruptedIOException iioe) {
				// No problem: just 0 bytes read..
				return true;
			}
			if (io == -1) {
				return false;
			}
			writePos = advance(writePos, io);
			dataPending = true;
		}
		// The wrapped part can take data only up to one byte before readStart. Each such read is
		// capped at 2048 bytes.
		if (writePos < readStart) {
			int len = readStart - writePos - 1;
			int io;
			try {
				if (len > 2048) {
					len = 2048;
				}
				io = input.read(buffer, writePos, len);
				owner.traceData(1, buffer, writePos, io);
			} catch (InterruptedIOException iioe) {
				return true;
			}
			if (io == -1) {
				return false;
			}
			writePos = advance(writePos, io);
			dataPending = true;
		}
		return true;
	}

	private void readLoop() {
		byte[] res;
		boolean nope = false;
		boolean endReported = false;
		ProtocolException2 error = null;

		readLoop: for (;;) {
			
			synchronized(syncObject) {
				if (state != 2) {
					return;
				}
				// A changed delimiter or read limit, or an earlier end of stream with data left,
				// restarts the scan at readStart so the buffered bytes are parsed again.
				if (!readable || eofSeen) {
					markRead();
				}
			}
			if (dataPending && scanPos != writePos) {
				// The first scan after a line ends. If CR was followed by LF, the LF is consumed
				// by moving both scanPos and readStart one byte ahead.
				if (pendingCr != -1) {
					if (pendingCr == 13 && buffer[scanPos] == 10) {
						scanPos = findDelimiterFrom(scanPos, 1, 0);
						readStart = scanPos;
					}
					pendingCr = -1;
					continue readLoop;
				}
				if (lineMode && (res = readLine()) != null) {
					// Line delimiters are \r or \n; a \n after \r is skipped.
					deliver(res, true);
					continue readLoop;
				}
				byte[] delim = delimiter;
				if (delim.length != 0) {
					boolean[] rgfFull = {false};
					if ((res = findDelimiter(delim, rgfFull)) != null) {
						deliver(res, rgfFull[0]);
						continue readLoop;
					}
				}
				if ((res = readChunk()) != null) {
					deliver(res, false);
					continue readLoop;
				}
				dataPending = false;
			}
			synchronized (syncObject) {
				if (paused) {
					try {
						syncObject.wait(100);
					} catch (InterruptedException ex) {
					}
					continue readLoop;
				}
				reading = true;
			}
			// After end of stream, no further reads are tried. The buffered data is still
			// delivered first.
			if (!nope && !eofReached) {
				try {
					nope = !fillBuffer();
					if (nope && owner.allowsHalfClose()) {
						// End of stream, but the owner keeps the connection.
						eofReached = true;
						nope = false;
					}
				} catch (IOException io) {
					nope = true;
					error = new ProtocolException2(io);
				}
			}
			synchronized (syncObject) {
				if (!idle) {
					idle = true;
					HashtableUtil.notifyAllWaiters(syncObject);
				}
				reading = false;
			}
			if (eofReached && SocketHandler.this.state == 2) {
				// The owner hears of the end once; then the reader waits for the close or a rescan.
				if (!endReported) {
					endReported = true;
					owner.onEndOfStream();
				}
				synchronized (syncObject) {
					if (state == 2 && readable) {
						try {
							syncObject.wait(100);
						} catch (InterruptedException ex) {
						}
					}
				}
				continue readLoop;
			}
			if (nope) {
				synchronized (syncObject) {
					// Leftover data after end of stream, or a pending rescan, is processed before
					// the connection is torn down; a tail that no scan can deliver goes out as is.
					if (!readable) {
						continue readLoop;
					}
					if (awaitDelimiter()) {
						if (!dataPending) {
							int len = advance(writePos, -readStart);
							byte[] tail = new byte[len];
							copyOut(tail, len);
							scanPos = writePos;
							deliver(tail, false);
						}
						continue readLoop;
					}
				}
				if (error != null) {
					reportError(error);
				}
				synchronized (syncObject) {
					if (state == 2) {
						try {
							if (SocketHandler.this.state == 2 && !owner.hasException()) {
								owner.setException((Exception) error);
							}
							disconnect(false, false);
						} catch (ProtocolException2 ex) {
						}
					}
				}
			}
		} //for
	}

	/**
	 * Same idle handling as the writer. A start within idleTimeout ms reuses this thread,
	 * otherwise the thread ends.
	 */
	private void waitIdle() {
		synchronized(syncObject) {
			long start = System.currentTimeMillis();
			while (true) { // Ends the thread when no start comes within idleTimeout
				long remaining = idleTimeout + start - System.currentTimeMillis();
				if (state == 1) { //then reconnected
					reset();
					return;
				}
				if (remaining > 0) {
					state = 4;
					try {
						syncObject.wait(remaining);
					} catch (InterruptedException ie) {
					}
				} else {
					state = 5;
					break;
				}
			}
		}
	}

	@Override
	public void run() {
		setName((ownerName.length() > 0 ? ownerName : owner.getClass().toString()) + " reader");
		for (;;) {
			if (state == 5) {
				return;
			}
			connect();
			readLoop();
			waitIdle();
		}
	}

	/**
	 * readStart moves to scanPos only after onBytesReceived returns. A dropped packet resets
	 * scanPos, so the same bytes are scanned again.
	 */
	private void deliver(byte[] res, boolean currentCompletion) {
		synchronized (syncObject) {
			// Drops the packet when disconnected or when the buffer must be rescanned,
			// waits while reading is disabled.
			for (;;) {
				if (state != 2 || !readable) {
					scanPos = readStart;
					pendingCr = -1;
					return;
				}
				if (readEnabled) {
					owner.onActivity(res.length);
					onBytesReceived(res, currentCompletion);
					readStart = scanPos;
					HashtableUtil.notifyAllWaiters(syncObject);
					return;
				}
				try {
					syncObject.wait(); // leave read pointers unchanged
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	private void reportError(ProtocolException2 exc) {
		synchronized (syncObject) {
			if (state == 2) {
				 SocketHandler.this.reportError(exc);
			}
		}
	}
	
}
	
}
