package QualaRex;

import java.nio.charset.StandardCharsets;

/**
 * Turns script text into the bytes written to a response.
 */
class ByteEncoding
{
	/**
	 * The text as UTF-8.
	 */
	static byte[] encode(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Each character as one byte (ISO-8859-1).
	 */
	static byte[] encodeRaw(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
