/*
 * Function that parses its input value as XML and selects nodes with the XPath given as the first
 * parameter. It joins the text of each selected node with a separator, which is a comma unless a
 * second parameter supplies one. The collected values form a single row that is handed to
 * StringUtil.toCsv. getInfo returns the descriptor markup for the two parameters.
 */
package QualaRex;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FlattenFunction extends AttributeFormatter implements Function
   {
   public String getInfo()
      {
      StringBuilder results = new StringBuilder();
      results.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("([xpath[, separator]])]'");
      results.append(" desc='Flattens an XML string using the XPath to flatten with. A comma is used to separate the outputs by default, but this can be changed by specifying the third parameter.'>");
      results.append("<input name='xpath' desc='The XPath used to select the nodes. The value of the nodes selected will be output in a token-separated list.' required='true'/>");
      results.append("<input name='separator' desc='The token used to separate the items in the flattened response. If this is not specified it will be a comma.' default=','/>");
      results.append("<output desc='Result of adding the specified parameter value to the attribute value.'/>");
      results.append("</rsb:info>");
      return results.toString();
      }

   @Override
   public String formatSingle(String value, String[] parms) throws FunctionException
      {
      String separator = ",";
      Vector<String> xmlvals = new Vector<String>();

      // A null or empty value, or no XPath parameter, skips parsing entirely, and an empty row
      // goes to toCsv.
      if(!StringUtil.isNullOrEmpty(value) && parms.length > 0)
         {
         //if we're being passed a separator - remember it
         if (parms.length > 1)
            {
            separator = parms[1];
            }
         try
            {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no external DTDs or entities
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(value));
            // Malformed XML throws here and is wrapped below with the xpath appended.
            Document d = dBuilder.parse(is);

            XPath xpath = XPathFactory.newInstance().newXPath();
            //evaluate the path once; the result is discarded
            xpath.compile(parms[0]).evaluate(d);

            //do the actual retrieval
            NodeList nl = (NodeList)(xpath.compile(parms[0]).evaluate(d, XPathConstants.NODESET));
            // Each selected node contributes its first child's node value, so for
            // <a><b>1</b><b>2</b></a> and path /a/b the row holds 1 and 2. A selected element with
            // no children has a null first child, and the resulting exception is wrapped like any
            // other.
            for(int i = 0; i < nl.getLength(); i++)
               {
               xmlvals.add(nl.item(i).getFirstChild().getNodeValue());
               }
            }
         catch (Exception e)
            {
            // Any failure inside the try (parsing, XPath compilation or node access) surfaces as
            // ExceptionWrapper ending in " For xpath = " plus the path.
            throw new ExceptionWrapper(StringUtil.getErrorMessage(e) + " For xpath = " + parms[0]);
            }
         }

      final Vector<Vector<String>> rows = new Vector<Vector<String>>();
      rows.add(xmlvals);

      return StringUtil.toCsv(rows, separator, false);
      }
   }
