package QualaRex;

import java.io.File;

/**
 * Formatter for determining the size of the file at the given path.
 */
public class FileSizeFunction extends AbstractFunction implements Formatter {

	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]'" +
		" desc='Returns the file size from the path represented by the attribute value.'>" +
		"<ns prefix='Path'           name=http://www.rssbus.com/formatters/path />" +
		"<output desc='The size of the file.'/>" + 
		"</rsb:info>";
	}

	/**
	 * Returns the length of the file at the given path.
	 * @param value Path of the file.
	 * @param args Formatter arguments; not used.
	 * @return The file length as a string, or an empty string if the path is empty.
	 */
	@Override
	public String evaluate(String value, String[] args) throws FunctionException { 
		// A null or empty path yields an empty string rather than "0", so a missing attribute is
		// distinguishable from an empty file.
		if (StringUtil.isNullOrEmpty(value)) {
			return "";
		} else {
			File file = new File(value);
			// File.length() returns 0 for a path that does not exist or cannot be read, so no
			// exception is raised here.
			long fileLen = file.length();
			return "" + fileLen;
		}
	}

}
