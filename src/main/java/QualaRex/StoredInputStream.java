package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Reads a stored (uncompressed) zip entry; with verify set, the CRC-32 of the data must equal
 * crc when the data ends.
 */
class StoredInputStream extends InputStream
{
	private InputStream in;
	private CRC32 checksum = new CRC32();
	private long expected;
	private boolean verify;
	private boolean checked = false;

	public StoredInputStream(InputStream in, int crc, boolean verify)
	{
		this.in = in;
		this.expected = crc & 0xFFFFFFFFL;
		this.verify = verify;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = in.read(b, off, len);
		if (n > 0)
		{
			checksum.update(b, off, n);
		}
		else if (n == -1 && verify && !checked)
		{
			checked = true;
			if (checksum.getValue() != expected)
			{
				throw new ErrorUtil(127, "The CRC-32 checksum is incorrect.");
			}
		}
		return n;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
