package QualaRex;

/**
 * An image embedded in an HTML message: its source as written in the HTML, its content id (null
 * until one is given), content type, and its data when it is not read from the source file.
 */
public class ImageResource extends LinkResource
{
	private String id = null;
	private byte[] data = StringCodec2.EMPTY;

	public ImageResource()
	{
	}

	public ImageResource(String source)
	{
		setSource(source);
	}

	public ImageResource(String source, String id, String type)
	{
		setSource(source);
		this.id = id;
		setType(type);
	}

	public String getSource() { return name; }

	public void setSource(String source) { name = source == null ? "" : source; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getType() { return contentType; }

	public void setType(String type) { contentType = type == null ? "" : type; }

	public byte[] getData() { return data; }

	public void setData(byte[] data) { this.data = data == null ? StringCodec2.EMPTY : data; }
}
