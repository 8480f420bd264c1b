/*
 * Sends written bytes to an optional output stream and an optional digest together, so data is
 * hashed while it is written. Bytes held in the internal buffer are written out before each new
 * write. flush and close call write with a zero length to drain that buffer. The target is closed
 * only if setCloseTarget(true) was called.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class TeeOutputStream implements ByteSink {
	Vector pendingWrites = new Vector();
	Vector closeActions = new Vector();
	long byteCount = 0L;
	private OutputStream target;
	private ByteDigest digest;
	byte[] buffer = new byte[1000];
	int bufferLength = 0;
	private boolean closeTarget = false;

	public void setCloseTarget(boolean value) {
		closeTarget = value;
	}

	public TeeOutputStream(OutputStream target, ByteDigest digest) {
		this.target = target;
		this.digest = digest;
	}

	/**
	 * Either sink may be null and is then skipped. Both sinks see the same order: buffered bytes
	 * first, then the incoming data.
	 */
	public void write(byte data[], int start, int length) throws IOException {
		// Write out our buffered content
		if (this.bufferLength != 0) {
			// Write to the target output stream
			if (this.target != null) {
				this.target.write(this.buffer, 0, bufferLength);
			}
			// Include it into the digest
			if (this.digest != null) {
				this.digest.update(this.buffer, 0, bufferLength);
			}
			this.bufferLength = 0;
		}

		// Write out the incoming content
		if (length != 0) {
			if (this.target != null) {
				this.target.write(data, start, length);
			}
			// Include it into the digest
			if (this.digest != null) {
				this.digest.update(data, start, length);
			}
		}
	}

	public void flush() throws IOException {
		write(null, 0, 0);
		if (this.target != null) {
			this.target.flush();
		}
	}

	public void close() throws IOException {
		// Drains the buffer but does not call flush on the target, and it leaves the target open
		// unless closeTarget is set.
		write(null, 0, 0);
		if (target != null && closeTarget) {
			target.close();
		}
	}
}
