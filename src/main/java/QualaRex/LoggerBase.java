package QualaRex;

/**
 * Base of the loggers. A message is written when its level is at least the logger's minimum
 * level; {0}, {1} ... in a formatted message are replaced by the arguments at those indexes.
 * Text that already ends with a line break is written as it is, other text as one line.
 */
abstract class LoggerBase
{
	private int minLogLevel;

	protected LoggerBase(int minLogLevel)
	{
		this.minLogLevel = minLogLevel;
	}

	protected abstract void writeLine(String line);

	protected abstract void writeRawLine(String line);

	public void log(int level, String message)
	{
		if (level < minLogLevel || message == null)
			return;

		if (message.endsWith("\n"))
			writeRawLine(message);
		else
			writeLine(message);
	}

	public void log(int level, String format, Object[] args)
	{
		logFormatted(level, format, args);
	}

	public void logFormatted(int level, String format, Object[] args)
	{
		if (level < minLogLevel || format == null)
			return;

		StringBuilder message = new StringBuilder(format);
		for (int i = 0; args != null && i < args.length; i++)
		{
			String placeholder = "{" + i + "}";
			String value = String.valueOf(args[i]);
			for (int at = message.indexOf(placeholder); at >= 0; at = message.indexOf(placeholder, at + value.length()))
				message.replace(at, at + placeholder.length(), value);
		}
		log(level, message.toString());
	}
}
