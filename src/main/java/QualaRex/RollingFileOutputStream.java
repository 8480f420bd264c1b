/*
 * Writes to a file and, when maxBytes is positive, switches to a new file each time the current
 * one reaches maxBytes. In a name with '?', the first run of '?' becomes a zero-padded part index
 * that starts at 0. Each part, including the first, is refused if it already exists and overwrite
 * is false. For example, with "log??.txt" and maxBytes 100, writing 250 bytes fills log00 and
 * log01 with 100 bytes each and log02 with 50.
 */
package QualaRex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class RollingFileOutputStream extends OutputStream {

	OutputStream output = null;
	private boolean overwrite = false;
	private String fileName = ""; //$NON-NLS-1$
	private long maxBytes = 0;
	private long bytesWritten = 0;
	private int fileIndex = 0;

	public RollingFileOutputStream(String fileName, long maxBytes, boolean overwrite)
			throws CodedException {
		this.maxBytes = maxBytes;
		this.fileName = fileName;
		this.overwrite = overwrite;
		// The first part is opened at once, so a name conflict surfaces in the constructor.
		openFile(fileName);
	}

	private void openFile(String fileName) throws CodedException {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			throw new CodedException(
					304,
					"Error closing file \"" + fileName + "\".");
		}
		// The byte count starts again at zero for each part.
		bytesWritten = 0;

		// If it is multi part then fix it
		if (maxBytes > 0 && fileName.indexOf("?") >= 0) { //$NON-NLS-1$
			int pos = fileName.indexOf("?"); //$NON-NLS-1$
			int count = 0;
			// The length of the run of '?' sets the width of the index, so "??" gives 00, 01 and
			// so on.
			for (int i = pos; i < fileName.length() && fileName.charAt(i) == '?'; i++) {
				count++;
			}
			String value = fileIndex + ""; //$NON-NLS-1$
			while (count > value.length()) {
				value = "0" + value; //$NON-NLS-1$
			}
			fileName = fileName.substring(0, pos) + value
					+ fileName.substring(pos + count);
			fileIndex++;
		}

		boolean exists = new File(fileName).exists();
		// This check applies to every part, not only the first.
		if (!overwrite && exists) {
			throw new CodedException(
					8,
					"File \"" + fileName + "\" exists and Overwrite is set to false.");
		}

		try {
			output = new BufferedOutputStream(new FileOutputStream(fileName));
		} catch (IOException e) {
			throw new CodedException(
					3,
					"Cannot create file \"" + fileName + "\".");
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {

		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}

		while (len > 0) {
			int chunkSize = len;
			if (maxBytes > 0) {
				// Each chunk is limited to the room left in the current part. For example, with
				// maxBytes 100, 70 already written and len 50, the chunk is 30 and the other 20 go
				// to the next part.
				chunkSize = (int) Math.min(len, maxBytes - bytesWritten);
			}

			output.write(b, off, chunkSize);

			off += chunkSize;
			len -= chunkSize;
			bytesWritten += chunkSize;
			// The next part is opened as soon as the limit is reached, even if no more data
			// follows.
			if (maxBytes > 0 && bytesWritten >= maxBytes) {
				// Passes the stored pattern, not the expanded name, so every roll expands it again
				// with the next index.
				openFile(fileName);
			}
		}
	}

	@Override
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public void close() throws IOException {
		output.close();
	}

	@Override
	public void write(int fileReadChar) throws CodedException {
		// The single-byte path rolls over before writing, while the array path rolls over after.
		if (maxBytes > 0 && bytesWritten >= maxBytes) {
			openFile(fileName);
		}
		try {
			output.write(fileReadChar);
		} catch (IOException e) {
			throw new CodedException(
					3,
					"Cannot create file \"" + fileName + "\".");
		}
		bytesWritten++;
	}

	/**
	 * The index the next part will use, which equals the number of numbered parts opened.
	 */
	public int getFileIndex() {
		return fileIndex;
	}
}
