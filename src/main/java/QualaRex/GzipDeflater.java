package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Writes a GZIP stream (RFC 1952): a 10-byte header, the deflated data, then the CRC-32 and the
 * length of the uncompressed data.
 */
public class GzipDeflater extends DeflaterStream
{
	private CRC32 crc = new CRC32();
	private long size = 0;

	public GzipDeflater(OutputStream output)
	{
		super(output);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		super.write(b, off, len);
		crc.update(b, off, len);
		size += len;
	}

	@Override
	protected void writeHeader() throws IOException
	{
		// Magic 31 139, method 8 (deflate), no flags, no time, no extra flags, unknown OS.
		output.write(new byte[] { 31, (byte) 139, 8, 0, 0, 0, 0, 0, 0, (byte) 255 });
	}

	@Override
	protected void finish() throws IOException
	{
		writeIntLE(crc.getValue());
		writeIntLE(size);
	}

	private void writeIntLE(long value) throws IOException
	{
		for (int i = 0; i < 4; i++)
		{
			output.write((int) (value >> (8 * i)) & 0xFF);
		}
	}
}
