package QualaRex;

/**
 * An attachment of a MimeHtmlMessage: a MIME part taken from a file, with the name it is sent
 * under and its transfer encoding by number.
 */
public class Attachment extends MimePart
{
	/** The name of the attached file, without its directory. */
	public String getDisplayName()
	{
		return fileName;
	}

	public void setFileSpec(String path)
	{
		setFilePath(path);
	}

	public int getEncoding()
	{
		return getEncodingIndex();
	}

	public void setEncoding(int index)
	{
		setEncodingIndex(index);
	}
}
