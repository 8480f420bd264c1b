package QualaRex;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Returns the text of the nodes that the XPath selects in the XML document, separated by commas.
 */
public class FlattenXmlFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='XML_EXTRACT ( xml , xpath )' desc='Returns the text of the nodes that the XPath selects in the XML document, separated by commas.'>"
			+ NS_SQL_STRING
			+ "<input name='xml' desc='The XML document.' req='true' />"
			+ "<input name='xpath' desc='The XPath of the nodes to extract.' req='true' />"
			+ "<output desc='The text of the selected nodes.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 2) {
			throw ErrorFactory.create("XML_EXTRACT", "You must set two parameters.", new Object[0]);
		}
		if (values[0] == null || values[1] == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(values[0])));
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(values[1], doc, XPathConstants.NODESET);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(nodes.item(i).getTextContent());
			}
			return sb.toString();
		} catch (Exception ex) {
			throw ErrorFactory.create("XML_EXTRACT", "Unable to extract [{0}]: {1}", new Object[] { values[1], ex.getMessage() });
		}
	}
}
