package QualaRex;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Splits an XML reply of an HTTP request (HttpRequestTask) into rows: one row per element the row
 * path selects. A row maps the path of each value below the row element ("name", "a/b", "@id",
 * "a/@id") to its text, or to a Vector of the texts when the path occurs more than once.
 */
public class ResponseRowParser
{
	private Document document;

	public ResponseRowParser(SchemaAccessor properties, String response) throws FunctionException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
		}
		catch (Exception ex)
		{
			throw new FunctionException("xml:http_response_invalid", "The response is not valid XML: " + ex.getMessage(), ex);
		}
	}

	/** The rows the path selects; with no path the document element is the one row. */
	public Vector parseRows(String rowPath) throws FunctionException
	{
		Vector rows = new Vector();
		NodeList nodes;
		try
		{
			if (StringUtil.isNullOrEmpty(rowPath))
			{
				rows.add(row(document.getDocumentElement()));
				return rows;
			}
			nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate(rowPath, document, XPathConstants.NODESET);
		}
		catch (Exception ex)
		{
			throw new FunctionException("xml:invalid_xpath", "Invalid row path '" + rowPath + "': " + ex.getMessage(), ex);
		}
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i) instanceof Element) rows.add(row((Element)nodes.item(i)));
		}
		return rows;
	}

	private Hashtable row(Element element)
	{
		Hashtable values = new Hashtable();
		collect(element, "", values);
		return values;
	}

	private void collect(Element element, String prefix, Hashtable values)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			add(values, prefix + "@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		boolean leaf = true;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				leaf = false;
				collect((Element)child, prefix + child.getNodeName() + "/", values);
			}
		}
		if (leaf && prefix.length() > 0) add(values, prefix.substring(0, prefix.length() - 1), element.getTextContent());
	}

	private static void add(Hashtable values, String path, String text)
	{
		Object old = values.get(path);
		if (old == null)
		{
			values.put(path, text);
		}
		else if (old instanceof Vector)
		{
			((Vector)old).add(text);
		}
		else
		{
			Vector all = new Vector();
			all.add(old);
			all.add(text);
			values.put(path, all);
		}
	}
}
