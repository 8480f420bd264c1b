package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deciphers a zip entry with the traditional PKWARE encryption. The 12-byte header comes first;
 * its last byte must match the high byte of the CRC-32 or, for entries with a data descriptor,
 * of the DOS time.
 */
class StandardDecryptStream extends InputStream
{
	private InputStream in;
	private ZipCryptoKeys keys;

	public StandardDecryptStream(InputStream in, byte[] password, long crc, int dosTime) throws IOException
	{
		this.in = in;
		this.keys = new ZipCryptoKeys(password);
		byte[] header = new byte[12];
		int pos = 0;
		while (pos < 12)
		{
			int n = in.read(header, pos, 12 - pos);
			if (n < 0)
			{
				throw new ErrorUtil(130, "Unexpected end of the encryption header.");
			}
			pos += n;
		}
		decipher(header, 0, 12);
		int check = header[11] & 0xFF;
		if (check != ((crc >> 24) & 0xFF) && check != ((dosTime >> 8) & 0xFF))
		{
			throw new ErrorUtil(105, "The password is incorrect.");
		}
	}

	private void decipher(byte[] b, int off, int len)
	{
		for (int i = off; i < off + len; i++)
		{
			b[i] ^= keys.keystreamByte();
			keys.updateKeys(b[i]);
		}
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
			decipher(b, off, n);
		}
		return n;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
