/*
 * Concatenates all values of an attribute, separated by the first argument or by a comma when no
 * argument is given.
 */
package QualaRex;

public class JoinFunction
		implements Function {
	public String getInfo() { return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='delim' desc='Delimiter to separate values with' default=','/><output desc='The concatenated values.'/></rsb:info>"; }

	public String evaluate(String[] items, String[] args)
			throws FunctionException {
		// An empty or null list throws instead of returning an empty string.
		if ((items == null) || (items.length < 1)) {
			throw new FunctionException(
					StringUtil.getClassName(this),
					"Attribute value is required.");
		}

		String delim = ",";
		if ((args != null) && (args.length > 0)) {
			delim = args[0];
		}

		String val = "";
		for (int i = 0; i < items.length; i++) {
			// The delimiter is skipped after the last item, so a, b, c joined with "-" give
			// "a-b-c"; a null item is appended as "null".
			val = val + items[i] + (i == items.length - 1 ? "" : delim);
		}

		return val;
	}
}
