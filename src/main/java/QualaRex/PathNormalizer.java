package QualaRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes a '/'-separated path or URL: repeated separators collapse, "." segments drop and ".."
 * removes the segment before it; a scheme ("http://") and a leading or trailing '/' are kept.
 */
public class PathNormalizer
{
	private String path;

	public PathNormalizer(String path)
	{
		this.path = path;
	}

	public String getNormalizedPath()
	{
		if (path == null)
			return null;

		String prefix = "";
		String rest = path;
		int scheme = rest.indexOf("://");
		if (scheme > 0)
		{
			prefix = rest.substring(0, scheme + 3);
			rest = rest.substring(scheme + 3);
		}
		if (rest.startsWith("/"))
		{
			prefix += "/";
		}

		List<String> segments = new ArrayList<String>();
		for (String segment : rest.split("/+"))
		{
			if (segment.length() == 0 || segment.equals("."))
				continue;
			if (segment.equals("..") && segments.size() > 0 && !segments.get(segments.size() - 1).equals(".."))
				segments.remove(segments.size() - 1);
			else if (!(segment.equals("..") && prefix.length() > 0))
				segments.add(segment);
		}

		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < segments.size(); i++)
		{
			if (i > 0) sb.append('/');
			sb.append(segments.get(i));
		}
		if (rest.endsWith("/") && segments.size() > 0)
			sb.append('/');
		return sb.toString();
	}

	public String normalize()
	{
		return getNormalizedPath();
	}
}
