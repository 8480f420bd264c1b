/*
 * Formatter that turns the attribute value into a lowercase file name: characters listed in
 * invalidChars become underscores, and input longer than 255 characters is cut to 255 first.
 */
package QualaRex;

public class ToFileNameFormatter extends FunctionBase implements Formatter
{

	public ToFileNameFormatter()
	{
	}

	public String getInfo()
    {
	return "<rsb:info title='[rss:attr | tofilename()]' desc='Converts the attribute value to a valid file name (replaces invalid characters with _).'>" +
		"<ns prefix='Path'           name=http://www.rssbus.com/formatters/path />" +
		"<output desc='A valid file name.'/>" +
		"</rsb:info>";
    }


    @Override
    public String format(String tagName, String[] queryStr) throws FunctionException
    {
	    String fileString = tagName;
	   char[] invalidChars = new char[]{'\"', ':', '/', '*', '<', '>', '?', '\\', '|'};

	    if(fileString == null)
		    return null;
	    // A value made only of dots becomes the same number of underscores, so ".." gives "__"; an
	    // empty value returns empty.
	    if(fileString.replaceAll("\\.", "").equals("")) {
		    // iterate through and return just underscores the length of the dots
		    String newString = "";
		    for(int j = 0; j < fileString.length(); j++)
			    newString += '_';
		    return newString;
	    }
	    // trim to 255 chars
	    if(fileString.length() > 255)
		    fileString = fileString.substring(0, 255);
	    String newString = "";
	    for(int j = 0; j < fileString.length(); j++)
	    {
		int i = 0;
		// The empty-bodied loop leaves i at invalidChars.length when the character is not in the
		// list.
		for(; i < invalidChars.length && fileString.charAt(j) != invalidChars[i]; i++);
		if(i != invalidChars.length)
			newString += "_";
		else
			newString += fileString.charAt(j);
	    }
	    // Lowercasing comes last, so "A:B" gives "a_b".
	    return newString.toLowerCase();
    }

}
