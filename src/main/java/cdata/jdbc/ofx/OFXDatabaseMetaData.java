package cdata.jdbc.ofx;

import QualaRex.BaseConnection2;
import QualaRex.ColumnInfo4;
import QualaRex.ColumnUtils;
import QualaRex.FunctionException;
import QualaRex.JdbcFactory;
import QualaRex.OfxConnection;
import QualaRex.OfxConstants;
import QualaRex.ColumnMetadata;
import QualaRex.SqlStateException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of the OFX connection. Tables, views, columns and procedures come from the scripts the
 * internal connection lists; the rest describes a read-only, forward-only source.
 */
public abstract class OFXDatabaseMetaData implements DatabaseMetaData {

	protected BaseConnection2 parent;
	protected OfxConnection connection;

	public OFXDatabaseMetaData(BaseConnection2 parent) {
		this.parent = parent;
		this.connection = parent.internalConnection;
	}

	/**
	 * SQL LIKE match without regard to case: % is any run of characters, _ any one character, and
	 * a backslash (the search string escape) makes the next character literal. A null pattern
	 * matches everything.
	 */
	static boolean matches(String pattern, String value) {
		if (pattern == null) return true;
		if (value == null) return false;
		StringBuilder re = new StringBuilder("(?is)");
		char[] chars = pattern.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == '\\' && i + 1 < chars.length) re.append(java.util.regex.Pattern.quote(String.valueOf(chars[++i])));
			else if (c == '%') re.append(".*");
			else if (c == '_') re.append('.');
			else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return value.matches(re.toString());
	}

	private static ColumnInfo4[] stringColumns(String... names) {
		ColumnInfo4[] columns = new ColumnInfo4[names.length];
		for (int i = 0; i < names.length; i++) columns[i] = new ColumnInfo4(names[i], 255, Types.VARCHAR);
		return columns;
	}

	private ResultSet rows(String[] data, ColumnInfo4[] columns) throws SQLException {
		return JdbcFactory.createGeneralDescription(data, columns, connection);
	}

	private ResultSet rows(List<ColumnMetadata> data, ColumnInfo4[] columns) throws SQLException {
		return JdbcFactory.createGeneralDescription(data, columns, connection);
	}

	private static String value(ColumnMetadata row, String name) throws FunctionException {
		String v = row.getParameter(name);
		return v == null ? "" : v;
	}

	/**
	 * Tables (and views) whose name matches the pattern, as rows with the TABLE_META_COLUMNS keys.
	 */
	private List<ColumnMetadata> listTables(String tableNamePattern, String[] types) throws SQLException {
		List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
		try {
			List<ColumnMetadata> all = new ArrayList<ColumnMetadata>();
			if (wantsType(types, "TABLE")) all.addAll(connection.getTables(null));
			if (wantsType(types, "VIEW")) all.addAll(connection.getViews(null));
			for (ColumnMetadata row : all) {
				if (matches(tableNamePattern, value(row, ColumnUtils.TABLE_NAME_KEY))) result.add(row);
			}
		}
		catch (SQLException ex) { throw ex; }
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		return result;
	}

	private static boolean wantsType(String[] types, String type) {
		if (types == null) return true;
		for (String t : types) if (type.equalsIgnoreCase(t)) return true;
		return false;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		connection.logMessage("DatabaseMetaData.getTables()", 5);
		return rows(listTables(tableNamePattern, types), ColumnUtils.TABLE_META_COLUMNS);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		connection.logMessage("DatabaseMetaData.getColumns()", 5);
		List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
		try {
			for (ColumnMetadata table : listTables(tableNamePattern, null)) {
				for (ColumnMetadata column : connection.getColumns(value(table, ColumnUtils.TABLE_NAME_KEY))) {
					if (matches(columnNamePattern, value(column, ColumnUtils.COLUMN_NAME_KEY))) result.add(column);
				}
			}
		}
		catch (SQLException ex) { throw ex; }
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		return rows(result, ColumnUtils.COLUMN_META_COLUMNS);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		connection.logMessage("DatabaseMetaData.getPrimaryKeys()", 5);
		List<String> data = new ArrayList<String>();
		try {
			for (ColumnMetadata t : listTables(table, null)) {
				int seq = 0;
				for (ColumnMetadata column : connection.getColumns(value(t, ColumnUtils.TABLE_NAME_KEY))) {
					if (!"true".equalsIgnoreCase(value(column, ColumnUtils.IS_KEY_KEY))) continue;
					seq++;
					data.add(value(column, ColumnUtils.TABLE_CAT_KEY));
					data.add(value(column, ColumnUtils.TABLE_SCHEM_KEY));
					data.add(value(column, ColumnUtils.TABLE_NAME_KEY));
					data.add(value(column, ColumnUtils.COLUMN_NAME_KEY));
					data.add(String.valueOf(seq));
					data.add("PK_" + value(column, ColumnUtils.TABLE_NAME_KEY));
				}
			}
		}
		catch (SQLException ex) { throw ex; }
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		ColumnInfo4[] columns = stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
		columns[4] = new ColumnInfo4("KEY_SEQ", 5, Types.SMALLINT);
		return rows(data.toArray(new String[0]), columns);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		connection.logMessage("DatabaseMetaData.getProcedures()", 5);
		List<String> data = new ArrayList<String>();
		try {
			for (String name : connection.getStoredProcedureNames()) {
				if (!matches(procedureNamePattern, name)) continue;
				data.add(getCatalog()); data.add(getSchema()); data.add(name);
				data.add(null); data.add(null); data.add(null);
				data.add(name); data.add(String.valueOf(DatabaseMetaData.procedureResultUnknown));
			}
		}
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		return rows(data.toArray(new String[0]), ColumnUtils.PROCEDURE_META_COLUMNS);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		connection.logMessage("DatabaseMetaData.getProcedureColumns()", 5);
		List<String> data = new ArrayList<String>();
		try {
			for (String name : connection.getStoredProcedureNames()) {
				if (!matches(procedureNamePattern, name)) continue;
				int ordinal = 0;
				for (ColumnMetadata param : connection.getProcedureParameters(name)) {
					String column = value(param, "ParameterName");
					if (column.startsWith("@")) column = column.substring(1);
					if (!matches(columnNamePattern, column)) continue;
					String type = value(param, "DataType");
					data.add(getCatalog()); data.add(getSchema()); data.add(name); data.add(column);
					data.add(String.valueOf(DatabaseMetaData.procedureColumnIn));
					data.add(String.valueOf(ColumnUtils.toSqlType(type))); data.add(type);
					data.add(null); data.add(null); data.add(null); data.add(null);
					data.add(String.valueOf(DatabaseMetaData.procedureNullable));
					data.add(value(param, "Description")); data.add(null); data.add(null); data.add(null);
					data.add(null); data.add(String.valueOf(++ordinal)); data.add("YES"); data.add(name);
				}
			}
		}
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		ColumnInfo4[] columns = stringColumns("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
				"DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
				"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
		columns[4] = new ColumnInfo4("COLUMN_TYPE", 5, Types.SMALLINT);
		columns[5] = new ColumnInfo4("DATA_TYPE", 5, Types.INTEGER);
		columns[11] = new ColumnInfo4("NULLABLE", 5, Types.SMALLINT);
		columns[17] = new ColumnInfo4("ORDINAL_POSITION", 5, Types.INTEGER);
		return rows(data.toArray(new String[0]), columns);
	}

	/**
	 * The schemas of the listed tables (one per distinct TABLE_SCHEM), with the connection's catalog.
	 */
	protected ResultSet getSchemasInternal(String catalog, String schemaPattern) throws SQLException {
		connection.logMessage("DatabaseMetaData.getSchemas()", 5);
		List<String> data = new ArrayList<String>();
		try {
			for (ColumnMetadata table : listTables(null, null)) {
				String schema = value(table, ColumnUtils.TABLE_SCHEM_KEY);
				if (!matches(schemaPattern, schema) || data.contains(schema)) continue;
				data.add(schema);
				data.add(getCatalog());
			}
		}
		catch (SQLException ex) { throw ex; }
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		return rows(data.toArray(new String[0]), stringColumns("TABLE_SCHEM", "TABLE_CATALOG"));
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemasInternal(null, null);
	}

	public ResultSet getCatalogs() throws SQLException {
		return rows(new String[] { getCatalog() }, stringColumns("TABLE_CAT"));
	}

	public ResultSet getTableTypes() throws SQLException {
		return rows(new String[] { "TABLE", "VIEW" }, stringColumns("TABLE_TYPE"));
	}

	public ResultSet getTypeInfo() throws SQLException {
		return rows(ColumnUtils.TYPE_INFO_VALUES, ColumnUtils.TYPE_INFO_COLUMNS);
	}

	private String getCatalog() throws SQLException {
		return parent.getCatalog();
	}

	private String getSchema() throws SQLException {
		return parent.getSchema();
	}

	// The lists this source has none of: the right columns, no rows.

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME",
				"ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE",
				"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA",
				"SCOPE_TABLE", "SOURCE_DATA_TYPE"));
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return rows(new String[0], stringColumns("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "PSEUDO_COLUMN"));
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return rows(new String[0], stringColumns("NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"));
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE",
				"PRIVILEGE", "IS_GRANTABLE"));
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
				"IS_GRANTABLE"));
	}

	private ResultSet keys() throws SQLException {
		return rows(new String[0], stringColumns("PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
				"FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME",
				"DEFERRABILITY"));
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return keys();
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys();
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys();
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return rows(new String[0], stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER",
				"INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"));
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE"));
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME"));
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return rows(new String[0], stringColumns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM",
				"SUPERTYPE_NAME"));
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return rows(new String[0], stringColumns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS",
				"BASE_TYPE"));
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return rows(new String[0], stringColumns("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "PSEUDO_COLUMN"));
	}

	// The source and the driver.

	public Connection getConnection() throws SQLException { return parent; }
	public String getURL() throws SQLException { return "jdbc:ofx:"; }
	public String getUserName() throws SQLException { return connection.getProperty("OFXUser"); }
	public String getDatabaseProductName() throws SQLException { return "OFX"; }
	public String getDatabaseProductVersion() throws SQLException { return OfxConstants.VERSION; }
	public int getDatabaseMajorVersion() throws SQLException { return 1; }
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	public String getDriverName() throws SQLException { return "OFX JDBC Driver"; }
	public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion() + "." + OfxConstants.VERSION; }
	public int getDriverMajorVersion() { return OFXDriver.MAJOR_VERSION; }
	public int getDriverMinorVersion() { return OFXDriver.MINOR_VERSION; }
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	public boolean isReadOnly() throws SQLException { return parent.isReadOnly(); }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	// Names, terms and functions.

	public String getCatalogSeparator() throws SQLException { return "."; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public boolean isCatalogAtStart() throws SQLException { return true; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public String getSQLKeywords() throws SQLException { return ""; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return "true".equalsIgnoreCase(connection.getStoresLowercaseIdentifiers()); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return storesLowerCaseIdentifiers(); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return "true".equalsIgnoreCase(connection.getStoresUppercaseIdentifiers()); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return storesUpperCaseIdentifiers(); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return !storesLowerCaseIdentifiers() && !storesUpperCaseIdentifiers(); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return storesMixedCaseIdentifiers(); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }

	// Limits: 0 means none or unknown.

	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }

	// What the SQL engine does.

	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return true; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return true; }
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsOuterJoins() throws SQLException { return true; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsNamedParameters() throws SQLException { return true; }
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }

	// Cursors and transactions, as the connection serves them.

	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getResultSetHoldability() throws SQLException { return parent.getHoldability(); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean supportsSavepoints() throws SQLException { return false; }
}
