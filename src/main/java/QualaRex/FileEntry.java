package QualaRex;

/**
 * One entry of a folder listing: name, full path, type (file, dir or unknown), size in bytes and
 * last modification (milliseconds and formatted).
 */
class FileEntry
{
	String name = null;
	String path = null;
	String type = null;
	long size = 0L;
	long lastModified = 0L;
	String modifiedDate = null;
}
