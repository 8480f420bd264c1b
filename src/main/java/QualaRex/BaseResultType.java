/*
 * Turns a file path into a date string built from the file's last-modified time, with an info
 * block describing the function's one attribute and its output.
 */
package QualaRex;

import java.io.File;
import java.util.Date;

public class BaseResultType extends AbstractFunction implements 
		Formatter
	{
		public String getInfo()
	   {
        return new StringBuilder()
			.append("<rsb:info title='[rss:attr | ").append(
				StringUtil.getClassName(this)).append(
				"()]' desc='Returns the creation time of the file represented by the attribute value.'>")
				.append(
				"<ns prefix='Path'           name=http://www.formatter-host.example/formatters/path />")
				.append(
				"<output desc='The creation time of a file.'/>").append(
				"</rsb:info>")
				.toString();
	   }
		@Override
		public String format(String param, String[] aFormatters)
				throws FunctionException
  {
			// A null or empty path gives an empty string and never touches the file system.
			if (StringUtil.isNullOrEmpty(param))
		   {
				return "";
			}
			File obj=new File(param);
			// File.lastModified returns 0 for a missing or unreadable file, so such a path formats
			// as the epoch date.
			return new DateFormatter(new Date( obj.lastModified())).format("s");
   }
	}
