/*
 * A string formatter that splits the attribute value by a delimiter and returns one token by
 * position. describe supplies its usage metadata and evaluate does the work.
 */
package QualaRex;

public class SplitTokenFunction extends AbstractFunction implements Formatter
{
	public String describe()
	{
		return
			"<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "(delimiter, index)]' " +
				"desc='Splits the string represented by the attribute value into tokens delimited by the first parameter and returns the token at the index specified by the second parameter; counts from the left.'>" + 
				"<ns prefix=String         name=http://www.scripting.example/formatters/string />" +
				"<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" +
				"<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />" +
				"<output desc='The requested token.'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String sInput, String[] vfnParams) throws FunctionException
	{
		if (vfnParams.length < 2)
			throw new FunctionException(StringUtil.getClassName(this), "You must set two parameters."); 
		
		// An index of zero, or empty input, yields an empty string.
		int    indexToGet = StringUtil.parseInt(vfnParams[1], 1);

		if (indexToGet == 0 || StringUtil.isNullOrEmpty(sInput))
			return "";
		
		// An empty delimiter parameter defaults to a single space.
		String sDelimiters = StringUtil.isNullOrEmpty(vfnParams[0]) ? " " : vfnParams[0];
		String[] vsSplit = StringUtil.splitByString(sInput, false, sDelimiters);
        
        // Positive indexes count from 1 at the left, and negative ones count from the right. With
        // tokens a, b and c, index 2 gives b, -1 gives c and -3 gives a. Indexes such as 4 or -4
        // give an empty string.
        int numResults = vsSplit.length;

		// Convert base index position (making it zero-based)
        if (indexToGet >= 1 && indexToGet <= numResults)
            indexToGet--;
        else if (indexToGet < 0 && numResults + indexToGet >= 0)
        	indexToGet += numResults;
        else 
        	return ""; // out of range

		return vsSplit[indexToGet];
	}
}
