package QualaRex;

import java.util.Enumeration;

/**
 * rsb:select value="...": runs the first rsb:case child that matches the value, else the
 * rsb:default child.
 */
class SelectElement implements ResponseHandler3
{
	private ElementNode element;
	private Expression valueExpr = null;

	public SelectElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			if (a.getName().equalsIgnoreCase("value"))
				valueExpr = new Expression(a.getValue(), element);
			else
				throw new SourceLocatedException("rsb:select", "Unknown attribute " + a.getName() + ".", element);
		}
		if (valueExpr == null)
			throw new SourceLocatedException("rsb:select", "Attribute value must be specified.", element);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		String value = valueExpr.evaluate(context);
		DefaultCaseWriter fallback = null;
		Enumeration e = element.getChildren().elements();
		while (e.hasMoreElements())
		{
			Object handler = ((ElementNode) e.nextElement()).userData;
			if (handler instanceof CaseElement)
			{
				CaseElement c = (CaseElement) handler;
				if (c.matches(value, context))
				{
					c.handle(context);
					return;
				}
			}
			else if (handler instanceof DefaultCaseWriter && fallback == null)
				fallback = (DefaultCaseWriter) handler;
		}
		if (fallback != null)
			fallback.handle(context);
	}
}
