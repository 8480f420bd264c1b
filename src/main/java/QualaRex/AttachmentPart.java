package QualaRex;

import java.io.InputStream;

/**
 * An attachment of a message: a file (its path is the value) or a stream, sent as a MIME part
 * under the attachment's name, with its content type and transfer encoding (by number, as in
 * Attachment).
 */
public class AttachmentPart extends Attachment
{
	public AttachmentPart()
	{
	}

	/** An attachment of the file at path, named after the file. */
	public AttachmentPart(String path)
	{
		setValue(path);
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

	public String getName()
	{
		return getName2();
	}

	/** The path of the attached file. */
	public String getValue()
	{
		return filePath;
	}

	public void setValue(String path)
	{
		setFilePath(path);
	}

	public String getPath()
	{
		return filePath;
	}

	public String getFileName()
	{
		return getDisplayName();
	}

	public InputStream getStream()
	{
		return getInputStream();
	}

	public void setStream(InputStream stream)
	{
		setInputStream(stream);
	}

	public String getType()
	{
		return getContentType();
	}

	public void setType(String type)
	{
		setContentType(type);
	}
}
