package QualaRex;

/**
 * StringCodec2 under the name the MIME and XML writers use, with the charset they name in what
 * they write (the UTF-8 of StringCodec2's text conversions) and the MIME header folding and
 * decoding of MimeCharsetCodec.
 */
public class StringCodec extends StringCodec2
{
	/** The charset of the text conversions, as an XML declaration or a MIME charset names it. */
	public static String getEncoding()
	{
		return "UTF-8";
	}

	public static String getCharsetName()
	{
		return getEncoding();
	}

	public static String getDefaultCharset()
	{
		return getEncoding();
	}

	public static String decodeBytes(byte[] data)
	{
		return toText(data);
	}

	/** "Name: " and the value, non-ASCII words encoded, folded before maxLength columns. */
	public static String foldHeader(String fieldName, String text, int maxLength)
	{
		return new MimeCharsetCodec(false).encodeHeaderWithCharset(fieldName, text, maxLength);
	}

	/** A header value with its encoded words (=?charset?B|Q?...?=) decoded. */
	public static String decodeHeaderValue(String text)
	{
		return new MimeCharsetCodec(false).decodeHeader(text);
	}
}
