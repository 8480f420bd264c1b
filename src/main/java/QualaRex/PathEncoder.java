package QualaRex;

import java.nio.file.Paths;

/**
 * Normalizes a file path: "." parts are dropped and ".." parts remove the part before them.
 */
class PathEncoder
{
	private String path;

	PathEncoder(String path)
	{
		this.path = path;
	}

	String normalize()
	{
		return Paths.get(path).normalize().toString();
	}
}
