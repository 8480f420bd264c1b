/*
 * Exposes a ZipArchiveWriter, built over a MarkableFileWriter on the given stream, as an
 * OutputStream and StreamSink, and every call forwards to that delegate. The generic method names
 * map to archive operations: writeLong sets bytes written, writeBoolean toggles Zip64, writeInt
 * sets the level and writeText sets the comment. writeFrame starts an entry, flushBuffer closes it
 * and finishOutput finishes the archive.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

class OfxStreamWrapper extends OutputStream implements StreamSink {
	
	protected ZipArchiveWriter delegate;
	
	/**
	 * Leaves delegate null, and every method dereferences it, so a subclass must assign it first.
	 */
	public OfxStreamWrapper()
	{
	}
	
	public void writeLong(long value)
	{
		delegate.setBytesWritten(value);
	}
	
	public OfxStreamWrapper(OutputStream us, CompressionStream compressionStream, String fileName, ByteSink2 sink) {
		delegate = new ZipArchiveWriter( new MarkableFileWriter(us, sink), compressionStream, fileName);
	}

	public OfxStreamWrapper(OutputStream us, String fileName, ByteSink2 byteSink2) {
		delegate = new ZipArchiveWriter( new MarkableFileWriter(us, byteSink2), fileName);
	}

	public void writeBoolean(boolean b) {
		delegate.setUseZip64(b);
	}

	public void writeInt(int no) {
		delegate.setLevel(no);
	}

	public void setSyncFlag(boolean b) {
		delegate.compressor.setSyncFlush(b);
	}

	public void writeFrame(RecordBlock ze) throws IOException {
		delegate.putNextEntry(ze);
	}

	@Override
	public void flushBuffer() throws IOException {
		delegate.closeEntry();
	}

	@Override
	public void write(byte bytes[], int offset, int length) throws IOException {
		delegate.write(bytes, offset, length);
	}
	
	@Override
	public void write(int i) throws IOException {
		byte oneByte[] = new byte[1];
		oneByte[0] = (byte)i;
		write(oneByte, 0, 1);
	}

	public void finishOutput() throws IOException {
		delegate.finish();
	}
	
	@Override
	public void close() throws IOException
	{
		delegate.close();
	}
	
	public void writeText(String value)
	{
		delegate.setComment(value);
	}
}
