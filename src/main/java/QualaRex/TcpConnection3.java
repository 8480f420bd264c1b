package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A bidirectional TCP/IP connection.
 */
class TcpConnection3 extends PlatformFlags {
	/** Connection state. */
	private int state = 0;
	/** Current I/O operation state. */
	private int ioState = 0;
	/** Whether this object is being used in blocking mode (0) or not. */
	private int blocking = 0;
	/** Active socket. */
	private Socket socket = null;
	/** Socket reader thread. */
	private ReaderThread reader = null;
	/** Socket writer thread. */
	private WriterThread writer = null;
	/** Remote ip address. */
	private String remoteHost = "";
	/** Remote port number. */
	private int remotePort = 0;
	/** Local ip address. */
	private String localHost = "";
	/** Local port number. */
	private int localPort = 0;
	/** Local receive buffer length size. */
	private int receiveBufferSize = 65536;
	/** Local send buffer length size. */
	private int sendBufferSize = 65536;
	/** Whether received data is split into lines. */
	private boolean lineMode = false;
	/** Local delimiter. */
	private byte[] delimiter = EMPTY_BYTES;
	/** Local buffer size. */
	private int bufferSize = 2048;
	/** Max amount of bytes to read in one time. */
	private int maxReadLength = 0;
	/** Whether received data may be delivered. */
	private boolean writeEnabled = true;
	/** Linger state. */
	private boolean lingerEnabled = true;
	/** Linger time in seconds. */
	private int lingerTime = 0;
	/** Disable Nagle's algorithm for this connection. */
	private boolean noDelay = false;
	/** Enable/disable keep alive. */
	private boolean keepAlive = false;
	/** Local write timeout value. */
	private int sendTimeout = 0;
	/** Local read timeout value. */
	private int receiveTimeout = 0;
	/** Whether last write action would have blocked. */
	private boolean wouldBlock = false;
	/** Last written bytes. */
	private int lastWritten = 0;
	/** Idle timeout. */
	private int idleTimeout = 1;
	/** Socket owner. */
	private ConnectionCallback owner = null;
	/** Amount of bytes sent since last reset. */
	private long bytesSent = 0;
	/** Max outgoing data rate. */
	private long maxRate = 0;
	/** Start of the current rate measuring period. */
	private long rateStart = 0;
	/** Last time data was written. */
	private long lastActivity = 0;
	/** 
	 * Whether the TcpConnection will use random ports when its local port 
	 * number is set to 0.
	 */
	private boolean useRandomPorts = false;


	/**
	 * Reader thread
	 */
	class ReaderThread extends Thread {
		/** Current state of thread. */
		private int state = 4;
		/** Socket to read from. */
		private volatile Socket activeSocket;
		/** Stream to read from. */
		private volatile InputStream input;
		/** If all the data has been read. */
		private boolean inputDone = false;
		/** If the stream is readable. */
		private boolean readable = true;
		/** False while a connect attempt is running. */
		private boolean connecting = true;
		/** If real Java stream returned -1 */
		private boolean endOfStream = false;
		/** Local buffer array. */
		private byte[] buffer;

		/** If there is data in the buffer to be read. */
		private boolean hasData;
		/** 
		 * Start position of current content data. 
		 */
		private int readStart;
		/** 
		 * Position for next char to be read. 
		 */
		private int parsePos;
		/** 
		 * End of stream position. 
		 * This is new content data.
		 */
		private int writePos;
		/**
		 * Terminator byte of the last line read, or -1.
		 */
		private int pendingCr = -1;
		/** Whether the caller has been asking the reader to pause. */
		boolean pauseRequested = false;
		/** Whether the reader is actually paused and waiting. */
		boolean paused;
		/** Whether a data retrieval is in progress and the reader is waiting
		for it to complete. */
		boolean waiting = false;


		/**
		 * Constructor.
		 */
		public ReaderThread(boolean daemon) {
			setDaemon(daemon);
		}


		/**
		 * Indicates whether the thread can be reused or not.
		 */
		private boolean isActive() {
			// A reader in the middle of connecting, where connecting is false, or one already told
			// to terminate, is not reused. connect then creates a new thread.
			return connecting && state != 5;
		}


		/**
		 * Opens the input stream.
		 */
		private void openInput() {
			activeSocket = socket;
			try {
				if(activeSocket != null)
					input = activeSocket.getInputStream();
				else
					input = null;
			} catch(Exception e) {
				input = null;
			}
			endOfStream = false;
		}


		/**
		 * Sets the "pause" status of the reader.
		 */
		void setPaused(boolean value) throws CodedException {
			synchronized(lock) {
				pauseRequested = value;

				// Not waiting for data from the stream at the moment.
				if(!waiting)
					return;

				paused = false;

				// Wait for the current read to finish.
				while(!paused)
					owner.computeRemainingTimeout();
			}
		}


		/**
		 * Stops the reader.
		 */
		private void stopReading() {
			if(state == 5 /* terminate */) return;
			state = 4/* stop */;

			HashtableUtil.notifyAllWaiters(lock);
		}


		/**
		 * Starts the reader.
		 */
		private void begin(Socket socket) {
			activeSocket = socket;

			state = 1/* connect */;
			HashtableUtil.notifyAllWaiters(lock);
		}


		/**
		 * Resets the reader.
		 */
		private void reset() {
			state = 2/* read */;

			pendingCr = -1;
			maxReadLength = getMaxReadLength();
			inputDone = false;

			// Buffer array where input return values will be read to.
			buffer = new byte[Math.max(bufferSize, 65536)+1];

			// If there is data in the buffer to be read off.
			hasData = false;
			// If the stream is readable.
			readable = true;
			// Pointers
			writePos = parsePos = readStart = 0;
		}


		/**
		 * Shuts down immediately the reader.
		 */
		private void terminate() {
			state = 5/* nothing */;
		}


		/**
		 * Opens and connects the socket.
		 */
		private void connectSocket() {
			synchronized(lock) {
				if(this.state != 2/* read */) return;
			}
			// Keep track of pre existing socket. We must close it in case
			// of any error.
			boolean preExisting = (activeSocket != null);
			try {
				if(!preExisting) {
					if(remoteHost.length() == 0)
						throw new CodedException(102, "The RemoteHost address is "
															+ "invalid.");

					// Cancel connect?
					synchronized(lock) {
						// The state is checked again under the lock just before the blocking name
						// lookup and connect, so a disconnect requested earlier cancels the
						// attempt. connecting stays false until the attempt resolves.
						if(this.state != 2 /* read */) return;
						connecting = false;
					}
					InetAddress address =
						InetAddress.getByName(remoteHost);

					// Set local address
					if(localHost.length() > 0 || localPort != 0
							|| useRandomPorts) {
						InetAddress l = null;
						String local = localHost;
						if(local == null || local.length() == 0)
							local = "localhost";

						InetAddress a[] = InetAddress.getAllByName(local);
						// Use a local address of the same family (ipv4 or
						// ipv6) as the remote address.
						for(int i = 0; i < a.length; i++) {
							// The local address must be the same class as the remote one
							// (Inet4Address or Inet6Address). A socket cannot bind one family and
							// connect to the other.
							if(a[i].getClass() == address.getClass()) {
								l = a[i];
								local = l.getHostAddress();
								break;
							}
						}
						if(l == null)
							throw new CodedException(1118, "The LocalHost address "
									+ "is invalid.");
						SecurityManager m = System.getSecurityManager();
						// Specified port?
						if(localPort != 0) {
							if(m != null)
								m.checkConnect(local, localPort);
							activeSocket = new Socket(address, remotePort, l,
									localPort);
						} else if(useRandomPorts) {
							// Random ports.
							// Try ports from a random start until one is
							// available.
							boolean connected = false;
							// The start port lies in 512..811 and ports are tried upward to 999. A
							// SocketException such as a port already in use moves on to the next
							// port, but a refusal from the remote end aborts at once.
							int port = 512 + (int)(System.currentTimeMillis()
									% 300);
							while(port < 1000 && !connected) {
								try{
									if(m != null)
										m.checkConnect(local, port);
									activeSocket = new Socket(address, 
											remotePort, l, port);
									connected = true;
								} catch(ConnectException e) {
									throw new CodedException(e, 10061,
											"System error: No connection "
											+"could be made because the "
											+"target machine actively "
											+"refused it."); 
								} catch(SocketException e) {
									owner.updateStartTime(0);
								}
								port++;
							}
							if(!connected) {
								disconnect();
								CodedException ex = 
										new CodedException(5001,
										"All addresses are in use at this "
										+ "moment.");
								fail(ex);
								return;
							}
						} else { 
							activeSocket = new Socket(address,
									remotePort, l, 0);
						}
					} else {
						activeSocket = new Socket(address, remotePort);
					}
					synchronized(lock) {
						// A disconnect may have come in while the blocking connect was running.
						// The new socket is then closed unused before returning.
						if(this.state != 2 /* read */) {
							try {
								owner.closeSocket(false, activeSocket);
							} catch(IOException e) {
							}
							return;
						}
					}
				}
				// Set the SOCK_STREAM to not persist after closing
				if(preExisting) activeSocket.setSoLinger(false, 0);

				configureSocket(activeSocket, false);

				synchronized(lock) {
					// The state is tested twice because startWriter or its callbacks may change
					// it. If it is no longer read, a socket created here is closed instead of
					// being announced.
					if(this.state == 2 /* read */) {
						input = activeSocket.getInputStream();
						startWriter(activeSocket);
					}
					if(this.state == 2 /* read */) {
						onConnected();
					} else if(!preExisting) {
						try {
							owner.closeSocket(false, activeSocket);
						} catch(IOException e) {
						}
					}
					connecting = true;
				}
			} catch(Exception e) {
				if(!preExisting) if(activeSocket != null)
					try {
						owner.closeSocket(false, activeSocket);
					} catch(IOException ex) {
					}
				
				synchronized(lock) {
					if(this.state == 2/* read */) {
						fail(new CodedException(e));
						state = 4; /* stop */
					}
					connecting = true;
				}
			}
			// The reader keeps no socket reference between cycles. openInput or begin supply the
			// next one.
			activeSocket = null;
		}


		/**
		 * Returns true if there is a data packet available to be read.
		 */
		private boolean hasBytesAvailable() {
			// This has a side effect: inputDone is left true whenever readStart..writePos is
			// non-empty, and the next processBuffer pass then calls commitRead.
			return inputDone = (wrapIndex(writePos, -readStart) != 0);
		}


		/**
		 * Commits the last data read.
		 */
		private void commitRead() {
			// This rewinds parsing to the first undelivered byte, so anything scanned but not
			// delivered is parsed again, for example with a new delimiter or max length.
			parsePos = readStart;
			hasData = true;
			readable = true;
			inputDone = false;
		}


		/**
		 * Computes index + delta, wrapped around the buffer length.
		 *
		 * @param index is starting position.
		 * @param delta is delta distance to get to new position.
		 */
		private int wrapIndex(int index, int delta) {
			// Wraps at most once, so callers must keep |delta| no larger than buffer.length. With
			// a length of 65537, index 65530 and delta 10 give 3, and index 2 with delta -5 gives
			// 65534.
			int result = index + delta;
			if(result < 0) {
				result += buffer.length;
			} else if (result >= buffer.length) {
				result -= buffer.length;
			}
			return result;
		}
		

		/**
		 * Returns offset = i + delta, as per wrapIndex(). 
		 * offset is only returned if there are numBytesNeeded bytes available
		 * in the circular buffer from offset up to writePos.
		 *
		 * @param i is starting position.
		 * @param delta is delta distance to get to new position.
		 * @param numBytesNeeded is the number of bytes which need to be 
		 * available in the circular buffer from position offset, to position writePos.
		 * @return position = i + delta, as per wrapIndex(), if there are 
		 * numBytesNeeded bytes available in the circular buffer from offset 
		 * up to writePos, or -1.
		 */
		private int advanceIfAvailable(int i, int delta, int numBytesNeeded) {
			int offset = wrapIndex(i, delta);
			// This is the number of unread bytes from offset up to writePos, counting the wrap.
			// With a ring length of 10, writePos 3, i 8 and delta 1, offset is 9 and 4 bytes are
			// available, so a request for 2 returns 9.
			if(wrapIndex(writePos, -offset) >= numBytesNeeded) {
				return offset;
			}
			return -1;
		}


		/**
		 * Copies len bytes starting at readStart into data.
		 */
		private void copyFrom(byte[] data, int len) {
			// len must not exceed the bytes between readStart and writePos. Only the wrapped case
			// needs two copies.
			if(writePos > readStart) {
				// v-------------v-----len-----v- length -v
				// +-------------+-------------+-----------+
				// |      n      |      ?      |     ?     |
				// +-------------+-------------+-----------+
				// ^readStart    ^writePos     ^
				System.arraycopy(this.buffer, readStart, data, 0, len);
			} else {
				if(readStart + len <= this.buffer.length) {
					// v-------------v-----len-----v- length -v
					// +-------------+-------------+-----------+
					// |      n      |      ?      |     ?     |
					// +-------------+-------------+-----------+
					// ^writePos     ^readStart    ^
					System.arraycopy(this.buffer, readStart, data, 0, len);
				} else {
					// v-------------v-----len-----v- length -v
					// +-------------+-------------+-----------|
					// |      ?      |      n      |     ?     |
					// +-------------+-------------+-----------+
					//					^readStart    ^writePos^
					int firstPart = (this.buffer.length - readStart);
					System.arraycopy(this.buffer, readStart, data, 0, firstPart);
					// Example with a buffer length of 10, readStart 8 and len 5: 2 bytes come from
					// the tail and 3 from index 0, written at data[2].
					int secondPart = len - firstPart;
					System.arraycopy(this.buffer, 0, data,
							this.buffer.length - readStart, secondPart);
				}
			}
		}


		/**
		 * Reads the next chunk of data up to the delimiter.
		 */
		private byte[] readUntilDelimiter(byte chars[], boolean[] existsDelimiter) {
			int len;
			byte[] data = null;
			int offset = parsePos;
			int delimiterLen = chars.length;
			// set intermediateStatus to true if we need to read more data from
			// inputStream before we are sure that we have read a delimiter.
			boolean intermediateStatus = false;

			int max = bufferSize;
			if(maxReadLength > 0)
				max = Math.min(maxReadLength, max);
			// The first pass tests the byte at parsePos itself, and later passes step forward one
			// byte. The loop ends with null once fewer than delimiterLen bytes are left after
			// parsePos.
			while(-1 != (offset =
					advanceIfAvailable(parsePos, (intermediateStatus ? 1 : 0),
					delimiterLen))) {

					parsePos = offset;

					// Deliver a full chunk once the max length is reached.
					if(max > 0) {
						int readLen = wrapIndex(parsePos, -readStart);
						// Once max undelimited bytes have piled up, they are delivered as one
						// chunk without a delimiter, so the buffer cannot fill up waiting for one.
						if(readLen == max) {
							data = new byte[max];
							copyFrom(data, max);
							break;
						}
					}
					int cmpStart = offset;
					// loop over the buffer, checking its characters one-by-one,
					// against the requested delimiter array.
					int x = 0;
					for (; x < delimiterLen
							&& buffer[cmpStart] == chars[x]; x++) {
						cmpStart = wrapIndex(cmpStart, 1);
					}

					// All delimiter characters were found?
					if(x == delimiterLen) {
						// The delimiter is not part of the delivered data;
						// parsePos is set past its end.
						// readStart will be updated once the gathered data
						// has been handled by the onReceive() call.
						len = wrapIndex(cmpStart, -readStart) - delimiterLen;
						data = new byte[len];
						copyFrom(data, len);
						// Update parsePos once data has been retrieved.
						parsePos = cmpStart;
						existsDelimiter[0] = true;
						break;
					}

					intermediateStatus = true;
			}
			return data;
		}


		/**
		 * Reads the next line.
		 */
		private byte[] readLine() {
			int len;
			byte[] data = null;
			int offset = parsePos;
			// set intermediateStatus to true if we need to read more data from
			// inputStream before we are sure that we have read a delimiter.
			boolean intermediateStatus = false;

			while(-1 != (offset = advanceIfAvailable(parsePos,
					(intermediateStatus ? 1 : 0), 1))) {

				// In order to support both \r and \n line endings, we also
				// need to handle \r\n. We keep track of a single char
				// which is a pending \r byte.
				parsePos = offset;
				byte delimiterChar = buffer[parsePos];
				// Either CR or LF ends a line. The terminator is remembered in pendingCr so that
				// an LF directly after a CR is skipped on the next pass instead of producing an
				// empty line.
				if(delimiterChar == 0x0D/* '\r' */ || delimiterChar == 0x0A/* '\n' */) {
					parsePos = wrapIndex(parsePos, 1);
					// The minus one drops the terminator. For "abc\n" at readStart 0, parsePos
					// becomes 4 and len is 3.
					len = wrapIndex(parsePos, -readStart) - 1;
					data = new byte[len];
					copyFrom(data, len);

					// Keep track of the byte value in case it was \r, so we 
					// can step over a \n, but not a \r after that.
					pendingCr = delimiterChar;
					break;
				}
				intermediateStatus = true;
			}
			return data;
		}


		/**
		 * Reads the next chunk of data.
		 */
		private byte[] readChunk() {
			byte[] data = null;
			// Return next available data.
			int len = getBufferSize();
			if(maxReadLength != 0) {
				len = Math.min(maxReadLength, len);
			}
			// A full chunk of len bytes is delivered as soon as it is available. Shorter
			// remainders are only delivered when no custom delimiter is set, because otherwise
			// they may still be waiting for the delimiter.
			if(wrapIndex(writePos, -readStart) >= len) {
				data = new byte[len];
				copyFrom(data, len);
				// Content data is not necessarily empty yet.
				// Multiple reading will be done as required.
				parsePos = wrapIndex(readStart, len);
			} else {
				// With a delimiter set, a partial tail stays buffered and null is returned, so
				// processBuffer goes back to reading from the stream.
				if(delimiter.length == 0) {
					len = wrapIndex(writePos, -readStart);
					data = new byte[len];
					copyFrom(data, len);
					parsePos = writePos;
				}
			}
			return data;
		}


		/**
		 * Reads from input stream.
		 * Returns false when the end of the stream was reached.
		 */
		private boolean readFromStream() throws IOException {
			if(writePos >= readStart) {
				int space = buffer.length - writePos;
				// Maintain an extra byte in the buffer so both
				// writePos and readStart don't point to the same
				// index.
				if(readStart == 0) space--;
				int count;
				try {
					count = input.read(buffer, writePos, space);
					owner.recordExchange(1, buffer, writePos, count);
				} catch(InterruptedIOException e) {
					// The socket has a 100 ms SO_TIMEOUT, so a timed-out read lands here.
					// Returning true means "still open" and lets processBuffer recheck state and
					// pause flags.
					return true;
				}
				// It may return -1 to indicate that no additional data is
				// available, because the writer side of the connection has
				// been closed.
				if(count == -1) {
					// A return of -1 means the peer has closed its sending side. processBuffer
					// then either treats it as a half close or starts a disconnect.
					return false;
				} else {
					writePos = wrapIndex(writePos, count);
					// Set the flag if we have data in the buffer.
					hasData = true;
				}
			}
			if(writePos < readStart) {
				int count;
				try {
					// The minus one keeps writePos from catching up with readStart. For example,
					// readStart 100 and writePos 40 allow 59 bytes. Each read in this branch is
					// capped at 2048 bytes.
					int space = readStart - writePos - 1;
					if(space > 2048)
						space = 2048;
					count = input.read(buffer, writePos, space);
					owner.recordExchange(1, buffer, writePos, count);
				} catch(InterruptedIOException e) {
					return true;
				}
				if(count == -1) {
					return false;
				} else {
					writePos = wrapIndex(writePos, count);
					// Set the flag if we have data in the buffer.
					hasData = true;
				}
			}
			return true;
		}


		/**
		 * Processes the read buffer.
		 */
		private void processBuffer() {
			boolean intermediateStatus = true;
			boolean endReported = false;

			CodedException ex = null;

			while(true) {
				synchronized(lock) {
					if(state != 2 /* read */)
						return;

					// A false readable, set by setDelimiter or setMaxReadLength, or a true
					// inputDone forces a commitRead. Parsing then restarts at readStart with the
					// current settings.
					if(readable && !inputDone) {
						// Nothing to reset.
					} else {
						commitRead();
					}
				}

				boolean[] existsDelimiter;

				if(hasData && parsePos != writePos) {
					if(pendingCr != -1) {
						// Only CR followed by LF is collapsed. After LF, or CR followed by
						// something else, the flag is simply cleared and the next byte is parsed
						// normally.
						if(pendingCr == 0x0D/* '\r' */ && buffer[parsePos] == 0x0A/* '\n' */) {
							// Consume the trailing 0x0A after a 0x0D.
							parsePos = advanceIfAvailable(parsePos, 1, 0);
							// The skipped LF belongs to nothing that gets delivered, so readStart
							// moves past it as well.
							readStart = parsePos;
						}
						pendingCr = -1;
						// check for more \r's and \n's in buffer.
						continue;
					}
					if(lineMode) {
						byte[] ld = readLine();
						if(ld != null) {
							deliver(ld, true);
							continue;
						}
					}

					byte[] delim = delimiter;
					if(delim.length != 0) {
						byte[] ld;
						if(null != (ld = readUntilDelimiter(delim,
								(existsDelimiter = new boolean[] { false })))) {
								deliver(ld, existsDelimiter[0]);
								continue;
						}
					}

					byte[] chunk = readChunk();
					if(chunk != null) {
						deliver(chunk, false);
						continue;
					}
					hasData = false;
				}

				// If paused, wait and cycle again.
				synchronized(lock) {
					// While paused, received data stays in the ring and the stream is not read.
					// The loop polls every 100 ms instead of waiting for one notify.
					if(pauseRequested) {
						try {
							lock.wait(100);
						} catch(InterruptedException x) {
						}
						continue;
					}
					// Notify we are going to read from the stream.
					waiting = true;
				}

				if(intermediateStatus && !endOfStream) {
					try {
						intermediateStatus = readFromStream();
						// With half close allowed, the end of stream is remembered and the loop
						// keeps delivering buffered data instead of treating it as a disconnect.
						if(!intermediateStatus && owner.allowHalfClose()) {
							endOfStream = true;
							intermediateStatus = true;
						}
					} catch(IOException e) {
						// Store the error for later notification
						// and then disconnect.
						intermediateStatus = false;
						ex = new CodedException(e);
					}
				}

				synchronized(lock) {
					if(!paused) {
						paused = true;
						HashtableUtil.notifyAllWaiters(lock);
					}

					// Notify we are not inside a stream reading function call.
					waiting = false;
				}

				if(endOfStream && TcpConnection3.this.state == 2/* connected */) {
					// The owner hears of the end once; then the reader waits for the close or a
					// reparse.
					if(!endReported) {
						endReported = true;
						owner.handleHalfClose();
					}
					synchronized(lock) {
						if(state == 2/* read */ && readable) {
							try {
								lock.wait(100);
							} catch(InterruptedException x) {
							}
						}
					}
				} else {
					if(intermediateStatus) {
						// If not connection close, just continue.
					} else {
						// No data was read, assume disconnect.
						synchronized(lock) {
							// Before the close is reported, any data still in the ring, or a
							// pending reparse, is handled first by looping again.
							if(!readable) {
								continue;
							}
							if(hasBytesAvailable()) {
								continue;
							}
						}
						if(ex != null)
							reportError(ex);

						synchronized(lock) {
							if(state == 2/* read */) {
								try {
									if(TcpConnection3.this.state == 2/* connected */
											&& !owner.isErrorSuppressed()) {
										owner.fireError((Exception)ex);
									}
									// The disconnect is started only while this reader is still in
									// the read state, which keeps a stale reader from tearing down
									// a newer connection.
									changeState(false, false);
								} catch(CodedException e) {
								}
							}
						}
					}
				}
			}
		}


		/**
		 * Waits for a new connection or terminates the thread when idle.
		 */
		private void waitRetry() {
			synchronized(lock) {
				long start = System.currentTimeMillis();
				long remaining;
				while(true) {
					// idleTimeout is in milliseconds. If no new begin() arrives in time, the
					// thread ends and a later connect starts a fresh one.
					remaining = start + idleTimeout
							- System.currentTimeMillis();
					if(state == 1/* connect */) {
						// Reconnect
						reset();
						break;
					} else if(remaining <= 0) {
						// Terminate
						state = 5/* nothing */;
						break;
					} else {
						// Sleep
						state = 4/* stop */;
						try {
							lock.wait(remaining);
						} catch(InterruptedException ex) {
						}
					}
				}
			}
		}


		/**
		 * Thread body of the reader thread.
		 */
		@Override
		public void run() {
			setName(owner.getClass() + " reader");
			while(state != 5/* nothing */) {
				/// Connect/reconnect.
				connectSocket();
				// Try to forward received data.
				processBuffer();
				// Sleep a while, or kill thread.
				waitRetry();
			}
		}


		/**
		 * Delivers real buffer to user.
		 */
		private void deliver(byte[] data, boolean delimiterFound) {
			synchronized(lock) {
				while(true) {
					// Shutdown occured mid-loop?
					if(state != 2/* read */ || !readable) {
						// Discard the data that was parsed.
						parsePos = readStart;
						pendingCr = -1;
						return;
					}

					if(writeEnabled) {
						owner.updateStartTime(data.length);
						onReceive(data, delimiterFound);

						// readStart advances only after onReceive returns, so bytes count as
						// consumed only once they are delivered.
						readStart = parsePos;

						HashtableUtil.notifyAllWaiters(lock);
						return;
					}
					try {
						// Wait until delivery is enabled again.
						lock.wait();
					} catch(InterruptedException e) {
					}
				}
			}
		}


		/**
		 * Reports the error while the reader is reading.
		 */
		private void reportError(CodedException ex) {
			synchronized(lock) {
				if(state == 2/* read */) {
					signalError(ex);
				}
			}
		}
	}


	/**
	 * Writer thread.
	 */
	class WriterThread extends Thread {
		/** Current state of thread. */
		private int state = 4;
		/** Socket to write to. */
		private volatile Socket activeSocket;
		/** Stream to write to. */
		private volatile OutputStream output;
		/** Last amount of bytes written. */
		private int written;

		/** Data buffers. */
		private byte[][] buffers;
		/** Currently active buffer. */
		private byte[] currentBuffer;
		/** Offset with respect to current buffer. */
		private int pendingLength;
		/** Number of the current buffer array. */
		private byte bufferIndex;

		/** Whether the buffers need to be reallocated. */
		private boolean swapPending;
		/** Whether the last operation would have blocked. */
		private boolean wouldBlock;
		/** Whether errors and write completion are reported. */
		private boolean running = true;


		/**
		 * Constructor.
		 */
		public WriterThread(boolean daemon) {
			setDaemon(daemon);
		}


		/**
		 * Indicates whether the thread is idle and can be reused.
		 */
		private boolean isActive() {
			return state == 4;
		}


		/**
		 * Stops reporting events.
		 */
		private void halt() {
			running = false;
		}


		/**
		 * Signals the thread to disconnect.
		 */
		private void wakeUp() {
			if(state == 5/* nothing */) return;

			state = 3/* disconnect */;
			// With linger off, the socket is closed at once and pending buffered data is not sent.
			// Otherwise writeLoop drains the buffers before run() closes the socket.
			if(!lingerEnabled && activeSocket != null) flushAndClose();

			HashtableUtil.notifyAllWaiters(lock);
		}


		/**
		 * Opens the output stream.
		 */
		private void openStream() {
			activeSocket = socket;
			try {
				if(activeSocket != null)
					output = activeSocket.getOutputStream();
				else
					output = null;
			} catch(Exception e) {
				output = null;
			}
		}


		/**
		 * Closes the socket.
		 */
		private void flushAndClose() {
			CodedException ex = null;
			try {
				owner.closeSocket(false, activeSocket);
			} catch(IOException e) {
				ex = new CodedException(e);
			}
			activeSocket = null;
			output = null;
			synchronized(lock) {
				if(running) {
					handleDisconnect(ex);
				}
			}
		}


		/**
		 * Initiates data writing.
		 */
		private void begin(Socket socket) {
			activeSocket = socket;

			state = 1/* connect */;
			written = 0;

			// bufferIndex is read before it is reset, so currentBuffer follows the index left by
			// the previous connection. Both index values point into the new array.
			buffers = new byte[3][ sendBufferSize ];
			currentBuffer = buffers[ bufferIndex ];
			pendingLength = bufferIndex = 0;

			swapPending = wouldBlock = false;
			running = true;

			try {
				output = socket.getOutputStream();
			} catch(IOException ex) {
				output = null;
				signalError(new CodedException(ex));
			}
		}


		/**
		 * Requests the buffers to be reallocated.
		 */
		private void markFlush() {
			swapPending = true;
		}


		/**
		 * Returns last written amount of bytes.
		 */
		private int getWritten() {
			return written;
		}


		/**
		 * Marks write as done.
		 */
		private void notifyWriteDone() {
			synchronized(lock) {
				if(running && wouldBlock) {
					wouldBlock = false;
					resumeAfterWrite();
				}
			}
		}


		/**
		 * Marks the writing thread to shut down.
		 */
		private void terminate() {
			state = 5/* nothing */;
			running = false;
		}


		/**
		 * Puts the thread to wait until data becomes available.
		 */
		private void waitForData() {
			synchronized(lock) {
				long start = System.currentTimeMillis(),
						remaining;
				while(true) {
					remaining = start + idleTimeout
							- System.currentTimeMillis();
					if(state == 1/* connect */) {
						// Write
						state = (output == null ? 5/* nothing */
								: 2/* write */);
						break;
					} else if(remaining <= 0) {
						// Kill
						state = 5/* nothing */;
						break;
					} else {
						// Sleep
						state = 4/* stop */;
						try {
							lock.wait(remaining);
						} catch(InterruptedException ex) {
						}
					}
				}
			}
		}


		/**
		 * Number of bytes sent per second.
		 */
		private long getWriteRate() {
			synchronized(lock) {
				long curTime = System.currentTimeMillis();

				if(curTime - lastActivity > 60000) {
					lastActivity = curTime;
					bytesSent = 0;
					rateStart = curTime;
				}

				// A maxRate of 0 or less means no limit, and -1 tells throttle to skip the limit.
				if(maxRate <= 0) {
					return -1;
				}

				long delta = curTime - rateStart;
		
				if(delta <= 0) {
					return 0;
				}
		
				if(bytesSent < 0) {
					bytesSent = 0;
				}
		
				// This gives bytes per second since rateStart. For example, 50000 bytes over 2000
				// ms gives 25000. The counters restart after 60 s without writes.
				return (long) (bytesSent / (delta / 1000.0));
			}
		}


		/**
		 * Limits the data transfer rate if MaxRate is set.
		 */
		private void throttle() {
			// Delay send operation if rate exceeds limit.
			long rate = getWriteRate();
			if(rate < 0) {
				// No throttling.
				return;
			}
			// The caller holds the lock during this loop. The rate only falls as time passes,
			// because bytesSent cannot grow until the write completes.
			while(rate > maxRate) {
				owner.computeRemainingTimeout();
				rate = getWriteRate();
			}
		}


		/**
		 * Copies data into buffers.
		 */
		private void buffer(byte[] data, int offset, int len)
				throws CodedException {
			// Only what fits in the current buffer is copied. For example, with 65536 bytes of
			// capacity, 65000 pending and len 1000, written is 536 and code 135 is thrown, so the
			// caller can resend from offset + 536.
			written = Math.min(currentBuffer.length - pendingLength, len);
			System.arraycopy(data, offset, currentBuffer, pendingLength,
					written);
			pendingLength += written;
			if(written < len) {
				wouldBlock = true;
				throw new CodedException(135, "Operation would block.");
			}
		}


		/**
		 * Writes buffers to socket until they are empty.
		 */
		private void writeLoop() {
			while(true) {
				synchronized(lock) {
					// Have data to write?
					if(pendingLength == 0/* none */) {
						if(state == 2 /* write */) {
							try {
								lock.wait();
							} catch(InterruptedException ex) {
							}
						} else {
							return; // Done.
						}
					}
					if(swapPending) {
						swapPending = false;
						// This reallocates after setSendBufferSize. Only buffers[2] and the next
						// toggled buffer pick up the new size, and currentBuffer keeps its old
						// array until the toggle.
						buffers = new byte[3][ sendBufferSize ];
					}
				}

				if(pendingLength > 0) {
					byte[] oldBuffer;
					int length;
					try {
						synchronized(lock) {
							// buffers[2] is a snapshot that is sent outside the lock. Meanwhile
							// new writes fill the other of buffers[0] and buffers[1].
							oldBuffer = buffers[ 2 ];
							length = pendingLength;
							if (oldBuffer.length < length) { oldBuffer = new byte[length]; }
							// Reuse the 3rd buffer to minimize object creation.
							System.arraycopy(currentBuffer, 0, oldBuffer, 0,
									length);
							// Toggle between buffers[0] and buffers[1].
							// bufferIndex will equal 0 or 1.
							bufferIndex = (byte) (1 - bufferIndex);
							// Allow data to be buffered in the new array while
							// the contents of the old one get sent.
							currentBuffer = buffers[ bufferIndex ];
							// currentBuffer is free again.
							pendingLength = 0;

							// Wait for bandwidth to be available.
							throttle();
						}

						if(output != null) {
							// May block.
							output.write(oldBuffer, 0, length);

							synchronized(lock) {
								lastActivity = System.currentTimeMillis();
								bytesSent += length;
							}

							// This releases a writer that was refused with code 135, or signals
							// onConnect that more data can be sent.
							notifyWriteDone();
						}
					} catch(IOException e) {
						synchronized(lock) {
							if(running) {
								signalError(new CodedException(e));
							}
						}
					}
				}
			} // while( true )
		}


		/**
		 * Tells the thread to wait or write data.
		 */
		@Override
		public void run() {
			Thread.currentThread().setName(owner.getClass() + " writer");
			while(state != 5/* nothing */) {
				waitForData();
				writeLoop();
				synchronized(lock) {
					if(activeSocket != null)
						flushAndClose();
				}
			}
		}
	}


	/**
	 * Constructs a new socket.
	 */
	TcpConnection3(ConnectionCallback owner, Socket socket,
			Object objectLock) {
		
		this.lock = objectLock;
		
		this.owner = owner;
		this.socket = socket;
	}


	/**
	 * Assigns existing socket to communication.
	 */
	public void setSocket(Socket socket) {
		synchronized(lock) {
			this.socket = socket;
			if(reader != null)
				reader.openInput();
			if(writer != null)
				writer.openStream();
			// A null or closed socket shuts the connection down right away, after the threads have
			// picked up the new streams.
			if(socket == null || socket.isClosed())
				disconnect();
		}
	}


	/**
	 * Returns the underlying socket object.
	 */
	public Object getSocketObject() {
		return getSocket();
	}


	/**
	 * Returns the underlying socket.
	 */
	public Socket getSocket() {
		return socket;
	}


	/**
	 * Returns the max rate for this connection.
	 */
	public long getMaxRate() {
		return maxRate;
	}


	/**
	 * Sets the max rate for this connection.
	 *
	 * @param rate The max rate.
	 */
	public void setMaxRate(long rate) {
		maxRate = rate;
	}


	/**
	 * Sets the "pause" status of the reader.
	 */
	void setReadPaused(boolean value) throws CodedException {
		reader.setPaused(value);
	}


	/**
	 * Connects or disconnects the socket.
	 */
	void changeState(boolean connect, boolean block) throws CodedException {
		// A write loop is still running. Setting wait makes it return, and a blocking caller waits
		// to be notified.
		if(ioState == 3/* flush */ || ioState == 2/* unblock */) {
			ioState = 4/* wait */;
			while(ioState == 4/* wait */) {
				if(block) {
					try {
						lock.wait();
					} catch(InterruptedException e) {
					}
				} else {
					break;
				}
			}
		}
		// blocking is 0 for blocking callers, who pump events below until the connection state
		// moves away from its old value.
		this.blocking = block ? 0 : 1;
		int oldState = state;

		if(connect) {
			connect();
		} else {
			if(state == 0/* disconnect */)
				return;
			disconnect();
		}

		if(this.blocking == 0) {
			while(oldState == state) {
				try {
					owner.computeRemainingTimeout();
				} catch(CodedException ex) {
					// If event processing fails, the connection is torn down before the error is
					// passed on.
					disconnect();
					throw ex;
				}
			}
		}
	}


	/**
	 * Connects the socket.
	 */
	private void connect() {
		state = 1/* connect */;
		ioState = 0/* nothing */;

		// Read thread.
		if(reader != null && !reader.isActive()) {
			reader.terminate();
			reader = null;
		}
		if(reader == null) {
			// A live idle reader is reused. Otherwise a new thread is started, as a daemon only
			// when the owner asks for one.
			reader = new ReaderThread(owner != null
					&& owner.useDaemonThreads == true);
			reader.start();
		}

		// Write thread.
		if(writer != null) {
			// halt comes before wakeUp so the old writer closes its socket without reporting a
			// disconnect for the new attempt.
			writer.halt();
			writer.wakeUp();
		}
		reader.begin(socket);
	}


	/**
	 * Disconnects the socket.
	 */
	private void disconnect() {
		// Set the state first so the other threads leave their loops.
		state = 3/* disconnect */;

		synchronized(lock) {
			if(reader != null)
				reader.stopReading();
			if(writer != null)
				writer.wakeUp();
		}

		this.socket = null;
	}


	/**
	 * Enables incoming data event.
	 */
	void setWriteEnabled(boolean value) {
		synchronized(lock) {
			writeEnabled = value;
			if(state == 2/* connected */ && value) {
				HashtableUtil.notifyAllWaiters(lock);
			}
		}
	}


	/**
	 * Writes data to socket.
	 */
	void write(byte[] data) throws CodedException {
		if(data == null)
			return; // Writing a null byte array does nothing.
		write(data, 0, data.length);
	}


	/**
	 * Writes data to socket.
	 */
	void write(byte[] buffer, int offset, int len)
			throws CodedException {
		synchronized(lock) {
			// A write is already in progress.
			if(ioState == 3/* flush */
					|| ioState == 2/* unblock */
					|| ioState == 4/* wait */) {
				wouldBlock = true;
				throw new CodedException(135, "Operation would block.");
			} else if(buffer == null) {
				return;
			} else if(owner.writeMode == 0) {
				// Try immediate write.
				try {
					// In writeMode 0 a partial copy throws code 135 straight to the caller, and
					// writer.getWritten() tells how much was taken.
					writeNow(buffer, offset, len, 1);
				} finally {
					ioState = 1/* done */;
				}
			} else {
				// Do write loop.
				writeLoop(buffer, offset, len, 1);
			}
		}
	}


	/**
	 * Tries to write the entire buffer until the write is finished or
	 * a wait is requested.
	 */
	void writeLoop(byte[] buffer, int offset, int len, int flag)
			throws CodedException {
		lastWritten = 0;
		wouldBlock = false;

		// Prepare to enter loop.
		this.ioState = 3/* flush */;
		int sentTotal = 0;

		try {
			while(true) {
				try {
					if(ioState == 3/* flush */) {
						writeNow(buffer, offset, len, flag);
						sentTotal += writer.getWritten();
						return;
					}
					if(ioState == 4/* wait */) return;
				} catch(CodedException ex) {
					// Only trap BlockingAction Exceptions.
					if(ex.getCode() != 135)
						throw ex;
					// Remove what has been written from front of buffer,
					// adjust writing length.
					int curSent = writer.getWritten();
					offset += curSent;
					len -= curSent;
					sentTotal += curSent;

					ioState = 2/* unblock */;
				}
				// Let other events run while waiting for the writer.
				owner.computeRemainingTimeout();
			}
		} finally {
			// Done with write loop.
			this.ioState = 0/* nothing */;
			// Preserve sentTotal if Write() throws the exception.
			if(!wouldBlock) lastWritten = sentTotal;
		}
	}


	/**
	 * Sends the actual data.
	 */
	void writeNow(byte[] buffer, int offset, int len, int flag)
			throws CodedException {
		if(state == 2/* connected */) {
			owner.recordExchange(0, buffer, offset, len);
			try {
				writer.buffer(buffer, offset, len);
			} finally {
				int sentTotal = writer.getWritten();
				owner.updateStartTime(sentTotal);
				// flag 1 skips onData. flag 2 passes a copy of the accepted bytes, and any other
				// value passes EMPTY_BYTES.
				if(flag != 1) {
					byte[] data = EMPTY_BYTES;
					if(flag == 2) {
						data = new byte[sentTotal];
						System.arraycopy(buffer, offset, data, 0, sentTotal);
					}
					onData(sentTotal, data);
				}
				HashtableUtil.notifyAllWaiters(lock);
			}
		} else {
			throw new CodedException(1117, "Action impossible while not "
						+ "connected.");
		}
	}


	/**
	 * Sets LineMode.
	 */
	void setLineMode(boolean value) {
		synchronized(lock) {
			lineMode = value;
		}
	}


	/**
	 * Returns LineMode.
	 */
	boolean isLineMode() {
		return lineMode;
	}


	/**
	 * Sets a custom delimiter.
	 */
	void setDelimiter(byte[] value) {
		synchronized(lock) {
			delimiter = StringCodec2.copy(value);
			if(state == 2/* connected */) {
				// This forces processBuffer to commit and reparse the undelivered bytes with the
				// new delimiter.
				reader.readable = false;
				HashtableUtil.notifyAllWaiters(lock);
			}
		}
	}


	/**
	 * Returns current delimiter.
	 */
	byte[] getDelimiter() {
		return delimiter;
	}


	/**
	 * Sets max number of bytes to read.
	 */
	void setMaxReadLength(int value) {
		synchronized(lock) {
			// maxReadLength never exceeds bufferSize. A value of 0 means no extra limit.
			if(value > bufferSize) {
				// Clamp to the buffer size.
				value = bufferSize;
			}
			maxReadLength = value;
			if(state == 2/* connected */) {
				reader.readable = false;
				HashtableUtil.notifyAllWaiters(lock);
			}
		}
	}


	/**
	 * Returns the max number of bytes to read.
	 */
	int getMaxReadLength() {
		return maxReadLength;
	}


	/**
	 * Sets a new buffer size.
	 */
	void setBufferSize(int value) {
		synchronized(lock) {
			if(value <= 0)
				return;
			bufferSize = value;
			if(state == 2/* connected */) {
				HashtableUtil.notifyAllWaiters(lock);
			}
		}
	}


	/**
	 * Returns current buffer size.
	 */
	int getBufferSize() {
		return bufferSize;
	}


	/**
	 * Sets linger state.
	 */
	void setLinger(boolean value) throws CodedException {
		synchronized(lock) {
			lingerEnabled = value;
			if(state == 2/* connected */) {
				try {
					if(value) {
						if(lingerTime == 0) {
							socket.setSoLinger(false, 0);
						} else {
							socket.setSoLinger(true, lingerTime);
						}
					} else {
						socket.setSoLinger(true, 0);
					}
				} catch(IOException e) {
					throw new CodedException(700, "System error: "
								+ e.getMessage());
				}
			}
		}
	}


	/**
	 * Returns true if linger is enabled.
	 */
	boolean isLinger() {
		return lingerEnabled;
	}


	/**
	 * Sets linger time in seconds.
	 */
	void setLingerTime(int value) throws CodedException {
		lingerTime = value;
		setLinger(lingerEnabled);
	}


	/**
	 * Returns linger time.
	 */
	int getLingerTime() {
		return lingerTime;
	}


	/**
	 * Sets TcpNoDelay (disables Nagle's algorithm).
	 */
	void setNoDelay(boolean value) throws CodedException {
		synchronized(lock) {
			noDelay = value;
			if(state == 2/* connected */) {
				throw new CodedException(212, "Cannot change TcpNoDelay "
						+ "when connected.");
			}
		}
	}


	/**
	 * Returns true if TcpNoDelay is set.
	 */
	boolean isNoDelay() {
		return noDelay;
	}


	/**
	 * Sets keep alive.
	 */
	void setKeepAlive(boolean value) throws CodedException {
		synchronized(lock) {
			keepAlive = value;
			if(state == 2/* connected */) {
				try {
					socket.setKeepAlive(value);
				} catch(SocketException ex) {
					throw new CodedException(ex);
				}
			}
		}
	}


	/**
	 * Returns true if keep alive is enabled.
	 */
	boolean isKeepAlive() {
		return keepAlive;
	}


	/**
	 * Sets send timeout.
	 */
	void setSendTimeout(int value) throws CodedException {
		synchronized(lock) {
			sendTimeout = value;
		}
	}


	/**
	 * Returns current send timeout.
	 */
	int getSendTimeout() {
		return sendTimeout;
	}


	/**
	 * Sets receive timeout.
	 */
	void setReceiveTimeout(int value) throws CodedException {
		synchronized(lock) {
			receiveTimeout = value;
		}
	}


	/**
	 * Returns current receive timeout.
	 */
	int getReceiveTimeout() {
		return receiveTimeout;
	}


	/**
	 * Sets receive buffer size.
	 */
	void setReceiveBufferSize(int value) throws CodedException {
		synchronized(lock) {
			receiveBufferSize = value;
			if(state == 2/* connected */) {
				try {
					ConnectionCallback.eventQueueFactory.setReceiveBufferSize(socket, value);
				} catch(SocketException ex) {
					throw new CodedException(ex);
				}
			}
		}
	}


	/**
	 * Returns receive buffer size.
	 */
	int getReceiveBufferSize() {
		return receiveBufferSize;
	}


	/**
	 * Sets send buffer size.
	 */
	void setSendBufferSize(int value) throws CodedException {
		synchronized(lock) {
			sendBufferSize = value;
			if(state == 2/* connected */) {
				try {
					ConnectionCallback.eventQueueFactory.setSendBufferSize(socket, value);
					writer.markFlush();
				} catch(SocketException ex) {
					throw new CodedException(ex);
				}
			}
		}
	}


	/**
	 * Returns send buffer size.
	 */
	int getSendBufferSize() {
		return sendBufferSize;
	}


	/**
	 * Sets local address.
	 */
	void setLocalHost(String value) throws CodedException {
		synchronized(lock) {
			if(state == 0/* disconnect */
					|| state == 3/* disconnect */) {
				localHost = (value != null ? value : "");
			} else {
				throw new CodedException(107, "Cannot change the "
						+"LocalHost at this time. A connection is in "
						+ "progress.");
			}
		}
	}


	/**
	 * Returns local address.
	 */
	String getLocalHost() {
		synchronized(lock) {
			if(state == 2/* connected */) {
				return socket.getLocalAddress().getHostAddress();
			} else {
				return localHost;
			}
		}
	}


	/**
	 * Sets local port number.
	 */
	void setLocalPort(int value) throws CodedException {
		synchronized(lock) {
			if(state == 0/* disconnect */
					|| state == 3/* disconnect */) {
				localPort = value;
			} else {
				throw new CodedException(106, "Cannot change the "
						+"LocalPort at this time. A connection is in "
						+ "progress.");
			}
		}
	}


	/**
	 * Returns local port number.
	 */
	int getLocalPort() {
		synchronized(lock) {
			if(state == 2/* connected */) {
				return socket.getLocalPort();
			} else {
				return localPort;
			}
		}
	}


	/**
	 * Sets remote address.
	 */
	void setRemoteHost(String value) throws CodedException {
		synchronized(lock) {
			if(state == 0/* disconnect */
					|| state == 3/* disconnect */) {
				remoteHost = (value != null ? value : "");
			} else {
				throw new CodedException(101, "Cannot change the "
						+ "RemoteHost at this time. A connection is in "
						+ "progress.");
			}
		}
	}


	/**
	 * Sets remote port number.
	 */
	void setRemotePort(int value) throws CodedException {
		synchronized(lock) {
			if(state == 0/* disconnect */
					|| state == 3/* disconnect */) {
				remotePort = value;
			} else {
				throw new CodedException(100, "Cannot change the "
						+ "RemotePort at this time. A connection is in "
						+ "progress.");
			}
		}
	}


	/**
	 * Sets debug; not supported.
	 */
	void setDebug(boolean value) {
	}


	/**
	 * Returns whether the socket is proxied.
	 */
	boolean isProxied() {
		return false;
	}


	/**
	 * Raises exception.
	 */
	private void fail(CodedException ex) {
		state = 0/* disconnect */;
		// Blocking callers get the error through fireError. Non-blocking callers get it through
		// onFailure.
		if(blocking == 0) {
			owner.fireError((Exception)ex);
			HashtableUtil.notifyAllWaiters(lock);
		} else {
			onFailure(ex);
		}
		
	}


	/**
	 * Applies socket options. Pre-existing sockets get default values,
	 * new sockets the configured ones.
	 */
	void configureSocket(Socket socket, boolean isPreExisting) {

		// A pre-existing socket is reset to fixed defaults, and the configured options apply only
		// to sockets opened here.
		if(isPreExisting) {
			try {
				ConnectionCallback.eventQueueFactory.setSendBufferSize(socket, 65535);
			} catch(SocketException ex) {
			}
			try {
				ConnectionCallback.eventQueueFactory.setReceiveBufferSize(socket, 65535);
			} catch(SocketException ex) {
			}
			try {
				socket.setSoLinger(false, 0);
			} catch(SocketException ex) {
			}
			try {
				socket.setTcpNoDelay(false);
			} catch(SocketException ex) {
			}
			try {
				socket.setKeepAlive(false);
			} catch(SocketException ex) {
			}
			try {
				socket.setSoTimeout(0);
			} catch(SocketException ex) {
			}

		} else {
			try {
				ConnectionCallback.eventQueueFactory.setSendBufferSize(socket,
						sendBufferSize);
			} catch(SocketException e) {
			}
			try {
				ConnectionCallback.eventQueueFactory.setReceiveBufferSize(socket,
						receiveBufferSize);
			} catch(SocketException e) {
			}

			if(isLinger()) {
				if(lingerTime == 0) {
					try {
						socket.setSoLinger(false, 0);
					} catch(SocketException e) {
					}
				} else {
					try {
						socket.setSoLinger(true, lingerTime);
					} catch(SocketException e) {
					}
				}
			} else {
				try {
					socket.setSoLinger(true, 0);
				} catch(SocketException e) {
				}
			}

			if(isNoDelay()) {
				try {
					socket.setTcpNoDelay(noDelay);
				} catch(SocketException e) {
				}
			}

			if(isKeepAlive()) {
				try {
					socket.setKeepAlive(true);
				} catch(SocketException e) {
				}
			}
			
			try {
				// Short read timeout so the reader thread notices state
				// changes while blocked in Socket.read().
				socket.setSoTimeout(100);
			} catch(SocketException e) {
			}
		}
	}


	/**
	 * Starts the writing thread.
	 */
	private void startWriter(Socket socket) {
		this.socket = socket;
		if(writer != null && !writer.isActive()) {
			writer.terminate();
			writer = null;
		}
		if(writer == null) {
			writer = new WriterThread(owner != null
					&& owner.useDaemonThreads == true);
			writer.start();
		}
		writer.begin(socket);
	}


	/**
	 * Handles successful connection.
	 */
	private void onConnected() {
		state = 2/* connected */;
		HashtableUtil.notifyAllWaiters(lock);
		owner.updateStartTime(0);

		// Notify the user.		
		onFailure((CodedException)null);
		resumeAfterWrite();
	}


	/**
	 * Handles disconnection.
	 */
	private void handleDisconnect(CodedException ex) {
		if(ioState == 2/* unblock */) {
			ioState = 3/* flush */;
		}

		if(blocking == 0) {
			owner.fireError((Exception)ex);
		}

		// Process the socket closing event.
		boolean disconnected = (state == 3 /* disconnect */);
		// Any close ends in state 0, but onDisconnect fires only when the disconnect was requested
		// (state 3).
		state = 0/* error */;
		if(disconnected) {
			onDisconnect(blocking == 0 ? owner.lastError : ex);
		}
		HashtableUtil.notifyAllWaiters(lock);
	}


	/**
	 * Resumes a blocked write loop, or signals that more data can be sent.
	 */
	private void resumeAfterWrite() {
		// A write loop waiting on code 135 is resumed. Otherwise the owner is told the connection
		// can send.
		if(ioState == 2/* unblock */) {
			ioState = 3/* flush */;
		} else {
			onConnect();
		}
		HashtableUtil.notifyAllWaiters(lock);
	}


	// Local events
	//


	/**
	 * Data has been sent.
	 */
	public void onData(int length, byte[] data) {
	}


	/**
	 * Connection has been established or a connection error occured.
	 */
	public void onFailure(CodedException err) {
	}


	/**
	 * Connection has been disconnected.
	 */
	public void onDisconnect(CodedException err) {
	}


	/**
	 * Data has been received.
	 */
	public void onReceive(byte[] data, boolean delimiterFound) {
	}


	/**
	 * Status change event.
	 */
	public void onStatus(int state, String status) {
	}
	
	
	// Global events
	//
	
	
	/**
	 * Connection is ready to send data.
	 */
	public void onConnect() {
	}
}
