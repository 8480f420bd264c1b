/*
 * Answers SELECT queries against virtual sys_ tables by asking the connection for procedures,
 * tables, views, columns and key columns, then wrapping the rows in a result set. createStatement
 * checks the WHERE clause, gathers rows through getMetadataRows, then picks the column layout by
 * table name. getMetadataRows pulls a single name restriction out of the WHERE clause and takes it
 * from a bound parameter when the condition is a variable. For the column, key-column and
 * parameter tables, an empty name expands to every table, view or procedure, and their rows are
 * concatenated.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MetadataExecutor {
	/**
	 * Source of every metadata row, and of the identity functions that the WHERE clause is
	 * evaluated with.
	 */
	private OfxConnection connection;

	static final int STATE_NONE   = 0;
	static final int STATE_FIRST  = 1;
	static final int STATE_SECOND = 2;

	public MetadataExecutor(OfxConnection connection) {
		this.connection = connection;
	}

	/**
	 * Throws a 400 error when the parsed statement has no SELECT. Table names match without regard
	 * to case. Any name not listed among the sys_ tables falls to the last branch, which builds a
	 * query result.
	 */
	public AbstractResultSet createStatement(ColumnInfo6 colSource, List<ColumnValue2> params)  throws Exception
	{
		if (colSource.getSelect() == null)
			throw ErrorCodes.createExceptionWithDetail(400, 
				ErrorFactory.translate("Only SELECT queries can be executed on metadata tables."));

		QueryOptions query = colSource.getSelect();

		List<ColumnMetadata> colMetadata = new ArrayList<ColumnMetadata>();

		// rows are not fetched when the WHERE clause evaluates to false
		if (query.whereCriteria == null || !query.whereCriteria.evaluate(connection.identityFunctions).equals(false))
			colMetadata = getMetadataRows(query, params);

		AbstractResultSet resultSet = null;

		Hashtable<String, Object> attrs = new Hashtable<String, Object>();

		if (StringCodec2.equalsIgnoreCase("sys_procedures", query.tableName))
			resultSet = JdbcFactory.createGeneralDescription(colMetadata, ColumnUtils.PROCEDURE_META_COLUMNS, connection);
		else if (StringCodec2.equalsIgnoreCase("sys_procedureparameters", query.tableName))
			resultSet = JdbcFactory.createGeneralDescription(colMetadata, ProcedureParameterColumns.COLUMNS, connection);
		else if (StringCodec2.equalsIgnoreCase("sys_tables", query.tableName))
			resultSet = JdbcFactory.createGeneralDescription(colMetadata, ColumnUtils.TABLE_META_COLUMNS, connection);
		else if (StringCodec2.equalsIgnoreCase("sys_views", query.tableName))
			resultSet = JdbcFactory.createGeneralDescription(colMetadata, ColumnUtils.TABLE_META_COLUMNS, connection);
		else if (StringCodec2.equalsIgnoreCase("sys_tablecolumns", query.tableName)
			|| StringCodec2.equalsIgnoreCase("sys_viewcolumns", query.tableName))
			resultSet = JdbcFactory.createGeneralDescription(colMetadata, ColumnUtils.COLUMN_META_COLUMNS, connection);
		else if (StringCodec2.equalsIgnoreCase("sys_connection_props", query.tableName))
			resultSet = ConnectionProperties.getResult();
		else {
			List columnDefinitions = null;

			// key columns get no column definitions
			if (!StringCodec2.equalsIgnoreCase("sys_keycolumns", query.tableName)) {
				// The table name is joined into the query as it stands, so for example Orders
				// gives "...WHERE TableName=Orders". The resulting rows are read with no
				// parameters.
				colSource = ColumnInfo6.parse("Select * from sys_tablecolumns WHERE " 
					+ "TableName=" + query.tableName);

				columnDefinitions = getMetadataRows(colSource.getSelect(), null);
			}
			resultSet = JdbcFactory.createQueryResult(colMetadata, columnDefinitions, connection);
		}

		return resultSet;
	}

	public static List<ColumnMetadata> emptyProcedureRows() {
		List<ColumnMetadata> keysA = new ArrayList<ColumnMetadata>();
		return null;
	}
	public static List<ColumnMetadata> emptyParameterRows() {
		List<ColumnMetadata> keysB = new ArrayList<ColumnMetadata>();
		return null;
	}
	public static List<ColumnMetadata> emptyTableRows() {
		List<ColumnMetadata> keysC = new ArrayList<ColumnMetadata>();
		return null;
	}
	public static List<ColumnMetadata> emptyColumnRows() {
		List<ColumnMetadata> keysD = new ArrayList<ColumnMetadata>();
		return null;
	}

	/**
	 * Uses ProcedureName as the restriction for the two procedure tables. For the others it uses
	 * TableName, falling back to TABLE_NAME when that is null or empty. The restriction is null
	 * when the WHERE clause names neither column. An unlisted table name yields an empty list,
	 * while sys_connection_props yields null.
	 */
	private List<ColumnMetadata> getMetadataRows(QueryOptions query, List<ColumnValue2> params) throws Exception
	{
		boolean uselib = StringCodec2.equalsIgnoreCase(query.tableName, "sys_procedures") || 
			StringCodec2.equalsIgnoreCase(query.tableName, "sys_procedureparameters");

		String restrictionValue = "";

		if (uselib)
			restrictionValue = getRestrictionValue(query, "ProcedureName", params);
		else {
			restrictionValue = getRestrictionValue(query, "TableName", params);

			if (restrictionValue == null || restrictionValue.length() <= 0)
				restrictionValue = getRestrictionValue(query, "TABLE_NAME", params);
		}

		List<ColumnMetadata> records = null;

		if (StringCodec2.equalsIgnoreCase("sys_procedures", query.tableName))
			records = connection.getProcedures(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_procedureparameters", query.tableName))
			records = getProcedureParametersMetadata(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_tables", query.tableName))
			records = connection.getTables(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_views", query.tableName))
			records = connection.getViews(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_tablecolumns", query.tableName))
			records = getColumnsMetadata(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_viewcolumns", query.tableName))
			records = getViewColumnsMetadata(restrictionValue);
		else if (StringCodec2.equalsIgnoreCase("sys_keycolumns", query.tableName))
			records = getKeyColumnsMetadata(restrictionValue);
		else if (!StringCodec2.equalsIgnoreCase("sys_connection_props", query.tableName))
			records = new ArrayList<ColumnMetadata>();

		return records;
	}

	/**
	 * Finds the WHERE condition on the named column and returns null if there is none. A variable
	 * condition's value is a parameter name, which is looked up in params and converted to text;
	 * for example, TableName bound to a variable t that holds Orders yields Orders. Throws a 400
	 * error when that parameter is not supplied.
	 */
	private String getRestrictionValue(QueryOptions query, String restrictionName, List<ColumnValue2> params) throws Exception
	{
		String paramName = null;
		String value     = null;

		Token2 restriction = ListUtil.findCondition(query.whereCriteria, restrictionName);

		if (restriction == null)
			return null;

		if (restriction.isVariable()) {
			paramName = restriction.value;

			ColumnValue2 param = ListUtil.findParameter(params, paramName);

			if (param == null)
				throw ErrorCodes.createExceptionWithDetail(400, 
					ErrorFactory.translate("Parameter {0} was not found in the parameter collection.", new Object[]{paramName}));

			value = StringUtil.toText(param.value);
		}
		else
			value = restriction.value;

		return value;
	}

	/**
	 * A null or empty name, after unescaping, lists tables through getTables with the raw name. It
	 * then recurses once per TableName found and appends each table's columns in table order. A
	 * non-empty name queries its columns directly.
	 */
	private List<ColumnMetadata> getColumnsMetadata(String tableName) throws Exception
	{
		if (tableName == null)
			tableName = "";

		String unescapedTableName = ColumnUtils.unescapeName(tableName);

		if (unescapedTableName == null || unescapedTableName.equals(""))
		{
			List<ColumnMetadata> tableRecords = connection.getTables(tableName);

			List<ColumnMetadata> records = new ArrayList<ColumnMetadata>();

			for (int i = 0; i < tableRecords.size(); i++)
			{
				ColumnMetadata tableRecord = tableRecords.get(i);

				String currentTableName = tableRecord.getParameter("TableName");

				List<ColumnMetadata> columnRecords = getColumnsMetadata(currentTableName);

				appendAll(columnRecords, records);
			}

			return records;
		}
		else
		{
			return connection.getColumns(unescapedTableName, SchemaKind.ADO_NET_SCHEMA);
		}
	}

	/**
	 * Same expansion as getColumnsMetadata but over views; a named view's columns are still read
	 * through getColumns.
	 */
	private List<ColumnMetadata> getViewColumnsMetadata(String viewName) throws Exception
	{
		String unescapedTableName = ColumnUtils.unescapeName(viewName == null ? "" : viewName);

		if (!StringUtil.isNullOrEmpty(unescapedTableName))
		{
			return connection.getColumns(unescapedTableName, SchemaKind.ADO_NET_SCHEMA);
		}
		else
		{
			List<ColumnMetadata> tableRecords = connection.getViews(viewName);

			List<ColumnMetadata> records = new ArrayList<ColumnMetadata>();

			for (int i = 0; i < tableRecords.size(); i++)
			{
				ColumnMetadata tableRecord = tableRecords.get(i);

				String currentTableName = tableRecord.getParameter("TableName");

				List<ColumnMetadata> columnRecords = getViewColumnsMetadata(currentTableName);

				appendAll(columnRecords, records);
			}

			return records;
		}
	}

	/**
	 * Mirrors getColumnsMetadata but collects key-column rows, expanding an empty name over every
	 * table returned by getTables.
	 */
	private List<ColumnMetadata> getKeyColumnsMetadata(String tableName) throws Exception
	{
		if (tableName == null)
			tableName = "";

		String unescapedTableName = ColumnUtils.unescapeName(tableName);

		if (unescapedTableName == null || unescapedTableName.equals(""))
		{
			List<ColumnMetadata> tableRecords = connection.getTables(tableName);

			List<ColumnMetadata> records = new ArrayList<ColumnMetadata>();

			for (int i = 0; i < tableRecords.size(); i++)
			{
				ColumnMetadata tableRecord = tableRecords.get(i);

				String currentTableName = tableRecord.getParameter("TableName");

				List<ColumnMetadata> columnRecords = getKeyColumnsMetadata(currentTableName);

				appendAll(columnRecords, records);
			}

			return records;
		}
		else
		{
			return connection.getKeyColumns(unescapedTableName, SchemaKind.ADO_NET_SCHEMA);
		}
	}

	/**
	 * A non-empty name queries its parameters directly. A null or empty name lists procedures with
	 * that value and collects parameter rows for each ProcedureName, with no unescaping.
	 */
	private List<ColumnMetadata> getProcedureParametersMetadata(String procedureName) throws Exception
	{
		if ((procedureName != null) && (!procedureName.equals("")))
		{
			return connection.getProcedureParameters(procedureName);
		}
		
		List<ColumnMetadata> procedureRecords = connection.getProcedures(procedureName);

		List<ColumnMetadata> records = new ArrayList<ColumnMetadata>();

		for (int i = 0; i < procedureRecords.size(); i++)
		{
			ColumnMetadata procedureRecord = procedureRecords.get(i);

			String currentProcedureName = procedureRecord.getParameter("ProcedureName");

			List<ColumnMetadata> parameterRecords = connection.getProcedureParameters(currentProcedureName);

			appendAll(parameterRecords, records);
		}

		return records;
	}

	/**
	 * Copies source into destination in order, keeping duplicates.
	 */
	private void appendAll(List<ColumnMetadata> source, List<ColumnMetadata> destination)
	{
		for (int i=0; i<source.size(); i++)
			destination.add(source.get(i));
	}

	/**
	 * Chooses the schema form passed to getColumns and getKeyColumns; this class passes only
	 * ADO_NET_SCHEMA.
	 */
	enum SchemaKind
	{
		ADO_NET_SCHEMA,
		SYS_SCRIPT_SCHEMA;
	}
}
