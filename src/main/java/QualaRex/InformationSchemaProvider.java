/*
 * Serves schema metadata and statement execution for a session whose schema name comes from
 * propertyBag.getTitle() and connection type from propertyBag.getSummary(). Table, view, index and
 * column listings are delegated to SchemaMetaData, while trigger, routine and column-by-table
 * listings return empty vectors. runQuery answers queries labelled INFORMATION_SCHEMA by building
 * rows in memory (TABLES, VIEWS, COLUMNS, STATISTICS) with column descriptors from
 * InfoSchemaFields. Other statements are parsed by ColumnInfo6, executed through a
 * CacheQueryExecutor on a connection obtained per call, and their rows are turned into string
 * values. Each path that reaches SchemaMetaData first rejects an empty schema name, and failures
 * surface as SessionException with a numeric code.
 */
package QualaRex;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Depends on the inherited propertyBag being populated before any of these overrides run, since
 * every schema-bound method reads its title and summary.
 */
class InformationSchemaProvider extends AbstractSqlHandler {
    /**
     * Source of table, view, index and column listings and of open connections; every call passes
     * the schema name and connection type read from propertyBag.
     */
    private SchemaMetaData schemaMetaData;

    public InformationSchemaProvider(SchemaMetaData schemaMetaData) {
        this.schemaMetaData = schemaMetaData;
    }

    @Override
    public Object query(String schemaName, String whereClause, int fetchSize) throws SessionException {
        Item[] flatColumns;
        try {
            Vector keys = listKeys(schemaName, null);
            ColumnMetadata[] dataRows = new ColumnMetadata[keys.size()];
            for (int i = 0; i < keys.size(); i++)
                dataRows[i] = (ColumnMetadata) keys.get(i);
            Vector filteredRows = new Vector();
            // filteredRows is the output argument: WildcardMatcher.filter fills it from dataRows,
            // matching on the ColumnName field with a null pattern.
            WildcardMatcher.filter(dataRows, "ColumnName", null, filteredRows);
            Item[] cols = new Item[filteredRows.size()];
            for (int i = 0; i < filteredRows.size(); i++)
                cols[i] = toColumnDescriptor((ColumnMetadata) filteredRows.get(i), null, fetchSize);
            flatColumns = cols;
            return new ItemArray(flatColumns);
        }
        catch (Exception ex) {
        }
        // Reached only when the try block throws, because it returns otherwise; a SessionException
        // from listKeys is also caught and replaced by this code-4 error.
        throw new SessionException(4, MessageCatalog.format("Cannot list fields for table"));
    }

    @Override
    protected Vector listTables(Criteria whereClause, String typeCode) throws SessionException {
        // The same pattern repeats in the other listing methods: title as schema name, summary as
        // connection type, then an empty-schema check before calling SchemaMetaData.
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        try {
            String connType = propertyBag.getSummary();
            // Neither typeCode nor whereClause is forwarded, so callers such as listMetadataByType
            // do their own filtering on the returned rows.
            return schemaMetaData.getTables(schemaName, connType);
        }
        catch (Exception ex) {
            // Any failure from the metadata source is rewrapped as a code-2 SessionException
            // carrying ErrorUtil's message.
            throw new SessionException(2, ErrorUtil.getMessage(ex));
        }
    }

    @Override
    protected Vector listViews(Criteria whereClause) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        try {
            String connType = propertyBag.getSummary();
            return schemaMetaData.getViews(schemaName, connType, null);
        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));
        }
    }

    @Override
    protected Vector listColumns(String tableName, Criteria whereClause) throws SessionException {
        // Always empty; column details are obtained through listKeys instead.
        return new Vector();
    }

    @Override
    protected Vector listIndexes(String tableName, Criteria whereClause) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        // An empty table name is rejected here, before the index lookup is attempted.
        showCreateTableStatement(tableName);
        try {
            String connType = propertyBag.getSummary();
            return schemaMetaData.getIndexes(schemaName, tableName, connType);
        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));
        }
    }

    @Override
    protected Vector listKeys(String tableName, Criteria whereClause) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        showCreateTableStatement(tableName);
        try {
            String connType = propertyBag.getSummary();
            return schemaMetaData.getColumns(schemaName, tableName, connType);
        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));
        }
    }

    @Override
    protected Object[] runQuery(String sqlQuery, LabeledExpression query, ArrayList<ColumnValue2> params, int fetchSize) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        Object resultSet = null;
        Item[] metadata;
        // The label is compared case-insensitively, and the parsed query's tableName then names
        // the metadata kind, for example TABLES or COLUMNS.
        if (query.label != null && query.label.equalsIgnoreCase("INFORMATION_SCHEMA")) {
            String type = query.tableName;
            // The select list is passed as the aliasing list and the where criteria as the name
            // filter; an unknown kind yields an empty vector here, and the next line then throws
            // "cannot be found".
            resultSet = listMetadataByType(type, query.selectList, query.whereCriteria, propertyBag.getTitle());
            metadata = getTableColumns(type, query.selectList, fetchSize);
            schemaName = propertyBag.getTitle();
        }
        else {
            // Here the sqlQuery argument is the statement text that ColumnInfo6.parse parses,
            // not a schema.
            resultSet = openResultSet(sqlQuery, params);
            // Column metadata must be read before the rows, because readRows uses this array for
            // both the column count and the label each value is stored under.
            metadata = readColumnMetadata((AbstractResultSet) resultSet, fetchSize);
            resultSet = readRows(metadata, (AbstractResultSet) resultSet, fetchSize);
        }
        // Both branches return the same triple: schema name, column descriptors, and a Vector of
        // row objects.
        return new Object[]{schemaName, metadata, resultSet};
    }

    @Override
    protected Object[] runShowCommand(String sqlQuery, CallStatement showCmd, int fetchSize) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        String cmdText = showCmd.getProcedureName();
        if (cmdText == null)
            throw new SessionException(4, MessageCatalog.format("The procedure name cannot be null."));
        // The argument vector must match the procedure's IN parameters in number, otherwise
        // openProcedureResult throws.
        AbstractResultSet resultSet = openProcedureResult(cmdText, showCmd.getArguments());
        Item[] metadata = readColumnMetadata(resultSet, fetchSize);
        Vector dataRows = readRows(metadata, resultSet, fetchSize);
        return new Object[]{schemaName, metadata, dataRows};
    }

    @Override
    protected int runInsert(String sqlQuery, InsertStatement cmd, ArrayList<ColumnValue2> params) throws SessionException {
        // The statement text is parsed and executed as command type 1; the parsed cmd argument is
        // not consulted, and the affected-record count becomes the result.
        AbstractResultSet resultSet = openResultSet(sqlQuery, params);
        return resultSet.getRecordsAffected();
    }

    @Override
    protected int runUpdate(String sqlQuery, UpdateStatement cmd, ArrayList<ColumnValue2> params) throws SessionException {
        AbstractResultSet resultSet = openResultSet(sqlQuery, params);
        return resultSet.getRecordsAffected();
    }

    @Override
    protected int runDelete(String sqlQuery, DeleteStatement cmd, ArrayList<ColumnValue2> params) throws SessionException {
        AbstractResultSet resultSet = openResultSet(sqlQuery, params);
        return resultSet.getRecordsAffected();
    }

    @Override
    protected Vector listTriggers(Criteria whereClause) throws SessionException {
        return new Vector();
    }

    @Override
    protected Vector listRoutines(Criteria whereClause) throws SessionException {
        return new Vector();
    }

    /**
     * Parse errors from ColumnInfo6 become code-2 errors; successful parses always run as command
     * type 1.
     */
    private AbstractResultSet openResultSet(String sqlQuery, ArrayList<ColumnValue2> params) throws SessionException {
        ColumnInfo6 cmd = null;
        try {
            cmd = ColumnInfo6.parse(sqlQuery);
        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));

        }
        return openCommandResult(cmd, 1, params);
    }

    /**
     * A connection is requested from SchemaMetaData on every call; the QueryExecutor carries the
     * session, command type and parsed statement, and the CacheQueryExecutor wrapping it performs
     * the execution.
     */
    private AbstractResultSet openCommandResult(ColumnInfo6 columnSource, int type, ArrayList<ColumnValue2> params) throws SessionException {
        AbstractResultSet resultSet = null;
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        OfxConnection connection = schemaMetaData.executeQuery(schemaName, propertyBag.getSummary());
        if (connection == null) {
            throw new SessionException(2, MessageCatalog.format("The connection is not open."));
        }
        else {
            QueryExecutor queryExecutor = new QueryExecutor();
            queryExecutor.setSession(connection);
            queryExecutor.setCommandType(type);
            queryExecutor.setStatement(columnSource);
            CacheQueryExecutor cmd = new CacheQueryExecutor(connection);
            cmd.queryEngine = queryExecutor;
            cmd.mode = 1;
            cmd.commandType = 0;
            // Parameters are attached only when the list has entries, so a null or empty list runs
            // the statement without any.
            if(params != null && params.size() > 0)
                cmd.setParameters(params);
            try {
                resultSet = cmd.execute(columnSource);
                return resultSet;
            }
            catch (Exception ex) {
                throw new SessionException(2, ErrorUtil.getMessage(ex));
            }
        }
    }

    private AbstractResultSet openProcedureResult(String spName, Vector parameters) throws SessionException {
        String schemaName = propertyBag.getTitle();
        showFunctionInfo(schemaName);
        OfxConnection connection = schemaMetaData.executeQuery(schemaName, propertyBag.getSummary());
        if (connection == null) {
            throw new SessionException(2, MessageCatalog.format("The connection is not open."));
        }
        else {
            List paramsList = null;
            try {
                paramsList = connection.getProcedureParameters(spName);
            }
            catch (Exception ex) {
                throw new SessionException(2, ErrorUtil.getMessage(ex));

            }
            int varCount = 0;
            Vector v = new Vector();
            if (paramsList != null) {
                for (ColumnMetadata colInfo : (List<ColumnMetadata>) paramsList) {
                    try {
                        // The comparison is case-sensitive and null-safe, so any other direction,
                        // including a missing one, excludes the parameter.
                        if ("IN".equals(colInfo.getValue("direction")))
                            v.add(colInfo.getValue("parametername"));
                    }
                    catch (FunctionException functionException) {
                        // parameters whose metadata cannot be read are skipped
                    }
                }
            }
            varCount = v.size();
            // A null argument vector counts as zero values, so it is accepted only when the
            // procedure has no IN parameters.
            if (varCount != (parameters != null ? parameters.size() : 0))
                throw new SessionException(2, MessageCatalog.format("The number of parameters specified is not valid."));
            ArrayList paramsArray = new ArrayList();
            for (int i = 0; i < varCount; i++) {
                String varName = (String) v.get(i);
                // A name that is empty or lacks the leading "@" is skipped but still uses up its
                // position, so the value at that index is dropped rather than shifted.
                if (StringCodec2.isEmpty(varName) || !varName.startsWith("@"))
                    continue;
                String value = (String) parameters.get(i);
                // The "@" prefix is stripped before the name is paired with its value.
                ColumnValue2 param = new ColumnValue2(varName.substring(1), value);
                paramsArray.add(param);
            }

            ColumnInfo6 columnSource = null;
            try {
                columnSource = ColumnInfo6.parseCall(spName);
            }
            catch (Exception ex) {
                throw new SessionException(2, ErrorUtil.getMessage(ex));

            }
            // Procedure calls run as command type 4, with the bound IN parameters built above.
            return openCommandResult(columnSource, 4, paramsArray);
        }
    }

    /**
     * Builds the result descriptors for an INFORMATION_SCHEMA kind. A "*" anywhere in the select
     * list returns copies of all known fields, ignoring the other entries. Otherwise there is one
     * descriptor per select entry, in order: a constant gets a descriptor built from its alias,
     * and a named column is matched case-insensitively and re-aliased when its alias differs, e.g.
     * TABLE_NAME AS t.
     */
    private static Item[] getTableColumns(String type, ArrayList<ColumnRef> columns, int fetchSize) throws SessionException {
        Item[] allColumns = InfoSchemaFields.getFieldsFor(type);
        if (allColumns == null)
            throw new SessionException(2, MessageCatalog.format("The table '{0}' cannot be found.", new Object[] {
                type
            }));        
        if (columns != null)
            for (int i = 0; i < columns.size(); i++) {
                ColumnRef columnRef = columns.get(i);
                if (columnRef.name.equals("*")) {
                    // Only the local reference is cleared; the caller's list is left as it was.
                    columns = null;
                    break;
                }
            }

        Item[] resultColumns;
        if (columns == null) {
            resultColumns = new Item[allColumns.length];
            for (int i = 0; i < allColumns.length; i++)
                resultColumns[i] = Item.copy(allColumns[i]);

        }
        else {
            resultColumns = new Item[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                ColumnRef columnRef = columns.get(i);
                Item col = null;
                if (columnRef.kind == ItemKind.Constant) {
                    // For a constant, the alias is used both as the name and as the label.
                    col = new Item(columnRef.alias, "", "", columnRef.alias, "", 83, 15, 253, 1, 0);
                }
                else {
                    String columnName = columnRef.name;
                    col = findColumn(allColumns, columnName);
                    if (col != null && columnName != null && !columnName.equals(columnRef.alias))
                        col = Item.withAlias(col, columnRef.alias, columnRef.alias);
                }
                // A select entry that matches no known field aborts the whole query, with the
                // column and the kind named in the message.
                if (col == null)
                    throw new SessionException(2, MessageCatalog.format("The column '{0}' cannot be found in table '{1}'.", new Object[] {
                        columnRef.name, type
                    }));
                resultColumns[i] = Item.copy(col);
            }

        }
        return resultColumns;
    }

    /**
     * Returns the first field whose name equals columnName ignoring case, or null when none does.
     */
    private static Item findColumn(Item allColumns[], String columnName) {
        for (int i = 0; i < allColumns.length; i++) {
            Item col = allColumns[i];
            if (columnName.equalsIgnoreCase(col.getName()))
                return col;
        }

        return null;
    }

    /**
     * Builds one descriptor per result column. It prefers the driver's per-column Hashtable and
     * falls back to standard ResultSetMetaData when that table is null. Flags combine 1 for
     * not-null, 2 and 4 for a primary key, and 0x200 for auto-increment; a non-null auto-increment
     * key therefore gets 0x207.
     */
    private static Item[] readColumnMetadata(AbstractResultSet resultSet, int fetchSize) throws SessionException {
        // Any other result-set type yields no columns, so readRows later adds rows that hold no
        // values.
        if (!(resultSet instanceof OfxResultSet))
            return new Item[0];
        Item[] colObj;
        try {
            OfxResultSet rs = (OfxResultSet) resultSet;
            ColumnMetaData mrs = (ColumnMetaData) rs.getMetaData();
            // A null metadata object is treated as zero columns.
            int colCount = mrs == null ? 0 : mrs.getColumnCount();
            colObj = new Item[colCount];
            for (int colIndex = 1; colIndex <= colCount; colIndex++) {
                Hashtable mcol = mrs.getColumnInfo(colIndex);
                String colName = "";
                String tabName = "";
                int colWidth = 0;
                int colScale = 0;
                boolean isNullable = true;
                boolean isPrimaryKey = false;
                boolean isAutoIncrement = false;
                int colType;
                if (mcol != null) {
                    colName = ColumnInfo6.toIdentifier(mcol.get("COLUMN_NAME").toString());
                    colType = ColumnTypes.toFieldType((String) mcol.get("TYPE_NAME"));
                    tabName = (String) mcol.get("TABLE_NAME");
                    // Absent optional entries keep their defaults: width 0, scale 0, nullable, not
                    // a key, not auto-increment. Unparsable numbers also fall back to 0.
                    if (mcol.get("COLUMN_SIZE") != null)
                        colWidth = StringUtil.parseInt(mcol.get("COLUMN_SIZE").toString(), 0);
                    if (mcol.get("NUMERICSCALE") != null)
                        colScale = StringUtil.parseInt(mcol.get("NUMERICSCALE").toString(), 0);
                    if (mcol.get("IS_NULLABLE") != null)
                        isNullable = mcol.get("IS_NULLABLE").toString().equalsIgnoreCase("YES");
                    if (mcol.get("ISKEY") != null)
                        isPrimaryKey = ((String) mcol.get("ISKEY".toString())).equalsIgnoreCase("True");
                    if (mcol.get("IS_AUTOINCREMENT") != null)
                        isAutoIncrement = mcol.get("IS_AUTOINCREMENT").toString().equalsIgnoreCase("YES");
                }
                else {
                    // On the JDBC fallback, no key information is available, so the primary-key
                    // flag stays false; isNullable == 1 is ResultSetMetaData.columnNullable.
                    ResultSetMetaData jrs = rs.getMetaData();
                    colName = jrs.getColumnName(colIndex);
                    colType = ColumnTypes.toFieldType(ColumnUtils.toSqlTypeName(jrs.getColumnType(colIndex)));
                    tabName = jrs.getTableName(colIndex);
                    colWidth = jrs.getColumnDisplaySize(colIndex);
                    colScale = jrs.getScale(colIndex);
                    isNullable = jrs.isNullable(colIndex) == 1;
                    isPrimaryKey = false;
                    isAutoIncrement = jrs.isAutoIncrement(colIndex);
                }
                // Always equal to isPrimaryKey, so bits 2 and 4 are set or cleared together.
                boolean colPrimaryKey = isPrimaryKey;
                int colFlags = 0;
                if (!isNullable)
                    colFlags |= 1;
                if (isPrimaryKey)
                    colFlags |= 2;
                if (isAutoIncrement)
                    colFlags |= 0x200;
                if (colPrimaryKey)
                    colFlags |= 4;
                // The loop counts columns from 1 as JDBC does, so the array slot is colIndex - 1.
                colObj[colIndex - 1] = new Item(colName, tabName, tabName, colName, colName, fetchSize, colWidth, colType, colFlags, colScale);
            }

        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));

        }
        return colObj;
    }

    /**
     * Reads rows until moveNext returns false, storing each value as a string under the column's
     * label. The cast to OfxResultSet is reached only when columns is non-empty, which
     * readColumnMetadata allows only for that type.
     */
    private static Vector readRows(Item columns[], AbstractResultSet resultSet, int fetchSize) throws SessionException {
        Vector rows;
        try {
            rows = new Vector();
            while (resultSet.moveNext()) {
                MultiValueItem row = new MultiValueItem();
                for (int colIndex = 0; colIndex < columns.length; colIndex++) {
                    Item column = columns[colIndex];
                    String colName = column.getLabel();
                    int tdsType = column.getType();
                    Object datum = ((OfxResultSet) resultSet).getObject(colIndex + 1);
                    String s = null;
                    switch (tdsType) {
                        // These four type codes are rendered through formatValueAsDate as
                        // "yyyy-MM-dd HH:mm:ss"; every other code uses toString.
                        case 7: // '\007'
                        case 10: // '\n'
                        case 11: // '\013'
                        case 12: // '\f'
                            // A null value stays null on both paths, because both helpers receive
                            // null as their fallback.
                            s = formatValueAsDate(datum, null);
                            break;

                        default:
                            s = valueToString(datum, null);
                            break;
                    }
                    row.setParameter(colName, s);                    
                }
                rows.add(row);
            }
        }
        catch (Exception ex) {
            throw new SessionException(2, ErrorUtil.getMessage(ex));

        }
        return rows;
    }

    /**
     * Throws "No database selected." when the schema name is empty; it is called before any
     * metadata or connection request.
     */
    private static void showFunctionInfo(String schemaName) throws SessionException {
        if (StringCodec2.isEmpty(schemaName))
            throw new SessionException(2, MessageCatalog.format("No database selected."));
    }

    /**
     * Rejects an empty table name with the "cannot be found" error, and the message includes the
     * empty name.
     */
    private static void showCreateTableStatement(String tableName) throws SessionException {
        if (StringCodec2.isEmpty(tableName))
            throw new SessionException(2, MessageCatalog.format("The table '{0}' cannot be found.", new Object[] {
                tableName
            }));
    }

    private static String formatValueAsDate(Object datum, String failValue) {
        // The value must be a java.util.Date or a subclass such as java.sql.Timestamp.
        return datum == null ? failValue : new DateFormatter((Date) datum).format("yyyy-MM-dd HH:mm:ss");
    }

    private static String valueToString(Object datum, String nullValue) {
        return datum == null ? nullValue : datum.toString();
    }

    /**
     * Produces synthetic rows for TABLES, VIEWS, COLUMNS or STATISTICS; any other id returns an
     * empty vector. The parameter named whereClause is really the select list: a constant with an
     * alias is stored under that alias, and a renamed column is copied under its alias. For
     * example, TABLE_NAME AS tn adds tn with the same value. columnClause then filters rows by
     * TABLE_NAME, or by COLUMN_NAME for COLUMNS.
     */
    private Vector listMetadataByType(String metadataId, ArrayList<ColumnRef> whereClause, Criteria columnClause, String catalogName) throws SessionException {
        Vector metadataObjects = new Vector();
        if (metadataId.equalsIgnoreCase("TABLES")) {
            Vector r = listTables(null, "TABLES");
            for (int i = 0; i < r.size(); i++) {
                ColumnMetadata metadataInfo = (ColumnMetadata) r.get(i);
                try {
                    // The DateValue taken from propertyBag.getOptions() becomes every table's
                    // CREATE_TIME.
                    ColumnMetadata dr = buildTableRow(new OfxDataProvider(), metadataInfo, propertyBag.getTitle(), propertyBag.getOptions());
                    // This overwrites whatever TABLE_SCHEMA buildTableRow derived, so every row
                    // shows catalogName.
                    dr.setValue("TABLE_SCHEMA", catalogName);
                    for (int j = 0; whereClause != null && j < whereClause.size(); j++) {
                        ColumnRef columnRef = whereClause.get(j);
                        if (columnRef.kind == ItemKind.Constant && columnRef.alias != null)
                            dr.setValue(columnRef.alias, columnRef.literal.value);
                        else if (!columnRef.name.equals(columnRef.alias))
                            dr.setValue(columnRef.alias, dr.getValue(columnRef.name));
                    }

                    // Aliases are applied before matching, so the filter sees the finished row.
                    if (WildcardMatcher.matches(columnClause, dr, "TABLE_NAME"))
                        metadataObjects.add(dr);
                }
                catch (FunctionException e) {
                    // Failures while building or reading a row surface as code 1, unlike the code
                    // 2 used by the listing methods.
                    throw new SessionException(1, ErrorUtil.getMessage(e));
                }
            }
        }
        else if(metadataId.equalsIgnoreCase("VIEWS")) {
            Vector r = listViews(null);
            for (int i = 0; i < r.size(); i++) {
                ColumnMetadata metadataInfo = (ColumnMetadata) r.get(i);
                try {
                    ColumnMetadata dr = buildViewRow(new OfxDataProvider(), metadataInfo, propertyBag.getTitle());
                    dr.setValue("TABLE_SCHEMA", catalogName);
                    for (int j = 0; whereClause != null && j < whereClause.size(); j++) {
                        ColumnRef columnRef = whereClause.get(j);
                        if (columnRef.kind == ItemKind.Constant && columnRef.alias != null)
                            dr.setValue(columnRef.alias, columnRef.literal.value);
                        else if (!columnRef.name.equals(columnRef.alias))
                            dr.setValue(columnRef.alias, dr.getValue(columnRef.name));
                    }

                    if (WildcardMatcher.matches(columnClause, dr, "TABLE_NAME"))
                        metadataObjects.add(dr);
                }
                catch (FunctionException e) {
                    throw new SessionException(1, ErrorUtil.getMessage(e));
                }
            }            
        }
        else if (metadataId.equalsIgnoreCase("COLUMNS")) {
            // Columns are gathered for tables and views alike, one listKeys call per object.
            Vector r = listTables(null, "TABLES");
            Vector viewObjects = listViews(null);
            if(viewObjects != null && viewObjects.size() > 0)
                r.addAll(viewObjects);
            for (int j = 0; j < r.size(); j++) {
                ColumnMetadata metadataInfo = (ColumnMetadata) r.get(j);
                String tableName = null;
                try {
                    // An unreadable name becomes null and an absent one becomes empty; either way,
                    // listKeys then throws, and that aborts the whole COLUMNS query.
                    tableName = StringUtil.defaultIfEmpty(metadataInfo.getValue("TableName"), "");
                }
                catch(Exception ex) {
                    tableName = null;
                }
                Vector ri = listKeys(tableName, columnClause);
                for (int i = 0; i < ri.size(); i++) {
                    ColumnMetadata colInfo = (ColumnMetadata) ri.get(i);
                    try {
                        // The position is the index within this table's column list, so
                        // ORDINAL_POSITION restarts at 1 for each table.
                        ColumnMetadata dr = buildColumnRow(new OfxDataProvider(), colInfo, i, propertyBag.getTitle());
                        dr.setValue("TABLE_SCHEMA", catalogName);
                        for (int k = 0; whereClause != null && k < whereClause.size(); k++) {
                            ColumnRef columnRef = whereClause.get(k);
                            if (columnRef.kind == ItemKind.Constant && columnRef.alias != null)
                                dr.setValue(columnRef.alias, columnRef.literal.value);
                            else if (!columnRef.name.equals(columnRef.alias))
                                dr.setValue(columnRef.alias, dr.getValue(columnRef.name));
                        }
    
                        if (WildcardMatcher.matches(columnClause, dr, "COLUMN_NAME"))
                            metadataObjects.add(dr);
                    }
                    catch (FunctionException e) {
                        throw new SessionException(1, ErrorUtil.getMessage(e));
                    }
                }    
            }
        }
        else if (metadataId.equalsIgnoreCase("STATISTICS")) {
            // STATISTICS takes its table and schema from the where criteria, falling back to
            // TABLE_SCHEM when TABLE_SCHEMA is empty.
            String tableName = WildcardMatcher.findValue(columnClause, "TABLE_NAME", this);
            String schemaName = WildcardMatcher.findValue(columnClause, "TABLE_SCHEMA", this);
            if(StringCodec2.isEmpty(schemaName))
                schemaName = WildcardMatcher.findValue(columnClause, "TABLE_SCHEM", this);
            Vector columnObjects = null;
            try {
                columnObjects = listKeys(tableName, columnClause);
            }
            catch(Exception ex) {
                columnObjects = null;
            }
            // any failure while listing the key columns leaves the result empty
            try {
                // The enclosing catch also absorbs the NullPointerException that follows a failed
                // listing, which is how the result ends up empty.
                int seqNumber = 0;
                for (int i = 0; i < columnObjects.size(); i++) {
                    ColumnMetadata colInfo = (ColumnMetadata) columnObjects.get(i);
                    try {
                        String isKey = colInfo.getValue("IsKey");
                        if (isKey == null)
                            isKey = "";
                        // The IsKey test ignores case, so "true" and "TRUE" both qualify.
                        if (isKey.toUpperCase().equals("TRUE")) {
                            ColumnMetadata dr = new MultiValueItem();
                            dr.setValue("TABLE_CATALOG", "def");
                            dr.setValue("TABLE_CAT", "def");
                            dr.setValue("TABLE_SCHEMA", schemaName);
                            dr.setValue("TABLE_SCHEM", schemaName);
                            dr.setValue("TABLE_NAME", colInfo.getValue("TableName"));
                            dr.setValue("COLUMN_NAME", colInfo.getValue("ColumnName"));
                            // The counter advances only for key columns. If id and ver are keys
                            // with name between them, id gets 1 and ver gets 2, and KEY_SEQ
                            // repeats the same number.
                            dr.setValue("SEQ_IN_INDEX", (new StringBuilder()).append("").append(++seqNumber).toString());
                            dr.setValue("KEY_SEQ", (new StringBuilder()).append("").append(seqNumber).toString());
                            dr.setValue("INDEX_NAME", "PRIMARY");
                            dr.setValue("PK_NAME", "PRIMARY");
                            metadataObjects.add(dr);
                        }
                    }
                    catch (FunctionException e) {
                        // The enclosing catch (Exception) also catches this, so the rows added
                        // before the failure are still returned.
                        throw new SessionException(1, ErrorUtil.getMessage(e));
                    }
                }
            }
            catch (Exception ex) {
            }
        }
        // Rows built earlier remain in order; a filter that matches nothing returns an empty
        // vector, not null.
        return metadataObjects;
    }

    /**
     * Fills a TABLES row with fixed placeholder statistics. The schema falls back to schemaName
     * when SchemaName is empty or cannot be read, and createTime supplies CREATE_TIME.
     */
    private static ColumnMetadata buildTableRow(OfxDataProvider provider, ColumnMetadata metadataInfo, String schemaName, DateValue createTime) throws FunctionException {
        ColumnMetadata dr = new MultiValueItem();
        dr.setValue("TABLE_CATALOG", "def");
        String schema = null;
        try {
            schema = StringUtil.defaultIfEmpty(metadataInfo.getValue("SchemaName"), "");
        }
        catch(Exception ex) {
            schema = "";
        }
        if ("".equals(schema)) {
            schema = schemaName;
        }
        dr.setValue("TABLE_SCHEMA", schema);
        dr.setValue("TABLE_NAME", StringUtil.defaultIfEmpty(metadataInfo.getValue("TableName"), ""));
        dr.setValue("TABLE_TYPE", "BASE TABLE");
        dr.setValue("ENGINE", "MEMORY");
        dr.setValue("VERSION", "10");
        dr.setValue("ROW_FORMAT", "Fixed");
        dr.setValue("TABLE_ROWS", "0");
        dr.setValue("AVG_ROW_LENGTH", "4096");
        dr.setValue("DATA_LENGTH", "0");
        dr.setValue("MAX_DATA_LENGTH", "16384");
        dr.setValue("INDEX_LENGTH", "0");
        dr.setValue("DATA_FREE", "0");
        dr.setValue("CREATE_TIME", createTime.format("yyyy-MM-dd HH:mm:ss"));
        dr.setValue("TABLE_COLLATION", "utf8_general_ci");
        dr.setValue("CREATE_OPTIONS", "");
        dr.setValue("TABLE_COMMENT", "");
        return dr;
    }

    /**
     * Same shape as buildTableRow with fixed view attributes, except that a failure reading
     * SchemaName propagates as a FunctionException instead of falling back.
     */
    private static ColumnMetadata buildViewRow(OfxDataProvider provider, ColumnMetadata metadataInfo, String schemaName) throws FunctionException {
        ColumnMetadata dr = new MultiValueItem();
        dr.setValue("TABLE_CATALOG", "def");
        String schema = StringUtil.defaultIfEmpty(metadataInfo.getValue("SchemaName"), "");
        if ("".equals(schema)) {
            schema = schemaName;
        }
        dr.setValue("TABLE_SCHEMA", schema);
        dr.setValue("TABLE_NAME", StringUtil.defaultIfEmpty(metadataInfo.getValue("TableName"), ""));
        dr.setValue("TABLE_TYPE", "VIEW");
        dr.setValue("VIEW_DEFINITION", "");
        dr.setValue("CHECK_OPTION", "NONE");
        dr.setValue("IS_UPDATABLE", "NO");
        dr.setValue("DEFINER", "");
        dr.setValue("SECURITY_TYPE", "");
        dr.setValue("CHARACTER_SET_CLIENT", "utf8");
        dr.setValue("COLLATION_CONNECTION", "utf8_general_ci");
        return dr;
    }

    private static ColumnMetadata buildColumnRow(OfxDataProvider provider, ColumnMetadata colInfo, int position, String schemaName) throws FunctionException {
        ColumnMetadata dr = new MultiValueItem();
        dr.setValue("TABLE_CATALOG", "def");
        dr.setValue("TABLE_SCHEMA", schemaName);
        dr.setValue("TABLE_NAME", StringUtil.defaultIfEmpty(colInfo.getValue("TableName"), ""));
        dr.setValue("COLUMN_NAME", StringUtil.defaultIfEmpty(colInfo.getValue("ColumnName"), ""));
        // Converts the zero-based list index to a one-based position, so index 0 becomes "1".
        dr.setValue("ORDINAL_POSITION", (new StringBuilder()).append("").append(position + 1).toString());
        // A missing or unparsable IsNullable counts as false, which gives "NO".
        if (StringUtil.toBoolean(colInfo.getValue("IsNullable"), false))
            dr.setValue("IS_NULLABLE", "YES");
        else
            dr.setValue("IS_NULLABLE", "NO");
        // The datatype is read from the source column info, and a missing value becomes empty.
        String datatype = StringUtil.defaultIfEmpty(colInfo.getValue("DataType"), "");
        // precision and scale filled in by the type lookup
        int[] atom = new int[2];
        dr.setValue("DATA_TYPE", ColumnTypes.toSqlTypeInfo(datatype, atom));
        int size = 0;
        // An unparsable or missing ColumnSize gives 0, and the same size fills both length fields.
        size = StringUtil.parseInt(colInfo.getValue("ColumnSize"), 0);
        dr.setValue("CHARACTER_MAXIMUM_LENGTH", (new StringBuilder()).append("").append(size).toString());
        dr.setValue("CHARACTER_OCTET_LENGTH", (new StringBuilder()).append("").append(size).toString());
        // An entry that the type lookup leaves at -1 leaves the matching NUMERIC_ field unset.
        if (atom[0] != -1)
            dr.setValue("NUMERIC_PRECISION", (new StringBuilder()).append("").append(atom[0]).toString());
        if (atom[1] != -1)
            dr.setValue("NUMERIC_SCALE", (new StringBuilder()).append("").append(atom[1]).toString());
        dr.setValue("CHARACTER_SET_NAME", "utf8");
        dr.setValue("COLLATION_NAME", "utf8_general_ci");
        // The column type text is built from the same datatype and size used above.
        dr.setValue("COLUMN_TYPE", ColumnTypes.toSqlType(datatype, size, Boolean.valueOf(false)));
        if (StringUtil.toBoolean(colInfo.getValue("IsKey"), false))
            dr.setValue("COLUMN_KEY", "PRI");
        else
            dr.setValue("COLUMN_KEY", "");
        dr.setValue("EXTRA", "");
        dr.setValue("PRIVILEGES", "");
        dr.setValue("COLUMN_COMMENT", "");
        return dr;
    }

    /**
     * Builds a descriptor from a column metadata row. An override name replaces the visible name,
     * while the original is kept in the fifth argument. Scale is fixed at 5. A missing IsNullable
     * counts as not nullable (flag 1), and a key adds 2|4|0x200, so a key row with no IsNullable
     * gets 0x207.
     */
    private Item toColumnDescriptor(ColumnMetadata metadataInfo, String overrideColumnName, int fetchSize) throws SessionException {
        try {
            String tableName = null;
            tableName = StringUtil.defaultIfEmpty(metadataInfo.getValue("TableName"), "");
            String columnName = StringUtil.defaultIfEmpty(metadataInfo.getValue("ColumnName"), "");
            String originalColumnName = columnName;
            if (!StringCodec2.isEmpty(overrideColumnName))
                columnName = overrideColumnName;
            int colWidth = StringUtil.parseInt(metadataInfo.getValue("ColumnSize"), 0);
            int colType = ColumnTypes.toFieldType(StringUtil.defaultIfEmpty(metadataInfo.getValue("DataType"), ""));
            int colScale = 5;
            int colFlags = 0;
            if (!StringUtil.toBoolean(metadataInfo.getValue("IsNullable"), false))
                colFlags |= 1;
            if (StringUtil.toBoolean(metadataInfo.getValue("IsKey"), false))
                colFlags |= 2 | 4 | 0x200;
            return new Item(columnName, tableName, tableName, columnName, originalColumnName, fetchSize, colWidth, colType, colFlags, colScale);
        }
        catch (Exception ex) {
            // Any failure, including one from reading a metadata value, becomes a code-4
            // SessionException.
            throw new SessionException(4, StringUtil.getErrorMessage(ex));
        }
    }
}
