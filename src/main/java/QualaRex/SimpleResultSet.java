package QualaRex;

import java.util.Hashtable;
import java.util.List;

/**
 * The rows a script returned for a statement whose schema is not looked up: the columns are the
 * statement's select list and the names the rows carry.
 */
public class SimpleResultSet extends ListResultSet {
	public SimpleResultSet(List<ColumnMetadata> rows, ColumnInfo6 statement, OfxConnection connection) throws Exception {
		super(rows, new Hashtable<String, List<ColumnMetadata>>(), statement, connection);
	}
}
