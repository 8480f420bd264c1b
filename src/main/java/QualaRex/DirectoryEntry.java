package QualaRex;

/**
 * One entry of a remote directory listing: the listing line as the server sent it, and the name,
 * type, size and modification time read from it.
 */
class DirectoryEntry
{
	private final String line;
	private final String name;
	private final boolean directory;
	private final long size;
	private final String modified;

	DirectoryEntry(String line, String name, boolean directory, long size, String modified)
	{
		this.line = line;
		this.name = name;
		this.directory = directory;
		this.size = size;
		this.modified = modified;
	}

	public String getName()
	{
		return name;
	}

	/** The listing line the entry was read from. */
	public String getLine()
	{
		return line;
	}

	public long getSize()
	{
		return size;
	}

	public String getModified()
	{
		return modified;
	}

	public boolean isDirectory()
	{
		return directory;
	}
}
