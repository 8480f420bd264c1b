/*
 * Holds one import directive: the constructor reads the element's attributes into expressions and
 * checks them while the template is parsed, and handle evaluates those expressions per request and
 * registers the import with the request context. handle needs no null check on libAttr because the
 * constructor rejects a missing lib.
 */
package QualaRex;

import java.util.Enumeration;

/**
 * Represents a rsb:import directive in the specified format:
 * 
 * <rsb:import lib="..." ns="..." prefix="..." />
 */
class ImportDirective implements ResponseHandler3
{
	private Expression libAttr;
	protected ElementNode element;
	private Expression nsAttr;
	private Expression prefixAttr;
	
	public ImportDirective(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		
		TagParser.parseTag(element.getParent());
	
		int index = 0;
		
		// Attribute names match case-insensitively; a repeated attribute replaces the earlier
		// expression, and any other name aborts construction.
		for (Enumeration e = this.element.attributes.elements();e.hasMoreElements();index++)
		{
			XmlAttributeNode attr = (XmlAttributeNode)e.nextElement();
			
			String name = attr.getName();
			String value = attr.getValue();
			
			if (name.equalsIgnoreCase("lib"))
				libAttr = new Expression(value, this.element);
			else if (name.equalsIgnoreCase("prefix"))
				prefixAttr = new Expression(value, this.element);
			else if (name.equalsIgnoreCase("ns"))
				nsAttr = new Expression(value, this.element);
			else
				throw new SourceLocatedException("rsb:import", "Unknown attribute " + name + ".", this.element);
		}

		if (libAttr == null)
			throw new SourceLocatedException("rsb:import", "Attribute 'lib' must be specified for rsb:import.", this.element);
		
		// ns may appear alone, but prefix without ns is rejected.
		if (prefixAttr != null && nsAttr == null)
			throw new SourceLocatedException("rsb:import", "Attribute 'ns' must be specified with the 'prefix' attribute in rsb:import.", this.element);
	}	

	public void handle(RequestContext c) throws FunctionException
	{
		// Absent optional attributes are passed as null.
		c.getImports().addImport(libAttr.evaluate(c), 
				nsAttr != null ? nsAttr.evaluate(c) : null, 
				prefixAttr != null ? prefixAttr.evaluate(c) : null);
	}
}
