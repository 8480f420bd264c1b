package QualaRex;

/**
 * One formatter of a format chain: its name and arguments. The first step reads the value (an
 * attribute of an item, or a column), each step formats the value it is given.
 */
class Step
{
	String name;
	String[] args;

	Step(String name, String[] args)
	{
		this.name = name;
		this.args = (args == null) ? new String[0] : args;
	}

	/**
	 * Formats the value of the attribute of the item.
	 */
	String formatItem(RequestContext host, AttributeItem item, boolean isSystem, String attribute, int type) throws FunctionException
	{
		String value = (item == null) ? null : item.getAttributeValue(attribute, !isSystem);
		return formatValue(host, value == null ? "" : value);
	}

	/**
	 * Formats the value of the column of the current item.
	 */
	String formatColumn(RequestContext host, String columnName, String format) throws FunctionException
	{
		String value = (columnName == null) ? format : host.getCurrentItem().getAttributeValue(columnName, true);
		return formatValue(host, value == null ? "" : value);
	}

	String formatValue(RequestContext host, String data) throws FunctionException
	{
		return Expression.applyFormatter(name, data, args, host);
	}
}
