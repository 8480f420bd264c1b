package QualaRex;

import java.sql.ResultSet;

/**
 * Told of what happens while a table is cached: messages, and each row inserted, updated or
 * deleted.
 */
public interface CacheEventListener {
	void onMessage(int logType, String message) throws FunctionException;

	void onInsert(String tableName, ResultSet row) throws Exception;

	void onUpdate(String tableName, ResultSet row) throws Exception;

	void onDelete(String tableName, ResultSet row) throws Exception;
}
