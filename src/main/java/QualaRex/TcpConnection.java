/*
 * Runs one TCP connection through two worker threads that coordinate with caller threads under the
 * shared syncLock. setConnected(true) attaches a Reader2, which opens or adopts the socket,
 * applies the stored options, starts a Writer2 and moves connectionState to 2; a blocking caller
 * meanwhile pumps base.processEvents until that state changes. The reader fills a circular buffer
 * and hands out chunks through onReceive, split by line end, by a configured delimiter or by block
 * size. Writes are copied into the writer's buffers and drained by its thread under an optional
 * bytes-per-second limit. A full buffer is reported as error code 135, so a non-blocking caller
 * can retry the remainder.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/// @cond INTERNAL

/** Handles connection I/O in separate reader and writer threads.
 */
class TcpConnection
    extends ProcessorBase {

	private int connectionState = 0; // Disconnected = 0, Connecting = 1, Connected = 2, Closing = 3
	private int ioState = 0; // idle = 0, blocking write done = 1, write blocked = 2, writing = 3, write aborted = 4

	/**
	 * 0 when the last setConnected call passed blocking true, 1 otherwise. fail and onDisconnected
	 * use it to choose between base.setException and the onError callback.
	 */
	private int blocking = 0;
	private Socket socket = null;
	private Reader2 reader = null;
	private Writer2 writer = null;
	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";
	private int localPort = 0;
	/**
	 * Applied to the socket through base.socketOptions at connect time, and again at once if it is
	 * changed while connected.
	 */
	private int receiveBufferSize = 65536;
	/**
	 * Also sizes each of the writer's three per-session buffers, so it bounds how many bytes one
	 * write call can accept before code 135 is thrown.
	 */
	private int sendBufferSize = 65536;
	private boolean lineMode = false;
	private byte[] delimiter = EMPTY_BYTES;
	/**
	 * Caps blockSize in setBlockSize and the longest chunk that readUntilDelimiter and readBlock
	 * return. It also feeds the reader's buffer size in resetBuffer.
	 */
	private int maxBlockSize = 2048;
	private int blockSize = 0;
	private boolean notifyOnReceive = true;

	private boolean lingerEnabled = true;
	private int lingerTime = 0;
	private boolean tcpNoDelay = false;
	private boolean keepAlive = false;
	private int sendTimeout = 0;
	private int receiveTimeout = 0;
	private boolean wouldBlock = false;
	private int pendingOutput = 0;

	/**
	 * How long, in milliseconds, an idle worker thread waits to be re-attached before it sets
	 * state 5 and its run loop ends.
	 */
	private int timeoutMillis = 1;
	private FirewallControl base = null;
	/**
	 * bytesWritten, rateWindowStart and lastWriteTime are the rate window that currentRate
	 * averages over. They are touched only under syncLock.
	 */
	private long bytesWritten = 0;
	private long maxBytesPerSecond = 0;
	private long rateWindowStart = 0L;
	private long lastWriteTime = 0L;

	/**
	 * When true and localPort is 0, connect probes local ports upward from a time-derived start
	 * instead of letting the system choose one.
	 */
	private boolean randomLocalPort = false;

	/**
	 * A non-null socket here is adopted by Reader2.connect as an external socket, which it
	 * configures but does not open.
	 */
	TcpConnection(FirewallControl owner, Socket socket, Object syncLock) {
		super(syncLock);
		base = owner;
		this.socket = socket;
	}

	public void setHandle(Object handle) throws CodedException2 { setSocket((Socket)handle); }

	/**
	 * Re-points the live reader input and writer output at the new socket, so an existing session
	 * continues on it.
	 */
	public void setSocket(Socket socket) {
		synchronized (syncLock) {
			this.socket = socket;

			if (reader != null) { reader.prepareInput(); }
			if (writer != null) { writer.prepareStream(); }

			// A missing or already closed socket leaves nothing to talk to, so the connection is
			// moved to closing.
			if ((socket == null) || socket.isClosed()) {
				disconnect();
			}
		}
	}

	public Object getHandle() { return getSocket(); }
	public Socket getSocket() { return socket; }

	public long getMaxBytesPerSecond() { return maxBytesPerSecond; }
	public void setMaxBytesPerSecond(long value) { maxBytesPerSecond = value; }

	/** @internal */
	void setSuspended(boolean value) throws CodedException2 { reader.setSuspended(value); }

	/**
	 * Before changing state, any non-blocking write in progress or blocked (ioState 3 or 2) is
	 * marked aborted (4), so writeInternal's loop returns. A blocking caller then waits until
	 * writeInternal's finally resets ioState, which requires holding syncLock's monitor.
	 */
	void setConnected(boolean value, boolean blocking) throws CodedException2 {
		if ((ioState == 3) || (ioState == 2)) {
			ioState = 4;
			while ((ioState == 4) && (blocking)) {
				try {
					syncLock.wait();
				} catch (InterruptedException ex) {

				}
			}
		}

		// The field is inverted relative to the parameter: 0 means the caller waits below and
		// errors go to base.setException.
		this.blocking = (blocking ? 0 : 1);

		if (value) { // connect
			beginConnect();
		} else {
			// Disconnecting an already disconnected object returns at once rather than pumping
			// events for a state change that never comes.
			if (this.connectionState == 0) { return; }
			disconnect();
		}

		// The value beginConnect or disconnect set; a callback may already have moved past it.
		int state = (value ? 1 : 3);

		if (this.blocking == 0) {
			// Pumps events until a reader or writer callback changes connectionState away from the
			// value set above.
			while (state == this.connectionState) {
				try {
					// If event processing fails, the connection is torn down before the error
					// reaches the caller, so no half-open session is left.
					base.processEvents();
				} catch (CodedException2 e) {
					disconnect();
					throw e;
				}
			}
		}
	}

	/**
	 * connectionState 1 marks the attempt; the reader thread later moves it to 2 via onConnected
	 * or to 0 via fail.
	 */
	private void beginConnect() {
		connectionState = 1;
		ioState = 0;

		// An existing reader is reused only when it is not in the middle of an outgoing connect
		// (its connected flag is true) and is not freeing. Otherwise it is marked for exit and
		// replaced by a fresh thread.
		if (reader != null) {
			if (!reader.isConnecting()) {
				reader.markClosed();
				reader = null;
			}
		}

		if (reader == null) {
			reader = new Reader2(base != null && base.daemonThreads);
			reader.start();
		}

		// The old writer is stopped first, so its closeStream does not fire onDisconnected.
		// startWriter later sees it is not idle and replaces it.
		if (writer != null) {
			writer.stopWriter();
			writer.markDone();
		}

		// Setting the reader to state 1 and notifying wakes waitBeforeRetry, which resets the
		// buffer and lets run call connect.
		reader.attach(socket);
	}

	/**
	 * State 3 stays until the writer's closeStream calls onDisconnected, which sets 0. The reader
	 * leaves readLoop at its next state check.
	 */
	private void disconnect() {
		connectionState = 3;

		synchronized (syncLock) {
			if (reader != null) { reader.stopReader(); }
			if (writer != null) { writer.markDone(); }
		}

		// Only this object's reference is dropped; the reader and writer still hold their own
		// socket fields until they close or detach.
		socket = null;
	}

	boolean isConnected() { return (connectionState == 2); }

	/** @internal */
	void setNotifyOnReceive(boolean value) {
		synchronized (syncLock) {
			notifyOnReceive = value;
			// Wakes a deliver call that is parked because notifyOnReceive was false.
			if ((connectionState == 2) && (value)) { HashtableUtil.notifyAllWaiters(syncLock); }
		}
	}

	/**
	 * Each byte goes out as a separate urgent byte; any failure on the way is rethrown as code 0
	 * with the cause's message.
	 */
	void sendUrgent(byte[] data) {
		if ((data != null) && (data.length > 0) && (isConnected())) {
			try {
				for (int i = 0; i < data.length; i++) {
					socket.sendUrgentData(data[i]);
				}
			} catch (Exception e) {
				String em = "Error sending TCP urgent data: " + e.getMessage();
				throw new CodedException2(0, em);
			}
		}
	}

	void send(byte[] data) throws CodedException2 {
		if (data == null) { return; }
		write(data, 0, data.length);
	}

	/**
	 * While a non-blocking write is in progress, blocked or aborting, a second write is refused
	 * with 135, and wouldBlock keeps writeInternal from overwriting pendingOutput.
	 */
	void write(byte[] data, int index, int count)
		throws CodedException2 {

		synchronized (syncLock) {
			if ((ioState == 3) || (ioState == 2) || (ioState == 4)) {
				wouldBlock = true;
				throw new CodedException2(135, "Operation would block.");
			}

			if (data == null) { return; }

			// In writeMode 0 a single doWrite accepts only what fits and may throw 135. ioState 1
			// then lets getPendingOutput report the accepted byte count.
			if (base.writeMode == 0) {
				try {
					doWrite(data, index, count, 1);
				} finally {
					ioState = 1;
				}
			} else {
				writeInternal(data, index, count, 1);
			}
		}
	}

	/** @internal */
	void writeInternal(byte[] data, int index, int count, int copyMode)
		throws CodedException2 {
		// Retries until all bytes are buffered. Each 135 advances past the accepted part, sets
		// ioState 2, and pumps events until the writer's swapBuffers calls onWriteDone, which sets
		// ioState back to 3. Example: 10000 bytes against a 65536 buffer already holding 60000
		// accepts 5536 first, leaving index +5536 and count 4464 for the next try.
		pendingOutput = 0;
		wouldBlock = false;
		ioState = 3;

		int written = 0;

		try {
			while (true) {
				try {
					if (ioState == 3) {
						doWrite(data, index, count, copyMode);
						written += writer.getLastWriteLength();
						return;
					}

					// setConnected set ioState 4 to abandon the write; the remaining bytes are
					// dropped.
					if (ioState == 4) { return; }
				} catch (CodedException2 se) {
					if (se.getErrorCode() == 135) {
						int len = writer.getLastWriteLength();
						index += len;
						count -= len;
						written += len;
						ioState = 2;
					} else {
						throw se;
					}
				}

				// While ioState is 2 nothing is retried; each pass only pumps events until the
				// writer frees space or the write is aborted.
				base.processEvents();
			}
		} finally {
			// pendingOutput takes the total accepted bytes unless another write was refused
			// meanwhile.
			ioState = 0;
			if (!wouldBlock) { pendingOutput = written; }
		}
	}

	/** @internal */
	void doWrite(byte[] data, int index, int count, int copyMode)
		throws CodedException2 {

		// Only a connected object buffers data; otherwise code 1117 is thrown before anything is
		// traced or copied.
		if (connectionState == 2) {
			base.traceData(0, data, index, count);

			try {
				writer.bufferBytes(data, index, count);
			} finally {
				// Runs even when bufferBytes threw 135, so activity and onData always reflect the
				// bytes actually accepted.
				int written = writer.getLastWriteLength();
				base.onActivity(written);

				// copyMode 1 reports nothing, copyMode 2 passes a copy of the accepted bytes, and
				// any other mode passes EMPTY_BYTES with the count.
				if (copyMode != 1) {
					byte[] buf = EMPTY_BYTES;

					if (copyMode == 2) {
						buf = new byte[written];
						System.arraycopy(data, index, buf, 0, written);
					}

					onData(written, buf);
				}

				// Wakes the writer thread parked in flushBuffer on an empty buffer.
				HashtableUtil.notifyAllWaiters(syncLock);
			}
		} else {
			throw new CodedException2(1117, "Action impossible while not connected.");
		}
	}

	/**
	 * After a direct write (ioState 1) this is the length accepted by the last bufferBytes call;
	 * after writeInternal it is the total that call accepted.
	 */
	int getPendingOutput() {
		synchronized (syncLock) {
			if (connectionState != 2) { return 0; }
			return (ioState == 1) ? writer.getLastWriteLength() : pendingOutput;
		}
	}

	/** @internal */
	void setLineMode(boolean value) { synchronized (syncLock) { lineMode = value; } }
	/** @internal */
	boolean isLineMode() { return lineMode; }

	/** @internal */
	void setDelimiter(byte[] value) {
		// Clearing readEnabled makes readLoop rescan the unconsumed data from the start with the
		// new delimiter, and makes a pending deliver drop its chunk without consuming it.
		synchronized (syncLock) {
			delimiter = StringCodec2.copyBytes(value);

			if (connectionState == 2) {
				reader.readEnabled = false;
				HashtableUtil.notifyAllWaiters(syncLock);
			}
		}
	}

	/** @internal */
	byte[] getDelimiter() { return delimiter; }

	/** @internal */
	void setBlockSize(int value) {
		synchronized (syncLock) {
			// Example: with maxBlockSize 2048, a request for 4096 stores 2048.
			if (value > maxBlockSize) { value = maxBlockSize; }
			blockSize = value;

			if (connectionState == 2) {
				reader.readEnabled = false;
				HashtableUtil.notifyAllWaiters(syncLock);
			}
		}
	}

	/** @internal */
	int getBlockSize() { return blockSize; }

	/** @internal */
	void setMaxBlockSize(int value) {
		synchronized (syncLock) {
			// Zero or negative sizes are ignored. The reader buffer only grows to a new size at
			// its next resetBuffer.
			if (value <= 0) { return; }
			maxBlockSize = value;

			if (connectionState == 2) {
				HashtableUtil.notifyAllWaiters(syncLock);
			}
		}
	}

	/** @internal */
	int getMaxBlockSize() { return maxBlockSize; }

	/**
	 * Enabled with time 0 turns SO_LINGER off; enabled with a time lingers that many seconds;
	 * disabled sets a zero linger, which aborts the connection on close. When disabled, the
	 * writer's markDone also closes the stream at once instead of draining.
	 */
	void setLingerEnabled(boolean value) throws CodedException2 {
		synchronized (syncLock) {
			lingerEnabled = value;

			if (connectionState == 2) {
				try {
					if (value) {
						if (lingerTime == 0) {
							socket.setSoLinger(false, 0);
						} else {
							socket.setSoLinger(true, lingerTime);
						}
					} else {
						socket.setSoLinger(true, 0);
					}
				} catch (IOException se) {
					String em = "System error: " + se.getMessage();
					throw new CodedException2(700, em);
				}
			}
		}
	}

	boolean isLingerEnabled() { return lingerEnabled; }

	void setLingerTime(int value) throws CodedException2 {
		// Reapplying through setLingerEnabled makes a changed time take effect on a live socket.
		lingerTime = value;
		setLingerEnabled(lingerEnabled);
	}

	int getLingerTime() { return lingerTime; }

	/**
	 * Applied only to a live socket and not stored, so it does not carry over to the next
	 * connection.
	 */
	void setOobInline(boolean value) throws CodedException2 {
		synchronized (syncLock) {
			if (connectionState == 2) {
				try {
					socket.setOOBInline(value);
				} catch (IOException socketError) {
					String em = "Cannot set OOBInline: " + socketError.getMessage();
					throw new CodedException2(700, em);
				}
			}
		}
	}

	/**
	 * The value is stored before the check, so a refused change while connected still takes effect
	 * at the next connect through configureSocket.
	 */
	void setTcpNoDelay(boolean value) throws CodedException2 {
		synchronized (syncLock) {
			tcpNoDelay = value;

			if (connectionState == 2) {
				throw new CodedException2(212, "Cannot change TcpNoDelay when connected.");
			}
		}
	}

	/** @internal */
	boolean isTcpNoDelay() { return tcpNoDelay; }

	/** @internal */
	void setKeepAlive(boolean value) throws CodedException2 {
		synchronized (syncLock) {
			keepAlive = value;

			if (connectionState == 2) {
				try {
					socket.setKeepAlive(value);
				} catch (SocketException socketError) {
					throw new CodedException2(socketError);
				}
			}
		}
	}

	/** @internal */
	boolean isKeepAlive() { return keepAlive; }

	/** @internal */
	void setSendTimeout(int value) throws CodedException2 {
		synchronized (syncLock) {
			sendTimeout = value;
		}
	}

	/** @internal */
	int getSendTimeout() { return sendTimeout; }

	/** @internal */
	void setReceiveTimeout(int value) throws CodedException2 {
		synchronized (syncLock) {
			receiveTimeout = value;
		}
	}

	/** @internal */
	int getReceiveTimeout() { return receiveTimeout; }

	/** @internal */
	void setReceiveBufferSize(int value) throws CodedException2 {
		synchronized (syncLock) {
			receiveBufferSize = value;

			if (connectionState == 2) {
				try {
					base.socketOptions.setReceiveBufferSize(socket, value);
				} catch (SocketException socketError) {
					throw new CodedException2(socketError);
				}
			}
		}
	}

	/** @internal */
	int getReceiveBufferSize() { return receiveBufferSize; }

	/** @internal */
	void setSendBufferSize(int value) throws CodedException2 {
		synchronized (syncLock) {
			sendBufferSize = value;

			if (connectionState == 2) {
				try {
					base.socketOptions.setSendBufferSize(socket, value);
					writer.requestFlush();
				} catch (SocketException socketError) {
					throw new CodedException2(socketError);
				}
			}
		}
	}

	/** @internal */
	int getSendBufferSize() { return sendBufferSize; }

	/** @internal */
	void setLocalHost(String value)
		throws CodedException2 {

		synchronized (syncLock) {
			// Addresses and ports can change only while disconnected or closing, because the
			// reader thread reads them during connect.
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CodedException2(107, "Cannot change the LocalHost at this time. A connection is in progress.");
			}

			localHost = (value != null ? value : "");
		}
	}

	/** @internal */
	String getLocalHost() {
		synchronized (syncLock) {
			// While connected, the bound address is reported from the socket rather than the
			// configured value.
			if (connectionState == 2) { return socket.getLocalAddress().getHostAddress(); }
			return localHost;
		}
	}

	/** @internal */
	void setLocalPort(int value)
		throws CodedException2 {

		synchronized (syncLock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CodedException2(106, "Cannot change the LocalPort at this time. A connection is in progress.");
			}

			localPort = value;
		}
	}

	/** @internal */
	int getLocalPort() {
		synchronized (syncLock) {
			if (connectionState == 2) { return socket.getLocalPort(); }
			return localPort;
		}
	}

	/** @internal */
	void setRemoteHost(String value) throws CodedException2 {
		synchronized (syncLock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CodedException2(101, "Cannot change the RemoteHost at this time. A connection is in progress.");
			}

			remoteHost = (value != null ? value : "");
		}
	}

	/** @internal */
	void setRemotePort(int value) throws CodedException2 {
		synchronized (syncLock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CodedException2(100, "Cannot change the RemotePort at this time. A connection is in progress.");
			}

			remotePort = value;
		}
	}

	/** @internal */
	void setVerbose(boolean value) {
	}

	/** @internal */
	boolean isReadable() { return false; }
	/**
	 * consumed differing from writePos means the reader buffer still holds undelivered bytes.
	 */
	boolean hasUnreadData() { synchronized (syncLock) { return (connectionState == 2) ? reader.consumed != reader.writePos : false; } }

	/**
	 * Setting 0 ends the event pump in setConnected. In blocking mode the error is parked on base
	 * for that caller; otherwise it goes to onError.
	 */
	private void fail(CodedException2 error) {
		connectionState = 0;

		if (blocking == 0) {
			base.setException((Exception)error);
			HashtableUtil.notifyAllWaiters(syncLock);
		} else {
			onError(error);
		}
	}

	/** @internal */
	void configureSocket(Socket socket, boolean terminating) {
		// terminating resets the socket to fixed defaults; otherwise the stored options are
		// applied. Every option failure is ignored, so one unsupported option does not stop the
		// rest.
		if (terminating) {
			try { base.socketOptions.setSendBufferSize(socket, 65535); } catch (SocketException e) { }
			try { base.socketOptions.setReceiveBufferSize(socket, 65535); } catch (SocketException e) { }

			try { socket.setSoLinger(false, 0); } catch (SocketException e) { }
			try { socket.setTcpNoDelay(false); } catch (SocketException e) { }
			try { socket.setKeepAlive(false); } catch (SocketException e) { }
			try { socket.setSoTimeout(0); } catch (SocketException e) { }
		} else {
			try { base.socketOptions.setSendBufferSize(socket, sendBufferSize); } catch (SocketException e) { }
			try { base.socketOptions.setReceiveBufferSize(socket, receiveBufferSize); } catch (SocketException e) { }

			if (isLingerEnabled()) {
				if (lingerTime == 0) 
					try { socket.setSoLinger(false, 0); } catch (SocketException e) { }
				else { 
					try { socket.setSoLinger(true, lingerTime); } catch (SocketException e) { }
				}
			} else { 
				try { socket.setSoLinger(true, 0); } catch (SocketException e) { }
			}

			// TCP_NODELAY and keep-alive are only switched on here, never explicitly off, on the
			// non-terminating path.
			if (isTcpNoDelay()) { 
				try { socket.setTcpNoDelay(tcpNoDelay); } catch (SocketException e) { }
			}

			if (isKeepAlive()) { 
				try { socket.setKeepAlive(true); } catch (SocketException e) { }
			}
			
			// The 100 ms read timeout makes blocked reads throw a timeout, which fillBuffer treats
			// as no data. readLoop therefore rechecks state and pause at least that often.
			try { socket.setSoTimeout(100); } catch (SocketException e) { }
		}
	}

	/**
	 * An idle writer (state 4, waiting for attach) is reused; any other is shut down and replaced
	 * by a new thread.
	 */
	private void startWriter(Socket socket) {
		this.socket = socket;

		if ((writer != null) && (!writer.isIdle())) {
			writer.shutdown();
			writer = null;
		}

		if (writer == null) {
			writer = new Writer2(base != null ? base.daemonThreads : false);
			writer.start();
		}

		writer.attach(socket);
	}

	/**
	 * Notifying before the callbacks lets threads waiting on syncLock see state 2 first. onError
	 * with null signals a successful connect.
	 */
	private void onConnected() {

		connectionState = 2;

		HashtableUtil.notifyAllWaiters(syncLock);

		base.onActivity(0);

		onError((CodedException2)null);
		onWriteDone();
	}

	private void onDisconnected(CodedException2 e) {
		// A blocked write is released to retry; its next doWrite sees the changed state and ends
		// with 1117.
		if (ioState == 2) { ioState = 3; }

		if (blocking == 0) {
			base.setException((Exception)e);
		}

		// onWriteError fires only for a locally requested close (state 3). In blocking mode it
		// carries the exception parked on base, wrapped, or null.
		boolean closing = connectionState == 3;

		connectionState = 0;

		if (closing) {
			onWriteError(blocking == 0 ? (base.pendingException == null ? null : new CodedException2(base.pendingException)) : e);
		}

		HashtableUtil.notifyAllWaiters(syncLock);
	}

	/**
	 * ioState 2 means writeInternal is waiting for space, so it is told to retry; otherwise
	 * onClose is reported.
	 */
	private void onWriteDone() {
		if (ioState == 2) {
			ioState = 3;
		} else {
			onClose();
		}

		HashtableUtil.notifyAllWaiters(syncLock);
	}

	/** @internal */
	public void onData(int length, byte[] buffer) { }
	/** @internal */
	public void onError(CodedException2 error) { }
	/** @internal */
	public void onWriteError(CodedException2 error) { }
	/** @internal */
	public void onReceive(byte[] buffer, boolean delimited) { }
	/** @internal */
	@Override
	public void onResult(int resultCode, String resultDescription) { }
	/** @internal */
	public void onClose() { }

	/**
	 * Double-buffered sender: callers fill currentBuffer (buffers 0 or 1), while the thread
	 * snapshots it into buffers[2] and writes that copy outside the lock, so filling and sending
	 * overlap.
	 */
	class Writer2
		extends Thread {

		private int state = 4; // active = 1, writing = 2, closing = 3, suspended = 4 awaitingFree = 5

		private volatile Socket socket;
		private volatile OutputStream output;

		private int lastWriteLength;
		/**
		 * Reallocated on attach and on a flush request, each as three arrays of sendBufferSize
		 * bytes.
		 */
		private byte[][] buffers;
		private byte[] currentBuffer;
		private int pendingLength;
		private byte bufferIndex;
		private boolean flushRequested;
		private boolean writeBlocked;

		private boolean running = true;

		public Writer2(boolean daemon) { setDaemon(daemon); }

		private boolean isIdle() { return (state == 4); }
		private void stopWriter() { running = false; }

		/**
		 * State 5 means the thread is already exiting, so it is left alone. State 3 lets
		 * flushBuffer drain what is pending and then return.
		 */
		private void markDone() {
			if (state == 5) { return; } // if we are freeing stuff, we are already closing.
			state = 3; // closing;

			// With linger disabled, pending output is not drained; the stream is closed
			// immediately.
			if ((!lingerEnabled) && (socket != null)) { closeStream(); }

			HashtableUtil.notifyAllWaiters(syncLock);
		}

		private void prepareStream() {
			socket = TcpConnection.this.socket;
			try {
				output = (socket != null) ? socket.getOutputStream() : (OutputStream)null;
			} catch (Exception e) {
				output = null;
			}
		}

		/**
		 * base.closeSocketsFor does the closing. The disconnect callback is raised only while
		 * running is still true, so stopped or replaced writers stay silent.
		 */
		private void closeStream() {

			CodedException2 errorid = null;

			try {
				base.closeSocketsFor(false, socket);
			} catch (IOException e) {
				errorid = new CodedException2(e);
			}

			socket = null;
			output = null;

			synchronized (syncLock) {
				// A close failure is passed to onDisconnected as its error; a clean close passes
				// null.
				if (running) { onDisconnected(errorid); }
			}
		}

		/**
		 * Resets the per-session counters; state 1 is what waitForSpace waits for.
		 */
		private void attach(Socket socket) {
			this.socket = socket;
			state = 1;
			lastWriteLength = 0;
			buffers = new byte[3][sendBufferSize];
			currentBuffer = buffers[bufferIndex];
			pendingLength = 0;
			bufferIndex = 0;
			flushRequested = false;
			writeBlocked = false;
			running = true;

			try {
				output = socket.getOutputStream();
			} catch (IOException e) {
				output = null;
				reportError(new CodedException2(e));
			}
		}

		private void shutdown() {
			state = 5;
			running = false;
		}

		private void requestFlush() {
			flushRequested = true;
		}

		private int getLastWriteLength() { return lastWriteLength; }

		/**
		 * Called after each completed socket write. If bufferBytes had overflowed, the blocked
		 * writer is resumed through onWriteDone.
		 */
		private void swapBuffers() {
			synchronized (syncLock) {
				if ((running) && (writeBlocked)) {
					writeBlocked = false;
					onWriteDone();
				}
			}
		}

		/**
		 * Loops while the writer is active (state 2). It parks on syncLock when nothing is pending
		 * and returns once the buffer is empty and state has moved on, such as to closing.
		 */
		private void flushBuffer() {
			while (true) {
				synchronized (syncLock) {
					if (pendingLength == 0) {
						if (state != 2) { return; }

						try {
							syncLock.wait();
						} catch (InterruptedException ie) {
							
						}
					}

					// A send-buffer resize requested while connected takes effect here by
					// reallocating the three buffers.
					if (flushRequested) {
						flushRequested = false;
						buffers = new byte[3][sendBufferSize];
					}
				}

				if (pendingLength > 0) {
					try {
						byte[] buf;
						int length;

						synchronized (syncLock) {
							buf = buffers[2];
							length = pendingLength;
							// If pending data is longer than the snapshot array, a larger
							// temporary array is used so no bytes are cut.
							if (buf.length < length) { buf = new byte[length]; }

							System.arraycopy(currentBuffer, 0, buf, 0, length);

							bufferIndex = (byte)(1 - bufferIndex);
							currentBuffer = buffers[bufferIndex];
							pendingLength = 0;

							// The rate check runs before the snapshot is sent, so the limit is
							// judged on bytes already written.
							throttle();
						}

						// if the writer stopped while we were waiting for the lock, the output stream might have been closed.
						if (output != null) {
							// The blocking socket write happens outside syncLock, so callers can
							// keep buffering into the other array meanwhile.
							output.write(buf, 0, length);
							synchronized (syncLock) {
								lastWriteTime = System.currentTimeMillis();
								bytesWritten += length;
							}
							swapBuffers();
						}
					} catch (IOException ioe) {
						synchronized (syncLock) {
							if (running) {
								reportError(new CodedException2(ioe));
							}
						}
					}
				}
			}
		}

		/**
		 * Despite the name, this waits for attach: state 1 becomes active (2), or 5 if no output
		 * stream could be opened. Waiting longer than timeoutMillis also yields 5, which ends run.
		 */
		private void waitForSpace() {
			synchronized (syncLock) {
				long started = System.currentTimeMillis();

				while (true) {
					long spent = (started + timeoutMillis) - System.currentTimeMillis();

					if (state == 1) { 
						state = (output == null ? 5 : 2);
						return;
					}

					if (spent <= 0) { 
						state = 5;
						return;
					}

					state = 4;

					try {
						syncLock.wait(spent);
					} catch (InterruptedException ie) {
						
					}
				}
			}
		}

		/**
		 * Returns -1 when no limit is set, otherwise the average bytes per second since
		 * rateWindowStart.
		 */
		private long currentRate() {
			synchronized (syncLock) {
				long now = System.currentTimeMillis();

				// After 60 s without a write the window restarts, so an old burst does not hold
				// back new sends.
				if (now - lastWriteTime > 60000) {
					rateWindowStart = lastWriteTime = now;
					bytesWritten = 0;
				}

				if (maxBytesPerSecond <= 0) { return -1; }

				// A window started this millisecond has no elapsed time to divide by, so the rate
				// counts as 0.
				if (now - rateWindowStart <= 0) { return 0; }

				if (bytesWritten < 0) { bytesWritten = 0; }

				// Example: 300000 bytes over 2500 ms gives 300000 / 2.5 = 120000 bytes per second.
				return (long)(bytesWritten / ((now - rateWindowStart) / 1000.0));
			}
		}

		/**
		 * Holds the writer by pumping base.processEvents until the average falls to the limit.
		 * Example: with a 100000 limit and 300000 bytes written, it waits until 3000 ms have
		 * passed since the window start.
		 */
		private void throttle() {
			long rate = currentRate();

			if (rate < 0) { return; }

			while (rate > maxBytesPerSecond) {
				base.processEvents();
				rate = currentRate();
			}
		}

		/**
		 * The second parameter is the source offset and the third the byte count. Example: with a
		 * 65536-byte buffer holding 65000, a 1000-byte request copies 536, fills the buffer and
		 * throws 135.
		 */
		private void bufferBytes(byte[] data, int count, int length)
			throws CodedException2 {

			lastWriteLength = Math.min(currentBuffer.length - pendingLength, length);

			System.arraycopy(data, count, currentBuffer, pendingLength, lastWriteLength);

			pendingLength += lastWriteLength;

			if (lastWriteLength < length) {
				writeBlocked = true;
				throw new CodedException2(135, "Operation would block.");
			}
		}

		/**
		 * One pass per session: wait to be attached, drain until closing, then close the stream.
		 * The thread ends once state 5 is reached.
		 */
		@Override
		public void run() {
			Thread.currentThread().setName(base.getClass() + " writer");

			while (state != 5) {
				waitForSpace();
				flushBuffer();

				synchronized (syncLock) {
					if (socket != null) { closeStream(); }
				}
			}
		}
	}

	/**
	 * Receiving thread. Each pass of run opens or adopts a socket, reads and delivers until the
	 * session ends, then waits to be re-attached.
	 */
	class Reader2
		extends Thread {

		private int state = 4; // attached = 1, reading = 2, suspended = 4, awaitingFree = 5

		private volatile Socket socket;
		private volatile InputStream input;

		private boolean eofSeen = false; // set when unconsumed data remains after EOF
		private boolean readEnabled = true; // cleared when the delimiter or block size changes
		/**
		 * False only while an outgoing connect is under way; beginConnect will not reuse a reader
		 * in that window.
		 */
		private boolean connected = true;
		/**
		 * Set when end of stream arrives and base allows half-close. Further reads stop, and the
		 * owner is told once through onEndOfStream.
		 */
		private boolean readPending = false;

		/**
		 * One slot is always left empty (see fillBuffer), so consumed == writePos can only mean
		 * empty, never full.
		 */
		private byte[] buffer; // circular receive buffer
		private boolean dataAvailable;
		// when consumed == writePos => no data
		// when writePos > consumed => all data from consumed to writePos
		// when writePos < consumed => data from consumed to end + from beginning to writePos
		private int consumed; // start of the data not yet delivered
		private int scanPos; // position of the next character to be examined
		private int writePos; // where new data is written (after a read)
		/**
		 * The CR or LF that ended the last line, kept so a LF right after a CR is skipped instead
		 * of yielding an empty line.
		 */
		private int pendingCR = -1;

		/** @internal */
		boolean paused = false;
		/** @internal */
		boolean readDone;
		/** @internal */
		boolean reading = false;

		public Reader2(boolean daemon) { setDaemon(daemon); }

		private boolean isConnecting() { return (connected) && (state != 5); }

		/**
		 * State 1 plus the notify is what waitBeforeRetry polls for.
		 */
		private void attach(Socket socket) {
			this.socket = socket;
			state = 1;
			HashtableUtil.notifyAllWaiters(syncLock);
		}

		private void prepareInput() {
			socket = TcpConnection.this.socket;

			try {
				input = (socket != null) ? socket.getInputStream() : (InputStream)null;
			} catch (Exception e) {
				input = null;
			}

			readPending = false;
		}

		/** @internal */
		void setSuspended(boolean value) throws CodedException2 {
			synchronized (syncLock) {
				paused = value;

				// If no read is in progress, the flag takes effect at the next readLoop pass.
				// Otherwise events are pumped until the running fillBuffer returns and readLoop
				// sets readDone.
				if (!reading) { return; }

				readDone = false;

				while (!readDone) {
					base.processEvents();
				}
			}
		}

		/**
		 * State 4 makes readLoop return at its next check; waitBeforeRetry then waits for a new
		 * attach.
		 */
		private void stopReader() {
			if (state == 5) { return; } // if we are freeing stuff, we are already closing.
			state = 4; // suspended
			HashtableUtil.notifyAllWaiters(syncLock);
		}

		private void markClosed() {
			state = 5; // awaitingFree
		}

		/**
		 * Runs only for a freshly reset session (state 2). The state is rechecked after each
		 * blocking step, because stopReader may run meanwhile.
		 */
		private void connect() {

			synchronized (syncLock) {
				if (this.state != 2) { return; }
			}

			// A socket handed in from outside is used as is; only a null socket causes a new
			// outgoing connection.
			boolean external = (socket != null);

			try {
				if (!external) {
					if (remoteHost.length() == 0) { throw new CodedException2(102, "The RemoteHost address is invalid."); }

					synchronized (syncLock) {
						if (this.state != 2) { return; }
						connected = false;
					}

					InetAddress remote = InetAddress.getByName(remoteHost);

					// A local bind is needed when a local host, a local port or random ports are
					// configured; otherwise the system picks the local end.
					if (localHost.length() > 0 || localPort != 0 || randomLocalPort) {
						String ipp = localHost;

						if ((ipp == null) || (ipp.length() == 0)) { 
							// A port given without a host binds to the loopback name.
							ipp = "localhost"; 
						}

						InetAddress local = null;

						{
							InetAddress[] targets = InetAddress.getAllByName(ipp);

							int i = 0;

							while (i < targets.length) {
								// Matching the InetAddress subclass picks a local address of the
								// same family (IPv4 or IPv6) as the remote.
								if (targets[i].getClass() == remote.getClass()) {
									local = targets[i];
									ipp = local.getHostAddress();
									break;
								}
								i++;
							}
						}

						if (local != null) {
							// When a security manager is installed, it must allow each local
							// address and port before the socket is opened.
							SecurityManager sm = System.getSecurityManager();

							if (localPort != 0) {
								if (sm != null) { sm.checkConnect(ipp, localPort); }
								socket = new Socket(remote, remotePort, local, localPort);
							} else if (randomLocalPort) {
								boolean bound = false;
								// Example: a clock value ending in 123 ms modulo 300 starts at
								// port 635 and probes upward to 999. A refused connection stops
								// the search; any other socket error moves on to the next port.
								int port = 512 + (int)(System.currentTimeMillis() % 300);

								while ((port < 1000) && (!bound)) {
									try {
										if (sm != null) { sm.checkConnect(ipp, port); }
										socket = new Socket(remote, remotePort, local, port);
										bound = true;
									} catch (ConnectException rhe) {
										String em = "System error: No connection could be made because the target machine actively refused it.";
										throw new CodedException2(rhe, 10061, em);
									} catch (SocketException sce) {
										// port in use
										base.onActivity(0);
									}

									port++;
								}

								// No port in range could be bound, so the attempt ends through
								// fail rather than an exception.
								if (!bound) {
									disconnect();

									CodedException2 error = new CodedException2(5001, "All addresses are in use at this moment.");

									fail(error);
									return;
								}
							} else {
								socket = new Socket(remote, remotePort, local, 0);
							}
						} else {
							throw new CodedException2(1118, "The LocalHost address is invalid.");
						}
					} else {
						socket = new Socket(remote, remotePort);
					}

					// The reader may have been stopped while the connect was blocking; in that
					// case the new socket is closed unused.
					synchronized (syncLock) {
						if (this.state != 2) {
							try {
								base.closeSocketsFor(false, socket);
							} catch (IOException e) {

							}
							return;
						}
					}
				}

				// An adopted socket gets linger switched off before the stored options are
				// applied.
				if (external) { socket.setSoLinger(false, 0); }
				configureSocket(socket, false);

				synchronized (syncLock) {
					if (this.state == 2) {
						input = socket.getInputStream();
						startWriter(socket);
					}

					if (this.state == 2) {
						onConnected();
					} else {
						if (!external) {
							try {
								base.closeSocketsFor(false, socket);
							} catch (IOException e) {
								
							}
						}
					}

					connected = true;
				}
			} catch (Exception e) {
				if ((!external) && (socket != null)) {
					try {
						base.closeSocketsFor(false, socket);
					} catch (IOException ignored) {
						
					}
				}

				synchronized (syncLock) {
					if (this.state == 2) { 
						fail(new CodedException2(e));
						this.state = 4;
					}

					connected = true;
				}
			}

			// readLoop reads only through input, so the reader's socket reference is no longer
			// needed.
			socket = null;
		}

		/**
		 * Sets eofSeen when unconsumed bytes remain, which makes the next readLoop pass rescan
		 * them from consumed.
		 */
		private boolean hasBufferedData() {
			eofSeen = wrapIndex(writePos, -consumed) != 0;
			return eofSeen;
		}

		/**
		 * Rewinds scanning to the first undelivered byte, so changed framing rules apply to all
		 * buffered data.
		 */
		private void resetDelimiterState() {
			scanPos = consumed;
			dataAvailable = true;
			readEnabled = true;
			eofSeen = false;
		}

		/**
		 * Copies length bytes starting at consumed, in two parts when they wrap. Example: array
		 * length 10, consumed 8, length 4 copies indexes 8–9, then 0–1.
		 */
		private void copyFromBuffer(byte[] destination, int length) {
			if (writePos > consumed) {
				System.arraycopy(buffer, consumed, destination, 0, length);
			} else {
				if (consumed + length <= buffer.length) {
					System.arraycopy(buffer, consumed, destination, 0, length);
				} else {
					System.arraycopy(buffer, consumed, destination, 0, buffer.length - consumed);
					int remainder = length - (buffer.length - consumed);
					System.arraycopy(buffer, 0, destination, buffer.length - consumed, remainder);
				}
			}
		}

		/**
		 * Valid for offsets within one array length. Example with length 10: wrapIndex(2, -5) = 7.
		 * With a negative start offset it gives a forward distance, so wrapIndex(writePos,
		 * -consumed) is the unread byte count.
		 */
		private int wrapIndex(int current, int offset) {
			int value = current + offset;

			if (value < 0) {
				value += buffer.length;
			} else if (value >= buffer.length) {
				value -= buffer.length;
			}

			return value;
		}

		/**
		 * Returns the wrapped position start+offset only if at least length bytes lie between it
		 * and writePos, else -1.
		 */
		private int findDelimiter(int start, int offset, int length) {
			int index = wrapIndex(start, offset);
			return ((wrapIndex(writePos, -index)) >= length) ? index : -1;
		}

		/**
		 * Advances scanPos one byte at a time while a full delimiter could still fit. scanPos is
		 * kept on a miss, so the next call resumes there. Example: "ab\r\n" with delimiter "\r\n"
		 * matches at 2, gives newIndex 4 and totalLength 2, and returns "ab" with scanPos 4.
		 */
		private byte[] readUntilDelimiter(byte[] delimiter, boolean[] found) {
			int savedHere = scanPos;
			int length = delimiter.length;
			int skip = 0;
			byte[] returnValue = null;
			int maxLength = maxBlockSize;

			if (blockSize > 0) { maxLength = Math.min(blockSize, maxLength); }

			int index;

			while ((index = findDelimiter(scanPos, skip, length)) != -1) {
				scanPos = index;

				// A chunk that reaches the size limit without a delimiter is delivered as is, with
				// found left false.
				if ((maxLength > 0) && (wrapIndex(scanPos, -consumed) == maxLength)) {
					// 'line'/'block' too long => proceed as normal
					returnValue = new byte[maxLength];
					copyFromBuffer(returnValue, maxLength);
					break;
				}

				int newIndex = scanPos;
				int i = 0;

				while (i < length) {
					if (buffer[newIndex] != delimiter[i]) {
						break;
					}
					newIndex = wrapIndex(newIndex, 1);
					i++;
				}

				if (i == length) {
					// actual delimiter found
					int totalLength = wrapIndex(newIndex, -consumed) - length;
					returnValue = new byte[totalLength];
					copyFromBuffer(returnValue, totalLength);
					scanPos = newIndex;
					found[0] = true;
					break;
				}

				skip = 1;
			}

			return returnValue;
		}

		/**
		 * Either CR or LF ends a line, and the returned bytes exclude it. Example: "hi\r\n" stops
		 * at the CR, returns "hi", sets pendingCR to 13 and leaves scanPos on the LF.
		 */
		private byte[] readLine() {
			int skip = 0;
			byte[] data = null;
			int index;

			while ((index = findDelimiter(scanPos, skip, 1)) != -1) {
				scanPos = index;
				byte current = buffer[scanPos];

				if ((current == 13) || (current == 10)) { // cr or lf
					scanPos = wrapIndex(scanPos, 1);
					int length = wrapIndex(scanPos, -consumed) - 1;
					data = new byte[length];
					copyFromBuffer(data, length);
					pendingCR = current;
					break;
				}

				skip = 1;
			}

			return data;
		}

		/**
		 * A full block is returned when enough bytes are buffered. Without a delimiter, whatever
		 * is buffered is returned. With a delimiter and less than a block, null is returned so the
		 * delimiter scan can wait for more data.
		 */
		private byte[] readBlock() {
			int length = getMaxBlockSize();

			if (blockSize != 0) { length = Math.min(blockSize, length); }

			if (wrapIndex(writePos, -consumed) >= length) {
				byte[] data = new byte[length];
				copyFromBuffer(data, length);
				scanPos = wrapIndex(consumed, length);
				return data;
			} else if (delimiter.length == 0) {
				length = wrapIndex(writePos, -consumed);
				byte[] data = new byte[length];
				copyFromBuffer(data, length);
				scanPos = writePos;
				return data;
			}

			return null;
		}

		/**
		 * Returns false only on end of stream; a read timeout returns true with nothing read.
		 */
		private boolean fillBuffer() throws IOException {
			// if can store up to the end
			if (writePos >= consumed) {
				int receptacleSize = buffer.length - writePos;

				// When consumed is 0, writing up to the array end would make writePos wrap to 0
				// and look empty, so one byte is held back.
				if (consumed == 0) { receptacleSize--; }

				int i = 0;

				try {
					i = input.read(buffer, writePos, receptacleSize);
					base.traceData(1, buffer, writePos, i);
				} catch (InterruptedIOException te) {
					return true; // this occurrence does not count as EOF
				}

				if (i == -1) {
					return false; // EOF
				}

				writePos = wrapIndex(writePos, i);
				dataAvailable = true;
			}

			// if can store up to the beginning
			if (writePos < consumed) {
				// The wrapped region stops one byte short of consumed for the same reason, and
				// each read is capped at 2048 bytes.
				int receptacleSize = consumed - writePos - 1;
				int i = 0;

				try {
					if (receptacleSize > 2048) { receptacleSize = 2048; }

					i = input.read(buffer, writePos, receptacleSize);
					base.traceData(1, buffer, writePos, i);
				} catch (InterruptedIOException te) {
					return true; // this occurrence does not count as EOF
				}

				if (i == -1) {
					return false; // EOF
				}

				writePos = wrapIndex(writePos, i);
				dataAvailable = true;
			}

			return true;
		}

		/**
		 * Each pass extracts a chunk, trying line mode, then the delimiter, then block size, and
		 * delivers it. Only when nothing can be extracted does it read more. The pass ends when
		 * the session state leaves 2.
		 */
		private void readLoop() {

			boolean eof = false;
			boolean endReported = false;
			CodedException2 error = null;

			while (true) {
				synchronized (syncLock) {
					if (state != 2) { return; }

					if ((!readEnabled) || (eofSeen)) { resetDelimiterState(); }
				}

				if (dataAvailable && scanPos != writePos) {
					// A CR followed by LF skips the LF and marks it consumed; any other byte is
					// left for normal scanning.
					if (pendingCR != -1) {
						if ((pendingCR == 13) && (buffer[scanPos] == 10)) { // cr lf
							scanPos = findDelimiter(scanPos, 1, 0);
							consumed = scanPos;
						}

						pendingCR = -1;
						continue;
					} else {
						if (lineMode) {
							byte[] buf = readLine();

							if (buf != null) {
								deliver(buf, true);
								continue;
							}
						}

						byte[] delimiter = TcpConnection.this.delimiter;

						if (delimiter.length != 0) { 
							boolean[] found = new boolean[1];
							byte[] buf = readUntilDelimiter(delimiter, found);

							if (buf != null) {
								deliver(buf, found[0]);
								continue;
							}
						}

						byte[] buf = readBlock();

						if (buf != null) {
							deliver(buf, false);
							continue;
						}

						// Nothing extractable remains in what is buffered, so the next pass reads
						// before scanning again.
						dataAvailable = false;
					}
				}

				synchronized (syncLock) {
					// While paused, the loop polls every 100 ms and neither reads nor delivers.
					if (paused) { 
						try { syncLock.wait(100); } catch (InterruptedException e) { } // wait without being suspended
						continue;
					}

					reading = true;
				}

				if ((!eof) && (!readPending)) {
					try {
						eof = !fillBuffer();

						if ((eof) && (base.allowsHalfClose())) {
							readPending = true;
							eof = false; // the owner handles the deferred EOF; do not close the connection
						}
					} catch (IOException e) {
						eof = true;
						error = new CodedException2(e);
					}
				}

				synchronized (syncLock) {
					// Signals a setSuspended caller waiting for the current read to finish.
					if (!readDone) {
						readDone = true;
						HashtableUtil.notifyAllWaiters(syncLock);
					}

					reading = false;
				}

				if ((readPending) && (connectionState == 2)) {
					// The owner hears of the end once; then the reader waits for the close or a rescan.
					if (!endReported) { endReported = true; base.onEndOfStream(); }
					synchronized (syncLock) {
						if ((state == 2) && (readEnabled)) { try { syncLock.wait(100); } catch (InterruptedException e) { } }
					}
				} else if (eof) {
					synchronized (syncLock) {
						if (!readEnabled) { continue; }

						// At end of stream, leftover bytes that no rule could extract are
						// delivered undelimited as one tail. The loop continues until consumed
						// reaches writePos.
						if (hasBufferedData()) {
							if (!dataAvailable) {
								int length = wrapIndex(writePos, -consumed);
								byte[] tail = new byte[length];
								copyFromBuffer(tail, length);
								scanPos = writePos;
								deliver(tail, false);
							}
							continue;
						}
					}

					if (error != null) { reportError(error); }

					synchronized (syncLock) {
						if (state == 2) {
							// don't attempt to cleanup the connection if it is being closed
							try {
								if ((connectionState == 2) && (!base.hasException())) {
									base.setException((Exception)error);
								}

								// Passing false skips the event pump, since this runs on the
								// reader thread itself.
								setConnected(false, false);
							} catch (CodedException2 scex) { }
						}
					}
				}
			}
		}

		/**
		 * On attach, the buffer is reset and run calls connect again. If no attach comes within
		 * timeoutMillis, state 5 ends the thread.
		 */
		private void waitBeforeRetry() {
			synchronized (syncLock) {
				long started = System.currentTimeMillis();

				while (true) {
					long spent = (started + timeoutMillis) - System.currentTimeMillis();

					if (state == 1) {
						resetBuffer();
						return;
					}

					if (spent <= 0) { state = 5; return; }
					state = 4;

					try {
						syncLock.wait(spent);
					} catch (InterruptedException ignored) {
						
					}
				}
			}
		}

		private void resetBuffer() {
			state = 2;
			blockSize = getBlockSize();
			pendingCR = -1;
			eofSeen = false;
			// The extra byte is the slot fillBuffer always leaves empty. Example: maxBlockSize
			// 2048 gives a 65537-byte array holding up to 65536 bytes.
			buffer = new byte[Math.max(maxBlockSize, 65536) + 1];
			dataAvailable = false;
			readEnabled = true;
			scanPos = writePos = consumed = 0;
		}

		@Override
		public void run() {
			setName(base.getClass() + " reader");

			while (state != 5) {
				connect();
				readLoop();
				waitBeforeRetry();
			}
		}

		/** @internal */
		private void deliver(byte[] buffer, boolean delimited) {
			// consumed advances only after onReceive returns. If the session stops or framing
			// changes first, scanning rewinds and the chunk is delivered again later, or dropped
			// with the session. While notifyOnReceive is false, the thread parks here.
			synchronized (syncLock) {
				while (true) {
					if ((state != 2) || (!readEnabled)) {
						scanPos = consumed;
						pendingCR = -1;
						return;
					}

					if (notifyOnReceive) {
						base.onActivity(buffer.length);
						onReceive(buffer, delimited);
						consumed = scanPos;
						HashtableUtil.notifyAllWaiters(syncLock);
						return;
					}

					try {
						syncLock.wait();
					} catch (InterruptedException e) {
						
					}
				}
			}
		}

		/** @internal */
		private void reportError(CodedException2 error) {
			// Errors are forwarded only while a session is active; errors from a stopped or
			// replaced reader are ignored.
			synchronized (syncLock) {
				if (state == 2) { TcpConnection.this.reportError(error); }
			}
		}
	}
}

/// @endcond
