/*
 * Passes bytes through a CompressingWriter into a DataSink and gives subclasses two hooks. onOpen
 * runs once, before the first bytes reach the writer, and onClose runs after the writer finishes
 * but before the sink is flushed and closed. A second close does nothing, while writing or
 * flushing after close throws IOException.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that passes bytes through a CompressingWriter to a DataSink. The no-argument constructor
 * leaves both null, so writing then depends on a subclass setting them.
 */
class OfxBaseOutputStream extends java.io.OutputStream
{
	protected CompressingWriter writer = null;
	protected DataSink sink = null;
	protected boolean headersWritten = false;
	/**
	 * Starts true, but each shown constructor sets it to false.
	 */
	boolean closed = true;

	public OfxBaseOutputStream()
	{
		sink = null;
		writer = null;
		closed = false;
	}

	public OfxBaseOutputStream(OutputStream moveMe)
	{
		sink = new StreamDataSink(moveMe, null);
		// The writer targets the same sink object that setCompression, flush and close act on
		// later.
		writer = new CompressingWriter((StreamDataSink) sink);
		headersWritten = false;
		closed = false;
	}

	void setCompression(boolean bWithCompression)
	{
		if (sink != null) sink.setCompression(bWithCompression);
	}
	
	void writeByte(int nByte)
	{
		writer.writeByte(nByte);
	}
	
	protected void onOpen() throws IOException
	{
	}

	protected void onClose() throws IOException
	{
	}

	public void write(int b) throws IOException
	{
		byte[] oneByte = new byte[1];
		oneByte[0] = (byte)b;
		
		write(oneByte, 0, 1);
	}

	public void write(byte b[]) throws IOException
	{
		write(b, 0, b.length);
	}

	public void write(byte b[], int off, int len) throws IOException
	{
		if (closed) throw new IOException("Output stream was already closed.");
		if (off < 0 || off + len > b.length) throw new java.lang.ArrayIndexOutOfBoundsException("Array index out of bounds.");
		if (!headersWritten) {
			onOpen();
			headersWritten = true;
		}

		writer.write(b, off, len);
	}

	public void close() throws IOException
	{
		if (closed) return;
		// Closing with no writes still calls onOpen once, so the opening part is produced even for
		// an empty stream.
		if (!headersWritten) onOpen();
		writer.finish();
		onClose();
		sink.flush();
		sink.close();
		closed = true;
	}

	public void flush() throws IOException
	{
		if (closed) throw new IOException("Output stream was already closed.");
		writer.flush();
		sink.flush();
	}

}
