/*
 * Runs the data channel of one file transfer for an FtpClient. The owner sets the state, the
 * streams and the compression before start or setActive connects with busy set. fireConnected
 * spins until clearBusy is called and may start TLS first; in state 2 it pumps inputStream to the
 * socket and then disconnects. Incoming blocks pass through notifyData, which decompresses them
 * when a filter is set and then hands raw bytes to the owner, writes them to outputStream, or
 * splits them into list lines. fireDisconnected reports the end for the other states and resets
 * state and filter.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

//============================================================================
/**
 * This class is used to transfer data over the Data Connection to or from the
 * server.
 */
class LocalFileTransfer extends ServerListener {
	/**
	 * Moves data for one transfer through owner. state picks the direction and handling: 2 sends
	 * from inputStream, 3 writes to outputStream, and 1, 4, 5 and 6 pass data to the owner.
	 */
	private FtpClient owner = null;
	private long bytesTransferred = 0;
	private int state = 0;

	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	// wait for connection
	private boolean busy = false;

	// compression
	private ZlibCodec filter = null;
	// decompressed data can end in the middle of a line
	private String pendingLine = null;
	private boolean lengthKnown = false;
	/**
	 * Used as a number of seconds: with lengthKnown set, the send loop keeps polling an exhausted
	 * stream for this long.
	 */
	private int blockSize = 0x01;

	public LocalFileTransfer(FtpClient owner, Object user) {
		super(user);
		this.owner = owner;
		this.setSingleLineMode(true);
		this.setMaxLineLength(0x010000);
	}

	public void start() {
		setLocalHost(owner.getLocalHost());
		// The owner's local port is applied only when its localHost field is non-empty.
		if (!BinaryCodec.isEmpty(owner.localHost)) {
			setLocalPort(owner.localPort);
		}
		setFlushOnWrite(false);
		// busy makes fireConnected wait until clearBusy clears it.
		busy = true;
		doConnect(true, false);
	}

	@Override
	public void setActive(boolean value) throws EncodingException {
		setLocalHost(owner.getLocalHost());
		setLocalPort(owner.localPort);
		setFlushOnWrite(false);
		if (value) {
			busy = true;
		}
		super.setActive(value);
	}

	public void clearBusy() {
		busy = false;
	}

	@Override
	public void setSocketTimeout(int value) {
		super.setSocketTimeout(value);
	}

	public void setInputStream(InputStream value) {
		this.inputStream = value;
	}

	public void setLocalOutputStream(OutputStream value) {
		this.outputStream = value;
	}

	public void setBytesTransferred(long value) {
		this.bytesTransferred = value;
	}

	@Override
	public void reportError(EncodingException ex) {
		if (ex != null) {
			owner.setException(ex);
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * States 1 to 3 carry raw bytes with no delimiter, and states 4 to 6 carry CRLF-delimited text
	 * lines. Any other value changes only the stored state.
	 */
	public void setState(int value) {
		this.state = value;
		switch (value) {
		case 1:
		case 2:
		case 3:
			setSingleLineMode(false);
			setDelimiter(EMPTY_BYTES);
			break;
		case 4:
		case 5:
		case 6:
			setDelimiter(CRLF_BYTES);
			setSingleLineMode(true);
			break;
		}
	}

	public void initFilter(boolean compress, int compressionLevel) {
		if (compress) {
			filter = new ZlibCodec();
			// Rescales the level by 6/9 and truncates it: 9 gives 6, 5 gives 3 (from 3.33), and 1
			// gives 0.
			filter.setLevel ( (int) (compressionLevel / 9.0 * 6.0));
			// Compressed bytes do not line up with CRLF lines, so delimiting is turned off here
			// and lines are rebuilt after decompression in processData.
			setSingleLineMode(false);
			setDelimiter(EMPTY_BYTES);
			pendingLine = null;
		} else {
			if (filter != null) {
				filter.close();
				filter = null;
			}
		}

	}

	public boolean isLengthKnown() {
		return lengthKnown;
	}

	public void setLengthKnown(boolean value) {
		lengthKnown = value;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int value) {
		blockSize = value;
	}

	private void processData(byte[] buf, int type) {
		String line = owner.charsetConfig.decodeBytes(buf);
		if (filter != null) {
			String[] lines = StringCodec2.split(line, "\r\n");
			for (int i = 0; i < lines.length; i++) {
				// The last piece is held back unless the text ends in CRLF, and it is then
				// prefixed to the first piece of the next block. For example, blocks "a\r\nb" and
				// "c\r\nd" give the lines "a" and "bc", and "d" is held.
				if ( (i == lines.length - 1) && !line.endsWith("\r\n")) {
					pendingLine = lines[i];
				} else {
					if (i == 0 && pendingLine != null) {
						lines[i] = pendingLine + lines[i];
						pendingLine = null;
					}
					owner.parseListLine(lines[i], type);
				}
			}
		} else {
			owner.parseListLine(line, type);
		}

	}

	@Override
	protected boolean hasConnectionSlot() {
		// An incoming data connection is accepted only while none is connected.
		return ! (isConnected());
	}

	@Override
	protected boolean handleConnection(Socket socket) {
		setRemoteHost(HashtableUtil.getRemoteHostAddress(socket));
		setRemotePort(HashtableUtil.getRemotePort(socket));
		setClientMode(false);
		connectWithSocket(socket);
		doConnect(true, false);

		return true;
	}

	@Override
	public void fireConnected(int ErrorCode, String Description) {

		// Waits, pumping events, until the owner calls clearBusy; the loop also stops if the
		// connection drops.
		while (busy && isConnected()) {
			processEvents();
		}

		if (!isConnected()) {
			if (ErrorCode != 0) {
				// Only a failed connect resets the state; a disconnect with ErrorCode 0 keeps it.
				this.state = 0;
			}
			return;
		}

		// A data channel to be secured (mode 2) that is not yet secured starts its TLS handshake first.
		if (activeAuthMode == 2 && secureState == 0) {
			secureState = 2;
			startSslWithTimeout(0);
			return;
		}

		if (owner == null) {
			return;
		}

		switch (this.state) {
		case 2: {
			try {
				owner.onStateChanged(0);

				/*
				 * Start reading the stream in, make sure buffers aren't too
				 * small
				 */

				int i = 0;
				// The buffer size follows the maximum line length, or 0x010000 when that is 0.
				byte[] readBuffer = new byte[getMaxLineLength() == 0 ? 0x010000 : getMaxLineLength()];
				DateHelper timeout = new DateHelper().addSeconds(blockSize);
				boolean sent = false;
				do {
					while ( (i = inputStream.read(readBuffer, 0, readBuffer.length)) > 0 &&
						   isConnected()) {
						if (filter != null) {
							byte[] packed = filter.compressRange(readBuffer, 0, i);
							sendChunkAt(packed, 0, packed.length, 3);
						} else {
							sendChunkAt(readBuffer, 0, i, 3);
						}
						bytesTransferred += i;
						owner.onDataBlock(0,
								(lengthKnown ? -1 : bytesTransferred), EMPTY_BYTES);
						timeout = new DateHelper().addSeconds(blockSize);
					}

					// keep reading until the timeout runs out
					sent = lengthKnown && i <= 0 && timeout.compareWith(DateHelper.now()) > 0;

					if (sent) {
						owner.processEvents();
					}
				} while (sent);
			} catch (IOException e) {
				String err = "Could not read LocalFile: " +
					EncodingException.describe(e);
				owner.setException(new EncodingException(303, err));
			} catch (Exception ex) {
				owner.setException(ex);
			}
			finally {
				// The end is reported and the connection closed even after a read error.
				// fireDisconnected skips its own end report for state 2, so the end is reported
				// only once.
				owner.onTransferEnded(0);
				/*
				 * End the current connection
				 */
				doConnect(false, false);
			}
			break;
		}
		default:
			owner.onStateChanged(1);
			setFlushOnWrite(true);
			break;
		}
	}

	/*
	 * Report the result of the whole transfer.
	 */
	@Override
	public void fireDisconnected(int ErrorCode, String Description) {
		switch (this.state) {
		// The send state already fired its end event in fireConnected.
		case 2:
			break;
		default:
			owner.onTransferEnded(1);
			break;
		}

		if (filter != null) {
			filter.close();
			filter = null;
		}
		this.state = 0;
	}

	/*
	 * A received data block.
	 */
	@Override
	public void notifyData(byte[] data, boolean openChannel) {
		if (filter != null) {
			// Decompression comes before counting, so on receive bytesTransferred counts
			// decompressed bytes.
			data = filter.decompress(data, 0, data.length);
		}

		bytesTransferred += data.length;

		switch (this.state) {
		case 1:
			owner.onDataBlock(1,
					   bytesTransferred, data);
			break;
		case 3:
			try {
				outputStream.write(data, 0, data.length);
				owner.onDataBlock(1,
						   bytesTransferred, EMPTY_BYTES);
			} catch (IOException e) {
				String err = "Can't write to LocalFile: " +
					EncodingException.describe(e);
				// A write failure here is thrown to the caller, whereas the send path stores its
				// errors on the owner.
				throw new EncodingException(304,
									err);
			}
			break;
		case 4:
		case 5:
		case 6:
			processData(data, this.state);
			break;
		}
	}

	@Override
	public void onStatus(int code, String info) {
		owner.onStatus(code, "[DI] " + info);
	}

	@Override
	void onBytesTransferred(int count) {
		owner.onActivity(count);
		super.onBytesTransferred(count);
	}


	@Override
	public void dispatchMessage(String message) {
		owner.dispatchMessage("[DI] " + message);
	}


}
