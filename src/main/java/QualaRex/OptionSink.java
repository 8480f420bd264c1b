/*
 * Declares the callbacks through which integer and string options, flags, credentials, messages,
 * notes, paths, queries and raw bytes are handed to an implementer. The interface fixes only the
 * signatures; it defines no order of calls and no shared state, so each implementation decides how
 * the values are kept.
 */
package QualaRex;

public interface OptionSink
{

	void addIntEntry(int key, String value);

	void addNamedIntEntry(String key, int value, String label);

	void setIntOption(int key, String value);

	void setStringOption(String label, String value);

	void setBooleanArray(String label, boolean[] value);

	void setConnectionOptions(String user, String password, String host,
			String spn, String realm, boolean flag);

	void setNamedIntOption(String key, int value, String label);

	void writeBytes(byte[] bytes);

	void addMessage(String value);

	void setCredentials(String user, String password, String host,
			boolean flag);

	void addNote(String value);

	void setIntProperty(int key, String value);

	void setStringArray(String label, String[] value);

	void addOption(String value);

	void addPath(String value);

	void addQuery(String value);

	void setDefault(String label, String value);

	void setFlaggedValue(String label, String value, String value2, boolean flag);

	void setPair(String value1, String value2);

}
