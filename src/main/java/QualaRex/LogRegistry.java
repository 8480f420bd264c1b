package QualaRex;

import java.io.File;
import java.util.Hashtable;

/**
 * The log files the connections write, each under an id: a message is written when its verbosity
 * is at most the log's, and a file grown past its maximum size is moved aside first.
 */
public class LogRegistry
{
	private static final Hashtable<String, LogRegistry> logs = new Hashtable<String, LogRegistry>();
	private static long nextId = 1;

	private final String id;
	private final String path;
	private final int verbosity;
	private final long maxSize;
	private final FileLogger logger;

	private LogRegistry(String id, String path, int verbosity, long maxSize)
	{
		this.id = id;
		this.path = path;
		this.verbosity = verbosity;
		this.maxSize = maxSize;
		this.logger = FileLogger.forFile(path);
	}

	/**
	 * maxSize is a size such as "10MB"; empty is no limit.
	 */
	public static LogRegistry create(String path, int verbosity, String maxSize)
	{
		synchronized (logs)
		{
			LogRegistry log = new LogRegistry(String.valueOf(nextId++), path, verbosity, StringUtil.parseSize(maxSize));
			logs.put(log.id, log);
			return log;
		}
	}

	public static LogRegistry get(String id)
	{
		return logs.get(id);
	}

	public static void remove(String id)
	{
		if (id != null) logs.remove(id);
	}

	public String getId()
	{
		return id;
	}

	public synchronized void log(int level, String format, Object[] args)
	{
		if (level > verbosity) return;
		File file = new File(path);
		if (maxSize > 0 && file.length() > maxSize)
		{
			File old = new File(path + ".1");
			old.delete();
			file.renameTo(old);
		}
		logger.log(level, format, args);
	}
}
