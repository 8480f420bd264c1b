package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/**
 * rsb:cache file="..." duration="seconds": the items a script pushes are kept in the file; while
 * the file is younger than the duration, the script is not run and the kept items are pushed
 * instead. Each item is one line of the file, as a query string.
 */
public class CacheDirective2 implements ResponseHandler3
{
	private ElementNode element;
	private Expression fileExpr = null;
	private Expression durationExpr = null;
	/** A cache file is named, so results are kept in it. */
	public boolean useCacheFile = false;
	private boolean cached = false;
	private String cacheFile = null;

	public CacheDirective2(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		// the enclosing rsb:script takes the cache out of its body
		TemplateUtil.parseTag(element.getParent());
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			if (name.equalsIgnoreCase("file"))
				fileExpr = new Expression(a.getValue(), element);
			else if (name.equalsIgnoreCase("duration"))
				durationExpr = new Expression(a.getValue(), element);
			else
				throw new SourceLocatedException("rsb:cache", "Unknown attribute " + name + ".", element);
		}
		if (fileExpr == null)
			throw new SourceLocatedException("rsb:cache", "Attribute 'file' must be specified.", element);
		useCacheFile = true;
	}

	public boolean isCached()
	{
		return cached;
	}

	/**
	 * Pushes the kept items when the cache file is fresh.
	 */
	public void handle(RequestContext context) throws FunctionException
	{
		cached = false;
		cacheFile = fileExpr.evaluate(context);
		File file = new File(cacheFile);
		long duration = 0;
		if (durationExpr != null)
			try
			{
				duration = Long.parseLong(durationExpr.evaluate(context).trim());
			}
			catch (NumberFormatException e)
			{
				throw new SourceLocatedException("rsb:cache", "The duration must be a number of seconds.", element);
			}
		if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > duration * 1000)
			return;
		String[] lines = InfoParser.readFile(cacheFile).split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].length() == 0)
				continue;
			AttributeItem item = new AttributeItem();
			FileUtil2.parseQueryString("?" + lines[i], item, null);
			context.writeItem(item);
		}
		cached = true;
	}

	/**
	 * Writes the items to the cache file.
	 */
	public void store(RequestContext context, Vector items) throws FunctionException
	{
		if (cacheFile == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++)
			sb.append(FileUtil2.toQueryString((AttributeItem) items.elementAt(i))).append('\n');
		try
		{
			FileOutputStream out = new FileOutputStream(cacheFile);
			try
			{
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new FunctionException("rsb:cache", "Unable to write the cache file " + cacheFile + ": " + e.getMessage());
		}
	}

	/**
	 * After the script ran: a failed run leaves no cache file behind.
	 */
	public void onCacheError(RequestContext context, Exception error)
	{
		if (error != null && cacheFile != null && !cached)
			new File(cacheFile).delete();
	}
}
