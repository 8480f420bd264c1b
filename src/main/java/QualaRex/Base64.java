package QualaRex;

import java.nio.charset.Charset;

/**
 * Static byte and text helpers for the encoders, the key generators and the session recorder, and
 * the charset conversions EncodingConfig inherits. The work is done by StringCodec2.
 */
class Base64
{
	static byte[] copy(byte[] data)
	{
		return StringCodec2.copy(data);
	}

	static byte[] toBytes(String text)
	{
		return StringCodec2.toBytes(text);
	}

	static byte[] encodeText(String text)
	{
		return StringCodec2.toBytes(text);
	}

	/**
	 * Returns length bytes of data starting at start.
	 */
	static byte[] encodeRange(byte[] data, int start, int length)
	{
		return StringCodec2.copyRange(data, start, length);
	}

	static void writeLongBigEndian(long value, byte[] data, int offset, int size)
	{
		StringCodec2.writeLong(value, data, offset, size);
	}

	static long readLongBigEndian(byte[] data, int offset, int size)
	{
		return StringCodec2.readLong(data, offset, size);
	}

	/* charset conversions; an empty charset name means the platform default */

	static String toStringWithCharset(byte[] data, String charset)
	{
		return new String(data, Charset.forName(charset));
	}

	static String toStringDefault(byte[] data)
	{
		return StringCodec2.decodeDefault(data);
	}

	static byte[] toBytesWithCharset(String text, String charset) throws CryptoException
	{
		try
		{
			return text.getBytes(Charset.forName(charset));
		}
		catch (IllegalArgumentException e)
		{
			throw new CryptoException(e, "Unsupported charset: " + charset);
		}
	}

	static byte[] toBytesDefault(String text)
	{
		return StringCodec2.encodeDefault(text);
	}
}
