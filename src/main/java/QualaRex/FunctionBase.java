package QualaRex;

/**
 * Base of the formatters that take the attribute value and the formatter arguments.
 * A subclass overrides either format or evaluate; the engine calls format.
 */
public abstract class FunctionBase implements Formatter
{
	/**
	 * Formats the attribute value with the given arguments.
	 */
	public String format(String value, String[] args) throws FunctionException
	{
		return evaluate(value, args);
	}

	/**
	 * Evaluates the formatter on the attribute value.
	 */
	public String evaluate(String value, String[] args) throws FunctionException
	{
		throw new FunctionException(StringUtil.getClassName(this), "The formatter does not accept a single value.");
	}

	/**
	 * Formats values[0] with the remaining values as the arguments.
	 */
	public String format(String[] values) throws FunctionException
	{
		if (values == null || values.length == 0)
			return format((String) null, new String[0]);
		String[] args = new String[values.length - 1];
		System.arraycopy(values, 1, args, 0, args.length);
		return format(values[0], args);
	}

	/**
	 * The rsb:info document; subclasses describe themselves through describe or getInfo.
	 */
	public String getInfo()
	{
		return describe();
	}

	public String describe()
	{
		return "";
	}
}
