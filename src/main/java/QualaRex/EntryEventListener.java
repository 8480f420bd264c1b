/*
 * Declares callbacks raised during processing, each carrying an int id. The callbacks cover plain
 * messages, notices, warnings and errors, per-item results and errors with a row number, start and
 * end markers, and per-column records with extra bytes.
 */
package QualaRex;

/**
 * Interface to capture events raised during processing.
 * 
 *
 */
public interface EntryEventListener 
{
	void onMessage(int id, String message);

	void onNotice(String name, int id, String message);

	void onWarning(int id, String message);

	void onError(int id, String message);	

	void onItem(int id, String entry, int row, String data);

	void onItemError(int id, String entry, int row, String error);

	void onItemFlags(int id, String entry, int row, String data, boolean[] flags);	

	void onStart(int id, String message);

	void onEnd(int id, String message);	

	void onRecord(int id, String key, int row, String columnName, String data, byte[] extraData);
}
