package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content-transfer codec of the mail, directory and HTTP clients. It works on a byte array
 * (setInput, process, getOutput) or, for MIME parts, from the input stream to the output stream.
 *
 * Formats (mode, or setFormat): 1 base64, 2 quoted-printable, 3 URL encoding, 6 MD5 digest
 * (encoding only), 8 hex. process(1) decodes, process(2) encodes. In UTF-7 mode the class also
 * converts IMAP mailbox names (modified UTF-7, RFC 3501).
 */
class Base64Encoder
{
	static final int DECODE = 1;
	static final int ENCODE = 2;
	private static final int QUOTED_PRINTABLE = 2;

	/** The format; see the class comment. */
	int mode = StringCodec2.FORMAT_BASE64;

	/** Option bits; bit 1 breaks base64 output into lines of 76 chars. */
	int flags = 0;

	/** The stream the MIME operations read from. */
	InputStream input;

	/** The stream the MIME operations write to. */
	OutputStream output;

	private final Object lock;
	private boolean encodeMode = true;
	private boolean utf7Mode = false;
	private byte[] data = StringCodec2.EMPTY;
	private byte[] result = StringCodec2.EMPTY;

	/**
	 * @param listener unused; kept for the callers' signature
	 * @param lock the object the codec synchronizes on
	 */
	Base64Encoder(Object listener, Object lock)
	{
		this.lock = lock != null ? lock : new Object();
	}

	void setFormat(int format)
	{
		this.mode = format;
	}

	void setEncodeMode(boolean encode)
	{
		this.encodeMode = encode;
	}

	void setUtf7Mode(boolean value)
	{
		this.utf7Mode = value;
	}

	void setInput(byte[] value)
	{
		this.data = value == null ? StringCodec2.EMPTY : value;
	}

	void setEncodedData(byte[] value)
	{
		setInput(value);
	}

	void setDecodedData(byte[] value)
	{
		setInput(value);
	}

	byte[] getOutput()
	{
		return result;
	}

	byte[] getEncodedData()
	{
		return result;
	}

	byte[] getDecodedData()
	{
		return result;
	}

	/**
	 * Encodes or decodes the input as setEncodeMode says.
	 */
	void process() throws CodedException2
	{
		process(encodeMode ? ENCODE : DECODE);
	}

	/**
	 * Runs operation 1 (decode) or 2 (encode) on the input in the current format.
	 *
	 * @throws CodedException2 with code 901 when the input is not valid for the format
	 */
	void process(int operation) throws CodedException2
	{
		synchronized (lock)
		{
			try
			{
				if (mode == QUOTED_PRINTABLE)
					result = operation == DECODE ? decodeQp(data, false) : encodeQp(data);
				else if (operation == DECODE)
					result = StringCodec2.decodeBytes(mode, data);
				else
					result = StringCodec2.encodeBytes(mode, data, (flags & 1) != 0);
			}
			catch (IllegalArgumentException e)
			{
				throw new CodedException2(901, "Invalid data for format " + mode + ": " + e.getMessage());
			}
		}
	}

	void encode(int operation) throws CodedException2
	{
		process(operation);
	}

	/* MIME parts: from input to output */

	void decodeBase64() throws IOException
	{
		output.write(StringCodec2.decodeBase64(StringCodec2.bytesToString(readAll(input))));
	}

	void encodeBase64() throws IOException
	{
		output.write(StringCodec2.encodeBase64(readAll(input), true));
	}

	/**
	 * @param ignoreInvalid when set, a '=' not followed by two hex digits is copied as it is;
	 *                      otherwise it fails with code 902.
	 */
	void decodeQuotedPrintable(boolean ignoreInvalid) throws IOException
	{
		output.write(decodeQp(readAll(input), ignoreInvalid));
	}

	void encodeQuotedPrintable() throws IOException
	{
		output.write(encodeQp(readAll(input)));
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0)
			out.write(chunk, 0, n);
		return out.toByteArray();
	}

	/**
	 * Quoted-printable (RFC 2045): '=' and bytes outside printable ASCII become =XX, lines are
	 * kept under 76 chars with soft breaks, and CRLF line ends stay as they are.
	 */
	private static byte[] encodeQp(byte[] value)
	{
		StringBuilder sb = new StringBuilder();
		int lineLength = 0;
		for (int i = 0; i < value.length; i++)
		{
			int b = value[i] & 0xFF;
			if (b == '\r' && i + 1 < value.length && value[i + 1] == '\n')
			{
				sb.append("\r\n");
				i++;
				lineLength = 0;
				continue;
			}
			boolean lineEnd = i + 1 == value.length || value[i + 1] == '\r';
			String piece = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd)
					? String.valueOf((char) b)
					: "=" + StringCodec2.toHex(b & 0xFF, 1, true);
			if (lineLength + piece.length() > 75)
			{
				sb.append("=\r\n");
				lineLength = 0;
			}
			sb.append(piece);
			lineLength += piece.length();
		}
		return StringCodec2.stringToBytes(sb.toString());
	}

	private static byte[] decodeQp(byte[] value, boolean ignoreInvalid)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length; i++)
		{
			byte b = value[i];
			if (b != '=')
			{
				out.write(b);
			}
			else if (i + 2 < value.length && value[i + 1] == '\r' && value[i + 2] == '\n')
			{
				i += 2;
			}
			else if (i + 1 < value.length && value[i + 1] == '\n')
			{
				i += 1;
			}
			else if (i + 2 < value.length && Character.digit(value[i + 1], 16) >= 0 && Character.digit(value[i + 2], 16) >= 0)
			{
				out.write(decodeHexByte(value, i + 1));
				i += 2;
			}
			else if (ignoreInvalid)
			{
				out.write(b);
			}
			else
			{
				throw new CodedException2(902, "Invalid quoted-printable data.");
			}
		}
		return out.toByteArray();
	}

	/**
	 * The byte written as two hex digits at offset.
	 */
	static byte decodeHexByte(byte[] value, int offset)
	{
		return (byte) ((Character.digit(value[offset], 16) << 4) | Character.digit(value[offset + 1], 16));
	}

	/* IMAP mailbox names */

	/**
	 * Encodes a mailbox name in modified UTF-7: printable ASCII stays, '&' becomes "&-", and runs
	 * of other chars become '&', their UTF-16 in base64 with ',' for '/' and no padding, and '-'.
	 * Without UTF-7 mode the name is returned as it is.
	 */
	String encodeMailboxName(String name) throws IOException
	{
		if (!utf7Mode)
			return name;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < name.length())
		{
			char c = name.charAt(i);
			if (c >= 0x20 && c <= 0x7E)
			{
				sb.append(c == '&' ? "&-" : String.valueOf(c));
				i++;
				continue;
			}
			int start = i;
			while (i < name.length() && (name.charAt(i) < 0x20 || name.charAt(i) > 0x7E))
				i++;
			byte[] utf16 = name.substring(start, i).getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
			String b64 = StringCodec2.bytesToString(StringCodec2.encodeBase64(utf16, false));
			sb.append('&').append(b64.replace('/', ',').replace("=", "")).append('-');
		}
		return sb.toString();
	}

	/**
	 * Reverses encodeMailboxName.
	 *
	 * @throws IOException when a shifted run is not closed by '-'
	 */
	String decodeMailboxName(String name) throws IOException
	{
		if (!utf7Mode)
			return name;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < name.length())
		{
			char c = name.charAt(i);
			if (c != '&')
			{
				sb.append(c);
				i++;
				continue;
			}
			int end = name.indexOf('-', i + 1);
			if (end < 0)
				throw new IOException("Unterminated modified UTF-7 sequence in mailbox name.");
			if (end == i + 1)
			{
				sb.append('&');
			}
			else
			{
				String b64 = name.substring(i + 1, end).replace(',', '/');
				byte[] utf16 = java.util.Base64.getDecoder().decode(b64 + "===".substring(0, (4 - b64.length() % 4) % 4));
				sb.append(new String(utf16, java.nio.charset.StandardCharsets.UTF_16BE));
			}
			i = end + 1;
		}
		return sb.toString();
	}
}
