package QualaRex;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the JVM class path (java.class.path) as URLs.
 */
public class ClassPathLoader
{
	public static URL[] getUrls()
	{
		List<URL> urls = new ArrayList<URL>();
		String classPath = System.getProperty("java.class.path", "");
		for (String entry : classPath.split(File.pathSeparator))
		{
			if (entry.length() == 0)
				continue;
			try
			{
				urls.add(new File(entry).toURI().toURL());
			}
			catch (MalformedURLException ex)
			{
				// an entry that is no path is left out
			}
		}
		return urls.toArray(new URL[0]);
	}
}
