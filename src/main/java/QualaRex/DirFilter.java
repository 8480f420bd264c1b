package QualaRex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the folders whose name matches the pattern (* and ?, case ignored; empty accepts all).
 */
class DirFilter implements FilenameFilter
{
	private String pattern;

	DirFilter(String pattern)
	{
		this.pattern = pattern;
	}

	public boolean accept(File dir, String name)
	{
		if (!new File(dir, name).isDirectory())
			return false;
		return pattern == null || pattern.length() == 0 || FileUtil2.matchesGlobIgnoreCase(name, pattern);
	}
}
