/*
 * Shared base for archive components. It holds the output settings (path, overwrite rules,
 * compression level, streaming, write-to-file), prepares target files and directories, and copies
 * one entry's bytes from an input stream to disk in extractStream while reporting progress.
 * Warnings, rename prompts and progress all go to the listener through one-element arrays, which
 * let the listener answer back. openArchive is meant to run before writing and refuses to start
 * while the mode is extract or test. closeOutput and setAbort end a run through the subclass's
 * finishWriting. Errors are raised as ErrorUtil after reset is called.
 */
package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class ArchiveBase extends FilterBase {
	/**
	 * isBusy counts only MODE_EXTRACT and MODE_TEST as busy, so the setters that check it still
	 * work while the mode is MODE_COMPRESS.
	 */
	protected static final int MODE_IDLE = 0;
	protected static final int MODE_COMPRESS = 1;
	protected static final int MODE_EXTRACT = 2;
	protected static final int MODE_TEST = 3;
	protected long lastSize;
	protected int mode;
	protected String encoding;
	protected boolean aborted;
	protected boolean deleteOnAbort;
	protected boolean closeStreamAfterCompress;
	protected boolean writeToFile;
	protected OutputStream outputStream;
	protected InputStream inputStream;
	protected boolean verifySize;
	/**
	 * Size of the copy buffer in extractStream; the static block sets it to 4096 bytes.
	 */
	protected static int bufferSize;
	ResultSink3 listener;
	protected static final char UNIX_SEPARATOR = '/';
	/**
	 * Platform separator taken from File.separatorChar; toPlatformPath and stripDrive convert
	 * between it and '/'.
	 */
	protected static char separator;
	protected static boolean unixSeparator;
	protected boolean overwriteCheck;
	protected boolean overwrite;
	protected boolean overwriteReadonlyFiles;
	protected int compressionLevel;
	protected boolean streaming;
	protected long bytesProcessed;
	protected long totalBytes;
	protected String outputPath;

	public ArchiveBase(final Object controller) {
		super(controller);
		this.lastSize = 0L;
		this.mode = MODE_IDLE;
		this.encoding = "";
		this.aborted = false;
		this.deleteOnAbort = true;
		this.closeStreamAfterCompress = true;
		this.writeToFile = true;
		this.outputStream = null;
		this.inputStream = null;
		this.verifySize = false;
		this.listener = null;
		this.overwriteCheck = true;
		this.overwrite = false;
		this.overwriteReadonlyFiles = false;
		// Default level 4; setCompressionLevel clamps any new value to the range 0 to 6.
		this.compressionLevel = 4;
		this.streaming = false;
		this.bytesProcessed = 0L;
		this.totalBytes = 0L;
		this.outputPath = "";
		this.setMode(0);
	}

	/**
	 * Asks the file system whether the file is a directory.
	 */
	protected int fileAttributes(final File file) {
		return this.fileAttributes(file, false, false);
	}

	/**
	 * Trusts the caller's directory flag instead of querying the file.
	 */
	protected int fileAttributes(final File file, final boolean isDir) {
		return this.fileAttributes(file, isDir, true);
	}

	// Builds attribute bits: 0x10 directory, 0x2 hidden, 0x1 read-only
	protected int fileAttributes(final File file, boolean isDir, final boolean dirKnown) {
		int attributes = 0;
		if (!dirKnown) {
			isDir = file.isDirectory();
		}
		attributes |= (isDir ? 16 : 0);
		attributes |= (file.isHidden() ? 2 : 0);
		// File.canWrite is false for a missing file too, so a file that does not exist gets the
		// read-only bit; for example, a hidden directory that cannot be written gives 16 | 2 | 1 =
		// 19.
		attributes |= (file.canWrite() ? 0 : 1);
		return attributes;
	}

	protected void applyAttributes(final File file, final int attributes) throws IOException {
		// Only the read-only bit is applied; the directory and hidden bits are ignored here.
		if ((attributes & 0x1) != 0x0) {
			file.setReadOnly();
		}
	}

	public boolean getWriteToFile() {
		return this.writeToFile;
	}

	public void setWriteToFile(final boolean shouldWrite) {
		this.writeToFile = shouldWrite;
	}

	protected void throwError(final int errorCode, final String errorMessage) throws ErrorUtil {
		this.reset();
		throw new ErrorUtil(errorCode, errorMessage);
	}

	protected void throwUnspecifiedError() throws ErrorUtil {
		this.reset();
		throw new ErrorUtil(0, "Unspecified error.");
	}

	/**
	 * An ErrorUtil is rethrown as it is, so its code survives; any other exception is wrapped.
	 */
	protected void throwWecError(final Exception e) throws ErrorUtil {
		this.reset();
		if (e instanceof ErrorUtil) {
			throw (ErrorUtil) e;
		}
		throw new ErrorUtil(e);
	}

	/**
	 * The listener gets a flag preset to the overwrite setting and may change it. If the flag ends
	 * up false, the warning becomes an ErrorUtil with the same code. With overwrite true and no
	 * listener, the warning is silently accepted and the caller goes on.
	 */
	protected void checkOverwrite(final String message, final int errorCode, final int flags, final String name) throws ErrorUtil {
		final boolean[] ov = { this.overwrite };
		this.notifyWarning(message, errorCode, flags, name, ov);
		if (!ov[0]) {
			throw new ErrorUtil(errorCode, message);
		}
	}

	private void reset() {
	}

	protected void closeOutput() {
		// finishWriting runs only when a run is active, and its IOException is swallowed; in every
		// case the mode ends up idle.
		if (this.mode != MODE_IDLE) {
			try {
				this.finishWriting();
			} catch (final IOException ex) {
			}
		}
		this.mode = MODE_IDLE;
	}

	protected abstract void finishWriting() throws IOException;

	@Override
	public void setAbort(final boolean value) {
		// An abort while still open first tries to finish the output; any failure there is ignored
		// so the abort flag is still passed to the base.
		if (value && !this.closed) {
			try {
				this.finishWriting();
			} catch (final Exception ex) {
			}
		}
		super.setAbort(value);
	}

	public int getCompressionLevel() {
		return this.compressionLevel;
	}

	public void setCompressionLevel(final int newVal) throws ErrorUtil {
		this.compressionLevel = newVal;
		// Out-of-range values are clamped, not rejected: -3 becomes 0 and 9 becomes 6.
		if (this.compressionLevel < 0) {
			this.compressionLevel = 0;
		}
		if (this.compressionLevel > 6) {
			this.compressionLevel = 6;
		}
	}

	public boolean getOverwrite() {
		return this.overwrite;
	}

	public void setOverwrite(final boolean newVal) {
		this.overwrite = newVal;
	}

	protected boolean isBusy() {
		return this.mode == MODE_EXTRACT || this.mode == MODE_TEST;
	}

	public void setStreaming(final boolean newVal) throws ErrorUtil {
		// Changing streaming mid-extract or mid-test fails with code 125.
		if (this.isBusy()) {
			this.throwError(125, "Component is busy.");
		}
		this.streaming = newVal;
	}

	public boolean getStreaming() {
		return this.streaming;
	}

	protected void setEncoding(final String newVal) {
		this.encoding = newVal;
	}

	public void setOutputPath(final String newVal) throws ErrorUtil {
		if (this.isBusy()) {
			this.throwError(125, "Component is busy.");
		}
		this.outputPath = newVal;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public void abort() throws ErrorUtil {
		this.aborted = true;
	}

	/**
	 * arrFileName is an in/out one-element array, so the listener can rename the target; i is
	 * passed on as the flags of any warning. The method returns false when the file should be
	 * skipped. When it returns true, the target exists and has just been emptied.
	 */
	boolean prepareOutput(final String[] arrFileName, final int i) throws IOException, ErrorUtil {
		boolean ok = true;
		final String origName = arrFileName[0];
		if (!new File(arrFileName[0]).exists()) {
			ok = true;
		} else {
			// Only an existing file prompts the listener, with overwriteCheck as the default
			// answer. With the default true and no listener, existing files are overwritten.
			final boolean[] cont = { this.overwriteCheck };
			this.notifyFileName(arrFileName, cont);
			// Proceed if the listener changed the name or kept the flag true. A new name is not
			// checked again for existence.
			ok = (!origName.equals(arrFileName[0]) || cont[0]);
		}
		final File fi = new File(arrFileName[0]);
		if (fi.exists() && ok && !fi.canWrite()) {
			if (this.overwriteReadonlyFiles) {
				fi.delete();
			} else {
				// ok is cleared before the warning. Even if the listener accepts the warning, this
				// read-only file is skipped, not written.
				ok = false;
				this.checkOverwrite("File " + arrFileName[0] + " exists and is readonly.", 112, i, arrFileName[0]);
			}
		}
		if (ok) {
			try {
				// Opening and closing a FileOutputStream creates the file or truncates it to zero
				// length before any data is written.
				new FileOutputStream(arrFileName[0]).close();
			} catch (final IOException ex) {
				this.checkOverwrite("Unable to write file: " + ErrorUtil.messageOf(ex), 112, i, arrFileName[0]);
				return false;
			}
		}
		return ok;
	}

	/**
	 * Resets the byte counter and the abort flag for a new run. Without an output path, some
	 * output must exist, either an output stream or streaming, or it fails with code 119.
	 * Otherwise the path goes through prepareOutput, is replaced by any name the listener chose,
	 * and gets its parent directories. Returns false when the listener declined the target.
	 */
	protected boolean openArchive() throws IOException, ErrorUtil {
		if (this.isBusy()) {
			this.throwError(125, "Component is busy.");
		}
		this.bytesProcessed = 0L;
		this.aborted = false;
		if (this.outputPath.equals("")) {
			if (this.outputStream == null && !this.streaming) {
				this.throwError(119, "No output would be produced. Specify an archive or enable streaming.");
			}
			return true;
		} else {
			try {
				final String[] arrFileName = { this.outputPath };
				final boolean ok = this.prepareOutput(arrFileName, 0);
				this.outputPath = arrFileName[0];
				if (ok) {
					this.ensureParentDirs(this.outputPath);
				}
				return ok;
			} catch (final IOException ex) {
				this.throwWecError(ex);
			}
		}
		return false;
	}

	protected void ensureParentDirs(final String path) throws ErrorUtil {
		final String dir = this.getDirectory(path);
		// A path with no directory part, such as "a.zip", needs no directories.
		if (dir == null || dir.length() == 0) {
			return;
		}
		// mkdirs is attempted only for a missing directory; a failure raises code 113.
		if (!new File(dir).exists() && !this.makeDirs(dir)) {
			this.throwError(113, "Failed to create necessary directories.");
		}
	}

	private boolean makeDirs(final String dir) {
		return new File(dir).mkdirs();
	}

	/**
	 * Returns false without reading when there is no target path and streaming is off, or when
	 * prepareOutput declines the file. A file is written only when newPath is non-empty and
	 * writeToFile is set. Otherwise the data reaches the caller only through streaming progress
	 * events.
	 */
	boolean extractStream(final String newPath, final String oldPath, final InputStream stream, final long fiModified, final int fileFlags) throws IOException, ErrorUtil {
		if (newPath.equals("") && !this.streaming) {
			return false;
		}
		FileOutputStream fos = null;
		String processedPath = newPath;
		if (!processedPath.equals("") && this.writeToFile) {
			// Compares canonical paths so that a differently spelled path to the archive itself,
			// such as "./x.zip" for "x.zip", is still caught.
			if (!this.outputPath.equals("") && new File(processedPath).getCanonicalPath().equals(new File(this.outputPath).getCanonicalPath())) {
				throw new IOException("Archive may not be overwritten when decompressing.");
			}
			final String[] arrFileName = { processedPath };
			if (!this.prepareOutput(arrFileName, fileFlags)) {
				return false;
			}
			processedPath = arrFileName[0];
			fos = new FileOutputStream(processedPath);
		}
		try {
			final byte[] buffer = new byte[ArchiveBase.bufferSize];
			int read = 0;
			int total = 0;
			int expected = 0;
			if (this.verifySize) {
				// The size check relies on available() reporting the whole remaining entry length
				// before reading starts.
				expected = stream.available();
			}
			// Reading continues after an abort but the bytes are discarded, so the stream is
			// drained to its end. A read of zero also ends the loop.
			while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
				if (!this.aborted) {
					// A Measurable stream reports its own position, such as the offset in the
					// archive, instead of the sum of bytes read here.
					if (stream instanceof Measurable) {
						this.bytesProcessed = ((Measurable) stream).measure();
					} else {
						this.bytesProcessed += read;
					}
					// Only in streaming mode does the listener receive the data itself; otherwise
					// it gets counts alone.
					if (this.streaming) {
						this.reportProgress(buffer, read, oldPath, this.bytesProcessed);
					} else {
						this.reportProgress(null, 0, oldPath, this.bytesProcessed);
					}
					total += read;
					if (fos != null) {
						fos.write(buffer, 0, read);
					}
					this.checkpoint(0);
				}
			}
			// When the total size is unknown, a single 100 percent event is sent at the end in
			// place of running percentages.
			if (this.totalBytes == 0L) {
				this.notifyProgress(null, oldPath, 0L, 100);
			}
			// A length mismatch raises warning 156. The listener can set the flag to true to
			// accept the short entry; otherwise the extract fails.
			if (this.verifySize && total != expected && !this.aborted) {
				final boolean[] handle = { false };
				final String message = "Unexpected EOF in archive.";
				this.notifyWarning(message, 156, fileFlags, processedPath, handle);
				if (!handle[0]) {
					this.throwError(156, message);
				}
			}
		} catch (final Exception e) {
			// On any failure the partly written file is closed before the error is rethrown
			// through throwWecError.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (final Exception ex) {
			}
			this.throwWecError(e);
		}
		try {
			// Measurable streams are left open here; only other streams are closed.
			if (!(stream instanceof Measurable)) {
				stream.close();
			}
		} catch (final ErrorUtil closeError) {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (final Exception ex) {
			}
			// Only close failures with code 127 are treated as a checksum mismatch, which the
			// listener may accept through checkOverwrite unless the run was aborted. Any other
			// code is rethrown.
			if (closeError.getCode() != 127) {
				throw closeError;
			}
			if (!this.aborted) {
				this.checkOverwrite("The CRC checksum is incorrect.", 127, fileFlags, processedPath);
			}
		}
		if (!processedPath.equals("") && this.writeToFile) {
			fos.close();
			// On abort the partial file is deleted when deleteOnAbort is set. Otherwise the
			// entry's timestamp is applied, and failure to set it becomes warning 128.
			if (this.aborted && this.deleteOnAbort) {
				try {
					new File(processedPath).delete();
				} catch (final Exception ex) {
				}
			} else {
				try {
					if (!new File(processedPath).setLastModified(fiModified)) {
						this.checkOverwrite("Unable to set file date.", 128, fileFlags, processedPath);
					}
				} catch (final Exception e) {
					this.checkOverwrite("Unable to set file date.", 128, fileFlags, processedPath);
				}
			}
		}
		return true;
	}

	@Override
	protected String handleSetting(final Setting setting) throws ErrorUtil {
		if (setting.matches("encoding")) {
			if (setting.isFlagOnly()) {
				return this.encoding;
			}
			this.setEncoding(setting.getValue());
		} else if (setting.matches("overwritereadonlyfiles")) {
			if (setting.isFlagOnly()) {
				return this.overwriteReadonlyFiles + "";
			}
			this.overwriteReadonlyFiles = setting.getBoolean();
		} else if (setting.matches("DeleteOnAbort")) {
			if (setting.isFlagOnly()) {
				return this.deleteOnAbort + "";
			}
			this.deleteOnAbort = setting.getBoolean();
		} else if (setting.matches("CloseStreamAfterCompress")) {
			if (setting.isFlagOnly()) {
				return this.closeStreamAfterCompress + "";
			}
			this.closeStreamAfterCompress = setting.getBoolean();
		} else {
			if (!setting.matches("WriteToFile")) {
				return super.handleSetting(setting);
			}
			if (setting.isFlagOnly()) {
				return this.writeToFile + "";
			}
			this.writeToFile = setting.getBoolean();
		}
		return "";
	}

	public void reportProgress(final byte[] buffer, final int charCount, final String path, final long size) {
		long progPercent = 0L;
		// With an unknown total the percent stays 0; otherwise size 2048 of 8192 gives 100 * 2048
		// / 8192 = 25.
		if (this.totalBytes != 0L) {
			progPercent = 100L * size / this.totalBytes;
		}
		// A partly filled buffer is copied to its exact length so the listener sees only valid
		// bytes. A charCount of 0 short-circuits before buffer.length, which keeps the null buffer
		// of non-streaming mode from being dereferenced.
		if (charCount == 0 || charCount >= buffer.length) {
			this.notifyProgress(buffer, path, size, (int) progPercent);
		} else {
			final byte[] newBuf = new byte[charCount];
			System.arraycopy(buffer, 0, newBuf, 0, charCount);
			this.notifyProgress(newBuf, path, size, (int) progPercent);
		}
	}

	protected void notifyProgress(final byte[] buffer, final String path, final long size, final int percentDone) {
		// All notify methods do nothing without a listener, so any answer array keeps its preset
		// value.
		if (this.listener != null) {
			this.listener.onBytesRecord(buffer, path, size, percentDone);
		}
	}

	public void notifyFileName(final String[] arrFileName, final boolean[] cont) {
		if (this.listener != null) {
			this.listener.onRow(arrFileName, cont);
		}
	}

	public void notifyWarning(final String description, final int sysErrCode, final int percentDone, final String fileName, final boolean[] ov) {
		if (this.listener != null) {
			this.listener.onCell(description, sysErrCode, percentDone, fileName, ov);
		}
	}

	public void notifyConfirm(final int cofirmCode, final boolean[] confirm) {
		if (this.listener != null) {
			this.listener.onFlaggedCount(cofirmCode, confirm);
		}
	}

	public void notifyStatus(final int type) {
		if (this.listener != null) {
			this.listener.onCount(type);
		}
	}

	protected String toPlatformPath(final String pathName) {
		return pathName.replace(UNIX_SEPARATOR, ArchiveBase.separator);
	}

	/**
	 * Drops everything up to the last ':' and turns platform separators into '/'. On Windows,
	 * "C:\dir\a.txt" becomes "/dir/a.txt".
	 */
	protected String stripDrive(final String entryName) {
		String newName = entryName;
		final int pos = entryName.lastIndexOf(58);
		if (pos != -1) {
			newName = newName.substring(pos + 1);
		}
		newName = newName.replace(ArchiveBase.separator, UNIX_SEPARATOR);
		return newName;
	}

	/**
	 * "/a" gives "/", "a.txt" gives "", "C:\a.txt" keeps the root as "C:\", and "dir/a.txt" gives
	 * "dir".
	 */
	protected String getDirectory(final String newVal) {
		final int index = this.lastSeparatorIndex(newVal);
		if (index == 0) {
			return newVal.substring(0, 1);
		}
		if (index == -1) {
			return "";
		}
		if (index > 1 && newVal.charAt(index - 1) == ':') {
			return newVal.substring(0, index + 1);
		}
		return newVal.substring(0, index);
	}

	protected String getFileName(final String fullName) {
		final int index = this.lastSeparatorIndex(fullName);
		if (index == -1) {
			return fullName;
		}
		return fullName.substring(index + 1);
	}

	/**
	 * Both '\' and '/' count as separators on every platform; "a/b\c" gives 3.
	 */
	protected int lastSeparatorIndex(final String newVal) {
		final int winIndex = newVal.lastIndexOf(92);
		int unixIndex = newVal.lastIndexOf(UNIX_SEPARATOR);
		if (winIndex > unixIndex) {
			unixIndex = winIndex;
		}
		return unixIndex;
	}

	static {
		ArchiveBase.bufferSize = 4096;
		ArchiveBase.separator = File.separatorChar;
		// True on platforms whose separator is already '/'.
		ArchiveBase.unixSeparator = (UNIX_SEPARATOR == ArchiveBase.separator);
	}
}
