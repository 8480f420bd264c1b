package QualaRex;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The zlib stream of an FTP data connection in MODE Z: data sent is deflated and flushed block by
 * block, data received is inflated as it arrives.
 */
class LineSplitter
{
	private Deflater deflater;
	private Inflater inflater;

	/**
	 * @param level the deflate level, 0 to 9; other values give the default level
	 */
	void init(int level)
	{
		close();
		deflater = new Deflater(level >= 0 && level <= 9 ? level : Deflater.DEFAULT_COMPRESSION);
		inflater = new Inflater();
	}

	byte[] encode(byte[] data, int offset, int length)
	{
		deflater.setInput(data, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// A sync flush makes each block decodable by the peer as soon as it arrives.
		while ((n = deflater.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	byte[] decode(byte[] data, int offset, int length)
	{
		inflater.setInput(data, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try
		{
			int n;
			while ((n = inflater.inflate(buf)) > 0)
				out.write(buf, 0, n);
		}
		catch (DataFormatException e)
		{
			throw new EncodingException(e, 303, "Invalid MODE Z data: " + e.getMessage());
		}
		return out.toByteArray();
	}

	void close()
	{
		if (deflater != null)
			deflater.end();
		if (inflater != null)
			inflater.end();
		deflater = null;
		inflater = null;
	}
}
