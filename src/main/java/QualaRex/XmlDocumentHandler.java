package QualaRex;

import java.util.Vector;

/**
 * The reading face of a client whose response is kept as a parsed document (CachedXmlDocument):
 * fields and records selected by a filter (a path into the document), the elements and nodes of
 * the document, and the state of the cache.
 */
public interface XmlDocumentHandler
{
	/** The text of the element the filter selects. */
	String getCachedField(String filter);

	boolean hasCachedField(String filter);

	/** Whether filtering is strict. */
	boolean isFiltering();

	void setFullCache(boolean value);

	/** Whether a document is loaded. */
	boolean isDocumentLoaded();

	void setFiltering(boolean value);

	/** The child elements of the current element. */
	Vector getChildElements();

	/** Every node of the document. */
	Vector getNodes();

	/** The encoding of the document. */
	String getEncoding();

	/** The separator of path steps. */
	String getPathSeparator();

	/** The name of the root element. */
	String getRootName();

	/** The local name of the current element. */
	String getLocalName();

	void applyFilter(String filter) throws EncodingException;

	/** The path of the current element. */
	String getCurrentPath();

	/** The text of the current element. */
	String getCurrentValue();

	/** The text the last applied filter selected. */
	String getFilterError();

	Vector getRecords();

	String getCurrentFilter();

	void setCurrentFilter(String value);
}
