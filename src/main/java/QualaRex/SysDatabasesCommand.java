/*
 * Answers a SELECT on dbo.sysdatabases from the context's list of databases. execute checks that
 * the request is a simple select on that table, listDatabases builds a rowset with one row per
 * database header, and the result is sent back through the session. Failures inside execute,
 * including unsupported statements and unknown tables, reach the caller as a ProtocolException
 * with code 16.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

class SysDatabasesCommand extends ControlOperation {

	/**
	 * The table name that execute compares the parsed source name against.
	 */
	public static String sysDatabasesTable = "sysdatabases"; //$NON-NLS-1$
	private TdsContext dbInfo;

	public SysDatabasesCommand(TdsContext dbInfo) {
		this.dbInfo = dbInfo;
	}

	@Override
	public void execute(SessionHandler session, Request request, Object[] params) throws ProtocolException {
		SimpleSelect query = request.getQuery();
		if (query == null) {
			// Only statements that parse into a simple select are handled.
			throw new ProtocolException(16, ErrorMessages.statementNotSupported(request.getText()));
		}

		try {
			ConnectionInfo tbl = Request.parseTableName(query.source);
			if (tbl.matches(null, "dbo", sysDatabasesTable)) { //$NON-NLS-1$
				RowsetResult rc = listDatabases(query);
				sendResult(session, rc, (short) 0, false);
			} else {
				throw new ProtocolException(16, ErrorMessages.tableNotFound(tbl.suffix));
			}
		} catch (Exception ex) {
			// Any exception here, including the table-not-found error above, is wrapped again with
			// its message and code 16.
			throw new ProtocolException(16, ErrorUtil.messageOf(ex));
		}
	}

	/**
	 * Builds one row per database the server has, or no rows if that is null. "name" is the only
	 * column that can be selected; any other column fails with an error.
	 */
	private RowsetResult listDatabases(SelectStatement query) throws ProtocolException {
		try {
			// The columns to return are the sysDatabases schema columns chosen by the query.
			Vector responseMetadata = SchemaColumns.selectColumns(SchemaColumns.sysDatabases, query);

			Hashtable colNames = new Hashtable();
			String[] strColumns = new String[responseMetadata.size()];
			for (int i = 0; i < responseMetadata.size(); i++) {
				String colName = ((ColumnInfo) responseMetadata.get(i)).name; //$NON-NLS-1$
				colNames.put(colName, i);
				strColumns[i] = colName;
			}

			Vector data = new Vector();

			for (int dbIdx = 0; dbInfo.headers != null && dbIdx < dbInfo.headers.length; dbIdx++) {
				Vector row = new Vector();
				// Values are added in the order of the selected columns, so each row lines up with
				// responseMetadata.
				for (String bypassColumn : strColumns) {
					if (bypassColumn.equals("name")) //$NON-NLS-1$
					{
						row.add(dbInfo.headers[dbIdx].name);
					} else {
						throw new ProtocolException(16, ErrorMessages.columnNotInResult(bypassColumn));
					}
				}
				data.add(row);
			}

			return new RowsetImpl(responseMetadata, data);

		} catch (Exception ex) {
			throw new ProtocolException(16, ErrorUtil.messageOf(ex));
		}
	}
}
