package QualaRex;

/**
 * Receives what OpmlParser reads from an OPML document: each field of its head, and each outline
 * of its body in document order (depth 0 for the children of body).
 */
public interface OpmlListener
{
	void onMetaField(String name, String value);

	void onOutline(int depth, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String extraAttributes);
}
