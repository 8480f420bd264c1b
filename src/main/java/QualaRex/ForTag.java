package QualaRex;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * rsb:match pattern="..." value="..." [type="exact|glob|regex"]: runs its children when the
 * value matches the pattern (a regular expression unless type says otherwise), else the rsb:else
 * child.
 */
class ForTag implements ResponseHandler3
{
	private ElementNode element;
	private Expression patternExpr = null;
	private Expression valueExpr = null;
	private String type = "regex";

	public ForTag(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			if (name.equalsIgnoreCase("pattern"))
				patternExpr = new Expression(a.getValue(), element);
			else if (name.equalsIgnoreCase("value"))
				valueExpr = new Expression(a.getValue(), element);
			else if (name.equalsIgnoreCase("type"))
				type = a.getValue().toLowerCase();
			else
				throw new SourceLocatedException("rsb:match", "Unknown attribute " + name + ".", element);
		}
		if (patternExpr == null || valueExpr == null)
			throw new SourceLocatedException("rsb:match", "Attributes 'pattern' and 'value' must be specified for rsb:match.", element);
		if (!type.equals("regex") && !type.equals("glob") && !type.equals("exact"))
			throw new SourceLocatedException("rsb:match", "The attribute type can only take the values exact, glob and regex.", element);
	}

	boolean matches(RequestContext context) throws FunctionException
	{
		String pattern = patternExpr.evaluate(context);
		String value = valueExpr.evaluate(context);
		if (type.equals("exact"))
			return value.equals(pattern);
		if (type.equals("glob"))
			return WildcardMatcher2.matchPattern(value, pattern);
		try
		{
			return Pattern.compile(pattern).matcher(value).find();
		}
		catch (RuntimeException e)
		{
			throw new SourceLocatedException("rsb:match", "Invalid pattern " + pattern + ": " + e.getMessage(), element);
		}
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		boolean holds = matches(context);
		Enumeration e = element.getChildren().elements();
		while (e.hasMoreElements())
		{
			ResponseHandler3 handler = (ResponseHandler3) ((ElementNode) e.nextElement()).userData;
			if (handler != null && (handler instanceof ElseTag) != holds)
				handler.handle(context);
		}
	}
}
