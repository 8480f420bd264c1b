package QualaRex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the capabilities to insert,
 * update and delete data from the cache.
 */
public class TableMetadata {
    // A global synchronization object. This is used to ensure thread safety on shared methods.
    private static final Object lock = new Object();

    // The name of the table that is currently being cached.
    // This is set by the 'beginCaching' method.
    // It is cleared by a call to the 'endCaching' method.
    private String tableName = null;

    // Indicates whether the connection should remain open.
    private boolean keepOpen = false;

    private int timeoutMillis = 5000;

    public boolean flushOnClose = true;

    // The current logger.
    public OfxConnection logger;

    // Command type flags.
    static final int FLAG_READ = 1;
    static final int FLAG_WRITE = 2;
    static final int FLAG_EXECUTE = 4;

    // Logging levels.
    static final int LEVEL_ERROR = 1;
    static final int LEVEL_WARNING = 2;
    static final int LEVEL_INFO = 3;
    static final int LEVEL_DEBUG = 4;

    // The column names cached for each table, keyed by the upper-case table name.
    private Hashtable<String, List<String>> tableColumns = new Hashtable<>();

    // A flag that indicates whether a caching operation is currently in progress.
    private boolean cachingInProgress;

    // The name of the underlying connection.
    private String connectionName;
    // The number of nested opens of the connection.
    private int connectionDepth = 0;
    // Executes statements over a JDBC connection.
    private JdbcSession connection;

    // A value used to represent the shape of the cache table.
    TableColumnMapper table;

    // Indicates whether a full refresh is occurring. The changes are always committed in that case.
    private boolean fullRefresh;

    // Builds the prepared statements used for individual rows.
    private RowStatementCache statements;

    // An object that responds to events that occur over the lifetime of a change set.
    private ChangeLogListener eventListener;

    // The current caching options.
    private CacheOptions options = new CacheOptions();

    // The alternative query processors of this session, by class name (AltQueryProcessor).
    private final ProcessorChain processorChain = new ProcessorChain();

    // The number of updates that have been pending since the last commit.
    private int pendingUpdates = 0;

    // Indicates whether transactions of the caching engine should be bypassed.
    boolean noCache = false;

    /**
     * Creates a new instance with the generic database type and default options.
     *
     * @param dialect          the driver of the cache database
     * @param connectionString the connection string to the database
     */
    public TableMetadata(String dialect, String connectionString) throws Exception {
        // This delegates with the generic database type and default options, so all validation
        // happens in the main constructor.
        this(dialect, connectionString, DatabaseType.Generic, new CacheOptions());
    }

    /**
     * Creates a new instance.
     *
     * @param dialect                the driver of the cache database
     * @param connectionString       the connection string to the database
     * @param sqlCaseSensitivity     the type of the database
     * @param options                the options to use during caching
     */
    public TableMetadata(String dialect, String connectionString, DatabaseType sqlCaseSensitivity,
                         CacheOptions options) throws Exception {
        // Validate the arguments.
        if (dialect == null || dialect.length() <= 0) {
            // Empty and null values are rejected before any connection is attempted.
            throw ErrorFactory.create("CacheException",
                    "No driver for the cache database was configured. Set this with the CacheDriver property.",
                    new Object[0]);
        }

        if (connectionString == null || connectionString.length() <= 0) {
            throw ErrorFactory.create("CacheException",
                    "The connection string to the cache was not configured. Set this with the CacheConnection property.",
                    new Object[0]);
        }

        // Connect to the database.
        connection = new JdbcSession(dialect, connectionString, sqlCaseSensitivity, options);

        // Apply the current options.
        applyOptions(options);

        // Create a statement cache.
        statements = new RowStatementCache(this);
    }

    /**
     * Caches the specified table by first ensuring the table exists in the
     * destination and then attaching the specified object as the table to map the
     * results to.
     *
     * @param tableName the name of the table to update.
     * @param tableSet  the table structure to map table columns from.
     */
    public void beginCaching(String tableName, TableColumnMapper tableSet, boolean enableDataDefinition,
                             boolean fullRefresh, ChangeLogListener eventListener) throws Exception {
        // Ensure we are not in a change set before we continue.
        if (cachingInProgress) {
            throw ErrorFactory.create("CacheException",
                    "Cannot cache until the previous caching operation has completed.", new Object[0]);
        }

        // Store the table name and the event handler.
        this.tableName = tableName;
        this.eventListener = eventListener;

        // Open the connection to the cache data store.
        openConnection();

        // Ensure the table exists and matches the current shape of the data.
        ensureTable(tableName, tableSet, enableDataDefinition);

        // Cache the column names of the underlying table.
        cacheColumnNames(tableName);

        // Start a transaction unless the caching engine is bypassed.
        if (!noCache) {
            connection.setAutoCommit(false);
        }

        // Indicate that we are in a change-set.
        cachingInProgress = true;

        // Generate the new statement cache.
        statements = new RowStatementCache(this);

        // Keep track of the table.
        this.table = tableSet;

        // A full refresh always commits when caching ends.
        this.fullRefresh = fullRefresh;
    }

    /**
     * Retrieves and caches the specified table's columns.
     *
     * @param tableName the name of the table.
     */
    private void cacheColumnNames(String tableName) throws SQLException {
        // Column names are looked up by the upper-cased table name, so "orders" and "ORDERS" share
        // one entry. Once a table is cached it is never re-read here, so columns added later by
        // addColumn do not show up in this list.
        if (tableColumns.containsKey(tableName.toUpperCase())) {
            return;
        }

        // Get the indexes for the table.
        String[] indexes = connection.getIndexes(tableName);

        // Construct a new list.
        List columns = new ArrayList();

        // Add each column to the list.
        for (String column : indexes) {
            columns.add(column);
        }

        // Store the list of columns for the specified table.
        tableColumns.put(tableName.toUpperCase(), columns);
    }

    /**
     * Retrieves the names of the columns defined on the specified table.
     *
     * @param tableName the name of the table.
     *
     * @return A list of column names defined for the table.
     */
    public List<String> getColumnNames(String tableName)
            throws SQLException {
        // Cache the column names.
        cacheColumnNames(tableName);

        // Retrieve the cached columns.
        String key = tableName.toUpperCase();
        if (tableColumns.containsKey(key)) {
            // Return the cached list of columns.
            return tableColumns.get(key);
        }

        // Return an empty set.
        return new ArrayList<>();
    }

    /**
     * Applies the cache options.
     *
     * @param options a set of options that modify how updates to the cache are
     *                applied.
     */
    void applyOptions(CacheOptions options) {
        // Keep track of the options.
        this.options = options;

        // Initialize identity support.
        if (this.options.isOptionSet(1)) {
            boolean supportsIdentityColumns = this.options.supportsIdentityColumns();
            connection.getDriverAdapter().getFeatures().setIdentitySupported(supportsIdentityColumns);
        }

        // Initialize returning keys support.
        if (this.options.isOptionSet(2)) {
            boolean supportsReturningKeys = this.options.supportsReturningKeys();
            connection.getDriverAdapter().getFeatures().setReturningKeysSupported(supportsReturningKeys);
        }

        // Initialize the timeout.
        connection.getDriverAdapter().setTimeout(this.options.getTimeout());
    }

    /**
     * The cache session: this object.
     */
    public TableMetadata getSession() {
        return this;
    }

    public ProcessorChain getProcessorChain() {
        return processorChain;
    }

    /**
     * Returns the current options.
     */
    CacheOptions getOptions() {
        return options;
    }

    /**
     * Gets the current table name.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Completes caching after the adapter has performed all of the necessary steps.
     *
     * @param success a flag that indicates whether the last change-set commit was
     *                successful. If the last change set was successfully applied to
     *                the data store, this is true, otherwise it is false.
     */
    public void endCaching(boolean success) throws SQLException {
        // The cleanup in finally runs even if the commit or rollback throws. The statements are
        // closed, the references are cleared and the connection is released, so a later
        // beginCaching is not blocked by cachingInProgress.
        try {
            // Make sure the table name is no longer set.
            tableName = null;

            // If the last change set was committed successfully, make
            // the transaction permanent. Otherwise, undo the changes. If a full
            // refresh is occurring, always commit the changes.
            if (cachingInProgress && !noCache) {
                // Commit or rollback the current transaction depending on whether an error has occurred.
                if (success || fullRefresh) {
                    // Commit the current transaction.
                    connection.commit();
                } else {
                    // Revert any changes.
                    connection.rollback();
                }
            }
        } finally {
            // Close the statements, so we will generate a new prepared
            // statement if this operation needs to be performed again.
            if (statements != null) {
                try {
                    // A failure while closing the statements is swallowed, so it cannot hide a
                    // commit or rollback error or skip releaseConnection below.
                    statements.close();
                } catch (Exception ignore) {
                }
            }
            // Release references.
            cachingInProgress = false;
            table = null;
            eventListener = null;

            // Release the connection so other clients can use it.
            releaseConnection();
        }
    }

    /**
     * Opens the underlying connection to the local database.
     */
    public void openConnection() throws SQLException {
        // Open the connection if it is not yet open.
        if (connection.isClosed()) {
            // Open a new session.
            connection.open();

            // Log the message.
            connectionName = connection.getDriverAdapter().getDialectName() + "[" + connection.getConnectionString() + "]";
            log(StringUtil.formatMessage("Opening connection: {0}.", new String[]{connectionName}),
                    LEVEL_DEBUG);

            // Reset the ref count.
            connectionDepth = 0;
        }

        // Increment the connection depth.
        connectionDepth++;
    }

    /**
     * Releases the connection after it has been opened by another call.
     */
    public void releaseConnection() throws SQLException {
        // Do nothing if the connection is closed.
        if (connection.isClosed()) {
            return;
        }

        // If the connection is being kept open, then just return and do nothing.
        // The connection will be closed manually.
        if (keepOpen) {
            return;
        }

        // Close the connection, if 1 instance.
        if (--connectionDepth <= 0) {
            // Close the actual connection.
            connection.close();

            // Log the message.
            log(StringUtil.formatMessage("Releasing connection: {0}.", new String[]{connectionName}),
                    LEVEL_DEBUG);
        }
    }

    /**
     * Closes the current database connection that is being used by the adapter. This
     * call will close even if the connection depth is greater than 1.
     */
    public void closeConnection() throws SQLException {
        // Ensure the connection is closed.
        if (connection == null || connection.isClosed()) {
            return;
        }

        // Log the closing.
        log(StringUtil.formatMessage("Closing connection: {0}.", new String[]{connectionName}),
                LEVEL_WARNING);

        // This resets the nesting count as well, so any release still pending from an outer open
        // returns early on the closed-session check instead of driving the depth negative.
        connectionDepth = 0;
        connection.close();
        // The body of this branch is empty, so flushOnClose has no effect on closing here.
        if (keepOpen && flushOnClose) {
        }
    }

    /**
     * Returns the session that wraps the underlying database connection.
     */
    JdbcSession getConnection() {
        return connection;
    }

    /**
     * Executes a query against the cache table structure using the specified
     * arguments.
     *
     * @param query      an SQL query.
     * @param rowCount   the number of rows to retrieve.
     * @param parameters the parameters of the query.
     * @return A result set that contains the requested data.
     */
    public ResultSet query(String query, int rowCount, List<ColumnValue2> parameters)
            throws Exception {
        // Create a prepared command that returns a result set with the requested data.
        return queryWithType(query, rowCount, parameters, LEVEL_WARNING);
    }

    /**
     * Executes a query against the cache table structure using the specified
     * arguments and logs the specified query type.
     *
     * @param query      an SQL query.
     * @param rowCount   the number of rows to retrieve.
     * @param parameters the parameters of the query.
     * @param logType    the type of log to use to log the message.
     * @return A result set that contains the requested data.
     */
    public ResultSet queryWithType(String query, int rowCount,
                                   List<ColumnValue2> parameters, int logType) throws Exception {
        // Get the list of parameters to the query.
        List<ColumnValue> args = toParameters(parameters);

        // Queue the query to be executed.
        return queryPrepared(query, rowCount, args, logType);
    }

    /**
     * Executes a query against the cache table structure using the specified
     * arguments and logs the specified query type.
     *
     * @param query      an SQL query.
     * @param rowCount   the number of rows to retrieve.
     * @param parameters an array of parameter values to pass to the database.
     * @param logType    the type of log to use to log the message.
     * @return A result set that contains the result of the query.
     */
    private ResultSet queryPrepared(String query, int rowCount,
                                    List<ColumnValue> parameters, int logType) throws Exception {
        // Execute the underlying query.
        queryInternal(query, rowCount, parameters, logType);

        // Return the result set.
        return connection.getResultSet();
    }

    /**
     * Executes a query directly against the underlying data store by passing the
     * parameters directly to the database.
     *
     * @param query      an SQL query.
     * @param rowCount   the number of rows to retrieve.
     * @param arguments  an array of parameter values to pass to the
     *                   database.
     * @return A result set that contains the requested data.
     */
    public ResultSet queryDirect(String query, int rowCount,
                                 List<ColumnValue2> arguments) throws Exception {
        ResultSet resultSet = null;
        List<ColumnValue> parameters = toParameters(arguments);

        // Log the query being executed.
        log(describeQuery(query, parameters), LEVEL_WARNING);

        // Ensure the connection to the data store has been established.
        if (connection.isClosed()) {
            // queryDirect sets the command text instead of preparing it, and it checks the
            // connection only after logging the query.
            throw new Exception("You must first connect.");
        }

        // Build the statement to execute.
        connection.setCommand(query);
        // A row count of 0 is passed through to setMaxRows unchanged, as in every query path here.
        connection.setMaxRows(rowCount);

        // Add each parameter to the command.
        for (ColumnValue p : parameters) {
            connection.addParameterValue(p);
        }

        // Run the query.
        connection.executeQuery();
        resultSet = connection.getResultSet();

        // Return the result set.
        return resultSet;
    }

    /**
     * Executes a table data manipulation operation.
     *
     * @param query      an SQL query.
     * @param parameters an array of parameter values to pass to the database.
     * @return The number of rows affected by the operation.
     */
    public int executeUpdate(String query, List<ColumnValue2> parameters) throws Exception {
        // Get the list of commands to pass to the database.
        List<ColumnValue> args = toParameters(parameters);

        // Queue the operation.
        return updateWithArgs(query, args);
    }

    /**
     * Maps an array of parameter values into a set of columnValues.
     *
     * @param parameters a set of parameter values to convert to columnValues.
     * @return A list of columnValues.
     */
    private List<ColumnValue> toParameters(List<ColumnValue2> parameters)
            throws Exception {
        // Move each parameter into the column value list.
        List<ColumnValue> columnValues = new ArrayList<>();

        // Ensure a list was provided.
        if (parameters == null) {
            // A null parameter list gives an empty list, so the callers below can always iterate
            // it.
            return columnValues;
        }

        // Iterate through each parameter.
        for (ColumnValue2 p : parameters) {
            // Create a column value.
            ColumnValue value = new ColumnValue(getSqlType(p.typeName), p.value);
            value.setName(p.name);

            // Add the parameter to the list of args.
            columnValues.add(value);
        }

        // Return the list of column values.
        return columnValues;
    }

    /**
     * Converts the specified schema type to a sql type.
     *
     * @param schemaType the schema data type to convert.
     * @return The parameterized data type.
     */
    protected int getSqlType(String schemaType) throws SQLException {
        // Convert the schema type to lower case.
        String typeName = schemaType.toLowerCase();

        // Map the schema type to the matching SQL type.
        if (typeName.equals("int") || typeName.equals("xs:int") || typeName.equals("integer")
                || typeName.equals("xs:integer") || typeName.equals("int32")) {
            return Types.INTEGER;
        } else if (typeName.equals("decimal") || typeName.equals("xs:decimal")) {
            return Types.DECIMAL;
        } else if (typeName.equals("time") || typeName.equals("xs:time")) {
            return Types.TIME;
        } else if (typeName.equals("long") || typeName.equals("xs:long")) {
            return Types.BIGINT;
        } else if (typeName.equals("boolean") || typeName.equals("xs:boolean")) {
            // Booleans are bound as TINYINT, not BIT or BOOLEAN.
            return Types.TINYINT;
        } else if (typeName.equals("datetime") || typeName.equals("xs:datetime") || typeName.equals("date")
                || typeName.equals("xs:date")) {
            // Dates without a time are bound as TIMESTAMP as well.
            return Types.TIMESTAMP;
        } else if (typeName.equals("double") || typeName.equals("xs:double")) {
            return Types.DOUBLE;
        } else if (typeName.equals("object")) {
            return Types.JAVA_OBJECT;
        } else {
            // Use a string as a final resort.
            return Types.VARCHAR;
        }
    }

    /**
     * Executes an SQL dml operation that may or may not have parameters associated
     * with the operation.
     *
     * @param query  an SQL query.
     * @param args   the values of the arguments in the command.
     * @return The number of rows affected by the operation.
     */
    private int updateWithArgs(String query, List<ColumnValue> args)
            throws Exception {
        // Default to a verbose log.
        return update(query, args, LEVEL_DEBUG);
    }

    /**
     * Executes an SQL dml operation that may or may not have parameters associated
     * with the operation.
     *
     * @param query    an SQL query.
     * @param commands an array of columnValue objects that contains column info and
     *                 values.
     * @param logType  the verbosity of the log to write to the log.
     * @return The number of rows affected by the operation.
     */
    private int update(String query, List<ColumnValue> commands, int logType)
            throws Exception {
        // Log the query being executed.
        log(describeQuery(query, commands), logType);

        // Ensure the connection to the data store has been established.
        if (connection.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.", new Object[0]);
        }

        int rowsAffected = 0;

        // Build the statement to execute.
        connection.prepareCommand(query, false);

        // Add each parameter to the command.
        if (commands != null) {
            for (ColumnValue p : commands) {
                connection.addParameterValue(p);
            }
        }

        // Run the query.
        connection.execute();

        // Retrieve the number of rows affected.
        rowsAffected = connection.getUpdateCount();

        // Return the number of rows affected.
        return rowsAffected;
    }

    /**
     * Executes a prepared SQL dml operation that may or may not have parameters
     * associated with the operation.
     *
     * @param statement the prepared statement to execute.
     * @param query     the SQL text of the statement.
     * @param commands  the values of the arguments in the command.
     * @return The number of rows affected by the operation.
     */
    private int updateStatement(PreparedStatement statement, String query,
                                List<ColumnValue> commands) throws Exception {
        // Log the query being executed.
        log(describeQuery(query, commands), LEVEL_DEBUG);

        // Ensure the connection to the data store has been established.
        if (connection.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.", new Object[0]);
        }

        int rowsAffected = 0;

        // Build the statement to execute.
        connection.setStatement(statement);

        // Add each parameter to the command.
        if (commands != null) {
            for (ColumnValue p : commands) {
                connection.addParameterValue(p);
            }
        }

        // Run the query.
        connection.execute();

        // Retrieve the number of rows affected.
        rowsAffected = connection.getUpdateCount();

        // Return the number of rows affected.
        return rowsAffected;
    }

    /**
     * Executes a prepared SELECT operation against the underlying data store.
     *
     * @param statement the prepared statement to execute.
     * @param query     an SQL query.
     * @param rowCount  the number of rows contained in the result set.
     * @param commands  the list of commands to execute.
     * @param logType   the type of log to write to the log.
     */
    private void queryStatementWithType(PreparedStatement statement, String query,
                                        int rowCount, List<ColumnValue> commands, int logType) throws Exception {
        // Log the query being executed.
        log(describeQuery(query, commands), logType);

        // Ensure the connection to the data store has been established.
        if (connection.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.", new Object[0]);
        }

        // Build the statement to execute.
        connection.setStatement(statement);
        connection.setMaxRows(rowCount);

        // Add each parameter to the command.
        for (ColumnValue p : commands) {
            connection.addParameterValue(p);
        }

        // Run the query.
        connection.executeQuery();
    }

    /**
     * Executes a prepared SELECT operation against the underlying data store.
     *
     * @param statement the prepared statement to execute.
     * @param query     an SQL query.
     * @param rowCount  the number of rows contained in the result set.
     * @param commands  the list of commands to execute.
     */
    private void queryStatement(PreparedStatement statement, String query, int rowCount,
                                List<ColumnValue> commands) throws Exception {
        queryStatementWithType(statement, query, rowCount, commands, LEVEL_WARNING);
    }

    /**
     * Gets the number of records affected by the last operation.
     */
    public int getUpdateCount() {
        return connection.getUpdateCount();
    }

    /**
     * Executes a SELECT operation against the underlying data store.
     *
     * @param query    an SQL query.
     * @param rowCount the number of rows contained in the result set.
     * @param commands the list of commands to execute.
     * @param logType  the type of log to write to the log.
     */
    private void queryInternal(String query, int rowCount,
                               List<ColumnValue> commands, int logType) throws Exception {
        // Log the query being executed.
        log(describeQuery(query, commands), logType);

        // Ensure the connection to the data store has been established.
        if (connection.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.", new Object[0]);
        }

        // Build the statement to execute.
        connection.prepareCommand(query, false);
        connection.setMaxRows(rowCount);

        // Add each parameter to the command.
        for (ColumnValue p : commands) {
            connection.addParameterValue(p);
        }

        connection.executeQuery();
    }

    /**
     * Prepares a message that describes what is being executed by the adapter.
     *
     * @param query  a query being executed whose parameters should be mapped into
     *               the message.
     * @param args   the values used in the query.
     * @return A string to output to the log.
     */
    private String describeQuery(String query, List<ColumnValue> args) {
        StringBuffer result = new StringBuffer();

        // Generate the prefix to the query message.
        result.append("Executing cache query: [").append(query).append("] ");

        // Generate the formatting message for the query.
        if (args != null && args.size() > 0) {
            result.append("Args: [");

            boolean first = true;

            // Enumerate over each of the keys.
            for (int i = 1; i <= args.size(); i++) {
                // Separate the entries with a comma.
                if (!first) {
                    result.append(",");
                }

                // Get the key name as well as the value.
                ColumnValue commandParameter = args.get(i - 1);
                String parameterName = commandParameter.getName() == null ? "p" + i : commandParameter.getName();
                String parameterValue = commandParameter.getValue() == null ? "NULL" : commandParameter
                        .getValue().toString();

                // Append the parameter key value pair.
                result.append(parameterName).append("=").append("'").append(parameterValue)
                        .append("'");

                // Reset the key flag, since we have already processed the
                // first key.
                first = false;
            }

            // Append the end of the parameter list.
            result.append("]");
        }

        return result.toString();
    }

    /**
     * Make sure the cache table exists and matches the shape of the provided data.
     *
     * @param tableName            the name of the table to insert the record into.
     * @param tableSet             the table structure to compare.
     * @param enableDataDefinition indicates whether adapters are
     *                             permitted to issue commands that alter the structure of the
     *                             underlying data source.
     */
    private void ensureTable(String tableName, TableColumnMapper tableSet, boolean enableDataDefinition)
            throws Exception {
        // Only perform the check if there is no data source associated with the table.
        if (tableSet.getProvider().getDataSource() == null) {
            // Ensure the table is currently what it should be, and apply any modifications.
            if (!tableExists(tableName)) {
                createTable(tableName, tableSet);
            } else {
                updateTableSchema(tableName, tableSet, enableDataDefinition);
            }
        }
    }

    /**
     * Determines if a table exists in the database.
     *
     * @param tableName the name of the table to check for.
     * @return A value indicating whether the table exists.
     */
    public boolean tableExists(String tableName) {
        ResultSet resultSet = null;
        boolean tableExists = false;

        // Existence is probed with a query that returns no rows. Any exception, including a
        // connection failure, is read as "table does not exist". A caller such as ensureTable may
        // then try to create a table that is already there.
        try {
            // Open the connection.
            openConnection();

            // Issue a query that should fail only if the table does not exist.
            resultSet = queryWithType(connection.getDriverAdapter()
                            .format(ColumnInfo6.create("SELECT * FROM [" + tableName + "] WHERE 0=1", true)), 0, null,
                    LEVEL_DEBUG);

            // The query did not throw an exception, so the table must exist.
            tableExists = true;
        } catch (Exception ex) {
            tableExists = false;
        } finally {
            try {
                // Release the database connection.
                releaseConnection();
            } catch (Exception ignore) {
            }
            try {
                // Release the result set.
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception ignore) {
            }
        }
        return tableExists;
    }

    /**
     * Creates a new table based on the structure of the specified table set.
     *
     * @param tableName the name of the table to create.
     * @param tableSet  the table set to base the new table structure upon.
     */
    private void createTable(String tableName, TableColumnMapper tableSet)
            throws Exception {
        // Open the connection.
        openConnection();

        // Build the create table command.
        StringBuilder command = new StringBuilder();
        StringBuilder primaryKeyCommand = new StringBuilder();
        command.append("CREATE TABLE ").append(connection.escapeString(tableName)).append(" (");
        boolean isFirstColumn = true;

        try {
            // Add a column for each column in the table set.
            for (TableColumn columnInfo : tableSet.columns) {
                // Add a trailing comma.
                if (!isFirstColumn) {
                    command.append(", ");
                }

                // Get the column name.
                String name = columnInfo.getName();

                // Get the column type information.
                String dataType = connection.declareColumn(columnInfo);

                // Add the fragment.
                command.append(connection.escapeString(name)).append(" ").append(dataType);

                // Explicitly define this column as the primary key.
                if (columnInfo.isAutoIncrement()) {
                    // Keep track of the primary key.
                    if (primaryKeyCommand.length() > 0) {
                        primaryKeyCommand.append(", ");
                    }
                    primaryKeyCommand.append(connection.escapeString(name));
                }

                // Keep track of the first column.
                isFirstColumn = false;
            }

            // Indicate the primary key explicitly if the options indicate that tables should
            // be keyed.
            if (primaryKeyCommand.length() > 0 && options.usePrimaryKeys()) {
                // Terminate the statement.
                command.append(", PRIMARY KEY (").append(primaryKeyCommand).append("))");
            } else {
                // Terminate the statement.
                command.append(")");
            }

            // Report the table declaration.
            reportEvent(LEVEL_INFO, command.toString());

            // Run the create table statement.
            update(command.toString(), new ArrayList(), LEVEL_WARNING);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Alters the table schema to include any additional columns identified in the
     * specified table set.
     *
     * @param tableName            the name of the table to alter.
     * @param tableSet             the table set to base the new table structure
     *                             upon.
     * @param enableDataDefinition indicates whether adapters are
     *                             permitted to issue commands that alter the structure of the
     *                             underlying data source.
     */
    private void updateTableSchema(String tableName, TableColumnMapper tableSet,
                                   boolean enableDataDefinition) throws Exception {
        // Define added and removed columns collections.
        List<TableColumn> columnsAdded = new ArrayList<TableColumn>();
        List<String> columnsRemoved = new ArrayList<String>();

        // Detect column changes in the schema.
        compareSchema(tableName, tableSet, columnsAdded, columnsRemoved);

        // Warn about detecting a possible column rename.
        for (TableColumn columnAdded : columnsAdded) {
            for (String columnRemoved : columnsRemoved) {
                if (columnAdded.getRawName().toLowerCase().equals(columnRemoved.toLowerCase())) {
                    reportEvent(LEVEL_DEBUG, "Possible renaming of columns was detected. "
                            + "Columns have been added and removed from the table. Column: [" + columnAdded.getRawName()
                            + "].");
                    break;
                }
            }
        }

        // Add and remove columns from the schema, as needed.
        try {
            // If any columns were added to the table, add them to the database
            // schema if the database allows dynamic schema management.
            if (columnsAdded.size() > 0) {
                // Determine whether the database schema can be altered to support
                // new columns. If this is not allowed, throw an error indicating
                // a schema change was made and the database does not support it.
                if (!enableDataDefinition || !connection.supportsParameters()) {
                    // Throw an error indicating we cannot store the specified column.
                    throw ErrorFactory.create("EnsureSchemaException",
                            "Unable to cache data. The table schema has been modified.", new Object[0]);
                }

                // Add each of the columns.
                for (TableColumn column : columnsAdded) {
                    String dataType = connection.declareColumn(column);
                    addColumn(tableName, column.getName(), dataType);
                }
            }

            // Columns missing from the underlying source schema are not dropped;
            // a warning is reported for each of them instead.
            if (columnsRemoved.size() > 0) {
                // Removed columns are never dropped. They are only reported, and only when the
                // connection reports supportsReturnKeys.
                if (connection.supportsReturnKeys()) {
                    for (String columnRemoved : columnsRemoved) {
                        warnMissingColumn(tableName, columnRemoved);
                    }
                }
            }
        } catch (Exception ex) {
            throw ErrorFactory.create("EnsureSchemaException",
                    "Unable to alter the table schema. Error: {0}", new Object[]{StringUtil.getErrorMessage(ex)});
        }
    }

    /**
     * Detects changes to the underlying table structure.
     *
     * @param tableName the table to check for schema changes.
     * @param tableSet  the proposed table column structure.
     * @return 1 if columns have been added, -1 if columns have been removed, otherwise 0.
     */
    int compareSchema(String tableName, TableColumnMapper tableSet) throws Exception {
        // Lists that keep track of the added and removed columns.
        List<TableColumn> columnsAdded = new ArrayList<TableColumn>();
        List<String> columnsRemoved = new ArrayList<String>();

        // Detect all column changes in the schema.
        return compareSchema(tableName, tableSet, columnsAdded, columnsRemoved);
    }

    /**
     * Detects changes to the underlying table structure.
     *
     * @param tableName      the table to check for schema changes.
     * @param tableSet       the proposed table column structure.
     * @param columnsAdded   a list that will be populated with the new
     *                       columns, if any.
     * @param columnsRemoved a list that will be populated with the names of the
     *                       columns that are missing from the table set.
     * @return 1 if columns have been added, -1 if columns have been removed, otherwise 0.
     */
    int compareSchema(String tableName, TableColumnMapper tableSet,
                      List<TableColumn> columnsAdded,
                      List<String> columnsRemoved) throws Exception {
        // Open the connection.
        openConnection();

        // Issue a query to get a result set with metadata.
        try {
            // WHERE 0=1 returns no rows, only result set metadata, so reading the column list
            // costs no data transfer.
            ResultSet reader = queryWithType("SELECT * FROM " + connection.escapeString(tableName) + " WHERE 0=1",
                    2, null, LEVEL_DEBUG);

            // Read the columns from the reader.
            List<java.lang.String> dataTableColumns = new ArrayList<String>();
            int fieldCount = reader.getMetaData().getColumnCount();
            for (int i = 1; i <= fieldCount; ++i) {
                dataTableColumns.add(reader.getMetaData().getColumnName(i));
            }
            // The reader is closed as soon as the column names are read, before the comparison
            // loops.
            reader.close();

            // Check for column additions.
            for (TableColumn column : tableSet.columns) {
                String columnName = column.getName();
                boolean columnExists = false;
                for (int i = 0; i < dataTableColumns.size(); ++i) {
                    String field = dataTableColumns.get(i);
                    if (StringCodec2.namesEqual(field, columnName)) {
                        columnExists = true;
                        break;
                    }
                }
                if (!columnExists) {
                    columnsAdded.add(column);
                }
            }

            // Check for column deletions.
            for (String field : dataTableColumns) {
                boolean columnExists = false;
                for (TableColumn column : tableSet.columns) {
                    if (StringCodec2.namesEqual(field, column.getName())) {
                        columnExists = true;
                        break;
                    }
                }
                if (!columnExists) {
                    columnsRemoved.add(field);
                }
            }
        } finally {
            // Release the database connection.
            releaseConnection();
        }

        // Return the status of the schema change.
        if (columnsAdded.size() > 0) {
            return 1;
        } else if (columnsRemoved.size() > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Warns that a column has been removed.
     *
     * @param tableName  the name of the table that has been altered.
     * @param columnName the name of the column that has been removed.
     */
    private void warnMissingColumn(String tableName, String columnName)
            throws Exception {
        addColumnOrWarn(tableName, columnName, null, true);
    }

    /**
     * Adds the specified column to the backing data store.
     *
     * @param tableName  the name of the table that has been altered.
     * @param columnName the name of the column that has been added.
     * @param dataType   the column data type.
     */
    private void addColumn(String tableName, String columnName, String dataType)
            throws Exception {
        addColumnOrWarn(tableName, columnName, dataType, false);
    }

    /**
     * Adds a column, or warns that a column has been removed.
     *
     * @param tableName    the name of the table that has been altered.
     * @param columnName   the name of the column that has been added or removed.
     * @param dataType     the column data type of an added column.
     * @param writeWarning true if the column was removed; a warning is then written
     *                     instead of altering the table.
     */
    private void addColumnOrWarn(String tableName, String columnName, String dataType,
                                 boolean writeWarning) throws Exception {
        String command;
        // When writeWarning is true, dataType is not used and no SQL is run. Only a debug event is
        // reported.
        if (writeWarning) // Column was removed from the underlying source.
        {
            reportEvent(LEVEL_DEBUG, "Column '" + columnName + "' is missing. This column will not be dropped from the database.");
        } else // Column was added to the underlying source.
        {
            // Build the alter table command text.
            command = "ALTER TABLE " + connection.escapeString(tableName) + " ADD " + connection.escapeString(columnName)
                    + " " + dataType;

            // Report the commands intended to be executed.
            reportEvent(LEVEL_INFO, command);

            // Add the column to the table.
            synchronized (lock) {
                // Open the connection.
                openConnection();

                try {
                    // A null argument list runs the ALTER TABLE with no parameters.
                    updateWithArgs(command, (List) null);
                } finally {
                    // Always release the connection.
                    releaseConnection();
                }
            }
        }
    }

    /**
     * Reports an event in the sync cycle.
     *
     * @param logType the type of log to write to the log.
     * @param message a message describing the event.
     */
    private void reportEvent(int logType, String message) throws FunctionException {
        // Events are dropped when no listener is set, which is the case outside beginCaching and
        // endCaching.
        if (eventListener != null) {
            eventListener.logInfo(logType, message);
        }
    }

    /**
     * Removes all records from the cache table.
     */
    public void clearTable() throws Exception {
        // We cannot clear a table without being in a change set.
        assertInChangeSet();

        // Execute the delete command immediately.
        updateWithArgs(
                StringUtil.formatMessage("DELETE FROM {0}", new String[]{connection.escapeString(tableName)}),
                new ArrayList());
    }

    /**
     * Drops a table if it exists.
     *
     * @param tableName the name of the table to drop.
     */
    public void dropTable(String tableName) throws Exception {
        // Serialize the schema change.
        synchronized (lock) {
            // Open the connection.
            openConnection();

            try {
                // Drop the table if it exists.
                if (tableExists(tableName)) {
                    // Build the drop table command text.
                    String command = "DROP TABLE " + connection.escapeString(tableName);

                    // Execute the drop table command.
                    updateWithArgs(command, (List) null);
                }
            } finally {
                // Always release the connection.
                releaseConnection();
            }
        }
    }

    /**
     * Asserts that we are in a change set.
     */
    private void assertInChangeSet() throws Exception {
        // Every row operation depends on this check: tableName is non-empty only between
        // beginCaching and endCaching.
        if (StringUtil.isNullOrEmpty(tableName)) {
            throw ErrorFactory.create("EnsureChangeSetException",
                    "Can only modify cache while in a change set that is active", new Object[0]);
        }
    }

    /**
     * Commits a change set if the current batch size is full.
     */
    private void commitIfBatchFull() throws Exception {
        // Commit a change set if needed.
        if (!noCache && options.getBatchSize() > 0) {
            // Commit the change set if the number of updates has reached the limit.
            if (pendingUpdates >= options.getBatchSize()) {
                // Commit the change set.
                connection.commit();

                // Log the commit.
                log("Submitting Transaction: ",
                        FLAG_WRITE);

                // Indicate the start of a transaction.
                connection.setAutoCommit(false);

                // Reset the update counter.
                pendingUpdates = 0;
            }

            // Keep track of the number of updates performed.
            pendingUpdates = pendingUpdates + 1;
        }
    }

    /**
     * Inserts the values contained in the specified row set.
     *
     * @param resultSet a row set whose current row should be inserted into the table.
     */
    public void insertRow(ResultSet resultSet) throws Exception {
        // Notify the listener.
        if (eventListener != null) {
            eventListener.logRow(tableName, resultSet);
        }

        // Make sure we're in a change set before we continue.
        assertInChangeSet();

        // Execute a commit, if needed.
        commitIfBatchFull();

        // Get a cached statement.
        PreparedStatement statement = statements.getInsertStatement(resultSet);
        // getValues is read after getInsertStatement, which is the call that fills it for this
        // row.
        List<ColumnValue> args = statements.getValues();

        // Execute the statement.
        updateStatement(statement, statements.getInsertSql(), args);
    }

    /**
     * Updates the values contained in the specified row set.
     *
     * @param resultSet a row set whose current row should be updated in the cache table.
     */
    public void updateRow(ResultSet resultSet) throws Exception {
        // Notify the listener.
        if (eventListener != null) {
            eventListener.logRowUpdate(tableName, resultSet);
        }

        // Make sure we're in a change set before we continue.
        assertInChangeSet();

        // Execute a commit, if needed.
        commitIfBatchFull();

        // Get a cached statement.
        PreparedStatement statement = statements.getUpdateStatement(resultSet);
        // getValues is read after getUpdateStatement, which is the call that fills it for this
        // row.
        List<ColumnValue> args = statements.getValues();

        // Execute the statement.
        updateStatement(statement, statements.getUpdateSql(), args);
    }

    /**
     * Executes a query to determine if a row exists within the cache table data
     * store.
     *
     * @param resultSet the row to check for existence.
     * @return A value indicating whether the row exists within the table.
     */
    private boolean updateExisting(ResultSet resultSet)
            throws Exception {
        // Get the select command used to determine if a row exists.
        PreparedStatement statement = statements.getSelectStatement(resultSet);
        if (statement == null) {
            return false;
        }

        // Get the argument list for the statement.
        List<ColumnValue> args = statements.getValues();

        // Determine if a row exists with the specified parameters.
        queryStatementWithType(statement, statements.getSelectSql(), 0, args, 5);

        // Return whether a row was found.
        return connection.next();
    }

    /**
     * Deletes the specified row.
     *
     * @param resultSet the identifying information about the row to
     *                  delete.
     * @return The number of rows affected.
     */
    private int deleteRow(ResultSet resultSet) throws Exception {
        // Notify the listener.
        if (eventListener != null) {
            eventListener.logDelete(tableName, resultSet);
        }

        // Make sure we're in a change set before we continue.
        assertInChangeSet();

        // Execute a commit, if needed.
        commitIfBatchFull();

        // Get a cached statement.
        PreparedStatement statement = statements.getDeleteStatement(resultSet);
        // getValues is read after getDeleteStatement, which is the call that fills it for this
        // row.
        List<ColumnValue> args = statements.getValues();

        int updateCount;
        // The delete statement may be run as a query.
        if (statements.isDeleteQuery())
        {
            // Run the statement as a query.
            queryStatement(statement, statements.getDeleteSql(), 0, args);

            // Get the return value. If a row was returned,
            // return 1, otherwise 0.
            updateCount = connection.next() ? 1 : 0;

            // Close the result set.
            connection.closeResultSet();
        } else // Delete the row.
        {
            updateCount = updateStatement(statement, statements.getDeleteSql(), args);
        }

        // Return the number of rows affected.
        return updateCount;
    }

    /**
     * Converts the specified column source into the database specific SQL text.
     *
     * @param columnSource the column serialization object.
     * @return The database specific converted text.
     */
    public String buildQuery(ColumnInfo6 columnSource) throws Exception {
        // buildQuery formats the source through formatValue, while tableExists uses the adapter's
        // toSql for the same kind of object.
        return connection.formatValue(columnSource);
    }

    /**
     * Builds a SQL command using the specified arguments and executes the
     * converted command against the database.
     *
     * @param command    an SQL query that is converted before execution.
     * @param parameters the value used to convert the command.
     */
    public void executeSqlPair(String command, String parameters) throws Exception {
        // Open the connection if it is closed.
        openConnection();

        // Execute the command.
        try {
            // The command is converted with parameters as raw text and then run with no bound
            // arguments.
            updateWithArgs(connection.convertValue(command, parameters), (List) null);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Checks whether the specified row exists in the table; an existing row is
     * updated, otherwise the row is inserted.
     *
     * @param resultSet the row to save.
     */
    public void saveRow(ResultSet resultSet) throws Exception {
        // Make sure we're in a change set before we continue.
        assertInChangeSet();

        // Determine if a row already exists.
        if (updateExisting(resultSet)) // Update the existing row.
        {
            updateRow(resultSet);
        } else // Insert the new row.
        {
            insertRow(resultSet);
        }
    }

    /**
     * Determines whether the cache has been properly initialized.
     *
     * @return whether the cache has been properly initialized.
     * @throws SQLException
     */
    public boolean isCacheInitialized() throws SQLException {
        try {
            // Open the connection to the underlying database.
            openConnection();

            // Retrieve the tables already created.
            String[] tables = connection.getTables();

            // Count the tables that start with the system prefix.
            int systemTables = 0;
            // The prefix match ignores case. Two or more matching tables count as initialized, and
            // any failure counts as not initialized.
            for (int i = 0; i < tables.length; i++) {
                if (tables[i].toLowerCase().startsWith("asys_table")) {
                    systemTables = systemTables + 1;
                }
            }

            // Return whether appropriate system tables were created.
            return systemTables >= 2;
        } catch (Exception ex) {
            return false;
        } finally {
            // Always releases the database connection.
            releaseConnection();
        }
    }

    /**
     * Initializes the SQL Schema of a database.
     *
     * @throws SQLException
     */
    public void initializeSchema() throws Exception {
        // Open the connection to the underlying database.
        openConnection();

        // The system tables are created in a fixed order, each one dropped first if it exists.
        // Failing partway leaves the earlier tables recreated and the later ones untouched.
        try {
            // Create the tables table.
            createTablesTable();

            // Create the table columns table.
            createTableColumnsTable();

            // Create the procedures table.
            createProceduresTable();

            // Create the procedure parameters table.
            createProcedureParametersTable();

            // Create the constraints table.
            createConstraintsTable();

            // Create the constraint columns table.
            createConstraintColumnsTable();
        } finally {
            // Always releases the database connection.
            releaseConnection();
        }
    }

    /**
     * Creates a system table within the data source using the specified name and
     * column/type pairs. An existing table of that name is dropped first.
     *
     * @param tableName  the name of the system table that is being created.
     * @param columns    a list of column/type pair values.
     * @param primaryKey the column that should be used as the primary key value within the database.
     * @throws SQLException
     */
    private void createSystemTable(String tableName, String[] columns, String primaryKey)
            throws Exception {
        // Open the connection to the underlying database.
        openConnection();

        // The table is dropped and recreated, so existing rows in a system table are lost each
        // time the schema is initialized.
        try {
            // Create the parameter list.
            List parameters = new ArrayList();

            // Determine if the table currently exists.
            if (tableExists(tableName))
            {
                // Execute the drop table statement.
                updateWithArgs("DROP TABLE " + connection.escapeString(tableName), parameters);
            }

            // Build a create table statement.
            StringBuilder command = new StringBuilder();

            // Begin the creation script.
            command.append("CREATE TABLE ");

            // Escape the table name and begin the column list.
            command.append(connection.escapeString(tableName)).append(" (");

            // Enumerate the column pairs.
            for (int i = 0; i < columns.length; i = i + 2) {
                // Append a separate character, if needed.
                if (i > 0) {
                    command.append(", ");
                }

                // Get the column name and type.
                String columnName = columns[i];
                String columnType = columns[i + 1];

                // Append the definition.
                command.append(connection.escapeString(columnName)).append(" ").append(columnType);
            }

            // Define the primary key constraint.
            command.append(", PRIMARY KEY (").append(connection.escapeString(primaryKey)).append("))");

            // Execute the command.
            log("Running command: " + command.toString(), FLAG_WRITE);
            updateWithArgs(command.toString(), parameters);
            log("Command completed successfully: " + command.toString(), FLAG_WRITE);
        } finally {
            // Always releases the database connection.
            releaseConnection();
        }
    }

    /**
     * Creates the constraint columns table.
     *
     * @throws SQLException
     */
    private void createConstraintColumnsTable() throws Exception {
        // Build a description of the table.
        String idDeclaration = connection.declareSizedType("string", 200);
        createSystemTable("asys_constraintcolumns", new String[]{
                        "Id", idDeclaration, "ConstraintId", idDeclaration, "ColumnId", idDeclaration},
                // The primary key column.
                "ConstraintId");
    }

    /**
     * Creates the constraints table.
     *
     * @throws SQLException
     */
    private void createConstraintsTable() throws Exception {
        String idDeclaration = connection.declareSizedType("string", 200);
        String typeDeclaration = connection.declareSizedType("string", 40);
        createSystemTable("asys_constraints", new String[]{"Id", idDeclaration, "TableName",
                        idDeclaration, "ConstraintName", idDeclaration, "ConstraintType", typeDeclaration},
                // The primary key column.
                "Id");
    }

    /**
     * Creates the procedure parameters table.
     *
     * @throws SQLException
     */
    private void createProcedureParametersTable() throws Exception {
        // Create the procedure parameter string values.
        String stringDeclaration = connection.declareSizedType("string", 200);
        String directionDeclaration = connection.declareSizedType("string", 10);
        String intDeclaration = connection.declareSizedType("int", 0);
        createSystemTable("asys_procedureparameters", new String[]{"Id", stringDeclaration,
                        "ProcedureName", stringDeclaration, "ParameterName", stringDeclaration,
                        "Ordinal", intDeclaration, "Direction", directionDeclaration, "DataType",
                        stringDeclaration, "Scale", intDeclaration},
                // The primary key column.
                "Id");
    }

    /**
     * Creates the procedures table.
     *
     * @throws SQLException
     */
    private void createProceduresTable() throws Exception {
        String tableDeclaration = connection.declareSizedType("string", 200);
        createSystemTable("asys_procedures", new String[]{"Id", tableDeclaration, "ProcedureName",
                        tableDeclaration, "ProcedureType", tableDeclaration},
                // The primary key column.
                "Id");
    }

    /**
     * Creates the table columns table.
     *
     * @throws SQLException
     */
    private void createTableColumnsTable() throws Exception {
        String tableDeclaration = connection.declareSizedType("string", 200);
        String intDeclaration = connection.declareSizedType("int", 0);
        createSystemTable("asys_tablecolumns", new String[]{"Id", tableDeclaration, "TableName",
                        tableDeclaration, "ColumnName", tableDeclaration, "Ordinal", intDeclaration,
                        "IsNullable", intDeclaration, "DataType", tableDeclaration, "IsDbGenerated",
                        intDeclaration, "IsOwnedByDB", intDeclaration, "Scale", intDeclaration},
                // The primary key column.
                "Id");
    }

    /**
     * Creates the system table that lists the registered tables.
     */
    private void createTablesTable() throws Exception {
        String tableDeclaration = connection.declareSizedType("string", 200);
        createSystemTable("asys_tables", new String[]{"Id", tableDeclaration, "TableName",
                        tableDeclaration, "TableType", tableDeclaration, "CatalogName",
                        tableDeclaration, "SchemaName", tableDeclaration},
                // The primary key column.
                "Id");
    }

    /**
     * Registers a table in the system tables.
     *
     * @param tableName the name of the table.
     * @param isView    indicates whether the table is a view.
     * @param columns   a list of the columns defined in the table.
     * @throws SQLException
     */
    public void registerTable(String tableName, boolean isView, List<ColumnMetadata> columns)
            throws Exception {
        // The outer open keeps one session across all the nested inserts, each of which opens and
        // releases at the next depth down.
        try {
            // Open the connection.
            openConnection();

            // Create an entry in the tables table.
            insertTableRecord(tableName, isView ? "VIEW" : "TABLE");

            // Insert each column.
            for (ColumnMetadata column : columns) {
                insertColumn(tableName, column);
            }

            // Insert any key information.
            insertPrimaryKey(tableName, columns);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Prefixes the table name with the dialect of the connection.
     *
     * @param tableName the name of the table.
     */
    private String prefixTableName(String tableName) {
        // The dialect is concatenated directly with no separator.
        String dialect = connection.getDialect();
        return dialect + tableName;
    }

    /**
     * Inserts the primary key records for the key columns.
     *
     * @param tableName the name of the table.
     * @param columns   a list of columns defined on the table.
     * @throws SQLException
     */
    private void insertPrimaryKey(String tableName, List<ColumnMetadata> columns)
            throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Get a list of the key columns.
            List<ColumnMetadata> keyColumns = new ArrayList<ColumnMetadata>();
            for (ColumnMetadata column : columns) {
                if (ColumnUtils.isKey(column)) {
                    keyColumns.add(column);
                }
            }

            // Add entries for any key columns found.
            if (keyColumns.size() > 0) {
                for (ColumnMetadata column : keyColumns) {
                    // Constraint Column Setup
                    String columnId = ColumnUtils.getColumnName(column);

                    // Create the constraint.
                    String command = "INSERT INTO " + "asys_constraints" + " VALUES (?, ?, ?, 'PRIMARY KEY')";
                    List args = new ArrayList();

                    // Set constraint values.
                    String constraintId = "pk_" + tableName + "_" + columnId;
                    args.add(new ColumnValue(Types.VARCHAR, constraintId));
                    args.add(new ColumnValue(Types.VARCHAR, tableName));
                    args.add(new ColumnValue(Types.VARCHAR, constraintId));

                    // Insert the constraint.
                    updateWithArgs(command, args);

                    // Reset the arguments.
                    args.clear();

                    // Create the constraint column.
                    command = "INSERT INTO " + "asys_constraintcolumns" + " VALUES (?, ?, ?)";
                    // The constraint id goes into both the Id and ConstraintId columns.
                    // ConstraintId is this table's primary key, so a second row with the same
                    // constraint id would collide.
                    args.add(new ColumnValue(Types.VARCHAR, constraintId));
                    args.add(new ColumnValue(Types.VARCHAR, constraintId));
                    args.add(new ColumnValue(Types.VARCHAR, ColumnUtils.getId(column)));

                    // Insert the constraint column.
                    updateWithArgs(command, args);
                }
            }
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Inserts a column definition.
     *
     * @param tableName the name of the table.
     * @param column    the column that should be inserted.
     * @throws SQLException
     */
    private void insertColumn(String tableName, ColumnMetadata column) throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Build the statement for inserting table columns.
            String command = "INSERT INTO " + "asys_tablecolumns" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // Determine the column data type.
            String columnType = ColumnUtils.getSystemDataType(column);

            // Store "bool" as "boolean".
            String lowerCaseType = columnType.toLowerCase();
            if (lowerCaseType.equals("bool")) {
                columnType = "boolean";
            }

            // Decimal is stored as a double.
            if (lowerCaseType.equals("decimal")) {
                columnType = "double";
            }

            // Execute the table column insert.
            List args = new ArrayList();
            args.add(new ColumnValue(Types.VARCHAR, ColumnUtils.getId(column)));
            args.add(new ColumnValue(Types.VARCHAR, tableName));
            args.add(new ColumnValue(Types.VARCHAR, ColumnUtils.getColumnName(column)));
            args.add(new ColumnValue(Types.INTEGER, ColumnUtils.getOrdinal(column)));
            args.add(new ColumnValue(Types.INTEGER, ColumnUtils.isNullable(column)));
            args.add(new ColumnValue(Types.VARCHAR, columnType));
            args.add(new ColumnValue(Types.INTEGER, ColumnUtils.isGeneratedColumn(column)));
            args.add(new ColumnValue(Types.INTEGER, ColumnUtils.isOwnedByDb(column)));
            args.add(new ColumnValue(Types.INTEGER, ColumnUtils.getDecimalDigits(column)));

            // Insert the table column record.
            updateWithArgs(command, args);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Inserts a table record.
     *
     * @param tableName the name of the table.
     * @param tableType the type of table.
     * @throws SQLException
     */
    private void insertTableRecord(String tableName, String tableType) throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Build the statement for inserting the table.
            String command = "INSERT INTO " + "asys_tables" + " VALUES (?, ?, ?, ?, ?)";

            // Execute the table record insert.
            List args = new ArrayList();
            args.add(new ColumnValue(Types.VARCHAR, tableName));
            args.add(new ColumnValue(Types.VARCHAR, tableName));
            args.add(new ColumnValue(Types.VARCHAR, tableType));
            args.add(new ColumnValue(Types.VARCHAR, "ExampleSoft"));
            args.add(new ColumnValue(Types.VARCHAR, "OFX"));

            // Insert the table record.
            updateWithArgs(command, args);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Registers a procedure in the system tables.
     *
     * @param procedureName the name of the procedure.
     * @param parameters    a list of the columns representing the procedure parameters.
     * @throws SQLException
     */
    public void registerProcedure(String procedureName, List<ColumnMetadata> parameters)
            throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Create an entry in the procedures table.
            insertProcedureRecord(procedureName, "PROCEDURE");

            // Insert any procedure parameters.
            for (ColumnMetadata column : parameters) {
                insertProcedureParameter(procedureName, column);
            }
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Inserts a procedure parameter record.
     *
     * @param procedureName the name of the procedure.
     * @param column        the parameter that should be inserted.
     * @throws SQLException
     */
    private void insertProcedureParameter(String procedureName, ColumnMetadata column)
            throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Build the statement for inserting the procedure parameter.
            String command = "INSERT INTO " + "asys_procedureparameters" + " VALUES (?,?,?,?,?,?,?)";

            // Execute the procedure parameter insert.
            List args = new ArrayList();
            args.add(new ColumnValue(Types.VARCHAR, column.getParameter("Id")));
            args.add(new ColumnValue(Types.VARCHAR, column.getParameter("ProcedureName")));
            args.add(new ColumnValue(Types.VARCHAR, column.getParameter("ParameterName")));
            args.add(new ColumnValue(Types.INTEGER, column.getParameter("Ordinal")));
            args.add(new ColumnValue(Types.VARCHAR, column.getParameter("Direction")));
            args.add(new ColumnValue(Types.VARCHAR, column.getParameter("DataType")));
            args.add(new ColumnValue(Types.INTEGER, column.getParameter("Scale")));

            // Insert the procedure parameter record.
            updateWithArgs(command, args);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Inserts a procedure record.
     *
     * @param procedureName the name of the procedure.
     * @param procedureType the type of the procedure, eg. PROCEDURE.
     * @throws SQLException
     */
    private void insertProcedureRecord(String procedureName, String procedureType)
            throws Exception {
        // Open the connection.
        openConnection();
        try {
            // Build the statement for inserting procedures.
            String command = "INSERT INTO " + "asys_procedures" + " VALUES (?, ?, ?)";

            // Execute the procedure record insert.
            List args = new ArrayList();
            args.add(new ColumnValue(Types.VARCHAR, procedureName));
            args.add(new ColumnValue(Types.VARCHAR, procedureName));
            args.add(new ColumnValue(Types.VARCHAR, procedureType));

            // Insert the procedure record.
            updateWithArgs(command, args);
        } finally {
            // Always release the connection.
            releaseConnection();
        }
    }

    /**
     * Writes a message to the log.
     *
     * @param message the message to write to the log.
     * @param level   the level of the message.
     */
    public void log(String message, int level) {
        // Messages are dropped when no logger is set.
        if (logger != null)
            logger.logMessage(message, level);
    }
}
