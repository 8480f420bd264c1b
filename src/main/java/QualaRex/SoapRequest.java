/*
 * Builds a SOAP envelope from the namespaces, header items and body items collected by the add
 * methods. It reads responses through MessageWriter and turns a fault in the response into an
 * error. flushItems writes the namespaces as Envelope attributes, then the headers, then the body
 * items, each list in the order it was added. Namespace order follows the Hashtable.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SoapRequest extends MessageWriter
{
    private Vector headerNames = new Vector();
	private Vector headerValues = new Vector();
	private Vector bodyNames = new Vector();
	private Vector bodyValues = new Vector();
	private Hashtable namespaces = new Hashtable();
	private XmlTreeBuilder xmlBuilder = new XmlTreeBuilder();

	public SoapRequest(RequestContext sch) throws FunctionException
    {
        super(sch);
	}

	public void checkError()
	{
		// Makes sure the soap prefix is declared; flushItems calls this before building output.
		namespaces.put("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
	}

	public String flushItems() throws FunctionException
	{
		checkError();

		Enumeration e = namespaces.keys();
		while (e.hasMoreElements()) 
        {
			String k = (String) e.nextElement();
			xmlBuilder.setValue("soap:Envelope@" + k, (String)namespaces.get(k));
		}

		for (int i = 0; i < headerNames.size(); i++) {
			xmlBuilder.setValue("soap:Envelope/soap:Header/" + (String) headerNames.get(i), (String) headerValues
				.get(i));
		}

		for (int i = 0; i < bodyNames.size(); i++) {
			xmlBuilder.setValue("soap:Envelope/soap:Body/" + (String) bodyNames.get(i), (String) bodyValues.get(i));
		}

		return xmlBuilder.toString();
	}

	public void addValue(String name, String value)
	{
		// A repeated name replaces the earlier namespace value.
		namespaces.put(name, value);
	}

	public void flushRepeat(String name, String value)
	{
		headerNames.add(name);
		headerValues.add(value);
	}

    public void addBodyItem(String name, String value)
    {
        bodyNames.add(name);
        bodyValues.add(value);
    }

	public void send(String uri, Hashtable inputs, String rootNode, boolean editHeaders) throws FunctionException
	{
		if (StringUtil.isNullOrEmpty(rootNode)) 
        {
			rootNode = "/Envelope";
		}

		parseWithMappings(uri, inputs, rootNode, editHeaders);
	}

	@Override
	public void onHeader(String headers)
	{
		// Once an error is recorded, later headers are dropped and not passed to the base class.
		if (error != null) {
			return;
		}

		try 
        {
			// The path is matched in lower case, so a path like
			// /soap:Envelope/soap:Body/soap:Fault/faultcode/ counts as a fault; the header is
			// still passed on below.
			if (currentPath.toString().toLowerCase().contains("/soap:fault/"))
            {
				error = new ExceptionWrapper("SOAP Fault: " + headers);
			}
		}
		catch (Exception ex) 
        {
			error = ex;
		}

		super.onHeader(headers);
	}
}
