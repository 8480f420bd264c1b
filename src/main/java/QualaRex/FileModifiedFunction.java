/*
 * A formatter function that returns the last modification time of the file path given as its
 * value, formatted with the "s" pattern; null or empty input returns an empty string.
 */
package QualaRex;

import java.io.File;
import java.util.Date;

public class FileModifiedFunction extends FunctionBase implements Function
{
	public String getInfo()
	{
		return
		"<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]' " +
		"desc='Returns the last modification time of the file " +
		"represented by the attribute value.'>" +
		"<ns prefix='Path'           name=http://www.vendor.example/formatters/path />" +
		"<output desc='The last modification time of a file.'/>" +
		"</rsb:info>";
	}
	
	@Override
	public String evaluate(String s, String[] args) throws FunctionException
	{
		if (StringUtil.isNullOrEmpty(s))
			return "";

		File file = new File(s);

		// File.lastModified returns 0 for a missing or unreadable file, so such a path yields the
		// epoch time rather than an error.
		DateFormatter dt = new DateFormatter(new Date(file.lastModified()));

		return dt.format("s");
	}
}
