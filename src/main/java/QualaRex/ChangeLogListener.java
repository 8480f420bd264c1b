package QualaRex;

import java.sql.ResultSet;

/**
 * Told of what the cache writes (messages and the rows inserted, updated or deleted), so that a
 * change log can be kept.
 */
public interface ChangeLogListener
{
	void logInfo(int type, String message) throws FunctionException;

	void logRow(String tableName, ResultSet rs) throws Exception;

	void logRowUpdate(String tableName, ResultSet rs) throws Exception;

	void logDelete(String tableName, ResultSet rs) throws Exception;
}
