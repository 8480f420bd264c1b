/*
 * Serves metadata requests for a protocol session: tables, views, columns and key-based index
 * rows. Each method first gets an OfxConnection for the catalog and schema from this session's
 * ConnectionPool through executeQuery. It then reads ColumnMetadata items and returns them in a
 * Vector, adding or rewriting named parameters on the way. Any exception becomes a
 * SessionException with code 2 carrying its message.
 */
package QualaRex;

import java.net.Socket;
import java.util.List;
import java.util.Vector;

class SchemaMetaData extends ProtocolSession {
	/**
	 * Owned by this session and closed as a whole by onFailure.
	 */
	private ConnectionPool pool = new ConnectionPool();

	public SchemaMetaData(ConnectionManager2 server, Socket socket, String sessionId) {
		super(server, socket, sessionId);
	}

	public Vector getTables(String catalog, String schemaName) throws SessionException {
		try {
			OfxConnection conn = executeQuery(catalog, schemaName);
			Vector rows = new Vector();

			for (ColumnMetadata table : conn.getTables(null)) {
				String type = table.getParameter("type");

				// Only a type equal to VIEW, in any case, marks a view; a missing or other type is
				// reported as BASE TABLE. The metadata object itself is modified and returned.
				if (type != null && type.equalsIgnoreCase("VIEW"))
					table.setParameter("TABLE_TYPE", "VIEW");
				else
					table.setParameter("TABLE_TYPE", "BASE TABLE");

				rows.add(table);
			}
			return rows;
		} catch (Exception ex) {
			throw new SessionException(2, ErrorUtil.messageOf(ex));
		}
	}

	/**
	 * Returns the views matching tableName.
	 */
	public Vector getViews(String catalog, String schemaName, String tableName) throws SessionException {
		try {
			OfxConnection conn = executeQuery(catalog, schemaName);

			Vector rows = new Vector();

			for (ColumnMetadata table : conn.getViews(tableName)) {
				rows.add(table);
			}

			return rows;
		} catch (Exception ex) {
			throw new SessionException(2, ErrorUtil.messageOf(ex));
		}
	}

	/**
	 * The argument order here is catalog, table, schema, unlike getTables and executeQuery, which
	 * take the catalog and then the schema.
	 */
	public Vector getColumns(String catalog, String tableName, String schemaName) throws SessionException {
		try {
			OfxConnection conn = executeQuery(catalog, schemaName);

			List cols = conn.getColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);

			Vector rows = new Vector();

			for (int i = 0; i < cols.size(); i++) {
				ColumnMetadata col = (ColumnMetadata) cols.get(i);

				String colName = col.getParameter("ColumnName");
				// Entries without a column name are skipped.
				if (StringUtil.isNullOrEmpty(colName))
					continue;

				String colType = col.getParameter("DataType");
				// The second arguments act as fallbacks: a size of 2000, and true for both
				// nullable and key. So a column with no ColumnSize reports COLUMNSIZE "2000".
				int colLen = StringUtil.parseInt(col.getParameter("ColumnSize"), 2000);
				boolean allowDBNull = StringUtil.parseBoolean(col.getParameter("IsNullable"), true);
				boolean isKey = StringUtil.parseBoolean(col.getParameter("IsKey"), true);

				col.setParameter("FIELD", colName);
				// The SQL type text is built by ColumnTypes from the DataType name and the column
				// size.
				col.setParameter("TYPE", ColumnTypes.toSqlType(colType, colLen, Boolean.valueOf(true)));
				col.setParameter("NULL", (allowDBNull) ? "YES" : "NO");
				col.setParameter("KEY", (isKey) ? "PRI" : "NO");
				col.setParameter("DEFAULT", "NULL");
				col.setParameter("EXTRA", "");
				col.setParameter("PRIVILEGES", "select,insert,update,references");
				col.setParameter("COMMENT", "");
				col.setParameter("COLUMNSIZE", colLen + "");

				rows.add(col);
			}

			return rows;
		} catch (Exception ex) {
			throw new SessionException(2, ErrorUtil.messageOf(ex));
		}
	}

	public Vector getIndexes(String catalog, String tableName, String schemaName) throws SessionException {
		try {
			OfxConnection conn = executeQuery(catalog, schemaName);
			// Index rows come from the same column listing as getColumns, and each named column
			// flagged as key (true by fallback) yields one entry.
			List indexes = conn.getColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
			Vector rows = new Vector();
			for (int i = 0; i < indexes.size(); i++) {
				ColumnMetadata index = (ColumnMetadata) indexes.get(i);
				String idxName = index.getParameter("ColumnName");
				if (StringUtil.isNullOrEmpty(idxName))
					continue;
				if (!StringUtil.parseBoolean(index.getParameter("IsKey"), true))
					continue;
				boolean isUnique = StringUtil.parseBoolean(index.getParameter("IsUnique"), true);

				MultiValueItem idx = new MultiValueItem();

				idx.setParameter("TABLE", "TableName");
				// NON_UNIQUE inverts IsUnique and KEY_NAME appends _UNIQUE, so a unique key column
				// Id gives NON_UNIQUE "0" and KEY_NAME "Id_UNIQUE".
				idx.setParameter("NON_UNIQUE", (isUnique) ? "0" : "1");
				idx.setParameter("KEY_NAME", idxName + "_UNIQUE");
				idx.setParameter("COLUMN_NAME", idxName);
				idx.setParameter("NULL", "");
				idx.setParameter("INDEX_TYPE", "BTREE");
				idx.setParameter("COMMENT", "");
				idx.setParameter("INDEX_COMMENT", "");

				rows.add(idx);
			}
			return rows;
		} catch (Exception ex) {
			throw new SessionException(2, ErrorUtil.messageOf(ex));
		}
	}

	@Override
	public void onError(int reqId, String sql) {
		server.sendError((Object) getConnectionId(), reqId, sql);
	}

	/**
	 * The end of the connection is logged as a disconnect, then every pooled connection is closed.
	 */
	@Override
	public void onFailure(int reqId, String sql) {
		server.onDisconnected((Object) getConnectionId(), reqId, sql);
		pool.closeAll();
	}

	@Override
	AbstractSqlHandler createPacketWriter() {
		return new InformationSchemaProvider(this);
	}

	@Override
	PreparedStatementBase createReader() throws SessionException {
		// Each reader wraps a new InformationSchemaProvider built for this session.
		return new ElementBase(createPacketWriter());
	}

	public OfxConnection executeQuery(String catalog, String schemaName) throws SessionException {
		try {
			// Only fetches a pooled connection for the catalog and schema and runs no query; a
			// pool FunctionException becomes a SessionException with code 2.
			return pool.getConnection(catalog, schemaName);
		} catch (FunctionException ex) {
			throw new SessionException(2, ErrorUtil.messageOf(ex));
		}
	}
}
