package QualaRex;

import java.util.Hashtable;

/**
 * Collects the scripts (.rsd) of a directory listing, one row per file, as table name (the file
 * name without its extension) to file name.
 */
class DirectoryListing implements Handler2
{
	public String directory = null;
	public Hashtable files = new Hashtable();

	public void handle(ColumnMetadata item) throws FunctionException
	{
		String file = item.getValue("file:name");
		if (file == null || !StringUtil.getFileExtension(file).equalsIgnoreCase(".rsd"))
			return;
		String name = FileUtil2.getFileName(file);
		int dot = name.lastIndexOf('.');
		files.put(dot > 0 ? name.substring(0, dot) : name, file);
	}
}
