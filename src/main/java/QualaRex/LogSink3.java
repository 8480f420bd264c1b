/*
 * Declares the calls a log target receives: severity-tagged messages, mode, flag and property
 * settings, names and labels per int id, and timed byte records.
 */
package QualaRex;

public interface LogSink3
{
	public void logMessage(String project, int severity, String msg);

	public void setMode(int mode);

	public void setName(int id, String name);

	public void setProperty(String key, String value);

	public void setNamedValue(int id, String name, int flags);

	public void setLabel(int id, String label);

	public void setFlag(int flag);

	public void writeRecord(int type, long time, int id, byte [] data, boolean isUri);
}
