/*
 * An InflaterStream that registers itself with its StreamManager once it is built, and whose
 * finishQuietly runs finish() and discards any IOException.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

public class BufferedFilterStream extends InflaterStream
{
	public BufferedFilterStream(InputStream in, StreamManager managedInputStream, int bufferSize, int chunkSize, boolean useRawDeflate)
	{
		super(in, managedInputStream, bufferSize, chunkSize, useRawDeflate);

		managedInputStream.register(this);
	}

	public void finishQuietly()
	{
		try
		{
			finish();
		}
		catch(IOException e)
		{
		}
	}
}
