package QualaRex;

import java.util.Vector;

/**
 * The XML parser of the OData client (ODataClient2): an HtmlParser whose document is built of
 * FeedElements, so a parsed feed element can be handed to AtomFeed2 as its root, and whose
 * namespaces come as NamespaceEntry (URI, prefix), the form the Atom entry writer takes.
 */
class XmlReader extends HtmlParser
{
	public XmlReader(Object listener, Object owner)
	{
		super(listener, owner);
	}

	/**
	 * Once the document is complete, its tree is rebuilt of FeedElements and the cursor is left on
	 * the root element.
	 */
	@Override
	public void flush(boolean last) throws EncodingException
	{
		super.flush(last);
		if (last && root != null && !(root instanceof FeedElement))
		{
			root = toFeedElement(root);
			current = root;
		}
	}

	private static FeedElement toFeedElement(TreeNode node)
	{
		FeedElement element = new FeedElement();
		element.init(node.getPrefix(), node.getName(), node.getUri());
		element.setText(node.getText());
		element.matchers = node.matchers;
		element.attributes = node.attributes;
		element.index = node.index;
		element.tag = node.tag;
		element.position = node.position;
		element.flags = node.flags;
		for (TreeNode child = node.getFirstChild(); child != null; child = child.getNextSibling())
			element.appendChild(toFeedElement(child));
		return element;
	}

	/**
	 * Every namespace declared in the document, as NamespaceEntry.
	 */
	@Override
	public Vector getNamespaces()
	{
		Vector declared = super.getNamespaces();
		Vector result = new Vector(declared.size());
		for (int i = 0; i < declared.size(); i++)
		{
			// the parser's XmlNamespace holds the prefix in getUri and the URI in getPrefix
			XmlNamespace ns = (XmlNamespace) declared.get(i);
			result.add(new NamespaceEntry(ns.getPrefix(), ns.getUri()));
		}
		return result;
	}
}
