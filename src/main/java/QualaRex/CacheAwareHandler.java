package QualaRex;

/**
 * The events of the markup parser an HTML message reads its source with: text and binary
 * content, comments, namespaces, elements with their attributes (properties), and the
 * href, lock, copy, move and delete entries of a DAV-style document.
 */
interface CacheAwareHandler
{
	void onStatus(int code, String message);

	void onBinary(byte[] data);

	void onNamespace(String namespaceName);

	void onPropertyList(String name, String[] values);

	void onCopy(String source, String destination);

	void onLock(String contents);

	void onMove(String namespaceName, String propertyName, String contents, boolean flag);

	void onProperty(String namespaceName, String propertyName, String contents, boolean flag);

	void onUnlock(String spec);

	void onComment(String spec);

	void onDelete(String name, String spec);

	void onHref(String spec);
}
