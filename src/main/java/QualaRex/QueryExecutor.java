package QualaRex;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Runs one parsed statement against the session and turns the script output into a result set; the
 * statement must be set before execute, and setCommandType discards it.
 */
public class QueryExecutor {

    /**
     * Database connection for the current request.
     */
    private OfxConnection session = null;

    /**
     * Default fetch size.
     */
    private int fetchSize = 60;

    /**
     * Parsed SQL statement.
     */
    private ColumnInfo6 statement;

    /**
     * SQL command type value.
     */
    private int commandType = 1;

    /**
     * Table name.
     */
    private String tableName = null;

    /**
     * Never read in the code shown.
     */
    private int resultType = 1;

    public static final String ROWS_NEXT = "rows@next";

    public void setStatement(ColumnInfo6 statement) {
        this.statement = statement;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int value) {
        commandType = value;
        // A new command type drops the parsed statement, so setStatement must be called again
        // after this, before execute.
        statement = null;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int value) {
        fetchSize = value;
    }

    public OfxConnection getSession() {
        return session;
    }

    public void setSession(OfxConnection value) {
        session = value;
    }

    /**
     * Executes the query/command and prepares the result.
     *
     * @param fetchOptions Set if fetching options.
     * @param executeParams Input parameters.
     * @param effectedRows Number of affected rows.
     * @return Execution result.
     */
    public AbstractResultSet execute(int fetchOptions, List<ColumnValue2> executeParams, int[] effectedRows) throws Exception {
        // Must run first: every later step reads session, and a null or disconnected session fails
        // here with a coded error.
        checkSession();

        // Set query start time.
        session.queryStartTime = System.currentTimeMillis();

        // Permission check for read only datasource.
        if (session.getBoolProperty("readonly", false) && !session.isQueryPassthrough()) {
            // On a read-only datasource any statement without a SELECT part is rejected before
            // tableName or effectedRows are touched; passthrough queries skip the check.
            if (statement.getSelect() == null) {
                throw ErrorFactory.create("ExecuteException", "The read-only datasource supports only SELECT queries.", new Object[0]);
            }
        }

        tableName = getTableName();
        // -1 means no affected-row count; only the non-query and schema-writing paths of
        // executeWithSchema overwrite it.
        effectedRows[0] = -1;

        // Bit 8 of the fetch options keeps only the first returned row.
        var includeSchema = false;
        // Only bit value 8 is tested, so fetchOptions 8, 9 or 12 all set it and 4 does not; the
        // flag then trims script output to its first row.
        if ((fetchOptions & 8) != 0) {
            includeSchema = true;
        }

        // Procedure execution or call statement.
        var joined = statement.getExec() != null || statement.getCall() != null;

        // CREATE and DROP TABLE are handled before the passthrough test, so they take this path
        // even in passthrough mode.
        if (statement.getCreateTable() != null) {
            createTable();
            return JdbcFactory.emptyResult();
        }

        if (statement.getDropTable() != null) {
            dropTable();
            return JdbcFactory.emptyResult();
        }

        // Plain queries, and every passthrough query, go through executeWithSchema; EXEC and CALL
        // statements fall through to the cursor path below.
        if ((statement.query != null && !joined) ||
                session.isQueryPassthrough()) {
            return executeWithSchema(includeSchema, fetchOptions, executeParams, effectedRows);
        }

        var names = buildColumnNames();
        var results = fetchRows(includeSchema, fetchOptions, executeParams);
        // Reset again because fetchRows does not report a count on this path.
        effectedRows[0] = -1;
        return new ResultCursor(getSourceName(), names, results, session).toResultSet();
    }

    /**
     * Creates a table from a SQL statement.
     */
    private void createTable() throws Exception {
        // The table-management script must list the matching method in info:methods: "post" allows
        // CREATE here, "delete" allows DROP below; the match ignores case.
        final var script = "sys_tables.rsd";
        var tableInfo = session.getTableInfo(script, true);
        var methods = tableInfo.get(0).getParameter("info:methods");
        if (methods == null || !methods.toLowerCase().contains("post")) {
            throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
        }
        var statement = this.statement.getCreateTable();
        var list = session.getTableList(ObjectType.ST_TABLE, statement.tableName);
        // An existing table is an error unless IF NOT EXISTS was given, in which case nothing is
        // called.
        if (list.size() > 0) {
            if (statement.ifNotExists) {
                return;
            }
            throw ErrorFactory.create("ExecuteException", "The table [{0}] already exists.", new Object[]{statement.tableName});
        }

        Hashtable params = new Hashtable();
        params.put("table", statement.tableName);
        // Kind 1 is the same value fetchRows uses for INSERT.
        session.callScript(script, params, 1, CallKind.CALL_TABLE_DATA);
    }

    /**
     * Deletes a table from a SQL statement.
     */
    private void dropTable() throws Exception {
        final var script = "sys_tables.rsd";
        var tableInfo = session.getTableInfo(script, true);
        var methods = tableInfo.get(0).getParameter("info:methods");
        if (methods == null || !methods.toLowerCase().contains("delete")) {
            throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
        }
        var statement = this.statement.getDropTable();
        var list = session.getTableList(ObjectType.ST_TABLE, statement.tableName);
        // A missing table is an error unless IF EXISTS was given.
        if (list.size() <= 0) {
            if (statement.ifExists) {
                return;
            }
            throw ErrorFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[]{statement.tableName});
        }

        Hashtable params = new Hashtable();
        params.put("table", statement.tableName);
        // Kind 3 is the same value fetchRows uses for DELETE.
        session.callScript(script, params, 3, CallKind.CALL_TABLE_DATA);
    }

    /**
     * Gets row collection for the specified query.
     *
     * @return List of execution result.
     */
    private List<ColumnMetadata> fetchRows(boolean schemaOnly, int flags, List<ColumnValue2> parameter) throws Exception {
        // Clears the paging state first, so setNextPage below only sees state from this call.
        OfxConnection cnn = session;
        cnn.clearPagination();
        CallKind callKind = CallKind.CALL_TABLE_DATA;
        // Command type 4 runs the named command or procedure; other types use the table name from
        // the statement.
        String source = commandType == 4 ? getSourceName() : tableName;
        if (ColumnUtils.isDeletedName(source)) {
            source = ColumnUtils.toBaseTableName(source);
        }

        String path = source;
        // Only a plain command of type 1 without EXEC asks resolveRsdPath to look for a table
        // script; rsdFound reports whether it found one.
        boolean rsdLookup = commandType == 1 && statement.getExec() == null;
        Boolean[] rsdFound = new Boolean[]{false};
        if (!session.isQueryPassthrough()) {
            // A procedure name that is not in the stored-procedure list, matched ignoring case, is
            // called as an operation and keeps the bare name as its path.
            if (commandType == 4 ||
                    statement.getExec() != null) {
                List tables = cnn.getTableList(ObjectType.ST_STORED_PROCEDURE);
                boolean notProcedure = true;
                for (ColumnMetadata table : (List<ColumnMetadata>) tables) {
                    var tableName = table.getParameter("TableName");
                    if (tableName != null && tableName.equalsIgnoreCase(source)) {
                        notProcedure = false;
                        break;
                    }
                }
                if (notProcedure) {
                    callKind = CallKind.CALL_OPERATION;
                }
            }
        }

        if (callKind != CallKind.CALL_OPERATION) {
            path = session.resolveRsdPath(source, rsdLookup, rsdFound);
        }

        // Get request parameters.
        Hashtable scriptParams = null;
        int procedureKind = 0;
        if (session.isQueryPassthrough()) {
            // Passthrough queries take no script parameters.
        } else if (commandType == 4 ||
                statement.getExec() != null) {
            if (statement.getExec() != null) {
                var execArguments = new ArrayList<ColumnValue2>();
                // EXEC arguments replace the caller's parameter list; "@" is dropped from argument
                // names and "?"-style placeholders take their value from the caller's parameters.
                for (var l : statement.getExec().selectList) {
                    String str = l.name;
                    Object value = l.literal.value;
                    if (str.startsWith("@")) {
                        str = str.substring(1);
                    }
                    if (l.literal.isVariable()) {
                        var p = ListUtil.findByName(parameter, l.literal.value);
                        if (p == null) {
                            // An EXEC placeholder with no matching caller parameter stops the call
                            // here.
                            throw ErrorFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[]{l.literal.value});
                        }
                        value = p.value;
                    }
                    execArguments.add(new ColumnValue2(str, value));
                }
                parameter = execArguments;
            }

            // Positional parameter names are replaced by the procedure's parameter names.
            List procedureDefinitions = session.getProcedureSchema(source);
            for (var q : parameter) {
                String name = q.name;
                if (name != null && name.length() > 0) {
                    if (name.startsWith("@")) {
                        name = name.substring(1);
                    }
                    if (name.length() > 0) {
                        char c = name.charAt(0);
                        // Names that start with 1 to 9, after any "@", are taken as positions;
                        // "@2" becomes the name of procedure schema entry 2, a position past the
                        // end keeps its name, and a name that is not a number is ignored.
                        if (c >= '1' && c <= '9') {
                            try {
                                var pos = Integer.parseInt(name);
                                if (pos < procedureDefinitions.size()) {
                                    q.name = ((ColumnMetadata) procedureDefinitions.get(pos)).getParameter("info:name");
                                }
                            } catch (Exception err) {
                            }
                        }
                    }
                }
            }
            // Parameters with a null name or null value are left out of the script call.
            scriptParams = toParamTable(parameter);
        } else {
            scriptParams = new Hashtable();
            if (statement.query == null) {
                throw ErrorFactory.create("ConnectionException", "Invalid statement for the command type specified.", new Object[0]);
            }

            // The script gets the table name only when resolveRsdPath found a table script.
            if (rsdFound[0]) {
                scriptParams.put("Table", source);
            }

            // Statement kind for the script: 0 select, 1 insert or insert-select, 2 update, 3
            // delete, 4 upsert.
            if (statement.getUpdate() != null) {
                procedureKind = 2;
            } else if (statement.getInsert() != null || statement.getInsertSelect() != null) {
                procedureKind = 1;
            } else if (statement.getDelete() != null) {
                procedureKind = 3;
            } else {
                if (statement.getUpsert() != null) {
                    procedureKind = 4;
                }
            }
            validateTable(scriptParams, statement.query, parameter, procedureKind);
        }

        if (commandType == 4) {
            String procedurePath = "sys_call.rsd";
            // A sys_call.rsd file in the schema folder or script store takes over every type 4
            // call.
            if (StringUtil.fileExists(StringUtil.resolveAgainst(cnn.getSchemaFolder(), procedurePath)) ||
                    cnn.getRsdSource().contains(procedurePath)) {
                path = StringUtil.resolveAgainst(cnn.getSchemaFolder(), procedurePath);
            }
        }

        List<ColumnMetadata> list = null;

        if (!session.forceCache) {
            Vector result;
            CompiledScript rsd;

            // Use a precompiled script when one is registered for the path.
            rsd = null;
            // A precompiled script registered under the same path is used in place of reading the
            // script.
            if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(path)) {
                rsd = (CompiledScript) Sync.resolve(AppSettings.compiledScripts.get(path));
            }

            if (rsd == null) {
                result = session.callScript(path, scriptParams, procedureKind, callKind);
            } else {
                result = session.callCompiled(rsd, scriptParams, procedureKind, callKind);
            }

            // Paging is recorded only for plain reads of tables that returned rows, using the last
            // row.
            if (result.size() > 0 && callKind != CallKind.CALL_OPERATION && procedureKind == 0) {
                // Records the paging position from the last returned row.
                session.setNextPage(((ColumnMetadata) result.get(result.size() - 1)), scriptParams, path, session.tableDataHandler);
            }

            session.logPage(flags, result.size());
            if (schemaOnly) {
                // Schema-only mode keeps just the first row, after paging and logging have seen
                // the full count.
                if (result.size() > 1) {
                    Vector vector = new Vector();
                    vector.add(((ColumnMetadata) result.get(0)));
                    result = vector;
                }
            }

            list = Lms.toList(result);
        } else {
            // Forced to cache tables.
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Converts the list of query parameters to the hashtable.
     *
     * @param parameters List of parameters.
     * @return Hashtable object.
     */
    private Hashtable toParamTable(List<ColumnValue2> parameters) {
        var exeParams = new Hashtable();
        for (var i = 0; i < parameters.size(); i++) {
            var q = parameters.get(i);
            if (q.name != null && q.value != null) {
                // Values are passed to the script as strings.
                exeParams.put(q.name, StringUtil.objectToString(q.value));
            }
        }
        return exeParams;
    }

    /**
     * Validates the table column and binds query parameters.
     *
     * @param parameters Request parameters.
     * @param select Select statement object.
     * @param inputParams Parameters from statements.
     * @param edmUpdateMode Statement kind (2 for update, 3 for delete).
     * @throws Exception Occurred exception.
     */
    private void validateTable(Hashtable parameters, SelectStatement2 select, List<ColumnValue2> inputParams, int edmUpdateMode) throws Exception {
        // UPDATE, INSERT or DELETE with a subquery skips column checks and parameter binding
        // entirely.
        var isUpdateStatement = select instanceof UpdateStatement && ((UpdateStatement) select).getSelect() != null;
        var isSelectStatementUpdate = select instanceof InsertStatement && ((InsertStatement) select).getSubquery() != null;
        var isDeleteStatementUpdate = select instanceof DeleteStatement && ((DeleteStatement) select).getSubquery() != null;

        if (!isUpdateStatement && !isSelectStatementUpdate && !isDeleteStatementUpdate) {
            var columns = new Hashtable();
            var keys = new Hashtable();
            var flexibleSchema = AppSettings.ConfigProperties.getBoolean("flexibleschema");

            // Make column collections.
            try {
                columns.put(select.tableName.toLowerCase(), session.queryColumns(select.tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA, false, false));
                keys.put(select.tableName.toLowerCase(), session.getPseudoColumnsFor(select.tableName));

                if (select.joinList.size() > 0) {
                    // Joined Tables.
                    for (var join : select.joinList) {
                        columns.put(join.tableName.toLowerCase(), session.queryColumns(join.tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA, false, false));
                        keys.put(join.tableName.toLowerCase(), session.getPseudoColumnsFor(join.tableName));
                    }
                }
            } catch (Exception ex) {
                // With flexibleschema a failed column lookup leaves the maps empty; without it the
                // error is rethrown.
                if (!flexibleSchema) {
                    throw ex;
                }
            }

            // Prepares table column parameters.
            if (select.selectList != null) {
                // SELECT-list columns are bound only for write statements; a plain select binds
                // only WHERE.
                if (edmUpdateMode != 0) {
                    for (var r : select.selectList) {
                        // Request checks for the read-only column when updating.
                        if (edmUpdateMode == 2) {
                            if (!flexibleSchema) {
                                // Only UPDATE checks that the set columns are not read-only.
                                checkReadOnlyColumn(r, (List) columns.get(select.tableName.toLowerCase()));
                            }
                        }

                        // Parse table column parameter request.
                        if (r.literal.value != null && r.kind == ItemKind.Column) {
                            bindColumn(parameters, r.name, r.literal, inputParams, columns, keys, true);
                        }
                    }
                }
            }

            // Check for UpdateWithoutWhere.
            var providerSettings = AppSettings.ConfigProperties;
            var updateWithoutKey = providerSettings.getBoolean("AllowUpdateWithoutKey");
            if (select.whereCriteria != null) {
                // Prepares where conditions.
                if (edmUpdateMode == 2 ||
                        edmUpdateMode == 3) {
                    // Non-key WHERE columns are allowed only when the setting is present and true;
                    // an empty setting counts as not allowed.
                    var onlyKeyColumn = providerSettings.getString("AllowNonKeyColumnInWhereClause").equals("") ||
                            !providerSettings.getBoolean("AllowNonKeyColumnInWhereClause");
                    var matchedColumns = new Hashtable();
                    bindConditionExpr(parameters, select.whereCriteria, inputParams, columns, keys, onlyKeyColumn, matchedColumns);
                    if (!flexibleSchema) {
                        // For updateable table, check if the query contains all columns of primary keys or not.
                        var cols = (List<ColumnMetadata>) columns.get(select.tableName.toLowerCase());
                        var count = 0;
                        for (var c : cols) {
                            var isKey = StringUtil.parseBoolean(c.getParameter("ISKEY"), false);
                            if (isKey) {
                                count++;
                            }
                        }
                        if (!updateWithoutKey) {
                            // UPDATE and DELETE must name every key column in WHERE. A table with
                            // 2 key columns and a WHERE on 1 of them gives error 405, and so does
                            // a table with no keys.
                            if (matchedColumns.size() == 0 || matchedColumns.size() != count) {
                                // If updateable table and there is no valid primary key , throw an exception.
                                throw ErrorCodes.createException(405);
                            }
                        }
                    }

                } else {
                    bindCondition(parameters, select.whereCriteria, inputParams, columns, keys);
                }
            } else {
                // UPDATE or DELETE with no WHERE fails unless AllowUpdateWithoutKey is set.
                if (!updateWithoutKey) {
                    if (edmUpdateMode == 2 ||
                            edmUpdateMode == 3) {
                        // For updateable table, throw an exception for updating statement without valid where clause.
                        throw ErrorCodes.createException(405);
                    }
                }
            }
        }
    }

    /**
     * Checks whether the column with read-only can be updated.
     *
     * @param c Column definition.
     * @param cols Column list.
     * @throws Exception Occurred exception.
     */
    private void checkReadOnlyColumn(ColumnRef c, List<ColumnMetadata> cols) throws Exception {
        // When allowreadonlycolumnsinupdate is set, read-only columns can be updated. Only the
        // first column whose name matches is checked.
        var allowReadOnly = session.getBoolProperty("allowreadonlycolumnsinupdate", false);
        for (var v : cols) {
            var n = v.getParameter("COLUMN_NAME");
            var ro = v.getParameter("ISREADONLY");
            var r = false;
            if (ro != null && ro.length() > 0) {
                r = BooleanParser.toBoolean(ro);
            }

            if (!StringCodec2.namesEqual(c.name, n)) {
                continue;
            }

            if (r && !allowReadOnly) {
                throw ErrorFactory.create("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[]{c.name});
            }
            break;
        }
    }

    /**
     * Binds positional parameters for where condition.
     *
     * @param parameters List of parameters.
     * @param criteria Where condition.
     * @param inputParams Array of input parameters.
     * @param columns Column defines.
     * @throws Exception Exception occurred.
     */
    private void bindCondition(Hashtable parameters, Criteria criteria, List<ColumnValue2> inputParams, Hashtable<String, List<ColumnMetadata>> columns, Hashtable<String, List<ColumnMetadata>> keys) throws Exception {
        // Binds without key checks or key tracking.
        bindConditionExpr(parameters, criteria, inputParams, columns, keys, false, null);
    }

    /**
     * Binds positional parameters for where condition.
     *
     * @param parameters List of parameters.
     * @param e Expression.
     * @param inputParams Array of parameters.
     * @param columns Column defines.
     * @param keys Key columns.
     * @param keyValidation Whether or not to validate a key column.
     * @param matchedColumns Matched columns.
     * @throws Exception Exception occurred.
     */
    private void bindConditionExpr(Hashtable parameters, Criteria e, List<ColumnValue2> inputParams, Hashtable<String, List<ColumnMetadata>> columns, Hashtable<String, List<ColumnMetadata>> keys, boolean keyValidation, Hashtable<String, Integer> matchedColumns) throws Exception {
        var flexibleSchema = AppSettings.ConfigProperties.getBoolean("flexibleschema");
        // Anything that is not a comparison is taken to be an enclosed pair, and both sides are
        // walked.
        if (e instanceof ComparisonCriteria) {
            var sc = (ComparisonCriteria) e;
            if (sc.leftOperand.kind == TokenType.Identifier) {
                if (sc.leftNode == null) {
                    // A parameter on the left is replaced by a literal in the statement tree, so a
                    // second pass over the same tree sees a constant.
                    if (sc.leftOperand.isVariable()) {
                        // Parameter.
                        var p = findParam(inputParams, sc.leftOperand.value);
                        // Throws if the parameter is not found, because p is used without a null
                        // check.
                        if (p.value == null) {
                            sc.leftOperand = Token2.NULL_TOKEN;
                        } else if (ListUtil.isNumber(p.value)) {
                            sc.leftOperand = new Token2(p.value + "", TokenType.Number);
                        } else if (p.value instanceof Boolean) {
                            sc.leftOperand = new Token2(p.value + "", TokenType.Bool);
                        } else {
                            sc.leftOperand = new Token2(p.value + "", true, TokenType.Str);
                        }
                    }

                    if (!flexibleSchema) {
                        if (matchedColumns != null) {
                            var q = columns.get(statement.query.tableName.toLowerCase());
                            var matched = false;
                            for (var x : q) {
                                var name = ColumnUtils.getColumnName(x);
                                if (sc.leftOperand.equals(name)) {
                                    matched = ColumnUtils.isKey(x);
                                    if (matched) {
                                        matchedColumns.put(name.toLowerCase(), 1);
                                    }
                                    break;
                                }
                            }
                            // With key validation, a comparison on a non-key column is left out of
                            // the script parameters.
                            if (keyValidation && !matched) {
                                return;
                            }
                        }
                    }

                    if (sc.leftOperand.kind == TokenType.Identifier) {
                        bindColumn(parameters, sc.leftOperand.value, sc.rightOperand, inputParams, columns, keys, false);
                    }
                }
            }
        } else {
            var logic = (LogicalExpression) e;
            bindConditionExpr(parameters, logic.left, inputParams, columns, keys, keyValidation, matchedColumns);
            bindConditionExpr(parameters, logic.right, inputParams, columns, keys, keyValidation, matchedColumns);
        }
    }

    /**
     * Checks if it is valid table column and adds to parameters.
     *
     * @param parameters Parameters collection.
     * @param column Column name.
     * @param value Parameter value.
     * @param inputParams Parameters collection for statement.
     * @param columns Column defines.
     * @param keys Key columns.
     * @param isSelect Is for SELECT List.
     * @throws Exception Occurred exception.
     */
    private void bindColumn(Hashtable parameters, String column, Token2 value, List<ColumnValue2> inputParams, Hashtable<String, List<ColumnMetadata>> columns, Hashtable<String, List<ColumnMetadata>> keys, boolean isSelect) throws Exception {
        List<ColumnMetadata> cols = null;
        List<ColumnMetadata> pcols = null;
        // Column lookups use the statement's main table unless the column has a prefix.
        var tableName = statement.query.tableName.toLowerCase();
        var flexibleSchema = AppSettings.ConfigProperties.getBoolean("flexibleschema");

        if (!flexibleSchema) {
            cols = columns.get(tableName);
            pcols = keys.get(tableName);
            int c = column.indexOf('.');
            if (c > -1) {
                // Resolves a table alias used as the column prefix.
                tableName = column.toLowerCase().substring(0, c);
                Enumeration keyEnumeration = statement.query.aliases.keys();
                while (keyEnumeration.hasMoreElements()) {
                    String aliasKey = (String) keyEnumeration.nextElement();
                    if (statement.query.aliases.get(aliasKey).equalsIgnoreCase(tableName)) {
                        tableName = aliasKey.toLowerCase();
                        break;
                    }
                }

                cols = columns.get(tableName);
                pcols = keys.get(tableName);
            }

            ColumnUtils.validateColumnsInQuery(column, cols, pcols, tableName);
        }

        // Maps the column to its internal name when configured.
        var internalColumn = column;
        // With UseInternalName the parameter is keyed by the column's internal name when one is
        // set; the name is matched after any "#" suffix is removed.
        if (AppSettings.ConfigProperties.getBoolean("UseInternalName")) {
            List ps = session.getColumns(tableName, MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA);
            var propName = stripSuffix(column);
            for (ColumnMetadata p : (List<ColumnMetadata>) ps) {
                var name = ColumnUtils.getColumnName(p);
                if (StringCodec2.namesEqual(propName, name)) {
                    internalColumn = p.getParameter("InternalColumnName");
                    if (internalColumn == null || internalColumn.length() <= 0) {
                        internalColumn = column;
                    }
                    break;
                }
            }
        }

        if (value.isVariable()) {
            var param = findParam(inputParams, value.value);
            if (param != null && param.value != null) {
                // Skips columns that already have a value.
                if (!parameters.containsKey(column)) {
                    putValue(parameters, internalColumn, StringUtil.objectToString(param.value), isSelect);
                }
            }
        } else if (value.kind != TokenType.Null) {
            if (!flexibleSchema) {
                // The literal in the statement itself is rewritten to the normalized form.
                value.value = convertValue(cols, column, value.value);
            }

            putValue(parameters, internalColumn, value.value, isSelect);
        }
    }

    /**
     * Converts the value by property type.
     *
     * @param columns Column defines for table.
     * @param field Field name.
     * @param value Value passed.
     * @return Converted value.
     */
    private String convertValue(List<ColumnMetadata> columns, String field, String value) {
        // Null, empty values, and missing or empty column lists are returned unchanged. A value
        // that does not parse keeps its original text.
        if (value != null && value.length() > 0 && columns != null) {
            if (columns.size() > 0) {
                var t = findColumnType(columns, field, "TYPE_NAME");

                // Normalizes the literal for double and decimal columns.
                var result = value;
                if ("double".equals(t)) {
                    try {
                        value = StringUtil.objectToString(Double.parseDouble(result));
                    } catch (Exception ex) {
                    }
                } else if ("decimal".equals(t)) {
                    try {
                        var formatter = new DecimalFormat();
                        // No limit on fraction digits, so a decimal keeps all its precision when
                        // it is turned back into text.
                        formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
                        formatter.setParseBigDecimal(true);
                        value = StringUtil.objectToString(formatter.parse(result));
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return value;
    }

    /**
     * Finds the property type of column.
     *
     * @param columns Column defines for table.
     * @param field Column name.
     * @param columnName Name of column's value in schema table.
     * @return Column type first occurred.
     */
    private String findColumnType(List<ColumnMetadata> columns, String field, String columnName) {
        try {
            // Strips a table prefix such as "a.COLUMN".
            int index = field.indexOf('.');
            if (index > -1) {
                field = field.substring(index + 1);
            }

            for (var v : columns) {
                var n = ColumnUtils.getColumnName(v);
                if (field.equalsIgnoreCase(n)) {
                    return v.getParameter(columnName);
                }
            }
        } catch (Exception e) {
        }
        // An unknown column or a lookup error gives "", which matches neither double nor decimal.
        return "";
    }

    /**
     * Adds new query parameter with the duplicate checks.
     *
     * @param parameters List of parameters.
     * @param column Column name.
     * @param value Parameter value.
     * @param isSelect For SELECT list.
     */
    private void putValue(Hashtable parameters, String column, String value, boolean isSelect) {
        // Outside flexibleschema a "#" suffix is removed, so "Name#2" is stored as "Name".
        var columnName = AppSettings.ConfigProperties.getBoolean("flexibleschema") ? column : stripSuffix(column);
        // A repeated SELECT-list column turns the entry into a list, so "a" then "b" gives [a, b];
        // repeated WHERE values overwrite the entry.
        if (parameters.containsKey(columnName) && isSelect) {
            var v = parameters.get(columnName);
            if (v instanceof List) {
                ((List) v).add(value);
            } else {
                var last = ((String) v);
                parameters.remove(columnName);
                var list = new ArrayList<String>();
                list.add(last);
                list.add(value);
                parameters.put(columnName, list);
            }
        } else {
            parameters.put(columnName, value);
        }
    }

    /**
     * Removes '#' from the column name.
     *
     * @param column Column name.
     * @return Stripped column name.
     */
    private String stripSuffix(String column) {
        // Cuts at the first '#': "a#b#c" gives "a".
        return column.contains("#") ? column.substring(0, column.indexOf('#')) : column;
    }

    /**
     * Finds the item of ColumnValue2 data type in parameter collection.
     *
     * @param inputParams Parameter collection.
     * @param name Name of parameter to find.
     * @return Found well-bound query parameter.
     */
    private ColumnValue2 findParam(List<ColumnValue2> inputParams, String name) {
        return ListUtil.findByName(inputParams, name);
    }

    /**
     * Indicates whether the query has been processed with schema or not.
     *
     * @return Whether to include schema.
     * @throws Exception Occurred exception.
     */
    public Boolean shouldIncludeSchema() throws Exception {
        // Returns true when ResultsIncludeSchema is off, so the schema path in executeWithSchema
        // runs.
        if (!AppSettings.ConfigProperties.getBoolean("ResultsIncludeSchema")) {
            return true;
        }

        if (statement.query == null) {
            return false;
        }

        if (statement.query.tableName.equals("")) {
            // A SELECT without a table returns false only for LAST_INSERT_ID, in any letter case.
            if (statement.getSelect().selectList.get(0).name.toUpperCase().equals("LAST_INSERT_ID")) {
                return false;
            }

            return true;
        } else {
            var kind = ColumnUtils.resolveSourceKind(session.getSchemaFolder(), session.getRsdSource(), statement.query.tableName);
            if (kind == ColumnSource.FROM_SCRIPTINFO) {
                return true;
            }

            return false;
        }
    }

    /**
     * Executes and returns a list of schema.
     *
     * @param includeSchema Whether SQL statement includes schema or not.
     * @param fetchOption Fetch option for the query.
     * @param parameters Parameters for statement.
     * @param effectedRows Effected rows.
     * @return List of executed schema.
     */
    private AbstractResultSet executeWithSchema(boolean includeSchema, int fetchOption, List<ColumnValue2> parameters, int[] effectedRows) throws Exception {
        AbstractResultSet dbResultSet = null;
        if (!shouldIncludeSchema()) {
            var results = fetchRows(includeSchema, fetchOption, parameters);
            if (results.size() > 0 &&
                    results.get(0).getParameter("@isnonquery") != null) {
                session.setLastResults(tableName, results);
                var tryV = results.get(0).getParameter("affectedrows");
                int effected = BooleanParser.toInt(tryV);
                effectedRows[0] = effected;
                dbResultSet = new MetadataResultSet(new String[0], new ColumnInfo4[0], session);
            } else {
                dbResultSet = new SimpleResultSet(results, statement, session);

                // Associates a connection from query with a result set.
                dbResultSet.connection = session.tempConnection;
            }
        } else {
            // Writes other than upsert are stored together with their schema, and the table's
            // query cache is cleared.
            if (statement.getSelect() == null &&
                    statement.getUpsert() == null) {
                // Stores the results and their schema.
                var results = fetchRows(includeSchema, fetchOption, parameters);
                List columns = new ArrayList<>();
                var tableSource = ColumnUtils.resolveSourceKind(session.getSchemaFolder(), session.getRsdSource(), tableName);
                if (tableSource == ColumnSource.FROM_COLUMNS) {
                    columns = session.getColumns(tableName);
                } else if (tableSource == ColumnSource.FROM_SCRIPTINFO) {
                    columns = session.getPseudoColumnsFor(tableName);
                }

                session.setResultSet(results, columns);

                session.setKeyResultSet(results, columns);

                if (session.queryCache != null) {
                    session.queryCache.invalidate(tableName);
                }

                session.setLastResults(tableName, results);
                // Always reports 1 row, whatever the script returned.
                effectedRows[0] = 1;
                dbResultSet = new MetadataResultSet(new String[0], new ColumnInfo4[0], session);
            } else {
                List<ColumnMetadata> schemaColumns = new ArrayList<>();
                List<ColumnMetadata> results = new ArrayList<>();
                var schemaTable = new Hashtable<String, List<ColumnMetadata>>();

                if (tableName != null && tableName.length() > 0) {
                    schemaColumns = session.getColumnsByMode(tableName, 0);
                    schemaTable.put(tableName.toLowerCase(), schemaColumns);

                    // for JOIN.
                    if (statement.getSelect() != null) {
                        if (statement.getSelect().joinList.size() > 0) {
                            for (var join : statement.getSelect().joinList) {
                                schemaTable.put(join.tableName.toLowerCase(), session.getColumnsByMode(join.tableName, 0));
                            }
                        }
                    }
                }

                // SELECT SCOPE_IDENTITY() with no table returns the rows saved by the last write;
                // with none saved the result is empty.
                if (tableName.equals("") &&
                        (statement.getSelect() != null &&
                        statement.getSelect().selectList.size() == 1 &&
                        statement.getSelect().selectList.get(0) instanceof FunctionCall &&
                        statement.getSelect().selectList.get(0).name.toUpperCase().equals("SCOPE_IDENTITY"))) {
                    results = session.getLastResultsList();
                    if (results == null) {
                        return JdbcFactory.emptyResult();
                    }
                } else if (statement.getUpsert() != null) {
                    results = fetchRows(includeSchema, fetchOption, parameters);

                    // Adds the columns listed in DELETEBY to the statement.
                    var pd = statement.getUpsert();
                    if (results.size() > 0) {
                        var val1 = results.get(0).getParameter("DELETEBY");
                        if (val1 != null && val1.length() > 0) {
                            // DELETEBY is a comma list on the first returned row; each name is
                            // added to the upsert's column list.
                            for (var val2 : StringUtil.splitByChar(val1, true, ',')) {
                                pd.selectList.add(new ColumnRef(val2));
                            }
                        }
                    }
                } else if (fetchOption != 2 || schemaColumns.size() == 0) {
                    if (statement.getSelect() != null &&
                            statement.getSelect().selectList.size() == 1) {
                        // For SELECT * ORDER BY N, replaces N with the column name.
                        var col = statement.getSelect().selectList.get(0);
                        if (col.name != null && col.name.equals("*")) {
                            for (var o : statement.getSelect().orderByList) {
                                if (o.table != null && o.table.kind == TokenType.Number) {
                                    var idx = StringUtil.parseInt(o.table.value, 0);
                                    // ORDER BY positions start at 1. With 3 schema columns, ORDER
                                    // BY 2 sorts by column 2 and ORDER BY 4 throws.
                                    if (idx > 0 && idx <= schemaColumns.size()) {
                                        o.alias = schemaColumns.get(idx - 1).getParameter("columnname");
                                    } else {
                                        throw ErrorFactory.create("ExecuteException", "Index out of range: The index must be between 1 and {0}.", new Object[]{schemaColumns.size()});
                                    }
                                }
                            }
                        }
                    }

                    if (statement.getSelect().useCachedRows) {
                        results = session.getLastResults(tableName);
                        if (results != null && results.size() > 0) {
                            var foundMissed = false;
                            // Queries again when a selected column is missing from the cached row.
                            for (var k : statement.getSelect().selectList) {
                                if (results.get(0).getParameter(k.name) == null) {
                                    foundMissed = true;
                                    break;
                                }
                            }
                            if (foundMissed) {
                                statement.getSelect().useCachedRows = false;
                                // rebuildPlan returns null, so plan.getSelect() throws here.
                                var plan = rebuildPlan(tableName, schemaColumns, results.get(0));
                                statement.getSelect().whereCriteria = plan.getSelect().whereCriteria;
                                results = fetchRows(includeSchema, fetchOption, parameters);
                            }
                        }
                    } else {
                        results = fetchRows(includeSchema, fetchOption, parameters);
                    }
                }

                dbResultSet = new ListResultSet(results, schemaTable, statement, session);

                // Associates the connection.
                dbResultSet.connection = session.tempConnection;
            }
        }
        return dbResultSet;
    }

    /**
     * Placeholder for rebuilding the statement; always returns null.
     *
     * @param tableName Name of table to include.
     * @param results Schema collection.
     * @param firstRow First row.
     * @return Rebuilt statement.
     */
    private ColumnInfo6 rebuildPlan(String tableName, List<ColumnMetadata> results, ColumnMetadata firstRow) {
        return null;
    }

    /**
     * Gets column names for the specified command.
     *
     * @return List of column names.
     */
    private List<String> buildColumnNames() {
        var retVal = new ArrayList<String>();

        // Other command types and procedure calls use "*".
        if (commandType != 1 || statement.getExec() != null) {
            retVal.add("*");
        } else {
            var e = statement.getSelect();
            if (e != null) {
                for (var column : e.selectList) {
                    retVal.add(column.name);
                }
            }
        }
        return retVal;
    }

    /**
     * Gets the table name according to command type and statement query.
     *
     * @return Table name.
     */
    private String getTableName() {
        String retVal = "";
        if (session.isQueryPassthrough()) {
            if (statement.query != null) {
                retVal = statement.query.tableName;
            }
        } else {
            // Type 1, EXEC and CALL take the statement's table name; any other case gives "".
            if (commandType == 1 ||
                    statement.getExec() != null) {
                retVal = statement.query.tableName;
            } else {
                if (statement.getCall() != null) {
                    retVal = statement.query.tableName;
                }
            }
        }
        return retVal;
    }

    /**
     * Gets the path or name for the script.
     *
     * @return Source name (path).
     */
    private String getSourceName() {
        if (statement.getExec() != null) {
            return statement.getExec().tableName;
        } else {
            return statement.getCommandName();
        }
    }

    /**
     * Checks that the session is set and connected.
     *
     * @throws Exception Occurred exception
     */
    private void checkSession() throws Exception {
        if (session == null) {
            throw ErrorCodes.createException(240);
        }

        if (!session.isConnected()) {
            throw ErrorCodes.createException(201);
        }
    }
}
