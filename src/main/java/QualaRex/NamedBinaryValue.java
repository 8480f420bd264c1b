package QualaRex;

/**
 * A file embedded in an HTML message (an image or a linked file): its name as written in the
 * HTML, its content id (null until one is given), its content type, and its data when it is
 * not read from the named file.
 */
public class NamedBinaryValue
{
	private String name = "";
	private String contentId = null;
	private String type = "";
	private byte[] data = StringCodec2.EMPTY;

	public NamedBinaryValue()
	{
	}

	public NamedBinaryValue(String name, String contentId, String type)
	{
		this.name = name;
		this.contentId = contentId;
		this.type = type;
	}

	public String getName() { return name; }

	/** The file the data is read from when no data is set. */
	public String getTitle() { return name; }

	public String getType() { return type; }

	public String getContentId() { return contentId; }

	public void setContentId(String contentId) { this.contentId = contentId; }

	public byte[] getData() { return data; }

	public void setData(byte[] data) { this.data = data == null ? StringCodec2.EMPTY : data; }
}
