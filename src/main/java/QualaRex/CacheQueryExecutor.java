/*
 * Runs one parsed query for a connection context, choosing among the driver engine, the main cache
 * database, a temp database, an in-memory SQLite copy and a query processor. execute first routes
 * updategrams, empty statements and replication; everything else goes to executeQuery, which sets
 * up the context handlers and calls executeInternal to dispatch on the query's kind and the
 * context's flags. Cache statements go through executeTransactional and executeOnCache, which wrap
 * row copying in beginCaching/endCaching and, when pooled, in context change sets. context and
 * queryEngine must be assigned before executing. currentQuery, parameters and rowsAffected are
 * shared by all these methods, and open cache transactions live in a static table shared by every
 * instance.
 */
package QualaRex;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Executes parsed queries against the driver, the cache and the temp database.
 */
public class CacheQueryExecutor {
    /**
     * Gets or sets the driver query statement
     */
    public ColumnInfo6 currentQuery;
    /**
     * Bound parameter values passed to the engine, cache and temp-database calls.
     * executeSyncBlocks clears and refills this same list for each block, so a list handed in
     * through setParameters is modified in place.
     */
    private List<ColumnValue2> parameters = new ArrayList<ColumnValue2>();
    /**
     * Holds the table name last resolved by getTableColumns or getAdoNetSchema, which they then
     * use to look up the schema source.
     */
    private String tableName;
    /**
     * Execution mode; 1 runs the regular dispatching.
     */
    public int mode;

    /**
     * Gets or sets the user context.
     */
    public OfxConnection context;
    /**
     * Gets or sets the QueryExecutor instance.
     */
    public QueryExecutor queryEngine;
    /**
     * Gets or sets command type.
     */
    public int commandType;
    /**
     * One-element array so that executeInternal and the helpers it calls can write the count back
     * by reference; -1 means no count was produced, as for a select or a cache directive.
     */
    public int[] rowsAffected;
    /**
     * Recomputed at the start of each executeQuery from whether the context has a query processor;
     * when true, executeInternal sends ordinary statements to that processor's connection instead
     * of the engine.
     */
    private boolean tempDbActive;

    /**
     * Open cache transactions keyed by the upper-cased transaction id, so ids match regardless of
     * case. Being static, a transaction begun through one executor can be committed or rolled back
     * through another.
     */
    private static final Hashtable<String, TableMetadata> openTransactions = new Hashtable<String, TableMetadata>();

    /**
     * Leaves context null; it has to be assigned before execute, because executeQuery reads it
     * straight away.
     */
    public CacheQueryExecutor() {
        mode = 1;
        rowsAffected = new int[1];
        rowsAffected[0] = -1;
    }

    /**
     * Starts in regular dispatch mode with no count recorded; the temp-database flag stays off
     * until executeQuery recomputes it.
     */
    public CacheQueryExecutor(OfxConnection context) {
        mode = 1;
        rowsAffected = new int[1];
        rowsAffected[0] = -1;
        this.context = context;
        tempDbActive = false;
    }

    /**
     * Stores the list by reference; running sync blocks later clears and refills the list passed
     * here.
     */
    public void setParameters(List<ColumnValue2> value) {
        this.parameters = value;
    }

    public List<ColumnValue2> getParameters() {
        return this.parameters;
    }

    /**
     * Compares the engine's command type with 4 and nothing else; queryEngine must be set first.
     */
    public boolean isBusy() {
        return queryEngine.getCommandType() == 4;
    }

    /**
     * Execute the parsed query.
     */
    public AbstractResultSet execute(ColumnInfo6 source) throws Exception {
        // The checks run in this order, so a source carrying an updategram is handled as sync
        // blocks even if it has other parts too; only a source with none of the three reaches
        // executeQuery.
        if (source.getUpdategram() != null) {
            return executeSyncBlocks(source.getUpdategram());
        } else if (source.getEmptyStatement() != null) {
            return JdbcFactory.emptyResult();
        } else if (source.getReplicate() != null) {
            // Replication is handed to a new CacheReplicator built on this context and source, so
            // it skips executeQuery's setup of handlers and counts.
            CacheReplicator replicator = new CacheReplicator(context, source);
            return replicator.execute();
        }
        return executeQuery(source);
    }

    /**
     * Prepares the context for one statement and delegates to executeInternal. The query can be
     * replaced twice before it runs: by a re-parse of EXEC/EXECUTE text that had no statement, and
     * by the unwrapped subquery of a SELECT * over a subquery. The final result and affected count
     * are stored on the context.
     */
    private AbstractResultSet executeQuery(ColumnInfo6 query) throws Exception {
        context.logMessage("Executing query: [" + query.getText() + "].", 2);
        // Computed from the query as passed in, before any re-parse, and used only for the closing
        // log line that reports how many rows a CACHE statement with a select or stored procedure
        // inner query inserted or updated.
        boolean isScriptExec = ((query.getCacheStatement() != null) && ((query.getCacheStatement().innerQuery instanceof QueryOptions)
                || (query.getCacheStatement().innerQuery instanceof StoredProcedureCall)));

        // Re-parse EXEC/EXECUTE commands that have no parsed statement
        if (query.statement == null) {
            // Upper-cased so exec, Exec and EXEC all match; the text is split on single spaces.
            String qxUpper = query.getText().toUpperCase();
            String[] qWords = StringUtil.splitByString(qxUpper, false, " ");
            // Only the first word is checked; any other text keeps its null statement and goes on
            // as is.
            if ((qWords.length > 0) && (qWords[0].equals("EXEC") || qWords[0].equals("EXECUTE"))) {
                query = ColumnInfo6.parse(query.getText());
            }
        }

        // Run the subquery directly if:
        // - it is a select query with a subquery
        // - "*" is the only column being requested
        // - there is no where clause or it evaluates to a Boolean
        boolean isAutoCheck = (query.getSelect() != null) && query.getSelect().subquery != null;
        if (isAutoCheck) {
            isAutoCheck = (query.getSelect().columns.size() == 1) && (query.getSelect().columns.get(0).name.equals("*"));
            // The outer where clause is evaluated with the context's identity functions, and the
            // unwrap only goes ahead when that gives a Boolean or there is no where clause;
            // otherwise the query runs as written.
            isAutoCheck = isAutoCheck && (query.getSelect().whereCriteria == null
                    || (query.getSelect().whereCriteria.evaluate(context.identityFunctions) instanceof Boolean));
            if (isAutoCheck) {
                // The outer where clause is joined with AND to the subquery's own one before the
                // subquery is rendered back to SQL, so both filters survive the re-parse.
                Criteria outer = query.getSelect().whereCriteria, inner = query.getSelect().subquery.whereCriteria;
                // Example: inner a > 1 and outer b = 2 give a > 1 AND b = 2; with only one of them
                // present, that one is used alone, and with neither the subquery keeps no where
                // clause.
                query.getSelect().subquery.whereCriteria = (outer == null) ? inner : (inner == null) ? outer
                        : new LogicalExpression(CriteriaOperator.And, inner, outer);
                // Parsed again from the rendered subquery, so the rest of the method works on a
                // fresh statement with no outer select.
                query = ColumnInfo6.parse(query.getSelect().subquery.toSql());
            }
        }

        AbstractResultSet result = null;

        try {
            // Runs before any state is touched, so a rejected update leaves currentQuery and the
            // context handlers as they were.
            checkViewUpdate(query);

            // Initialize
            tempDbActive = context.queryProcessor != null;
            currentQuery = query;
            // The engine must hold the same statement as currentQuery, because executeSelect calls
            // queryEngine.execute without passing the query.
            queryEngine.setStatement(currentQuery);
            rowsAffected[0] = -1;

            // Set callback interfaces
            context.tableDataHandler = new QueryProvider(commandType, currentQuery,
                    parameters, context);
            // These listeners and the data handler above are rebuilt from currentQuery and the
            // parameters for every statement; executeOnCache and executeTransactional swap the
            // data handler temporarily and put it back.
            context.poolingListener = new PoolingListener(currentQuery, parameters);
            context.sessionListener = new WhereClause(currentQuery, parameters);
            // Script info for the statement is loaded only when the engine asks for the schema.
            if (queryEngine.shouldIncludeSchema()) {
                context.loadScriptInfo(currentQuery);
            }

            // execute, including cache and proxy where appropriate
            result = executeInternal(commandType, rowsAffected);

            // For a statement that produces no rows (not passthrough and not a select, exec, drop
            // table, system query or cache select), in regular mode, online, with no direct query
            // and no query processor, the engine's result is closed and replaced by an empty one
            // that carries only the affected count.
            if (!needsCacheProcessing(currentQuery, context) && (mode == 1) && (currentQuery.getDirectQuery() == null)
                    && !context.isOffline() && (context.queryProcessor == null)) {
                result.close();
                result = new EmptyResultSet(rowsAffected[0]);
            }

            // The context stores the final result, so it sees the empty substitute rather than the
            // closed engine result.
            context.setStatement(result);
            context.setCounter(rowsAffected[0]);

        } catch (Exception ex) {
            // Errors are logged at level 1 and rethrown unchanged; the handlers installed above
            // stay on the context.
            context.logMessage("Error: " + StringUtil.getErrorMessage(ex), 1);
            throw ex;
        }

        // special logging for cache queries
        if (isScriptExec)
            context.logMessage("Cache: " + rowsAffected[0] + " rows inserted or updated.", 1);
        else if (this.isRemoteMode())
            context.logPage(commandType, result.getRowCount());

        return result;
    }

    /**
     * True only when the context has a query cache whose entry for the name exists and is not
     * stale; a missing cache or entry gives false.
     */
    public boolean hasCachedTable(String name) {
        boolean loadFromCache = false;
        if (context.queryCache != null) {
            CacheEntry sgStatus = context.queryCache.getEntry(name);
            loadFromCache = (sgStatus != null) && !sgStatus.isStale();
        }
        return loadFromCache;
    }

    /**
     * Runs each sync block of an updategram as its own query through executeQuery and collects
     * failures instead of stopping. Example: with three blocks where the second fails, blocks one
     * and three still run and the exception that follows contains 'Sync[2]: ...'. The local
     * rowsAffected shadows the field and sums only positive counts for the returned empty result.
     */
    private AbstractResultSet executeSyncBlocks(ConstantValue constant) throws Exception {
        OfxSyncParser parser = new OfxSyncParser(constant.getText());
        StringBuilder errBuilder = new StringBuilder();
        int counter = 1;
        int rowsAffected = 0;
        ItemList[] syncs = parser.getSyncs();
        // The EnableMultipleSyncs check happens before any block runs, so nothing is executed when
        // it fails.
        if ((syncs.length > 1) && !context.isEnableMultipleSyncs()) {
            throw ErrorFactory.createException("ExecutionException",
                    "Multiple sync blocks were detected but " + "EnableMultipleSyncs was set to false.", new Object[0]);
        }

        for (ItemList sync : syncs) {
            try {
                // An empty block is skipped but still advances the counter; a block with more than
                // one item fails as an unsupported transaction for that block only.
                if (sync.size() > 0) {
                    if (sync.size() > 1) {
                        throw ErrorFactory.createException("ExecutionException", "Transaction is not supported.",
                                new Object[0]);
                    } else {
                        String query = sync.get(0).build();
                        Hashtable values = sync.get(0).parameters;
                        @SuppressWarnings("unchecked")
                        Enumeration<String> list = values.keys();
                        // The shared parameter list is emptied and refilled with this block's
                        // name/value pairs, in the Hashtable's enumeration order, so each block
                        // runs with only its own parameters.
                        parameters.clear();

                        while (list.hasMoreElements()) {
                            String key = list.nextElement();
                            parameters.add(new ColumnValue2(key, values.get(key)));
                        }

                        // Going through executeQuery gives each block the full context setup and
                        // logging; counts of zero or -1 are left out of the total.
                        AbstractResultSet dr = executeQuery(ColumnInfo6.parse(query));
                        if (dr.getRecordsAffected() > 0)
                            rowsAffected = rowsAffected + dr.getRecordsAffected();
                    }
                }
            } catch (Exception ex) {
                // Messages are separated by the platform line separator and numbered from 1 by
                // counter.
                if (errBuilder.length() > 0)
                    errBuilder.append(System.getProperty("line.separator"));
                errBuilder.append("Sync[" + counter + "]: " + StringUtil.getErrorMessage(ex));
            }
            counter++;
        }

        if (errBuilder.length() > 0) {
            throw ErrorFactory.createException("ExecutionException", "Updategrams error: {0}",
                    new Object[] { errBuilder.toString() });
        }

        return JdbcFactory.createEmptyResultSet(rowsAffected);
    }

    /**
     * Rejects insert, update, delete and upsert against a table whose schema declares 'get' as its
     * only method.
     */
    private void checkViewUpdate(ColumnInfo6 source) throws Exception {
        if ((source.getSelect() != null) && (source.getSelect().joinList.size() > 0)) {
            if (!AppSettings.ConfigProperties.getBoolean("IsJoinSupport"))
                ErrorCodes.createException(402);
        }

        if ((source.getInsert() != null) || (source.getUpdate() != null) || (source.getDelete() != null)
                || (source.getUpsert() != null)) {
            String methods = "";
            try {
                // Load the table information
                String table = source.statement.tableName;
                // Example: a statement on table Orders looks for Orders.rsd in the schema folder,
                // then in the context's script registry.
                String tableName = table + "." + "rsd";
                if (StringUtil.fileExists(StringUtil.resolveAgainst(context.getSchemaFolder(), tableName))
                        || context.getRsdSource().contains(tableName)) {
                    List<ColumnMetadata> scriptColumns = context.getTableInfo(tableName, true);
                    // Only the first column's info:methods parameter is read. Any failure while
                    // locating or reading the schema is swallowed and leaves methods empty, so the
                    // statement is allowed.
                    methods = scriptColumns.get(0).getParameter("info:methods");
                }
            } catch (Exception ex) {
            }

            // The comparison ignores case, so GET also blocks, while a list such as 'get,post' or
            // an empty value lets the statement through.
            if ((methods != null) && (methods.length() > 0) && ("get".equals(methods.toLowerCase())))
                throw ErrorFactory.createException("ExecutionException", "Views cannot be updated.", new Object[0]);
        }
    }

    /**
     * A schema-only directive clears the static per-connection metadata caches and gives this
     * context a fresh global one; otherwise a positive maxConnections sets the pool limit, and
     * zero or a negative value leaves it unchanged.
     */
    private void applyCacheSettings(CacheDirective cacheDirective) {
        if (cacheDirective.schemaOnly) {
            OfxConnection.metadataCaches.clear();
            context.globalMetadataCache = new MetadataCache();
        } else {
            if (cacheDirective.maxConnections > 0) {
                ConnectionPool3.setMaxConnections(cacheDirective.maxConnections);
            }
        }
    }

    /**
     * Picks where the statement runs, in fixed priority: direct mode or direct query; then system
     * tables, cache select, cache load, cache directive and sys_ tables; then local execution when
     * offline or a temp database is active; then cache and temp table names and cache statements;
     * last, the query cache or the engine, with auto-cache and auto-index wrapping. Only some
     * branches write a count into rowsAffected[0].
     */
    private AbstractResultSet executeInternal(int commandType, int[] rowsAffected) throws Exception {
        rowsAffected[0] = -1;
        List<ColumnValue2> xparams = this.parameters;

        // A mode other than 1 or a direct query skips all cache handling: the text goes to the
        // query processor when there is one, fails with error 450 when offline, and otherwise runs
        // through executeSelect.
        if ((mode != 1) || (currentQuery.getDirectQuery() != null)) {
            if (context.queryProcessor != null) {
                // Transfer the query to QP
                ResultSet qpReader = context.queryProcessor.queryDirect(currentQuery.getText(), commandType, xparams);
                return JdbcFactory.createCacheResultSet(context.queryProcessor, qpReader);
            } else {
                if (isRemoteMode()) {
                    throw ErrorCodes.createException(450);
                } else {
                    return executeSelect(commandType, xparams, rowsAffected);
                }
            }
        }

        // These special statements are checked before the offline and temp-database branch, so
        // they behave the same whichever of those is active.
        if (currentQuery.getSystemQuery() != null) {
            return executeSystemTables();
        } else if (currentQuery.getCacheSelect() != null) {
            return executeSelectFromCache(commandType, xparams, rowsAffected);
        } else if (currentQuery.getCacheLoad() != null) {
            // A cache load while offline returns an empty result and leaves the cache untouched.
            if (isRemoteMode()) {
                return new EmptyResultSet();
            } else {
                return prepareCache();
            }
        } else if (currentQuery.getCacheDirective() != null) {
            applyCacheSettings(currentQuery.getCacheDirective());
            rowsAffected[0] = -1;
            return JdbcFactory.emptyResult();
        } else if (isSystemQuery(currentQuery)) {
            // isSystemQuery matches selects on tables whose name starts with sys_; they are handed
            // to the context to create the statement.
            return executeDirect();
        }

        // Process the query locally on the device
        if (isRemoteMode() || tempDbActive) {
            // Get local management database if selected
            TableMetadata connection = context.mainConnection;

            // Assume the temp database if is active
            if (tempDbActive)
                connection = context.queryProcessor;

            // When both flags hold, the query processor's connection is used, because its
            // assignment comes after the main connection's.
            connection.openConnection();

            String query = currentQuery.getText();
            Object normalizedQuery = null;
            // Normalization is attempted when the context asks for it or when offline; if parsing
            // or building throws, the original text is used unchanged.
            if (context.isNormalizeQuery() || isRemoteMode()) {
                try {
                    normalizedQuery = ColumnInfo6.normalize(query, true);
                    query = connection.buildQuery((ColumnInfo6) normalizedQuery);
                } catch (Exception e) { }
            }

            // Query versus update is decided on the original text, not the normalized one; an
            // update stores its count in rowsAffected[0] and returns an empty result.
            if (ColumnInfo6.isQuery(currentQuery.getText())) {
                return JdbcFactory.createCacheResultSet(connection,
                        connection.query(query, commandType, xparams));
            } else {
                rowsAffected[0] = connection.executeUpdate(query, xparams);
                return JdbcFactory.emptyResult();
            }
        } else if (isCacheTable(currentQuery)) {
            // Names recognised as cache names run on the main cache connection, temp names on the
            // temp database, and other cache statements through executeCacheCommand.
            return executeCacheSelect(currentQuery, commandType, xparams, rowsAffected);
        } else if (isTempTable(this.currentQuery)) {
            return executeCacheLoad(currentQuery, commandType, xparams, rowsAffected);
        } else if (currentQuery.getCacheStatement() != null) {
            return executeCacheCommand(currentQuery, xparams, rowsAffected);
        }

        AbstractResultSet cursor = null;
        QueryCache cache = context.queryCache;
        boolean cacheExecuted = false;

        // The query cache is tried only when online, for a select without joins, and when
        // commandType has the 2 bit clear. Example: commandType 0 or 1 may use the cache, while 2
        // or 3 goes straight to the engine.
        if ((cache != null) && !context.isOffline() && ((commandType & 2) == 0)
                && (currentQuery.getSelect() != null)
                && (currentQuery.getSelect().joinList.size() <= 0)) {
            // Try loading from cache
            try {
                // loadCached gets this executor and returns null on a miss; an exception is logged
                // and treated as a miss, so the query falls back to the engine.
                cursor = cache.loadCached(this);
            } catch (Exception ex) {
                // log the exception
                context.logMessage("Cache failed: " + StringUtil.getErrorMessage(ex), 1);
                cursor = null;
            }
            // Set even when loading failed, so the handler hash below is regenerated after any
            // cache attempt that produced no cursor.
            cacheExecuted = true;
        }

        if (cursor == null) {
            QueryProvider tder = context.tableDataHandler;
            if (cacheExecuted && (tder != null)) {
                // Regenerated only after a cache attempt that returned nothing, before the engine
                // runs the same query.
                tder.regenerateHashcode();
            }

            // Execute command
            cursor = executeSelect(commandType, xparams, rowsAffected);
        }

        // Auto-cache wraps the cursor so rows are saved to the main connection as the caller reads
        // them; auto-index then runs on the possibly wrapped cursor.
        if (isAutoCache()) {
            cursor = autoCache(context.mainConnection, cursor);
        }

        // The AutoIndex property is matched against 'true' ignoring case; any other value, or no
        // value, skips indexing.
        if ((context.getProperty("AutoIndex") != null)
                && context.getProperty("AutoIndex").toLowerCase().equals("true"))
            cursor = autoIndex(cursor);

        return cursor;
    }

    /**
     * Runs the current query on the engine unless requiresTempDatabase says the source cannot
     * process it; in that case the source tables are copied into a temporary SQLite database and
     * the query runs there.
     */
    private AbstractResultSet executeSelect(int commandTypeValue, List<ColumnValue2> xparams, int[] rowsAffected) throws Exception {
        AbstractResultSet cursor = null;

        if (!this.requiresTempDatabase()) {
            cursor = queryEngine.execute(commandTypeValue, xparams, rowsAffected);
        } else {
            cursor = executeInTempDatabase(commandTypeValue, xparams, rowsAffected);
        }
        return cursor;
    }

    /**
     * Copies each source table into a fresh SQLite database, rewrites the select to use the
     * copies, runs it and builds the result from what it read. The database lives at the preload
     * location, or in memory when none is set, and its connection is closed in finally after the
     * result has been read through ColumnUtils.readResultSet.
     */
    private AbstractResultSet executeInTempDatabase(int commandTypeValue, List<ColumnValue2> xparams, int[] rowsAffected) throws Exception {
        TableMetadata tempDb = null;
        AbstractResultSet xresult = null;

        // This is the same select object that cacheSourceTables renames in place, so afterwards
        // its table and join names refer to the copies.
        QueryOptions options = currentQuery.getSelect();
        Hashtable<String, List<ColumnMetadata>> sourceColumns = new Hashtable<String, List<ColumnMetadata>>();

        try {
            String tempLocation = context.getPreloadLocation();
            if ((tempLocation == null) || (tempLocation.length() <= 0))
                tempLocation = ":memory:";
            tempDb = new TableMetadata("org.sqlite.JDBC", "jdbc:sqlite:" + tempLocation);
            tempDb.logger = this.context;
            tempDb.openConnection();

            // Copy the source tables into the temp database
            this.cacheSourceTables(tempDb, options, sourceColumns);

            // Get the temp query
            String query = null;

            try {
                // The query is built from the select as renamed by cacheSourceTables, so it runs
                // against the copies. If formatting fails the raw source text is used.
                currentQuery = ColumnInfo6.fromStatement(options); // base query on the current one
                // The pseudo columns are looked up by the renamed base table name, because
                // cacheSourceTables has already replaced the original name.
                currentQuery.getSelect().whereCriteria = toLocalCriteria(currentQuery.getSelect().whereCriteria, sourceColumns,
                        context.getPseudoColumnsFor(currentQuery.getSelect().tableName), tempDb.getConnection().getDriverAdapter());
                query = DriverInstance.current.formatQuery(currentQuery, true);
            } catch (Exception ex) {
                // If rebuilding or formatting throws, the raw source text is run instead, without
                // the local where-clause changes.
                query = currentQuery.getSourceText();
            }

            List<ColumnMetadata> schemas = new ArrayList<ColumnMetadata>();
            // With command type 2 no temp query is run and the result is built from an empty list;
            // any other type reads the temp query's result.
            if (commandTypeValue != 2) {
                schemas = ColumnUtils.readResultSet(tempDb.query(query, commandTypeValue, xparams), context);
            }
            // sourceColumns, filled by cacheSourceTables with each table's column list under its
            // lower-cased base name, is passed along with the rewritten query.
            xresult = JdbcFactory.createQueryResult(schemas, sourceColumns, currentQuery, this.context, true);
        } finally {
            if (tempDb != null)
                tempDb.closeConnection();
        }

        return xresult;
    }

    /**
     * The WHERE clause run on the copies: conditions on pseudo columns, which the source has taken,
     * are dropped, and dates compared with a datetime column are written in the form the temp
     * database keeps them in.
     */
    private Criteria toLocalCriteria(Criteria where, Hashtable<String, List<ColumnMetadata>> sourceColumns,
            List<ColumnMetadata> pseudoColumns, SqlDialect dialect) throws Exception {
        // Recurses through logical nodes; when one side is dropped the other side replaces the
        // whole node. Example: pseudo = 'x' AND name = 'y' becomes just name = 'y', and if both
        // sides drop the result is null, meaning no where clause.
        if (where instanceof LogicalExpression) {
            LogicalExpression le = (LogicalExpression) where;
            le.left = toLocalCriteria(le.left, sourceColumns, pseudoColumns, dialect);
            le.right = toLocalCriteria(le.right, sourceColumns, pseudoColumns, dialect);
            return (le.left == null) ? le.right : ((le.right == null) ? le.left : le);
        } else if ((where instanceof ComparisonCriteria) && (((ComparisonCriteria) where).rightOperand.kind == TokenType.Str)) {
            ComparisonCriteria cc = (ComparisonCriteria) where;
            // A condition on a pseudo column, matched by name ignoring case, is removed from the
            // local where clause.
            for (ColumnMetadata col : pseudoColumns)
                if (col.getParameter("column_name").equalsIgnoreCase(cc.leftOperand.value))
                    return null;
            // Every copied table's columns are searched; a datetime column with the same name has
            // its string literal parsed as a date and rewritten in place through the temp database
            // dialect's TIMESTAMP conversion.
            for (List<ColumnMetadata> columns : sourceColumns.values())
                for (ColumnMetadata col : columns)
                    if (col.getParameter("column_name").equalsIgnoreCase(cc.leftOperand.value) && "datetime".equals(col.getParameter("datatype")))
                        cc.rightOperand.value = (String) dialect.convertParameter(
                                new Timestamp(DateFormatter.parse(cc.rightOperand.value).getDate().getTime()), Types.TIMESTAMP);
        }
        return where;
    }

    /**
     * Determines whether the query must be processed in a temp database.
     */
    private boolean requiresTempDatabase() {
        int p = 0;

        // Temp processing is considered only with enhanced SQL on and a select statement; anything
        // else runs on the source.
        if (!context.isEnhancedSql())
            return false;

        if (currentQuery.getSelect() == null)
            return false;

        // CanProcessQuery defaults to true; when it is false, any where clause, order by or join
        // sends the query to the temp database.
        boolean canProcessQuery = AppSettings.ConfigProperties.getBooleanOrDefault("CanProcessQuery", true);
        QueryOptions options = currentQuery.getSelect();

        if (!canProcessQuery) {
            if ((options.whereCriteria != null) || (options.orderByList.size() > 0) || (options.joinList.size() > 0))
                return true;
        }

        boolean isAggregate = false;
        String[] xsuppports = AppSettings.supportedAggregates;

        // No configured list of supported aggregates counts as an empty list, so every aggregate
        // then needs the temp database.
        if (xsuppports == null)
            xsuppports = new String[0];

        // Check for aggregates: if one or more of the queried columns
        // is aggregated and not supported by the database
        if (currentQuery.getSelect().groupByList.size() > 0)
            isAggregate = true;
        else {
            // Without GROUP BY, the temp database is needed when any selected aggregate function
            // is missing from the supported list. Example: with supported {COUNT}, SELECT COUNT(*)
            // stays on the source, SELECT SUM(x) goes to the temp database, and any GROUP BY
            // always does.
            Iterator<ColumnRef> colsList = currentQuery.getSelect().columns.iterator();

            while (colsList.hasNext()) {
                ColumnRef col = colsList.next();
                if (isAggregate(col)) {
                    boolean isSupp = hasAggregateIn(col, xsuppports);
                    isAggregate = isAggregate || !isSupp;
                }
            }
        }

        return isAggregate;
    }

    private boolean hasAggregateIn(ColumnRef col, String[] xsuppports) {
        for (String fn : xsuppports) {
            // Names are compared upper-cased, so 'count' in the configuration matches COUNT in the
            // query.
            if (col.name.toUpperCase().equals(fn.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean isAggregate(ColumnRef col) {
        if (col instanceof FunctionCall) {
            // Only these six function names count as aggregates, in any case; non-function columns
            // never do.
            String fName = ((FunctionCall) col).name.toUpperCase();
            return (fName.equals("SUM") || fName.equals("AVG") || fName.equals("MIN") || fName.equals("MAX")
                    || fName.equals("COUNT") || fName.equals("TOTAL"));
        }
        return false;
    }

    /**
     * Cache source table to the temp db and protect the query by renaming
     * the tables to the protected cache table names
     */
    private void cacheSourceTables(TableMetadata tempDb, SelectStatement2 query, Hashtable<String, List<ColumnMetadata>> sourceColumns)
            throws Exception {
        // Builds a CACHE ... WITH TRUNCATE SELECT * command for the main table and each join, runs
        // it into the temp database, and renames the select's tables to the base names used in the
        // copy.
        StringBuilder cacheCommand = new StringBuilder();
        OfxConnection connection = this.context;

        try {
            List<ColumnValue2> parameters = this.parameters;
            String table = normalizeTableName(query.tableName);
            // Columns are fetched with the original name but stored under the lower-cased base
            // name.
            sourceColumns.put(table.toLowerCase(), connection.getColumns(query.tableName));
            cacheCommand.append("CACHE [" + table + "] WITH TRUNCATE SELECT * FROM [" + query.tableName + "] ");

            if (query.joinList.size() <= 0) {
                // Without joins, the main table's where clause is appended so only matching rows
                // are copied; with joins, every table is copied whole.
                if (query.whereCriteria != null) {
                    cacheCommand.append(" WHERE ");
                    query.whereCriteria.appendTo(cacheCommand, DriverInstance.current.getDialect());
                }
            }

            // Cache the query on the temp database
            executeTransactional(tempDb, ColumnInfo6.parse(cacheCommand.toString()), parameters, new int[1], false);

            // Renamed only after the copy has run, because the cache command had to read from the
            // original name.
            query.tableName = table;

            if (query.joinList.size() > 0) {
                for (ColumnInfo join : query.joinList) {
                    table = normalizeTableName(join.tableName);
                    sourceColumns.put(table.toLowerCase(), connection.getColumns(join.tableName));
                    cacheCommand.setLength(0);
                    cacheCommand.append("CACHE [" + table + "] WITH TRUNCATE SELECT * FROM [" + join.tableName + "]");
                    executeTransactional(tempDb, ColumnInfo6.parse(cacheCommand.toString()), parameters, new int[1], false);
                    join.tableName = table;
                }
            }
        } catch (Exception ex) {
            // Any failure while copying is wrapped in one 'Unable to load the requested data'
            // error carrying the original message.
            throw ErrorFactory.createException("ExecutionException", "Unable to load the requested data. Detail: {0}",
                    new Object[] { StringUtil.getErrorMessage(ex) });
        }
    }

    /*
     * Indexes the queried table when an index location is configured.
     */
    private AbstractResultSet autoIndex(AbstractResultSet cursor) throws Exception {
        // The index sink is created only when IndexLocation is set, and also gets the Location
        // property.
        EventSink3 indexEvent = null;
        if (!StringUtil.isNullOrEmpty(context.getProperty("IndexLocation")))
            indexEvent = new EventSink3(context.getProperty("IndexLocation"), context.getProperty("Location"));

        QueryOptions options = currentQuery.getSelect();
        int flags = 0;
        // The two conditions become 0 or 1 and are combined with bitwise AND, so flags is 1 only
        // when an index sink exists and the query is a select.
        flags = (indexEvent != null ? 1 : 0) & (options != null ? 1 : 0);
        if (flags != 0) {
            // get the table name
            String table = ColumnUtils.toBaseTableName(options.tableName);

            // Get the columns as a mapper
            TableColumnMapper mapper = new TableColumnMapper(currentQuery, context);

            boolean isUnique = ColumnUtils.isUniqueColumnSet(mapper);
            boolean cachePartial = BooleanParser.isTrue(context.getProperty("cachepartial"));

            // Fires only when the mapped columns form a unique set or cachepartial is true; the
            // cursor is returned unchanged either way.
            if (isUnique || cachePartial)
                indexEvent.onEvent(table, mapper);
        }
        return cursor;
    }

    /**
     * Wraps the result so that each row read is also saved to the cache.
     */
    AbstractResultSet autoCache(TableMetadata connection, AbstractResultSet adapter) throws Exception {
        // Returns the adapter unchanged when there is no cache connection or the query is not a
        // select.
        QueryOptions options = currentQuery.getSelect();
        if ((connection == null) || (options == null))
            return adapter;

        // get the table name
        String table = ColumnUtils.toBaseTableName(options.tableName);

        // Get the columns as a mapper
        TableColumnMapper mapper = new TableColumnMapper(currentQuery, context);

        boolean isUnique = ColumnUtils.isUniqueColumnSet(mapper);
        boolean cachePartial = BooleanParser.isTrue(this.context.getProperty("cachepartial"));
        boolean truncate = connection.getOptions().isTruncate();
        boolean dropTable = connection.getOptions().isDropTable();
        boolean isCachePartial = connection.getOptions().isCachePartial();
        boolean forceLocal = connection.getOptions().isForceLocal();

        // A projection that is not a unique column set is refused unless the context's
        // cachepartial property is true; this happens before any change set begins.
        if (!isUnique && !cachePartial)
            throw ErrorCodes.createDetailedException(500, ErrorFactory.formatMessage(
                    "The AutoCache property can only be used for queries that cache all columns (not a projection). "
                            + "To cache partially, set CachePartial=True in addition to AutoCache."));

        // begin a change set
        context.beginChangeSet(table, mapper, truncate);
        // The table is dropped after the change set starts and before caching begins.
        if (dropTable)
            connection.dropTable(table);

        // Begin caching
        connection.beginCaching(table, mapper, forceLocal,
                isCachePartial, this.context);
        try {
            // The proxy passes each row it reads to the first consumer and the final outcome to
            // the second; the change set and the caching both end with that same flag, and rows
            // reach the cache only as the caller reads them.
            adapter = JdbcFactory.createProxyResultSet(adapter, new ThrowingConsumer() {
                public void accept(Object arg) throws Exception {
                    // Cache row.
                    connection.saveRow((OfxResultSet) arg);
                }
            }, new ThrowingConsumer() {
                public void accept(Object arg) throws Exception {
                    // end the change set and the caching
                    context.endChangeSet(table, (Boolean) arg);
                    connection.endCaching((Boolean) arg);
                }
            }, this.context);
        } catch (Exception ex) {
            // If the proxy cannot be built, the change set and caching end as failed and the
            // unwrapped adapter is returned without an error.
            context.endChangeSet(table, false);
            connection.endCaching(false);
        }

        return adapter;
    }

    private boolean isAutoCache() {
        return this.context.isAutoCache();
    }

    /**
     * Routes a cache statement to the main cache connection: transactions, renames and
     * select-based inner queries go to executeTransactional, stored procedure calls to
     * executeOnCache, both pooled; anything else fails.
     */
    private AbstractResultSet executeCacheCommand(ColumnInfo6 source, List<ColumnValue2> xparams,
            int[] rowsAffectedArray) throws Exception {
        // Get the connection on which the caching command should be executed.
        TableMetadata connection = context.mainConnection;

        if (connection == null) {
            throw ErrorFactory.createException("ExecutionException",
                    "Cannot execute command: Cache has not been configured.", new Object[0]);
        } else if (!(source.statement instanceof CacheStatement)) {
            // A source whose statement is not a cache statement gets an empty result instead of an
            // error.
            return JdbcFactory.emptyResult();
        }

        CacheStatement command = (CacheStatement) source.statement;

        // A statement with no inner query is accepted only as a transaction command or a rename.
        if ((command.innerQuery == null) && !command.isTransactionCommand() && !command.isRename()) {
            throw ErrorFactory.createException("ExecutionException", "Invalid query [{0}].",
                    new Object[] { source.getText() });
        } else if ((command.innerQuery == null) || command.innerQuery instanceof QueryOptions) {
            return executeTransactional(connection, source, xparams, rowsAffectedArray, true);
        } else if (command.innerQuery instanceof StoredProcedureCall) {
            return executeOnCache(connection, source, xparams, rowsAffectedArray, true);
        } else {
            throw ErrorFactory.createException("ExecutionException", "Unsupported cache query: {0}",
                    new Object[] { command.innerQuery.toSql() });
        }
    }

    /**
     * Runs the inner query of a cache statement and updates each returned
     * row into an existing cache table.
     *
     * @param pooled whether the change set of the context is updated as well
     */
    public AbstractResultSet executeOnCache(TableMetadata connection, ColumnInfo6 source,
            List<ColumnValue2> xparams, int[] rows, boolean pooled) throws Exception {
        // rows[0] stays -1 when the table is missing or an error occurs; on success it counts the
        // rows for which the connection reported a positive update count. Example: 10 rows read
        // with 7 positive counts give 7.
        rows[0] = -1;
        CacheStatement script = (CacheStatement) source.statement;

        ColumnInfo6 query = ColumnInfo6.fromStatement(script.innerQuery);
        String table = script.tableName;

        // Store the current handler for re-application
        queryEngine.setStatement(query);
        // The context's data handler is replaced by one built on the inner query with command type
        // 0 and restored in finally, where the reader is also closed.
        QueryProvider tempHandler = context.tableDataHandler;
        int commandType = 0;
        context.tableDataHandler = new QueryProvider(commandType,
                query, xparams, context);

        AbstractResultSet executedReader = null;

        try {
            executedReader = queryEngine.execute(commandType, xparams, rows);

            // The inner query has already run when the table is checked, so a missing table
            // returns an empty result with no caching, and finally still closes the reader.
            if (!connection.tableExists(table)) {
                return JdbcFactory.emptyResult();
            }
            // Supply the record mapped for incremental caching.
            TableColumnMapper mapper = new TableColumnMapper(query, context);
            boolean forceLocal = script.forceLocal || connection.getOptions().isForceLocal();
            boolean cachePartial = script.cachePartial || connection.getOptions().isCachePartial();

            // When not pooled, the context is not passed to beginCaching and no change set is
            // opened.
            connection.beginCaching(table, mapper, forceLocal, cachePartial, pooled ? context : null);
            if (pooled)
                context.beginChangeSet(table, mapper, false);
            int updateCount = 0;

            while (executedReader.moveNext()) {
                connection.updateRow((OfxResultSet) executedReader);

                if (connection.getUpdateCount() > 0)
                    updateCount++;
            }

            connection.endCaching(true);
            if (pooled)
                context.endChangeSet(table, true);
            rows[0] = updateCount;
        } catch (Exception ex) {
            // Caching and, when pooled, the change set end as failed before the exception is
            // rethrown.
            connection.endCaching(false);
            if (pooled)
                context.endChangeSet(table, false);
            throw ex;
        } finally {
            context.tableDataHandler = tempHandler;
            if (executedReader != null)
                executedReader.close();
        }

        return JdbcFactory.emptyResult();
    }

    /**
     * Handles cache transactions and loads the rows of the inner query
     * into the cache table.
     *
     * @param pooled whether the change set of the context is updated as well
     */
    public AbstractResultSet executeTransactional(TableMetadata connection, ColumnInfo6 source,
            List<ColumnValue2> xparams, int[] rows, boolean pooled) throws Exception {
        // Handles BEGIN, COMMIT and ROLLBACK of named cache transactions, an optional rename, and
        // then copies the inner query's rows into the cache table. A statement with a transaction
        // id but no begin, commit or rollback runs its copy on that transaction's own connection
        // instead of the one passed in.
        rows[0] = -1;
        CacheStatement script = (CacheStatement) source.statement;

        // A begin, commit or rollback without a non-empty transaction id fails before anything
        // else happens.
        if ((script.beginTransaction || script.commitTransaction || script.rollbackTransaction)
                && ((script.transactionId == null) || (script.transactionId.length() <= 0)))
            throw ErrorFactory.createException("ExecutionException", "Transaction Id was missing.", new Object[0]);

        if ((script.transactionId != null) && (script.transactionId.length() > 0)) {
            if (script.beginTransaction) {
                // Ids are upper-cased, so BEGIN for 'tx1' fails while 'TX1' is open.
                if (openTransactions.containsKey(script.transactionId.toUpperCase()))
                    throw ErrorFactory.createException("ExecutionException", "Transaction [{0}] is already open.",
                            new Object[] { script.transactionId });
                // Each transaction gets its own cache connection with noCache set and autocommit
                // off, so its writes stay uncommitted until COMMIT; it is registered before it is
                // opened.
                TableMetadata tempBind = context.createCacheConnection();
                openTransactions.put(script.transactionId.toUpperCase(), tempBind);

                tempBind.noCache = true;
                tempBind.openConnection();
                (tempBind).getConnection().setAutoCommit(false);
                return JdbcFactory.emptyResult();
            } else {
                connection = openTransactions.get(script.transactionId.toUpperCase());
                if (connection == null)
                    throw ErrorFactory.createException("ExecutionException", "The transaction [{0}] does not exist.",
                            new Object[] { script.transactionId });

                if (script.commitTransaction) {
                    // Commit the changes
                    connection.getConnection().commit();
                    connection.closeConnection();
                    openTransactions.remove(script.transactionId.toUpperCase());
                    return JdbcFactory.emptyResult();
                } else if (script.rollbackTransaction) {
                    connection.getConnection().rollback();
                    connection.closeConnection();
                    openTransactions.remove(script.transactionId.toUpperCase());
                    return JdbcFactory.emptyResult();
                }
            }
        }

        ColumnInfo6 query;

        // rename the table first
        if ((script.renameTo != null) && (script.renameTo.length() > 0)) {
            // The rename runs before any copy, and the statement's table name is updated so the
            // copy below targets the new name.
            connection.executeSqlPair(script.tableName, script.renameTo);
            script.tableName = script.renameTo;
        }

        // With no inner query (a pure transaction step or rename) nothing is copied and rows[0]
        // stays -1.
        if (script.innerQuery == null)
            return JdbcFactory.emptyResult();

        query = ColumnInfo6.fromStatement(script.innerQuery);
        String table = script.tableName;

        // Store the current handler for re-application
        queryEngine.setStatement(query);
        QueryProvider tempHandler = context.tableDataHandler;

        // Set the local handlers that will be used
        int commandType = 0;
        // A schema-only statement runs the inner query with command type 2, the same type
        // executeInTempDatabase uses to skip reading rows.
        if (script.schemaOnly)
            commandType = 2;
        context.tableDataHandler = new QueryProvider(commandType,
                query, xparams, context);

        // The inner query runs before the try block, so no change set or caching has begun at that
        // point.
        AbstractResultSet executedReader = queryEngine.execute(commandType, xparams, rows);

        // Supply the record mapped for incremental caching.
        TableColumnMapper mapper = new TableColumnMapper(query, this.context);
        CacheOptions options = connection.getOptions();
        // Each option holds when either the statement or the connection's options set it.
        boolean truncate = script.truncate || options.isTruncate();
        boolean dropOnUpdate = script.dropTable || options.isDropTable();
        boolean cachePartial = script.cachePartial || options.isCachePartial();
        boolean forceLocal = script.forceLocal || options.isForceLocal();
        boolean ignoreError = script.ignoreErrors || options.isIgnoreErrors();
        int rowCount = 0;
        boolean success = true;

        try {
            if (pooled)
                context.beginChangeSet(table, mapper, truncate);

            // drop this table first before caching
            if (dropOnUpdate)
                connection.dropTable(table);
            connection.beginCaching(table, mapper, forceLocal, cachePartial, pooled ? this.context : null);
            // Truncation clears the table after caching begins, and rows are then inserted instead
            // of saved.
            if (truncate)
                connection.clearTable();

            StringBuilder errBuilder = new StringBuilder();

            // With ignoreErrors, a failing row is recorded with its 1-based position and the loop
            // goes on; the collected messages are thrown together afterwards, so the copy still
            // ends as failed. Example: rows 3 and 5 failing give 'Failed to cache row [3] ...' and
            // 'Failed to cache row [5] ...'.
            while (executedReader.moveNext()) {
                try {
                    if (truncate)
                        connection.insertRow((OfxResultSet) executedReader);
                    else
                        connection.saveRow((OfxResultSet) executedReader);
                } catch (Exception ex) {
                    // just throw the error if errors are not ignored
                    if (!ignoreError)
                        throw ex;
                    else
                        errBuilder.append("Failed to cache row [").append(rowCount + 1).append("] ")
                                .append(StringUtil.getErrorMessage(ex))
                                .append(System.getProperty("line.separator"));
                }

                // Counts every row read, including rows whose failure was ignored.
                rowCount++;
            }

            // report all ignored row errors at once
            if (errBuilder.length() > 0) {
                throw new Exception(errBuilder.toString());
            }

            success = true;
            rows[0] = rowCount;
        } catch (Exception ex) {
            Exception cacheEx = ex;

            // Only when the statement itself asked for partial caching and some rows were read
            // does the message gain the count, such as '... Cache update affected: 12.'
            if ((rowCount > 0) && script.cachePartial)
                cacheEx = new Exception(
                        StringUtil.getErrorMessage(ex) + " Cache update affected: " + rowCount + ".");

            context.logMessage("Cache failed: " + StringUtil.getErrorMessage(cacheEx), 1);
            success = false;
            throw cacheEx;
        } finally {
            // The change set and the caching are both ended with the real outcome.
            if (pooled)
                context.endChangeSet(table, success);
            connection.endCaching(success);

            // restore the temp data handler
            context.tableDataHandler = tempHandler;
            // Restoring the handler and closing the reader happen on success and failure alike,
            // after the change set and caching have ended.
            executedReader.close();
        }

        return JdbcFactory.emptyResult();
    }

    private boolean isCacheTable(ColumnInfo6 source) {
        // A source without a parsed statement is never treated as a cache table.
        if (source.statement == null)
            return false;
        return ColumnUtils.isCacheName(source.statement.tableName);
    }

    private boolean isTempTable(ColumnInfo6 source) {
        // A source without a parsed statement is never treated as a temp table.
        if (source.statement == null)
            return false;
        return ColumnUtils.isTempName(source.statement.tableName);
    }

    /**
     * Executes a query against the cache database.
     */
    private AbstractResultSet executeCacheSelect(ColumnInfo6 source, int commandTypeValue,
            List<ColumnValue2> xparams, int[] rows) throws Exception {
        // Get the connection on which the caching command should be executed.
        TableMetadata connection = context.mainConnection;

        // Requires the main cache connection; the query runs with isTemp false, so no missing
        // table is created.
        if (connection == null) {
            throw ErrorFactory.createException("ExecutionException",
                    "Cannot execute command: Cache has not been configured.", new Object[0]);
        }
        return executeTempQuery(connection, source, commandTypeValue, xparams, rows, false);
    }

    /**
     * Executes a query against the temp database, creating it if needed.
     */
    private AbstractResultSet executeCacheLoad(ColumnInfo6 source, int commandTypeValue,
            List<ColumnValue2> xparams, int[] rows) throws Exception {
        // Uses the context's temp connection, or creates the temp database on first use;
        // executeTempQuery may then create a missing table.
        TableMetadata connection = context.tempConnection;
        if (connection == null)
            connection = context.createTempDatabase();

        return executeTempQuery(connection, source, commandTypeValue, xparams, rows, true);
    }

    public AbstractResultSet executeTempQuery(TableMetadata connection, ColumnInfo6 source,
            int commandTypeValue, List<ColumnValue2> xparams, int[] rows, boolean isTemp) throws Exception {
        // Rewrites the statement's table to its base name, builds the connection's own query text
        // from the source text and runs it as a query or an update. On a temp database a missing
        // table is first created, either as a schema-only copy of the source table or, under
        // flexibleschema, from the literal types of an INSERT's values.
        rows[0] = -1;

        String table = normalizeTableName(source.statement.tableName);
        // The base name is written back into the statement and is the name the table checks below
        // use.
        source.statement.tableName = table;

        // build query for the selection
        String query = connection.buildQuery(ColumnInfo6.parse(source.getSourceText()));

        connection.openConnection();

        try {
            if (isTemp) {
                // Create the table if necessary.
                if (!connection.tableExists(table)) {
                    // CREATE TABLE and CREATE VIEW statements make their own table, so nothing is
                    // created for them here.
                    if ((source.getCreateTable() == null) && (source.getCreateView() == null)) {
                        if (!AppSettings.ConfigProperties.getBoolean("flexibleschema")) {
                            // The schema-only cache command runs unpooled through
                            // executeTransactional, which executes the source select with command
                            // type 2 into the temp table.
                            String cacheCommand = "CACHE SCHEMA ONLY SELECT * FROM [" + table + "]";

                            try {
                                executeTransactional(connection, ColumnInfo6.parse(cacheCommand),
                                        new ArrayList<ColumnValue2>(), new int[1], false);
                            } catch (Exception ex) {
                                this.context.logMessage("Executed query: " + cacheCommand + ". ", 1);
                                this.context.logMessage("Temp database failed: " + StringUtil.getErrorMessage(ex) + ".", 1);
                                throw ErrorFactory.createException("ExecutionException",
                                        "Unable to create the table in the temp database. Detail: {0}",
                                        new Object[] { StringUtil.getErrorMessage(ex) });
                            }
                        } else {
                            // create the table from the inserted columns
                            if (source.getInsert() != null) {
                                // Under flexibleschema only an INSERT creates a table; other
                                // statements go on without one.
                                StringBuilder builder = new StringBuilder();
                                JdbcSession sqlConnection = connection.getConnection();
                                builder.append("CREATE TABLE " + sqlConnection.escapeString(table) + " (");
                                boolean fxcol = true;
                                // Each inserted value becomes a column: numeric literals give
                                // double, anything else text. Example: INSERT INTO t (a, b) VALUES
                                // (1, 'x') creates t with a as double and b as text, using the
                                // session's escaped names.
                                for (ColumnRef def : source.getInsert().selectList) {
                                    if (!fxcol)
                                        builder.append(", ");

                                    String fxName = def.name;
                                    String type = "text";
                                    if (def.literal.kind == TokenType.Number)
                                        type = "double";
                                    builder.append(sqlConnection.escapeString(fxName) + " " + type);

                                    fxcol = false;
                                }

                                builder.append(")");
                                // Create the required table
                                connection.executeUpdate(builder.toString(), new ArrayList<ColumnValue2>());
                            }
                        }
                    }
                }
            }

            // Row-producing statements return a cache result over the open connection; others run
            // as updates, store the count in rows[0] and release the connection before returning.
            if (needsCacheProcessing(source, context)) {
                return JdbcFactory.createCacheResultSet(connection,
                        connection.query(query, commandTypeValue, xparams));
            } else {
                rows[0] = connection.executeUpdate(query, xparams);

                connection.releaseConnection();
                return JdbcFactory.emptyResult();
            }
        } catch (Exception ex) {
            // On failure the executed text and the message are logged, labelled as temp or cache
            // by isTemp, and the connection is released before rethrowing.
            this.context.logMessage("Executed query: " + query + ". ", 1);
            String logMsg = "Cache failed: ";
            if (isTemp)
                logMsg = "Temp database failed: ";
            this.context.logMessage(logMsg + StringUtil.getErrorMessage(ex) + ".", 1);

            connection.releaseConnection();
            throw ErrorCodes.asException(ex);
        }
    }

    private ColumnInfo6 toCacheQuery(ColumnInfo6 source) throws Exception {
        // Returns the source unchanged when it already names a cache table; otherwise it copies
        // the current query's statement and renames the copy's table to its cache name.
        ColumnInfo6 result = source;

        if (!isCacheTable(source)) {
            if (currentQuery.statement == null) {
                // A current query without a parsed statement cannot be mapped to a cache table.
                throw ErrorFactory.createException("ExecutionException",
                        "Nontext commands cannot be executed in the cache.", new Object[0]);
            }

            SelectStatement2 script = currentQuery.statement.copy();
            script.tableName = ColumnUtils.toCacheName(script.tableName);

            result = ColumnInfo6.fromStatement(script);
        }

        return result;
    }

    /**
     * With auto-cache the main connection is reused; otherwise a new cache connection is built
     * from the context's cache driver and connection string. It becomes the context's
     * localConnection, read later by executeSelectFromCache, and the table is reloaded with CACHE
     * WITH TRUNCATE <table> without change sets.
     */
    private AbstractResultSet prepareCache() throws Exception {
        TableMetadata cacheDb = null;
        if (isAutoCache()) {
            cacheDb = this.context.mainConnection;
        } else {
            cacheDb = new TableMetadata(context.getCacheDriver(), context.getCacheConnectionString());
        }

        cacheDb.logger = this.context;
        // Verbosity above 10 turns flushOnClose off on the cache connection.
        if (this.context.getVerbosity() > 10)
            cacheDb.flushOnClose = false;
        this.context.localConnection = cacheDb;

        String table = currentQuery.getCacheLoad().tableName;
        String text = "CACHE WITH TRUNCATE " + table;
        ColumnInfo6 cacheSource = ColumnInfo6.parse(text);
        int[] counter = new int[1];
        counter[0] = 0;

        return executeTransactional(cacheDb, cacheSource, this.parameters != null ? this.parameters : new ArrayList<ColumnValue2>(), counter, false);
    }

    /**
     * Loads records from cache into a query adapter.
     */
    private AbstractResultSet executeSelectFromCache(int commandTypeValue, List<ColumnValue2> xparams, int[] rowsAffected)
            throws Exception {
        // Online without auto-cache, the localConnection set by prepareCache is used; offline or
        // with auto-cache, the main connection is used.
        TableMetadata cachedCon = null;
        if (!this.isRemoteMode() && !isAutoCache())
            // Execute on local auxiliary connection
            cachedCon = this.context.localConnection;
        else
            cachedCon = this.context.mainConnection;

        try {
            cachedCon.openConnection();
            String table = currentQuery.getCacheSelect().tableName;

            // Execute the select from cache query
            ResultSet result = cachedCon.query(currentQuery.getCacheSelect().sql, 0,
                    this.parameters);
            List<ColumnMetadata> cacheSchema = new ArrayList<ColumnMetadata>();
            try {
                cacheSchema = this.context.getSchemaColumns(table);
            } catch (Exception ex) {
            }

            return JdbcFactory.createCacheResultSet(cachedCon, result);
        } catch (Exception ex) {
            // The connection is released only on failure; on success it stays with the returned
            // result.
            cachedCon.releaseConnection();
            throw ErrorCodes.asException(ex);
        }
    }

    private boolean isRemoteMode() {
        // Remote mode is the context's offline flag and nothing else.
        return this.context.isOffline();
    }

    private AbstractResultSet executeSystemTables() throws Exception {
        // Execute the system table query on the schema cache
        TableMetadata schemaCon = this.context.schemaCache;

        // The schema tables dropped when the system query fails; each drop has its own try, so one
        // failure does not stop the rest.
        String[] systemTables = { "asys_tables", "asys_tablecolumns", "asys_procedures", "asys_procedureparameters",
                "asys_constraints", "asys_constraintcolumns" };

        try {
            schemaCon.openConnection();
            // Caches are refreshed after the connection opens and before the system query runs.
            this.context.refreshCaches();

            if (schemaCon != null) {
                // The result's metadata is marked as not reliable before it is returned.
                AbstractResultSet cached = JdbcFactory.createCacheResultSet(schemaCon,
                        schemaCon.query(currentQuery.getSystemQuery().sql, 0, parameters));
                ((ForwardingResultSet) cached).setMetaDataIsReliable(false);
                return cached;
            }
        } catch (Exception ex) {
            for (int i = 0; i < systemTables.length; i++) {
                try {
                    // Drop the system tables so that they are rebuilt
                    (schemaCon).dropTable(systemTables[i]);
                } catch (Exception e) {
                }
            }

            schemaCon.releaseConnection();
            throw ErrorCodes.asException(ex);
        }

        return JdbcFactory.emptyResult();
    }

    private boolean needsCacheProcessing(ColumnInfo6 source, OfxConnection context) {
        // Passthrough always counts as producing rows; otherwise only select, exec, drop table,
        // system query and cache select do, and every other statement is run as an update.
        if (context.isQueryPassthrough())
            return true;

        return (source.getSelect() != null || source.getExec() != null ||
                source.getDropTable() != null ||
                source.getSystemQuery() != null ||
                source.getCacheSelect() != null);
    }

    public List<ColumnMetadata> getTableColumns(ColumnInfo6 source) throws Exception {
        // Records the source as currentQuery, installs a matching data handler and reads columns
        // by source kind: FROM_COLUMNS gives plain columns, FROM_SCRIPTINFO adds pseudo columns,
        // and any other kind returns null.
        currentQuery = source;
        tableName = source.statement.tableName;

        ScriptRegistry rsdSource = context.getRsdSource();
        ColumnSource scriptInfo = ColumnUtils.resolveSourceKind(context.getSchemaFolder(), rsdSource, tableName);

        // use the proper query processing handler
        context.tableDataHandler = new QueryProvider(commandType, currentQuery,
                parameters, context);

        List<ColumnMetadata> columns = null;

        if (scriptInfo == ColumnSource.FROM_COLUMNS) {
            columns = context.getColumns(tableName);
        } else if (scriptInfo == ColumnSource.FROM_SCRIPTINFO) {
            columns = context.getColumnsWithPseudo(tableName);
        }
        return columns;
    }

    public List<ColumnMetadata> getAdoNetSchema(ColumnInfo6 source) throws Exception {
        // Same setup as getTableColumns, except that the FROM_COLUMNS case asks the context for
        // key columns of kind ADO_NET_SCHEMA.
        currentQuery = source;
        tableName = source.statement.tableName;

        ScriptRegistry rsdSource = context.getRsdSource();
        ColumnSource scriptInfo = ColumnUtils.resolveSourceKind(context.getSchemaFolder(), rsdSource, tableName);

        // use the proper query processing handler
        context.tableDataHandler = new QueryProvider(commandType, currentQuery,
                parameters, context);

        List<ColumnMetadata> columns = null;

        if (scriptInfo == ColumnSource.FROM_COLUMNS) {
            columns = context.getKeyColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
        } else if (scriptInfo == ColumnSource.FROM_SCRIPTINFO) {
            columns = context.getColumnsWithPseudo(tableName);
        }

        return columns;
    }

    private String normalizeTableName(String value) {
        return ColumnUtils.toBaseTableName(value);
    }

    private AbstractResultSet executeDirect() throws Exception {
        // Hands the current query and parameters to the context, which creates the statement and
        // its result.
        return context.createStatement(currentQuery, parameters);
    }

    public static boolean isSystemQuery(ColumnInfo6 source) {
        boolean syscmd = false;

        // Only select statements are checked; the table name is lower-cased first, so SYS_Tables
        // matches as well as sys_tables.
        if (source.getSelect() != null)
            syscmd = source.getSelect().tableName.toLowerCase().startsWith("sys_");

        return syscmd;
    }
}
