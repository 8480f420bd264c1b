package QualaRex;

import java.util.Vector;

/**
 * Builds an XML document from a series of path assignments, the XML counterpart of XPathBuilder.
 * A path is a list of element names separated by slashes ("a/b[2]/c"); a step with [n] names the
 * n-th element of that name under its parent (from 1), and "@name" at the end names an attribute
 * of the element before it ("soap:Envelope@xmlns:soap").
 */
public class XmlTreeBuilder
{
	private Node root = new Node("");
	private boolean indent = true;
	private boolean includeRoot = true;

	public XmlTreeBuilder()
	{
	}

	/**
	 * With indent on, each element starts on its own line, indented by a tab per level.
	 */
	public void setIndent(boolean value)
	{
		this.indent = value;
	}

	/**
	 * With includeRoot off, only the children of each top-level element are written.
	 */
	public void setIncludeRoot(boolean value)
	{
		this.includeRoot = value;
	}

	/**
	 * Sets the text of the element (or the value of the attribute) at the path, making the
	 * elements on the way that are missing.
	 */
	public void setValue(String path, String value)
	{
		assign(path, value, false);
	}

	/**
	 * As setValue, but when the last step has no index and its element already holds a value, a
	 * new element of that name is added after it. Here [n] counts from 0: "b" is the first b,
	 * "b[1]" the second.
	 */
	public void addValue(String path, String value)
	{
		assign(path, value, true);
	}

	private void assign(String path, String value, boolean add)
	{
		String attribute = null;
		int at = path.indexOf('@');
		if (at >= 0)
		{
			attribute = path.substring(at + 1);
			path = path.substring(0, at);
		}

		String[] steps = path.split("/");
		int last = steps.length - 1;
		while (last >= 0 && steps[last].length() == 0)
			last--;

		Node node = root;
		for (int i = 0; i <= last; i++)
		{
			if (steps[i].length() == 0)
				continue;
			String name = steps[i];
			int index = 0;
			int open = name.indexOf('[');
			if (open > 0 && name.endsWith("]"))
			{
				index = Integer.parseInt(name.substring(open + 1, name.length() - 1).trim());
				name = name.substring(0, open);
				// the row writers (addValue) count siblings from 0, the first one unsuffixed
				if (add)
					index++;
			}
			boolean append = add && attribute == null && i == last && index == 0;
			node = node.child(name, index, append);
		}

		if (value == null)
			value = "";
		if (attribute != null)
			node.setAttribute(attribute, value);
		else
			node.text = value;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < root.children.size(); i++)
		{
			Node top = (Node) root.children.get(i);
			if (includeRoot)
				top.write(sb, 0, indent);
			else
				for (int j = 0; j < top.children.size(); j++)
					((Node) top.children.get(j)).write(sb, 0, indent);
		}
		return sb.toString();
	}

	private static class Node
	{
		String name;
		String text = null;
		Vector attributes = new Vector();
		Vector children = new Vector();

		Node(String name)
		{
			this.name = name;
		}

		/**
		 * The index-th child of the name (from 1; 0 means the first), made with the ones before it
		 * when missing. With append, a new child is added when the first one already has a value.
		 */
		Node child(String name, int index, boolean append)
		{
			Vector same = new Vector();
			for (int i = 0; i < children.size(); i++)
				if (((Node) children.get(i)).name.equals(name))
					same.add(children.get(i));

			if (index == 0)
			{
				if (same.size() > 0 && !(append && ((Node) same.lastElement()).text != null))
					return (Node) same.get(0);
				index = same.size() + 1;
			}

			Node node = null;
			for (int n = same.size(); n < index; n++)
			{
				node = new Node(name);
				children.add(node);
			}
			return node != null ? node : (Node) same.get(index - 1);
		}

		void setAttribute(String name, String value)
		{
			for (int i = 0; i < attributes.size(); i++)
			{
				String[] pair = (String[]) attributes.get(i);
				if (pair[0].equals(name))
				{
					pair[1] = value;
					return;
				}
			}
			attributes.add(new String[] { name, value });
		}

		void write(StringBuilder sb, int level, boolean indent)
		{
			if (indent)
			{
				if (sb.length() > 0)
					sb.append("\r\n");
				for (int i = 0; i < level; i++)
					sb.append('\t');
			}
			sb.append('<').append(name);
			for (int i = 0; i < attributes.size(); i++)
			{
				String[] pair = (String[]) attributes.get(i);
				sb.append(' ').append(pair[0]).append("=\"").append(StringUtil.encodeXmlEntities(pair[1])).append('"');
			}
			if (children.size() == 0 && (text == null || text.length() == 0))
			{
				sb.append("/>");
				return;
			}
			sb.append('>');
			if (text != null)
				sb.append(StringUtil.encodeXmlEntities(text));
			for (int i = 0; i < children.size(); i++)
				((Node) children.get(i)).write(sb, level + 1, indent);
			if (indent && children.size() > 0)
			{
				sb.append("\r\n");
				for (int i = 0; i < level; i++)
					sb.append('\t');
			}
			sb.append("</").append(name).append('>');
		}
	}
}
