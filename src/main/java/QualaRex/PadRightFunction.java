/*
 * Right-pads an attribute value to a requested width for the formatter framework: describe()
 * returns the markup that documents the parameters, and evaluate() builds the padded string.
 */
package QualaRex;

public class PadRightFunction extends FunctionBase implements Function
{
	public String describe()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "(width[, character])]' " +
			"desc='Returns the attribute value left justified in a string of length specified by the second parameter. " +
			"Padding is done using the fillchar specified by the first parameter.'>" +
				"<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
				"<input name='width'     desc='The total width of the output string.' required='true'/>" +
				"<input name='character' desc='The character used for padding. If not specified this defaults to a space.' default=' ' />" +
				"<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String attr, String[] params) throws FunctionException
	{
		// The width is required, so an empty parameter array is rejected before any parsing.
		if(params.length < 1) throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
		char fillChar = ' ';
		// Only the first character of the second parameter is used, so "*-" pads with '*'.
		if(params.length > 1) fillChar = params[1].charAt(0);
		int width = StringUtil.parseInt(params[0],0);
		// Example: attr "ab", width 5, fill '*' gives 3 added characters and returns "ab***"; with
		// width 2 or less, "ab" comes back unchanged.
		if(attr.length() < width)
		{
			int addedChars = width - attr.length();
			String addedString = "";
			for (int i=0; i<addedChars; i++)
				addedString += fillChar;
			attr = attr + addedString;
		}
		return attr;
	}
}
