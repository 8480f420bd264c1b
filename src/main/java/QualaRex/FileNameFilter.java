package QualaRex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files (not directories) of a folder whose names match a wildcard pattern, without
 * regard to case; an empty pattern accepts every file.
 */
class FileNameFilter implements FilenameFilter
{
	private String pattern;

	FileNameFilter(String pattern)
	{
		this.pattern = pattern;
	}

	public boolean accept(File dir, String name)
	{
		if (!new File(dir, name).isFile())
			return false;
		return pattern == null || pattern.length() == 0 || FileUtil2.matchesGlobIgnoreCase(name, pattern);
	}
}
