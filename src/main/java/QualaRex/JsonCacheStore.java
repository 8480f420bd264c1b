package QualaRex;

import java.util.Vector;

/**
 * The JSON counterpart of the XML cache of CachedXmlDocument: a response body parsed as a
 * JsonNode, with the same filters (a filter is a path into the document, see JsonNode) and the
 * list of its nodes.
 */
public class JsonCacheStore extends JsonNode
{
	private boolean dirty = false;
	private boolean strict = false;
	private String filterError = "";
	private String content = "";

	/** The arguments are the owner and the settings of the cache, which it does not need. */
	public JsonCacheStore(Object owner, Object settings)
	{
	}

	/**
	 * Parses text as the document; the cursor is on the document.
	 */
	public void setContent(String text) throws CodedException
	{
		content = text == null ? "" : text;
		setText(content);
		dirty = content.length() > 0;
	}

	public void clear()
	{
		content = "";
		setText("");
		filterError = "";
		dirty = false;
	}

	public void close()
	{
		clear();
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/** Strict filtering has no effect on JSON; the flag is kept for the caller that sets it on both caches. */
	public void setStrict(boolean value)
	{
		strict = value;
	}

	/**
	 * Whether the filter's path is in the document; the cursor stays where it is.
	 */
	public boolean matchesFilter(String filter)
	{
		String saved = getPath();
		try
		{
			setPath(filter);
			return true;
		}
		catch (CodedException e)
		{
			return false;
		}
		finally
		{
			setPath(saved);
		}
	}

	/**
	 * Moves to the node the filter selects and keeps its value as the filter error.
	 */
	public void applyFilter(String filter) throws CodedException
	{
		setPath(filter);
		filterError = getValue();
	}

	public String getFilterError()
	{
		return filterError;
	}

	public String getEncoding()
	{
		return "UTF-8";
	}

	/**
	 * "json" once a document is loaded (the name of its top value), else "".
	 */
	public String getRootName()
	{
		return content.trim().length() > 0 ? "json" : "";
	}

	public String getLocalName()
	{
		return getName();
	}

	public String getCurrentValue()
	{
		return getValue();
	}

	/**
	 * Every node of the document (XmlPathNode), in document order; the cursor stays where it is.
	 */
	public Vector getNodes()
	{
		Vector result = new Vector();
		String saved = getPath();
		setPath("/");
		collect("", result);
		setPath(saved);
		return result;
	}

	private void collect(String path, Vector result)
	{
		int count = getChildCount();
		for (int i = 1; i <= count; i++)
		{
			String childPath = path + "/[" + i + "]";
			setPath(childPath);
			result.add(new XmlPathNode(getName(), getValue()));
			collect(childPath, result);
		}
	}
}
