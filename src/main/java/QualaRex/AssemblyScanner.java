package QualaRex;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the operations and formatters that jars and class folders hold: the classes under
 * rssbus.&lt;name&gt;ops (operations), rssbus.formatters, rssbus.itemformatters and
 * rssbus.feedformatters, the names the extension lookup (ClassLoaderUtil) loads them by.
 */
class AssemblyScanner
{
	private static final String ROOT = "rssbus/";

	private RequestContext context = null;
	private Vector sources = new Vector();
	private Vector found = new Vector();

	public void setContext(RequestContext context)
	{
		this.context = context;
	}

	/**
	 * The path resolved against the request's folder.
	 */
	public static String resolvePath(RequestContext context, String path)
	{
		return (context == null) ? new File(path).getAbsolutePath() : FileUtil2.resolveContextPath(context, path);
	}

	public static String getAssemblyPath(RequestContext context, String assembly)
	{
		return resolvePath(context, assembly);
	}

	public void scan(RequestContext context, boolean all) throws FunctionException
	{
		scanContext(context, all);
	}

	/**
	 * Scans the class path of the program.
	 */
	public void scanContext(RequestContext context, boolean all) throws FunctionException
	{
		setContext(context);
		String path = System.getProperty("java.class.path", "");
		String[] entries = path.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++)
			if (entries[i].length() > 0)
				scanFile(new File(entries[i]));
	}

	/**
	 * Scans a jar or a class folder.
	 */
	public void scanFile(File file) throws FunctionException
	{
		if (!file.exists())
			return;
		ClassSource source = new ClassSource(file.getName(), file);
		int before = found.size();
		if (file.isDirectory())
			scanFolder(file, new File(file, "rssbus"), source);
		else if (file.getName().toLowerCase().endsWith(".jar"))
		{
			try
			{
				JarFile jar = new JarFile(file);
				try
				{
					for (Enumeration e = jar.entries(); e.hasMoreElements();)
					{
						String name = ((JarEntry) e.nextElement()).getName();
						if (name.startsWith(ROOT) && name.endsWith(".class") && name.indexOf('$') == -1)
							consider(name.substring(0, name.length() - 6).replace('/', '.'), source);
					}
				}
				finally
				{
					jar.close();
				}
			}
			catch (IOException e)
			{
				throw new FunctionException("rsb:scan", "The jar " + file.getPath() + " could not be read: " + e.getMessage());
			}
		}
		if (found.size() > before)
			sources.add(source);
	}

	private void scanFolder(File root, File folder, ClassSource source)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
				scanFolder(root, files[i], source);
			else if (files[i].getName().endsWith(".class") && files[i].getName().indexOf('$') == -1)
			{
				String relative = root.toURI().relativize(files[i].toURI()).getPath();
				consider(relative.substring(0, relative.length() - 6).replace('/', '.'), source);
			}
		}
	}

	/**
	 * Keeps the class when it is an operation or a formatter.
	 */
	private void consider(String className, ClassSource source)
	{
		Class c;
		try
		{
			c = Class.forName(className, false, getClass().getClassLoader());
		}
		catch (Throwable e)
		{
			return;
		}
		if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
			return;
		int type;
		if (CompiledScript.class.isAssignableFrom(c))
			type = ClassLoaderUtil.OPERATION_TYPE;
		else if (FeedFormatter.class.isAssignableFrom(c))
			type = ClassLoaderUtil.FEED_FORMATTER_TYPE;
		else if (FunctionEvaluator.class.isAssignableFrom(c))
			type = ClassLoaderUtil.ITEM_FORMATTER_TYPE;
		else if (Function.class.isAssignableFrom(c))
			type = ClassLoaderUtil.FORMATTER_TYPE;
		else
			return;
		for (int i = 0; i < found.size(); i++)
			if (((OperationInfo2) found.elementAt(i)).getClassName().equals(className))
				return;
		found.add(new OperationInfo2(className, type, source));
	}

	private OperationInfo2[] ofType(int type)
	{
		Vector v = new Vector();
		for (int i = 0; i < found.size(); i++)
			if (((OperationInfo2) found.elementAt(i)).getType() == type)
				v.add(found.elementAt(i));
		return (OperationInfo2[]) v.toArray(new OperationInfo2[v.size()]);
	}

	public OperationInfo2[] getOperations()
	{
		return ofType(ClassLoaderUtil.OPERATION_TYPE);
	}

	/**
	 * The operations of the class path (scanned on first use).
	 */
	public OperationInfo2[] getOperationInfos() throws FunctionException
	{
		if (sources.isEmpty())
			scanContext(context, true);
		return getOperations();
	}

	public OperationInfo2[] getAttributeFormatters()
	{
		return ofType(ClassLoaderUtil.FORMATTER_TYPE);
	}

	public OperationInfo2[] getItemFormatters()
	{
		return ofType(ClassLoaderUtil.ITEM_FORMATTER_TYPE);
	}

	public OperationInfo2[] getFeedFormatters()
	{
		return ofType(ClassLoaderUtil.FEED_FORMATTER_TYPE);
	}

	public ClassSource[] getSources()
	{
		return (ClassSource[]) sources.toArray(new ClassSource[sources.size()]);
	}

	/**
	 * The jars and folders that hold operations or formatters (scanned on first use).
	 */
	public ClassSource[] getClassSources() throws FunctionException
	{
		if (sources.isEmpty())
			scanContext(context, true);
		return getSources();
	}

	/**
	 * The jar or folder the class was found in, or null.
	 */
	public ClassSource findSource(String className)
	{
		for (int i = 0; i < found.size(); i++)
		{
			OperationInfo2 info = (OperationInfo2) found.elementAt(i);
			if (info.getClassName().equals(className))
				return info.getSource();
		}
		return null;
	}

	public void clearSources()
	{
		sources.clear();
	}

	public void clearOperations()
	{
		found.clear();
	}

	public void close()
	{
		clearSources();
		clearOperations();
		context = null;
	}
}
