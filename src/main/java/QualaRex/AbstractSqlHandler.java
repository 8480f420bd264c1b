/*
 * Turns parsed SQL statements into protocol responses for a session whose metadata and variables
 * come from a FeedMeta property bag. execute hands the parsed statement to executeStatement, which
 * picks a private builder by the statement's runtime type. SHOW commands pass through dispatchShow
 * to per-command methods that pair a fixed InfoSchemaFields header with rows from listing methods.
 * Subclasses supply the data through the abstract list* and run* methods. SET statements and
 * variable lookups read and write the property bag's two SessionVariables stores, so initialize
 * must run before anything else.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An abstract implementation of an SQL handler.
 */
abstract class AbstractSqlHandler {

	/**
	 * Source of namespaces, the title used to name most result sets, and both variable stores; it
	 * is set only by initialize, and the other methods dereference it without a null check.
	 */
	protected FeedMeta propertyBag;

	protected ProtocolSession session;

	/**
	 * A null property bag is rejected here, which lets the rest of the class read it without
	 * checks; session is stored as given, even if null.
	 */
	public void initialize(ProtocolSession session, FeedMeta propertyBag) throws SessionException {
		if (propertyBag == null)
			throw new SessionException(-1, MessageCatalog.format("The property bag cannot be null."));

		this.session = session;
		this.propertyBag = propertyBag;
	}

	/**
	 * The statement runs with no binary parameters, so the run* hooks receive null for binary on
	 * this path.
	 */
	public Object execute(ParsedStatement statement, int timeZone) throws SessionException {
		Object result;

		String sqlText = statement.getSqlText();

		try {

			result = executeStatement(statement.statement, statement.getSqlText(), null, timeZone);

		}
		catch (SessionException sx) {
			// Code 4 is the code the builders below use for null SQL text and unsupported SHOW
			// commands, so those failures come back as a syntax-error response naming the product
			// and the SQL text, not as an exception; any other code is rethrown with code 2.
			if (4 == sx.getCode())
				return ErrorCode.SYNTAX_ERROR.createResponse(MessageCatalog.format("There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", new Object[]{ServerInfo.productName, sqlText}));
			else
				throw new SessionException(2, ErrorUtil.getMessage(sx));
		}

		return result;
	}

	/**
	 * The operation is compared exactly, so only the upper-case strings CREATE USER, DROP USER and
	 * GRANT reach the reject hooks; any other operation is acknowledged with a plain OkPacket.
	 */
	public Object executeUserStatement(String sqlQuery, UserStatement sql) throws SessionException {
		String command = sql.getOperation();
		if ("CREATE USER".equals(command))
			return rejectCreate(sqlQuery, sql);
		if ("DROP USER".equals(command))
			return rejectDrop(sqlQuery, sql);
		if ("GRANT".equals(command))
			return rejectGrant(sqlQuery, sql);
		return new OkPacket();
	}

	public abstract Object query(String sqlQuery, String tableName, int timeZone) throws SessionException;

	protected abstract Vector<ColumnMetadata> listTables(Criteria filters, String catalog) throws SessionException;

	protected abstract Vector<ColumnMetadata> listViews(Criteria filters) throws SessionException;

	protected abstract Vector<ColumnMetadata> listKeys(String connectionName, Criteria filters) throws SessionException;

	protected abstract Vector<ColumnMetadata> listIndexes(String connectionName, Criteria filters) throws SessionException;

	protected abstract Vector<ColumnMetadata> listColumns(String connectionName, Criteria filters) throws SessionException;

	/**
	 * Builds one row per usable namespace, with the name in the "Database" column; for example {"
	 * sales ", "", null} gives a single row with Database = "sales", because null and blank
	 * entries are skipped after trimming.
	 */
	protected Vector<ColumnMetadata> listDatabases() throws SessionException {
		ColumnMetadata result;

		Vector<ColumnMetadata> listDatabases = new Vector<ColumnMetadata>();

		String[] databases = propertyBag.getNamespaces();

		// A null namespace array yields an empty list rather than an error.
		for (int i = 0; databases != null && i < databases.length; i++) {
			String db = databases[i];
			if (db == null)
				continue;

			db = db.trim();
			if (db.length() <= 0)
				continue;

			result = new MultiValueItem();

			try {
				result.setParameter("Database", db);
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}

			listDatabases.add(result);
		}

		return listDatabases;
	}

	protected abstract Vector<ColumnMetadata> listTriggers(Criteria filters) throws SessionException;

	protected abstract Vector<ColumnMetadata> listRoutines(Criteria filters) throws SessionException;

	/**
	 * Reshapes each table row into a table-status row with NAME taken from TableName, a fixed
	 * ENGINE of InnoDB and an empty COMMENT.
	 */
	protected Vector<ColumnMetadata> listTableInfos(Criteria filters) throws SessionException {
		ColumnMetadata result;

		// All catalogs are requested (null catalog), and filtering happens below instead.
		Vector<ColumnMetadata> listTables = listTables(filters, null);
		Vector<ColumnMetadata> resultList = new Vector<ColumnMetadata>();

		for (int i = 0; i < listTables.size(); i++) {
			result = listTables.get(i);
			ColumnMetadata tableInfo = new MultiValueItem();

			try {
				tableInfo.setParameter("NAME", result.getParameter("TableName"));
				tableInfo.setParameter("ENGINE", "InnoDB");
				tableInfo.setParameter("COMMENT", "");
				// The filter is tested against the source row under the TABLE_NAME key, not
				// against the newly built tableInfo row.
				if (WildcardMatcher.matches(filters, result, "TABLE_NAME"))
					resultList.add(tableInfo);
			} catch (FunctionException fx) {
				throw new SessionException(2, ErrorUtil.getMessage(fx));
			}
		}

		return resultList;
	}

	/**
	 * scope picks the store through sessionVariables, so GLOBAL reads the contributor store and
	 * anything else reads the author store.
	 */
	protected Vector<ColumnMetadata> listSessionVariables(String scope, Criteria filters) throws SessionException {
		ColumnMetadata var;

		SessionVariables sessionVariables = sessionVariables(scope);
		String[] names = sessionVariables.getVariableNames();
		Vector<String> variableNames = new Vector<String>();

		WildcardMatcher.filter(names, filters, variableNames);

		Vector<ColumnMetadata> result = new Vector<ColumnMetadata>();

		for (int i = 0; i < variableNames.size(); i++) {
			String key = variableNames.get(i);
			String value = sessionVariables.getVariable(key);

			// A name that passes the filter but has no value is left out instead of producing a
			// row with a null VALUE.
			if (value == null)
				continue;

			var = new MultiValueItem();

			try {
				var.setParameter("VARIABLE_NAME", key);
				var.setParameter("VALUE", value);
				result.add(var);
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}

		}

		return result;
	}

	/**
	 * Rebuilds a CREATE TABLE text from listColumns; for columns id (TYPE INT, KEY PRI, NULL
	 * false) and name (TYPE VARCHAR(50), NULL true) it yields "CREATE TABLE `t` (\n  `id` INT NOT
	 * NULL,\n  `name` VARCHAR(50), \n  PRIMARY KEY(`id`)\n)  DEFAULT CHARSET=utf8".
	 */
	protected ColumnMetadata buildCreateTable(String tname) throws SessionException {
		ColumnMetadata result;

		result = new MultiValueItem();
		Vector<ColumnMetadata> columns = listColumns(tname, null);
		StringBuilder text = new StringBuilder();
		text.append("CREATE TABLE `").append(tname).append("` (");
		StringBuilder pkList = new StringBuilder();
		final String CRLF = "\n";
		final String TAB = "  ";
		for (int i = 0; i < columns.size(); i++) {
			ColumnMetadata column = columns.get(i);
			try {
				String fieldName = column.getParameter("FIELD");
				String fieldType = column.getParameter("TYPE");
				int columnSize = StringUtil.parseInt(column.getParameter("COLUMNSIZE"), 0);
				// Any KEY value containing PRI marks the column as part of the primary key, so
				// several columns produce a composite key list.
				boolean isPK = column.getParameter("KEY").indexOf("PRI") > -1;
				if (isPK && columnSize > 255)
					columnSize = 255;
				// NULL is parsed with a fallback of false, so a column emits NOT NULL unless its
				// NULL value parses as true.
				boolean isNull = StringUtil.parseBoolean(column.getParameter("NULL"), false);
				String nullSpec = isNull ? "" : "NOT NULL";
				String defValue = "";
				// The comma goes before every column except the first, which avoids a trailing
				// comma before the key clause or the closing parenthesis.
				if (i > 0)
					text.append(",");
				text.append(CRLF).append(TAB).append("`").append(fieldName).append("`");
				text.append(" ").append(fieldType);
				if (!(nullSpec == ""))
					text.append(" ").append(nullSpec);
				if (!(defValue == ""))
					text.append(" ").append(defValue);
				if (isPK) {
					if (pkList.length() > 0)
						pkList.append(", ");
					pkList.append("`").append(fieldName).append("`");
				}
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}
		}
		if (pkList.length() > 0) // Add the primary key
			text.append(", ").append(CRLF).append(TAB).append("PRIMARY KEY(").append(pkList.toString()).append(")");
		text.append(CRLF).append(")  DEFAULT CHARSET=utf8");
		try {
			result.setParameter("CREATE_TABLE", text.toString());
		} catch (FunctionException fx) {
			throw new SessionException(1, ErrorUtil.getMessage(fx));
		}
		return result;
	}

	/**
	 * Default hook for GRANT; it always fails with code 2, and a subclass can override it to
	 * accept the statement.
	 */
	protected Object rejectGrant(String sqlQuery, UserStatement sql) throws SessionException {
		throw new SessionException(2, MessageCatalog.format("The SQL statement '{0}' is not supported.", new Object[]{sqlQuery}));
	}

	protected Object rejectCreate(String sqlQuery, UserStatement sql) throws SessionException {
		throw new SessionException(2, MessageCatalog.format("The SQL statement '{0}' is not supported.", new Object[]{sqlQuery}));
	}

	protected Object rejectDrop(String sqlQuery, UserStatement sql) throws SessionException {
		throw new SessionException(2, MessageCatalog.format("The SQL statement '{0}' is not supported.", new Object[]{sqlQuery}));
	}

	/**
	 * Expects runQuery to return {tableName, Item[] header, rows}, where rows is either a
	 * ResultCursor, which is streamed, or a Vector of rows, which is already materialised.
	 */
	private ResultSet2 buildQueryResult(String sqlQuery, LabeledExpression sql, ArrayList<ColumnValue2> binary, int timeZone) throws SessionException {
		// Check whether the function being called is a system function.
		if (sql != null && sql.hasDescription() && SystemFunctions.isSystemFunction(sql.description))
			return showFunctionInfo(sql.description);
		Object[] qs = runQuery(sqlQuery, sql, binary, timeZone);

		try {
			String tableName = (String)qs[0];
			Item[] header = (Item[])qs[1];

			if (qs[2] instanceof ResultCursor) {
				ResultCursor cursor = (ResultCursor)qs[2];
				return new ResultSet2(tableName, header, cursor);
			} else {
				Vector<ColumnMetadata> rows = (Vector<ColumnMetadata>)qs[2];
				return new ResultSet2(tableName, header, rows);
			}
		} catch (Exception fx) {
			throw new SessionException(2, ErrorUtil.getMessage(fx));
		}
	}

	/**
	 * The count returned by runInsert becomes the affected-row count of the OkPacket; a null SQL
	 * text raises code 4, which execute turns into a syntax-error response.
	 */
	private Object buildInsertResult(String sqlQuery, InsertStatement sql, ArrayList<ColumnValue2> binary) throws SessionException {
		if (sqlQuery == null)
			throw new SessionException(4, MessageCatalog.format("The SQL text cannot be null."));

		int result = runInsert(sqlQuery, sql, binary);

		return new OkPacket(result, 0, 0, "");
	}

	/**
	 * Same contract as buildInsertResult, with the count coming from runUpdate.
	 */
	private Object buildUpdateResult(String sqlQuery, UpdateStatement sql, ArrayList<ColumnValue2> binary) throws SessionException {
		if (sqlQuery == null)
			throw new SessionException(4, MessageCatalog.format("The SQL text cannot be null."));

		int result = runUpdate(sqlQuery, sql, binary);

		return new OkPacket(result, 0, 0, "");
	}

	/**
	 * Same contract as buildInsertResult, with the count coming from runDelete.
	 */
	private Object buildDeleteResult(String sqlQuery, DeleteStatement sql, ArrayList<ColumnValue2> binary) throws SessionException {
		if (sqlQuery == null)
			throw new SessionException(4, MessageCatalog.format("The SQL text cannot be null."));

		int result = runDelete(sqlQuery, sql, binary);

		return new OkPacket(result, 0, 0, "");
	}

	/**
	 * Maps each supported SHOW command type code to its builder; any other code raises code 4, so
	 * execute answers it with a syntax-error response instead of an exception.
	 */
	private ResultSet2 dispatchShow(ShowCommand sql, String sqlQuery) throws SessionException {
		switch (sql.getCommandType()) {
			case 2:
				return showCharsets(sql.filters);
			case 15:
				return showProcedures(sql.filters);
			case 17:
				return showIndexes(sql.tableName, sql.filters);
			case 25:
				return showTriggers(sql.filters);
			case 35:
				// The statement's modifier is passed on as the variable scope, so a GLOBAL
				// modifier lists the contributor store.
				return showVariables(sql.getModifier(), sql.filters);
			case 10:
				return showDatabases();
			case 8:
				return showCreateTableStatement(sql.tableName);
			case 33:
				return showTablesAndViews(sql.getSchemaName(), sql.getModifier(), sql.filters);
			case 32:
				return showTableStatus(sql.getSchemaName(), sql.getModifier(), sql.filters);
			case 3:
				return showCollations(sql.filters);
			case 4:
				return showColumns(sql.getModifier(), sql.tableName, sql.filters);
			case 34:
				return showKeys(sql.tableName, sql.filters);
			default:
				throw new SessionException(4, MessageCatalog.format("The SQL statement '{0}' is not supported.", new Object[]{sqlQuery}));
		}
	}

	/**
	 * runShowCommand returns the same {tableName, header, rows} triple as runQuery; an empty
	 * header means the call produced no result set and is answered with a plain OkPacket.
	 */
	private Object buildShowResult(CallStatement s, int timeZone) throws SessionException {
		Object[] qs = runShowCommand(s.getStatementText(), s, timeZone);

		try {
			String tableName = (String)qs[0];
			Item[] header = (Item[])qs[1];
			if (header.length == 0)
				return new OkPacket();
			Vector<ColumnMetadata> rows = (Vector<ColumnMetadata>)qs[2];
			return new ResultSet2(tableName, header, rows);
		} catch (Exception fx) {
			throw new SessionException(2, ErrorUtil.getMessage(fx));
		}
	}

	/**
	 * The statement is answered as a column listing of its table, filtered by its where criteria,
	 * with the short header.
	 */
	private Object executeQueryStatement(SqlQuery statement, int timeZone) throws SessionException {
		try {
			return showColumns(null, statement.tableName, statement.whereCriteria);
		} catch (Exception fx) {
			throw new SessionException(2, ErrorUtil.getMessage(fx));
		}
	}

	/**
	 * Assignments are applied in order, and each one selects its store from its own scope; an
	 * unknown variable stops the loop, but the assignments before it stay applied.
	 */
	private Object applySetStatement(SetVariableList vars) throws SessionException {
		for (int i = 0; i < vars.size(); i++) {
			String scope = vars.getScope(i);
			String varName = vars.getName(i);
			String varValue = vars.getValue(i);

			SessionVariables sessionVariables = sessionVariables(scope);

			// This is a reference comparison against the literal "@"; when it holds, the value is
			// stored under any name, with no existence check.
			if (scope == "@") {

				sessionVariables.setVariable(varName, varValue);

			} else {

				if (varName.equalsIgnoreCase("NAMES")) {
					// The value is split on dots: "utf8" gives charset utf8, "utf8.utf8_bin" gives
					// charset utf8 and collation utf8_bin, and three or more parts leave the
					// charset as "", which is then written to all three variables.
					String[] words = varValue.split("\\.");
					String charSetName = "";
					String collateName = "";
					if (words.length == 1)
						charSetName = words[0];
					else if (words.length == 2) {
						charSetName = words[0];
						collateName = words[1];
					}
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_CLIENT, charSetName);
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_RESULTS, charSetName);
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_CONNECTION, charSetName);
				}
				else if (varName.equalsIgnoreCase("CHARACTER SET")) {
					String charSetName = varValue;
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_CLIENT, charSetName);
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_RESULTS, charSetName);
					// Unlike SET NAMES, the connection charset is fixed to utf8 here, and only the
					// client and results charsets take the given value.
					sessionVariables.setVariable(SessionVariables.CHARACTER_SET_CONNECTION, "utf8");
				}
				else if (varName.equalsIgnoreCase("TRANSACTION")) {
					// Transaction settings are ignored.
				}
				else {

					// Only variables the store already knows can be changed, so a misspelled name
					// fails with code 2 instead of creating a new entry.
					if (!sessionVariables.hasVariable(varName))
						throw new SessionException(2, MessageCatalog.format("The variable '{0}' cannot be found.", new Object[]{varName}));

					sessionVariables.setVariable(varName, varValue);
				}

			}

		}
		return new OkPacket();
	}

	/**
	 * Returns a one-column result named after the variable; an unset variable gives the header
	 * with no rows, not an error.
	 */
	private ResultSet2 showVariable(String scope, String varName) throws SessionException {
		ResultSet2 result;

		Item[] header = InfoSchemaFields.getSingleField(varName);
		SessionVariables sessionVariables = sessionVariables(scope);
		String varValue = sessionVariables.getVariable(varName);

		if (varValue == null)
			result = new ResultSet2("", header);
		else {
			ColumnMetadata row = new MultiValueItem();

			try {
				row.setParameter(varName, varValue);
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}

			result = new ResultSet2("", header, row);
		}

		return result;
	}

	/**
	 * Evaluates a system function against the property bag and returns it as a one-column result;
	 * a null value gives the header with no rows, and a null name fails with code 3.
	 */
	private ResultSet2 showFunctionInfo(String functionName) throws SessionException {
		ResultSet2 result;

		if (functionName == null)
			throw new SessionException(3, MessageCatalog.format("The function name cannot be null."));

		Item[] header = InfoSchemaFields.getSingleField(functionName);
		String value = SystemFunctions.evaluate(functionName, propertyBag);

		if (value == null)
			result = new ResultSet2("", header);
		else {
			ColumnMetadata row = new MultiValueItem();

			try {
				row.setParameter(functionName, value);
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}

			result = new ResultSet2("", header, row);
		}

		return result;
	}

	private ResultSet2 showCharsets(Criteria filters) throws SessionException {
		ResultSet2 resultSet;
		ColumnMetadata charset;

		Item[] header = InfoSchemaFields.charsetFields;
		// The filter is applied to the charset names, and each name that survives is then looked
		// up again; names that do not resolve are skipped.
		String[] temporary = new String[CharsetInfo.CHARSETS.length];
		for (int i = 0; i < CharsetInfo.CHARSETS.length; i++) {
			temporary[i] = CharsetInfo.CHARSETS[i].getCharsetName();
		}
		Vector<String> datas = new Vector<String>();
		WildcardMatcher.filter(temporary, filters, datas);
		Vector<ColumnMetadata> records = new Vector<ColumnMetadata>();
		for (int i = 0; i < datas.size(); i++) {
			CharsetInfo ci = CharsetInfo.findByName(datas.get(i));
			if (ci == null)
				continue;
			charset = new MultiValueItem();
			try {
				charset.setParameter("CHARSET", ci.getCharsetName());
				charset.setParameter("DESCRIPTION", ci.getDisplayName());
				charset.setParameter("DEFAULT_COLLATION", "" + ci.getCollationName());
				// MAXLEN is filled from getPriority, converted to text.
				charset.setParameter("MAXLEN", "" + ci.getPriority());
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}
			records.add(charset);
		}
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, records);
		return resultSet;
	}

	private ResultSet2 showCollations(Criteria filters) throws SessionException {
		ResultSet2 resultSet;
		ColumnMetadata collation;

		Item[] header = InfoSchemaFields.collationFields;
		// Same filter-then-lookup approach as showCharsets, applied to collation names; DEFAULT
		// and COMPILED come from the decode and encode support flags.
		String[] temporary = new String[CharsetInfo.CHARSETS.length];
		for (int i = 0; i < CharsetInfo.CHARSETS.length; i++) {
			temporary[i] = CharsetInfo.CHARSETS[i].getCollationName();
		}
		Vector<String> datas = new Vector<String>();
		WildcardMatcher.filter(temporary, filters, datas);
		Vector<ColumnMetadata> records = new Vector<ColumnMetadata>();
		for (int i = 0; i < datas.size(); i++) {
			CharsetInfo ci = CharsetInfo.findByCollation(datas.get(i));
			if (ci == null)
				continue;
			collation = new MultiValueItem();
			try {
				collation.setParameter("COLLATION", ci.getCollationName());
				collation.setParameter("CHARSET", ci.getCharsetName());
				collation.setParameter("ID", "" + ci.getId());
				collation.setParameter("DEFAULT", ci.isSupportsDecode() ? "Yes" : "No");
				collation.setParameter("COMPILED", ci.isSupportsEncode() ? "Yes" : "No");
				collation.setParameter("SORTLEN", "" + ci.getCharLength());
			} catch (FunctionException fx) {
				throw new SessionException(1, ErrorUtil.getMessage(fx));
			}
			records.add(collation);
		}
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, records);
		return resultSet;
	}

	private ResultSet2 showColumns(String bellRung, String connectionName, Criteria filters) throws SessionException {
		ResultSet2 resultSet;
		Vector<ColumnMetadata> datas;

		// The full header is chosen only when bellRung equals FULL, ignoring case; null gives the
		// short header.
		boolean full = (bellRung == null) ? false : bellRung.equalsIgnoreCase("FULL");

		Item[] header = InfoSchemaFields.getShowColumns(full);
		datas = listColumns(connectionName, filters);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, datas);
		return resultSet;
	}

	private ResultSet2 showIndexes(String connectionName, Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.indexFields;
		Vector<ColumnMetadata> operations = listIndexes(connectionName, filters);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, operations);
		return resultSet;
	}

	private ResultSet2 showKeys(String connectionName, Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		// Keys use the same header as indexes; only the listing hook differs.
		Item[] header = InfoSchemaFields.indexFields;
		Vector<ColumnMetadata> operations = listKeys(connectionName, filters);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, operations);
		return resultSet;
	}

	private ResultSet2 showTriggers(Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.triggerFields;
		Vector<ColumnMetadata> operations = listTriggers(filters);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, operations);
		return resultSet;
	}

	private ResultSet2 showProcedures(Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.routineFields;
		Vector<ColumnMetadata> operations = listRoutines(filters);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, operations);
		return resultSet;
	}

	private ResultSet2 showDatabases() throws SessionException {
		ResultSet2 resultSet;

		// One "Database" column, matching the key that listDatabases writes into each row.
		Item[] header = InfoSchemaFields.getSchemataFields("Database", "Database", "Database");
		Vector<ColumnMetadata> databases = listDatabases();
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, databases);
		return resultSet;
	}

	private ResultSet2 showCreateTableStatement(String connectionName) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.createTableFields;
		ColumnMetadata createTable = buildCreateTable(connectionName);
		resultSet = new ResultSet2(propertyBag.getTitle(), header, createTable);
		return resultSet;
	}

	private ResultSet2 showTablesAndViews(String schemaName, String modifier, Criteria filters) throws SessionException {
		ResultSet2 resultSet;
		Vector<ColumnMetadata> views;
		Vector<ColumnMetadata> tables;

		boolean isFull = false;
		// The full header is chosen from modifier here, not from schemaName.
		if (modifier != null)
			isFull = modifier.equalsIgnoreCase("FULL");
		// The name column is labelled from the property bag title; for example a title of sales
		// gives Tables_in_sales.
		String last = "Tables_in_" + propertyBag.getTitle();
		Item[] header = InfoSchemaFields.getTableNameFields(isFull, "TableName", last, last);
		tables = listTables(filters, null);
		views = listViews(filters);
		// Views are appended to the vector returned by listTables, so tables come first in the
		// result and that vector is modified in place.
		if (views != null && views.size() > 0)
			tables.addAll(views);
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, tables);
		return resultSet;
	}

	private ResultSet2 showTableStatus(String schemaName, String modifier, Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.tableStatusFields;
		// Rows come from listTableInfos, so the filter applies through its TABLE_NAME match.
		Vector<ColumnMetadata> operations = listTableInfos(filters);
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, operations);
		return resultSet;
	}

	/**
	 * connectionName carries the SHOW modifier from dispatchShow and is used as the variable
	 * scope.
	 */
	private ResultSet2 showVariables(String connectionName, Criteria filters) throws SessionException {
		ResultSet2 resultSet;

		Item[] header = InfoSchemaFields.variableFields;
		Vector<ColumnMetadata> sessionVariables = listSessionVariables(connectionName, filters);
		resultSet = new ResultSet2("INFORMATION_SCHEMA", header, sessionVariables);
		return resultSet;
	}

	/**
	 * Dispatch depends on the order of the instanceof tests, because the first matching type wins;
	 * a statement of any other type is acknowledged with a plain OkPacket.
	 */
	Object executeStatement(SelectStatement2 sql, String sqlQuery, ArrayList<ColumnValue2> binary, int timeZone) throws SessionException {
		if (sql instanceof LabeledExpression)
			return buildQueryResult(sqlQuery, (LabeledExpression)sql, binary, timeZone);
		if (sql instanceof InsertStatement)
			return buildInsertResult(sqlQuery, (InsertStatement)sql, binary);
		if (sql instanceof UpdateStatement)
			return buildUpdateResult(sqlQuery, (UpdateStatement)sql, binary);
		if (sql instanceof DeleteStatement)
			return buildDeleteResult(sqlQuery, (DeleteStatement)sql, binary);
		if (sql instanceof ShowCommand)
			return dispatchShow((ShowCommand)sql, sqlQuery);
		if (sql instanceof SetVariableList)
			return applySetStatement((SetVariableList)sql);
		if (sql instanceof Tuple) {
			Tuple showVariable = (Tuple)sql;
			return showVariable(showVariable.getScope(), showVariable.getName());
		}
		if (sql instanceof UserStatement)
			return executeGenericStatement((UserStatement)sql);
		if (sql instanceof CallStatement)
			return buildShowResult((CallStatement)sql, timeZone);
		if (sql instanceof SqlQuery)
			return executeQueryStatement((SqlQuery)sql, timeZone);
		return new OkPacket();
	}

	/**
	 * Reads from the author store and falls back to the global contributor store only when the
	 * author store is null; a missing name fails with code 1.
	 */
	protected String getSessionVariable(String name) throws SessionException  {
		SessionVariables vars = sessionVariables((String)null);
		if (vars == null)
			vars = sessionVariables("GLOBAL");
		if (vars != null && vars.hasVariable(name)) {
			return vars.getVariable(name);
		}
		throw new SessionException(1, MessageCatalog.format("The variable '{0}' cannot be found.", new Object[] {name}));
	}

	/**
	 * Default hook for UserStatement values that reach executeStatement; it only acknowledges the
	 * statement.
	 */
	protected Object executeGenericStatement(UserStatement sql) {
		return new OkPacket();
	}

	/**
	 * GLOBAL, in any letter case, selects the contributor store; every other scope, including null
	 * and "@", selects the author store.
	 */
	private SessionVariables sessionVariables(String scope) {
		SessionVariables result = propertyBag.getAuthor();
		if(scope != null && scope.equalsIgnoreCase("GLOBAL"))
			result = propertyBag.getContributor();
		return result;
	}

	/**
	 * Must return {String tableName, Item[] header, ResultCursor or Vector<ColumnMetadata> rows},
	 * as cast in buildQueryResult.
	 */
	protected abstract Object[] runQuery(String sqlQuery, LabeledExpression sql, ArrayList<ColumnValue2> binary, int timeZone) throws SessionException;

	/**
	 * Must return {String tableName, Item[] header, Vector<ColumnMetadata> rows}; an empty header
	 * makes buildShowResult reply with an OkPacket.
	 */
	protected abstract Object[] runShowCommand(String sqlQuery, CallStatement sql, int timeZone) throws SessionException;

	/**
	 * Returns the affected-row count that is reported in the OkPacket.
	 */
	protected abstract int runInsert(String sqlQuery, InsertStatement sql, ArrayList<ColumnValue2> binary) throws SessionException;

	protected abstract int runUpdate(String sqlQuery, UpdateStatement sql, ArrayList<ColumnValue2> binary) throws SessionException;

	protected abstract int runDelete(String sqlQuery, DeleteStatement sql, ArrayList<ColumnValue2> binary) throws SessionException;

}
