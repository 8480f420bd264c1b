package QualaRex;

import java.util.Enumeration;

/**
 * rsb:if and the tests built on it (rsb:equals, rsb:notequals, rsb:exists / rsb:notnull,
 * rsb:notexists / rsb:null). The test reads attribute attr of the current item (or of item);
 * when it holds, the children run, else the rsb:else child. With action="break" or
 * action="continue" a holding test ends the enclosing rsb:call or rsb:enum, or skips to its
 * next item, instead.
 * rsb:if takes exp (true unless empty, false or 0) or attr with value and operator
 * (equals, notequals, contains, greater, less, greaterorequal, lessorequal, isnull, isnotnull).
 */
public class IfTag implements ResponseHandler3
{
	protected ElementNode element;
	protected String tagName = "if";
	protected String action = null;
	protected Expression operand = null;
	protected Expression attrExpression = null;
	protected Expression itemExpression = null;
	protected Expression attr = null;
	protected Expression value = null;
	protected Expression item = null;
	protected String operator = "equals";
	protected ElseTag elseBranch = null;

	protected IfTag()
	{
	}

	public IfTag(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			String val = a.getValue();
			if (name.equalsIgnoreCase("exp"))
				operand = new Expression(val, element);
			else if (name.equalsIgnoreCase("attr"))
				attr = new Expression(val, element);
			else if (name.equalsIgnoreCase("value"))
				value = new Expression(val, element);
			else if (name.equalsIgnoreCase("item"))
				item = new Expression(val, element);
			else if (name.equalsIgnoreCase("operator"))
				operator = val.toLowerCase();
			else if (name.equalsIgnoreCase("action"))
				action = val;
			else
				throw new SourceLocatedException("rsb:if", "Unknown attribute " + name + ".", element);
		}
		if (operand == null && attr == null)
			throw new SourceLocatedException("rsb:if", "Attribute 'exp' or 'attr' must be specified for rsb:if.", element);
	}

	/**
	 * Reads the attributes of a test tag: attr, item, action, and value when the test takes one.
	 */
	protected void readAttributes(String tag, boolean withValue) throws SourceLocatedException
	{
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			String val = a.getValue();
			if (name.equalsIgnoreCase("attr"))
				attr = new Expression(val, element);
			else if (withValue && name.equalsIgnoreCase("value"))
				value = new Expression(val, element);
			else if (name.equalsIgnoreCase("item"))
				item = new Expression(val, element);
			else if (name.equalsIgnoreCase("action"))
				action = val;
			else
				throw new SourceLocatedException(tag, "Unknown attribute " + name + ".", element);
		}
	}

	/**
	 * The value of the tested attribute, or null when it is not set.
	 */
	protected String attributeValue(RequestContext context) throws FunctionException
	{
		Expression attrExpr = (attrExpression != null) ? attrExpression : attr;
		Expression itemExpr = (itemExpression != null) ? itemExpression : item;
		AttributeItem target = context.getCurrentItem();
		String name = attrExpr == null ? null : attrExpr.evaluate(context);
		if (itemExpr != null)
		{
			target = context.findItem(itemExpr.evaluate(context));
			if (target == null)
				return null;
			if (name == null)
				return "";
		}
		else if (name != null && name.indexOf('.') > 0)
		{
			AttributeItem named = context.findItem(name.substring(0, name.indexOf('.')));
			if (named != null)
			{
				target = named;
				name = name.substring(name.indexOf('.') + 1);
			}
		}
		return target.getAttributeValue(name, true);
	}

	protected boolean test(RequestContext context) throws FunctionException
	{
		if (tagName.equals("notnull") || tagName.equals("exists"))
		{
			String v = attributeValue(context);
			return v != null && v.length() > 0;
		}
		if (tagName.equals("null") || tagName.equals("notexists"))
		{
			String v = attributeValue(context);
			return v == null || v.length() == 0;
		}
		if (tagName.equals("equals"))
			return compare("equals", context);
		if (tagName.equals("notequals"))
			return compare("notequals", context);
		if (operand != null)
		{
			String v = operand.evaluate(context).trim();
			return v.length() > 0 && !v.equalsIgnoreCase("false") && !v.equals("0");
		}
		return compare(operator, context);
	}

	private boolean compare(String op, RequestContext context) throws FunctionException
	{
		String left = attributeValue(context);
		String right = value == null ? "" : value.evaluate(context);
		if (op.equals("isnull"))
			return left == null || left.length() == 0;
		if (op.equals("isnotnull"))
			return left != null && left.length() > 0;
		if (left == null)
			left = "";
		if (op.equals("equals"))
			return left.equals(right);
		if (op.equals("notequals"))
			return !left.equals(right);
		if (op.equals("contains"))
			return left.indexOf(right) != -1;
		int cmp;
		try
		{
			cmp = Double.compare(Double.parseDouble(left.trim()), Double.parseDouble(right.trim()));
		}
		catch (NumberFormatException e)
		{
			cmp = left.compareTo(right);
		}
		if (op.equals("greater"))
			return cmp > 0;
		if (op.equals("less"))
			return cmp < 0;
		if (op.equals("greaterorequal"))
			return cmp >= 0;
		if (op.equals("lessorequal"))
			return cmp <= 0;
		throw new SourceLocatedException("rsb:" + tagName, "Unknown operator " + op + ".", element);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		boolean holds = test(context);
		if (holds && action != null)
		{
			if (action.equalsIgnoreCase("break"))
				throw new BreakMisuseException(element);
			if (action.equalsIgnoreCase("continue"))
				throw new ContinueException(element);
		}
		Enumeration e = element.getChildren().elements();
		while (e.hasMoreElements())
		{
			ElementNode child = (ElementNode) e.nextElement();
			ResponseHandler3 handler = (ResponseHandler3) child.userData;
			if (handler == null)
				continue;
			// the rsb:else child runs only when the test fails, the others only when it holds
			if ((handler instanceof ElseTag) != holds)
				handler.handle(context);
		}
	}
}
