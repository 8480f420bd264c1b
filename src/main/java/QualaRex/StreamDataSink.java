package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A data sink over an output stream, which a CompressingWriter can also write its compressed
 * bytes to; each chunk written is passed to the listener too, if any.
 */
class StreamDataSink extends MarkableFileWriter implements DataSink
{
	public StreamDataSink(OutputStream stream, ByteSink2 listener)
	{
		super(stream, listener);
	}

	@Override
	public void write(byte[] data, int offset, int length)
	{
		try
		{
			super.write(data, offset, length);
		}
		catch (IOException ex)
		{
			throw new ErrorUtil(ex);
		}
	}

	/**
	 * The compression is done by the writer in front of this sink, so the bytes are passed on as
	 * they come either way.
	 */
	public void setCompression(boolean compression)
	{
	}
}
