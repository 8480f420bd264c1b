package QualaRex;

import java.io.File;
import java.io.InputStream;

/**
 * An attachment of a message: a file (its path is the value) or a stream, sent as a part under
 * the attachment's name, with its content type and transfer encoding.
 */
public class AttachmentPart extends FormPartBase
{
	public AttachmentPart()
	{
	}

	/** An attachment of the file at path, named after the file. */
	public AttachmentPart(String path)
	{
		setValue(path);
		setName(getFileName());
	}

	public AttachmentPart(String name, String path)
	{
		setValue(path);
		setName(name);
	}

	public AttachmentPart(String name, InputStream stream)
	{
		setName(name);
		setFileName(name);
		setStream(stream);
	}

	public AttachmentPart(String name, InputStream stream, String type)
	{
		this(name, stream);
		setType(type);
	}

	/** The path of the attached file. */
	public String getValue()
	{
		return getPath();
	}

	public void setValue(String path)
	{
		setPath(path);
		setFileName(path == null ? "" : new File(path).getName());
	}

	public InputStream getStream()
	{
		return super.getStream();
	}

	public void setStream(InputStream stream)
	{
		super.setStream(stream);
	}

	public String getType()
	{
		return getContentType();
	}

	public void setType(String type)
	{
		setContentType(type);
	}

	/** The transfer encoding by number (0 7bit, 1 quoted-printable, 2 base64 ...). */
	public void setEncoding(int encoding)
	{
		setEncoding(String.valueOf(encoding));
	}
}
