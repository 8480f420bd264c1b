/*
 * Sink for log output: name/value entries, optionally with category, detail, extra text or flags;
 * messages keyed by integer code that can be added, set, replaced or cleared; and a data callback
 * with position, length and bytes.
 */
package QualaRex;

public interface LogSink7
{
	void addEntry(String category, String name, String value, String detail);

	void addEntry(String name, String value);

	void addCodeMessage(int code, String message);

	void addNamedCode(String name, int code, String message);

	void setCodeMessage(int code, String message);

	void setEntry(String name, String value);

	void addFlagged(String name, boolean[] flags);

	void addFullEntry(String category, String name, String value, String detail,
			String extra, boolean flag);

	void setNamedCode(String name, int code, String message);

	void onCode(int code);

	void onData(int code, long position, int length, byte[] data);

	void clearCode(int code);

	void replaceCodeMessage(int code, String message);

}
