package QualaRex;

import java.io.File;

/**
 * A file attached to a request: its name, the path it is read from, its content type and id, and
 * whether it goes inline.
 */
public class AttachmentEntry
{
	private String name = "";
	private String path = "";
	private String type = "";
	private String id = "";
	private boolean inline = false;

	public AttachmentEntry()
	{
	}

	public AttachmentEntry(String name, String path)
	{
		this.name = name == null ? "" : name;
		this.path = path == null ? "" : path;
	}

	public String getName()
	{
		return name;
	}

	public void setFileName(String name)
	{
		this.name = name == null ? "" : name;
	}

	public boolean isInline()
	{
		return inline;
	}

	public void setInline(boolean inline)
	{
		this.inline = inline;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path == null ? "" : path;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type == null ? "" : type;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id == null ? "" : id;
	}

	/**
	 * The length in bytes of the file at the path, or empty when there is no such file.
	 */
	public String getSize()
	{
		File f = new File(path);
		return path.length() > 0 && f.isFile() ? String.valueOf(f.length()) : "";
	}
}
