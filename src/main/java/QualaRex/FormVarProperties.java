package QualaRex;

/**
 * A form variable of a form request: sent as name=value in a URL-encoded body or query string,
 * or as one form-data part of a multipart body (then it is a MimePart of the request's
 * MimeDocument).
 */
public class FormVarProperties extends MimePart
{
	/** 0 for a plain variable, 1 for a file. */
	private int partType = 0;
	private String value = "";

	public FormVarProperties()
	{
		super();
		setDisposition("form-data");
	}

	public FormVarProperties(String name, String value)
	{
		this();
		setName(name);
		setValue(value);
	}

	public String getName()
	{
		return getName2();
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The value is also the body of the part: each character gives one byte, so a value that is
	 * already UTF-8 encoded into characters is sent as those bytes.
	 */
	public void setValue(String value)
	{
		this.value = value == null ? "" : value;
		this.data = StringCodec2.toRawBytes(this.value);
	}

	public int getPartType()
	{
		return partType;
	}

	public void setPartType(int partType)
	{
		this.partType = partType;
	}

	/**
	 * Takes the part's headers from header lines ("Name: value" CRLF ...); an empty text drops
	 * them, so they are built again from the part's disposition, type and encoding.
	 */
	public void setHeaders(String headerText)
	{
		parseHeaders(headerText == null ? "" : headerText);
	}

	/**
	 * The Content-Type header value: the type and its parameters.
	 */
	public String getContentTypeHeader()
	{
		String params = getContentTypeValue();
		return params.length() > 0 ? getContentType() + "; " + params : getContentType();
	}

	/**
	 * A simple variable is plain text: no content type of its own and no file.
	 */
	public boolean isSimple()
	{
		return partType == 0 && getContentType().length() == 0;
	}

	/**
	 * The encoding the body is written in (an index of 7bit, quoted-printable, base64, 8bit,
	 * binary), apart from the Content-Transfer-Encoding header (setEncodingName).
	 */
	public void setEncoding(int index)
	{
		this.encodingIndex = index;
	}

	/**
	 * The Content-Transfer-Encoding header; empty sends none.
	 */
	public void setEncodingName(String name)
	{
		this.transferEncoding = name == null ? "" : name;
	}
}
