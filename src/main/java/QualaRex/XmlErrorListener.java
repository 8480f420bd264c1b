package QualaRex;

/**
 * The listener an XmlWriter reports its errors to: the object handed to its constructor, when it
 * implements this.
 */
public interface XmlErrorListener
{
	void onError(int code, String description);
}
