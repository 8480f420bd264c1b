package QualaRex;

/**
 * A file an HTML message refers to (a linked style sheet, an image ...), sent with the message as
 * a related part: its name as written in the HTML and its content type.
 */
class LinkResource
{
	protected String name = "";
	protected String contentType = "";

	String getName()
	{
		return name;
	}

	String getContentType()
	{
		return contentType;
	}
}
