package QualaRex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * rsb:enum: runs its children once for each value of a list, with the value in the current
 * item as _value, its 1-based position as _index and, for attributes, the name as _attr.
 * The list is one of: attr (the values of an attribute of the current item or of item; a name
 * with * enumerates the matching attributes), values (a text list split by separator, default
 * ","), or range (from..to). rsb:first children run before the first value, rsb:last children
 * after the last; rsb:break ends the loop and a continue action skips to the next value.
 */
class EnumNode implements ResponseHandler3, Handler3
{
	private ElementNode element;
	private Expression attrExpr = null;
	private Expression itemExpr = null;
	private Expression valuesExpr = null;
	private Expression separatorExpr = null;
	private Expression rangeExpr = null;
	private Vector firstHandlers = new Vector();
	private Vector lastHandlers = new Vector();

	public EnumNode(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			String val = a.getValue();
			if (name.equalsIgnoreCase("attr"))
				attrExpr = new Expression(val, element);
			else if (name.equalsIgnoreCase("item"))
				itemExpr = new Expression(val, element);
			else if (name.equalsIgnoreCase("values") || name.equalsIgnoreCase("list"))
				valuesExpr = new Expression(val, element);
			else if (name.equalsIgnoreCase("separator"))
				separatorExpr = new Expression(val, element);
			else if (name.equalsIgnoreCase("range"))
				rangeExpr = new Expression(val, element);
			else
				throw new SourceLocatedException("rsb:enum", "Unknown attribute " + name + ".", element);
		}
		if (attrExpr == null && valuesExpr == null && rangeExpr == null && itemExpr == null)
			throw new SourceLocatedException("rsb:enum", "One of the attributes 'attr', 'item', 'values' or 'range' must be specified for rsb:enum.", element);
	}

	/**
	 * Takes the rsb:first and rsb:last children out of the loop body.
	 */
	public void handle(ElementNode child) throws SourceLocatedException
	{
		if (child.userData instanceof RsbFirstNode)
		{
			element.removeChild(child);
			firstHandlers.add(child.userData);
		}
		else if (child.userData instanceof LastElement)
		{
			element.removeChild(child);
			lastHandlers.add(child.userData);
		}
	}

	/**
	 * The entries to enumerate: pairs of name (or null) and value.
	 */
	private Vector entries(RequestContext context) throws FunctionException
	{
		Vector list = new Vector();
		if (rangeExpr != null)
		{
			String range = rangeExpr.evaluate(context).trim();
			int dots = range.indexOf("..");
			if (dots == -1)
				throw new SourceLocatedException("rsb:enum", "The range " + range + " must be written from..to.", element);
			int from, to;
			try
			{
				from = Integer.parseInt(range.substring(0, dots).trim());
				to = Integer.parseInt(range.substring(dots + 2).trim());
			}
			catch (NumberFormatException e)
			{
				throw new SourceLocatedException("rsb:enum", "The range " + range + " must be written from..to with whole numbers.", element);
			}
			int step = from <= to ? 1 : -1;
			for (int i = from; i != to + step; i += step)
				list.add(new String[] { null, String.valueOf(i) });
			return list;
		}
		if (valuesExpr != null)
		{
			String sep = separatorExpr == null ? "," : separatorExpr.evaluate(context);
			String values = valuesExpr.evaluate(context);
			if (values.length() == 0)
				return list;
			int start = 0;
			while (true)
			{
				int at = sep.length() == 0 ? -1 : values.indexOf(sep, start);
				list.add(new String[] { null, at == -1 ? values.substring(start) : values.substring(start, at) });
				if (at == -1)
					break;
				start = at + sep.length();
			}
			return list;
		}
		AttributeItem item = context.getCurrentItem();
		if (itemExpr != null)
		{
			item = context.findItem(itemExpr.evaluate(context));
			if (item == null)
				throw new SourceLocatedException("rsb:enum", "The item " + itemExpr.evaluate(context) + " does not exist.", element);
		}
		String attr = (attrExpr == null) ? "*" : attrExpr.evaluate(context);
		if (attr.indexOf('*') != -1)
		{
			Vector names = item.searchItems(attr, true);
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.elementAt(i);
				list.add(new String[] { name, item.getAttributeValue(name, true) });
			}
		}
		else
		{
			Vector values = item.lookupValues(attr, true);
			if (values != null)
				for (int i = 0; i < values.size(); i++)
					list.add(new String[] { attr, (String) values.elementAt(i) });
		}
		return list;
	}

	private static void run(Vector handlers, RequestContext context) throws FunctionException
	{
		for (int i = 0; i < handlers.size(); i++)
			((ResponseHandler3) handlers.elementAt(i)).handle(context);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		Vector list = entries(context);
		AttributeItem loop = new AttributeItem("_enum");
		loop.addChild(context.getCurrentItem());
		context.pushItem(loop);
		try
		{
			if (list.size() > 0)
				run(firstHandlers, context);
			for (int i = 0; i < list.size(); i++)
			{
				String[] entry = (String[]) list.elementAt(i);
				loop.setValueRaw("_value", entry[1]);
				loop.setValueRaw("_index", String.valueOf(i + 1));
				loop.setValueRaw("_attr", entry[0] == null ? "" : entry[0]);
				try
				{
					TemplateUtil.runChildren(element, context);
				}
				catch (ContinueException e)
				{
					// next value
				}
			}
			if (list.size() > 0)
				run(lastHandlers, context);
		}
		catch (BreakMisuseException e)
		{
			// loop ended by rsb:break
		}
		finally
		{
			context.popItem();
		}
	}
}
