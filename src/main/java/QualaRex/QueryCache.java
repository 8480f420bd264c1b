package QualaRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Caches query results in a SQLite database, either in memory or in the file
 * given by the {@code QueryCacheLocation} property.
 */
class QueryCache
{
    /**
     * Shared instances by key.
     */
    private static final Hashtable<String, QueryCache> instances = new Hashtable<String, QueryCache>();


    /**
     * Mode reading from the cache when a valid cached table exists.
     */
    public static final int NO_CACHE = 0;


    /**
     * Mode used internally to drop a table from the cache.
     */
    private static final int CACHE_ON_LOAD = 1;


    /**
     * Mode caching the query's own statement.
     */
    public static final int CACHE_ON_DEMAND = 2;


    /**
     * Mode caching the query's own statement using the executor's
     * alternative execution.
     */
    public static final int CACHE_ALWAYS = 3;


    /**
     * Whether the maximum age is taken from the connection settings rather
     * than from {@link #maxAge}.
     */
    private boolean useDefaultMaxAge = true;


    /**
     * The maximum age set through {@link #setMaxAge}.
     */
    private int maxAge = -1;


    /**
     * Lock serializing cache operations.
     */
    private final Object lock = new Object();


    /**
     * Cached tables by lower-case table name.
     */
    private Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();


    /**
     * Helper started when entries are stored and stopped when the cache is reset.
     */
    private CacheCleaner tableManager = null;


    /**
     * Storage for the connection to the cache database, or a null reference
     * when none is open.
     */
    private TableMetadata connection = null;


    /**
     * Creates a query cache.
     *
     * @throws Exception if something went wrong during the creation of this object
     */
    private QueryCache() throws Exception
    {
        // Each instance owns its own cleaner, which storeEntry starts and closeConnection stops.
        tableManager = new CacheCleaner(this);
    }


    /**
     * Returns an existing instance for the key specified.
     *
     * @param file the key of the instance
     *
     * @return the instance for the key specified, or a null reference if it
     *         is not found
     */
    public static QueryCache get(String file)
    {
        synchronized (instances) {
            // Returns null unless create has already created an instance for this key.
            return instances.get(file);
        }
    }


    /**
     * Sets the maximum age allowed to consider a table from this cache as valid,
     * overriding the value from the connection settings.
     *
     * @param value the maximum age
     */
    public void setMaxAge(int value)
    {
        maxAge = value;
        useDefaultMaxAge = false;
    }


    /**
     * Returns the instance for the key specified, creating it when missing.
     *
     * @param file the key of the instance
     *
     * @return the instance for the key specified
     *
     * @throws Exception if the instance could not be created
     */
    public static QueryCache create(String file) throws Exception
    {
        synchronized (instances) {
            // Checking and inserting under the same lock means each key gets exactly one instance,
            // even with concurrent callers.
            if (instances.containsKey(file))
                return instances.get(file);

            QueryCache queryCache = new QueryCache();
            instances.put(file, queryCache);
            return queryCache;
        }
    }


    /**
     * Drops a table from the cache.
     *
     * @param table the name of the table to be erased from the cache
     */
    public void invalidate(String table)
    {
        try {
            // Mode 1 is CACHE_ON_LOAD, which dispatch treats as dropping the table.
            QueryCache.this.dispatch(1, table);
        }
        catch (Exception e) {
            // Keep the object alive and possibly working for future calls ...
        }
    }


    /**
     * Returns a list with the names of the tables currently being cached.
     *
     * @return a list with the names of the tables currently being cached
     */
    public String[] getCachedNames()
    {
        List<String> tableNames = new ArrayList<String>();
        Enumeration<String> keys = entries.keys();

        while (keys.hasMoreElements())
            tableNames.add(keys.nextElement());

        return tableNames.toArray(new String[tableNames.size()]);
    }


    /**
     * Returns details about the cached table specified.
     *
     * @param table the name representing the table that has been cached
     *
     * @return all details about the cached table
     */
    public CacheEntry getEntry(String table)
    {
        // Table names are stored in lower case, so lookups ignore case.
        return entries.get(table.toLowerCase());
    }


    /**
     * Returns the result of the query from the cache using {@link #NO_CACHE}.
     *
     * @param executor the query executor
     *
     * @return the result read from the cache, or {@code null} if the cache
     *         cannot be used
     *
     * @throws Exception when a problem occurs while caching
     */
    public AbstractResultSet loadCached(CacheQueryExecutor executor) throws Exception
    {
        return loadCached(QueryCache.NO_CACHE, executor);
    }


    /**
     * Fills the cache for the query as needed and returns its result from the
     * cache.
     *
     * @param mode defines how the table is cached
     * @param executor the query executor
     *
     * @return the result read from the cache, or {@code null} if the cache
     *         cannot be used
     *
     * @throws Exception when a problem occurs while caching
     */
    public AbstractResultSet loadCached(int mode, CacheQueryExecutor executor) throws Exception
    {
        boolean useCache = isCacheable(executor);

        // When isCacheable returns true, the query bypasses the cache, so null tells the caller to
        // run it directly.
        if (useCache)
            return null;

        // Invoke the key method to be used to retrieve the query result ...
        Object result = dispatch(mode, executor);

        if (result == null)
            return null;

        return (AbstractResultSet)result;
    }


    /**
     * Returns a value indicating whether the query selects at least one function
     * and only functions listed in the configured function list; such queries
     * bypass the cache.
     *
     * @param executor the query executor
     *
     * @return {@code true} if all selected functions are listed, or {@code false}
     *         otherwise
     */
    private boolean isCacheable(CacheQueryExecutor executor)
    {
        boolean useCache = false;

        if (AppSettings.noCacheFunctions != null) {
            for (ColumnRef formula: executor.currentQuery.getSelect().columns) {
                if (formula instanceof FunctionCall) {
                    String c = ((FunctionCall)formula).name;

                    boolean cachedFunction = false;

                    for (String functionId: AppSettings.noCacheFunctions) {
                        if (functionId.equalsIgnoreCase(c)) {
                            // A selected function counts only when it appears in the configured
                            // list, compared without regard to case.
                            cachedFunction = true;
                            break;
                        }
                    }

                    if (cachedFunction)
                        useCache = true;
                    else
                        return false;
                }
            }
        }

        return useCache;
    }


    /**
     * Checks whether the table specified is cached.
     *
     * @param file the name of the table
     *
     * @return {@code true} if the table is in the cache, or {@code false} otherwise
     */
    public boolean contains(String file)
    {
        return entries.containsKey(file.toLowerCase());
    }


    /**
     * Fills the cache with the data of the query's table.
     *
     * @param mode specifies how the table will be cached
     * @param executor the query that will receive the results
     * @param cacheTtl the maximum age stored with the entry
     *
     * @return {@code true} if the cache was successfully filled, or {@code false}
     *         otherwise
     *
     * @throws Exception if the table was not cached due to some failure
     */
    private boolean fillCache(int mode, CacheQueryExecutor executor, int cacheTtl) throws Exception
    {
        if (connection == null)
            return false;

        if (executor.currentQuery.getSelect() == null)
            return false;

        // Resolve the table name for caching right away ...
        String tableName = executor.currentQuery.getSelect().tableName;

        // Select the suitable way to register data from source ...
        try {
            connection.openConnection();
            int[] affected = new int[1];
            ColumnInfo6 commandText = null;
            List expressions = null;

            if (mode == QueryCache.CACHE_ON_DEMAND || mode == QueryCache.CACHE_ALWAYS) {
                // Create the statement using the query's own source ...
                ColumnInfo6 commandBase = executor.currentQuery;

                // In these modes the query's own SQL is cached, together with its parameters.
                commandText = ColumnInfo6.parse("CACHE " + commandBase.toSql());
                expressions = executor.getParameters();
            }
            else
                commandText = ColumnInfo6.parse("CACHE WITH TRUNCATE SELECT * FROM [" + tableName + "]");

            // CACHE_ALWAYS uses the executor's command execution path; the other modes use query
            // execution.
            if (mode == QueryCache.CACHE_ALWAYS)
                executor.executeOnCache(connection, commandText, expressions, affected, false);
            else
                executor.executeTransactional(connection, commandText, expressions, affected, false);

            // Nothing was cached, so drop the table ...
            if (affected[0] <= 0) {
                // An empty result leaves no table worth keeping, so it is dropped and the fill
                // reports failure.
                QueryCache.this.evict(tableName);
                return false;
            }

            // Finally, write the item to the cache ...
            storeEntry(tableName, cacheTtl);
        }
        finally {
            try {
                // Errors while releasing the connection are ignored so they can't hide the outcome
                // of the fill.
                connection.releaseConnection();
            }
            catch (Exception e) {}
        }

        return true;
    }


    /**
     * Records a cached table.
     *
     * @param tableName the name of the table to be cached
     * @param cacheTtl the maximum age stored with the entry
     */
    private void storeEntry(String tableName, int cacheTtl)
    {
        entries.put(tableName.toLowerCase(), new CacheEntry(cacheTtl));

        // The cleaner is started on every store.
        tableManager.start();
    }


    /**
     * Runs the cache operation for the mode specified while holding the lock.
     *
     * @param mode the mode of the operation
     * @param argument the table name when dropping, or the query executor otherwise
     *
     * @return the query result, or {@code null}
     *
     * @throws Exception if an error occurs while being loaded in the cache
     */
    private Object dispatch(int mode, Object argument) throws Exception
    {
        Object result = null;

        // Evicting, filling and reading all share the same lock, so they never interleave on the
        // connection.
        synchronized (lock) {
            switch (mode) {
                case CACHE_ON_LOAD :
                    evict((String)argument);
                    break;

                default :
                    result = queryAndBuild(mode, argument);
            }
        }

        return result;
    }


    /**
     * Makes sure the cache is filled for the query and reads its result from
     * the cache.
     *
     * @param mode the mode of the operation
     * @param argument the query executor
     *
     * @return the query results, or {@code null} when the cache cannot be used
     *         or reading from it failed
     *
     * @throws Exception when a problem occurs on the underlying connection
     */
    private Object queryAndBuild(int mode, Object argument) throws Exception
    {
        CacheQueryExecutor executor = (CacheQueryExecutor)argument;
        String tableName = executor.currentQuery.getSelect().tableName;

        // Tests whether it is allowed to use the query cache ...
        if (shouldUseCache(executor, mode) == false)
            return null;

        try {
            // Open the internal database connection right away ...
            connection.openConnection();

            // Build a new result set that contains all records from the cache ...
            List selectables = ColumnUtils.readResultSet(connection.query(connection.buildQuery(executor.currentQuery), executor.commandType, executor.getParameters()), executor.context);
            // The key must be lower case to match how tables are marked elsewhere.
            List columns = executor.context.getColumns(tableName);

            Hashtable markedTables = new Hashtable();
            markedTables.put(tableName.toLowerCase(), columns);

            if (selectables == null)
                return null;

            return JdbcFactory.createQueryResult(selectables, markedTables, executor.currentQuery, executor.context, true);
        }
        catch (Exception e) {
            // Make sure the problem table will be cleaned up automatically ...
            evict(tableName);

            return null;
        }
        finally {
            if (connection != null)
                connection.releaseConnection();
        }
    }


    /**
     * Removes a table from the cache.
     *
     * @param tableName the table name to be evicted
     */
    private void evict(String tableName)
    {
        if (connection == null)
            return;

        if (entries.containsKey(tableName.toLowerCase())) {
            try {
                String dropCommand = "DROP TABLE [" + tableName + "]";
                // The DROP TABLE statement uses the name as given, not its lower-case form.
                connection.executeUpdate(dropCommand, (List)null);
            }
            catch (Exception e) {
                // A failed drop closes the connection, which also clears every entry.
                closeConnection();
            }

            entries.remove(tableName.toLowerCase());
        }

        // The entire cache has been removed, so reset its status overall too ...
        if (entries.size() <= 0)
            closeConnection();
    }


    /**
     * Returns a valid cached table when present, or otherwise opens the cache
     * database and fills the cache.
     *
     * @param executor the query executor
     * @param mode defines how the table is cached
     *
     * @return {@code true} when the cache should be used, or {@code false} otherwise
     *
     * @throws Exception when the connection to the cache database fails
     */
    private boolean shouldUseCache(CacheQueryExecutor executor, int mode) throws Exception
    {
        SelectStatement selectStatement = executor.currentQuery.getSelect();
        // An explicit setMaxAge value takes priority over the connection's tolerance setting.
        int cacheTtl = useDefaultMaxAge ? executor.context.queryCacheSize : maxAge;

        // Test for locally available cached data before processing the request any further ...
        if (mode == NO_CACHE && contains(selectStatement.tableName)) {
            CacheEntry cache = getEntry(selectStatement.tableName);

            // A valid cached table is used without being refilled; only NO_CACHE mode reads
            // existing entries.
            if (cache.isExpired(cacheTtl) == false) {
                // The cached table is still valid ...
                return true;
            }
            else {
                // Drop the expired table before caching it again ...
                evict(selectStatement.tableName);
            }
        }

        String target = executor.context.getProperty("QueryCacheLocation");

        // Without a configured location, the cache lives in an in-memory SQLite database.
        if (target == null || target.length() <= 0)
            target = ":memory:";

        try {
            if (connection == null) {
                String driverName = "org.sqlite.JDBC";
                String driverUrl = "jdbc:sqlite:" + target;

                connection = new TableMetadata(driverName, driverUrl);
                connection.openConnection();
            }
        }
        catch (Exception e) {
            // The connection is reset so that a later call tries to connect again.
            closeConnection();

            throw ErrorFactory.create("ConnectionException", "Unable to establish a connection. The following drivers are supported with QueryCache: [{0}].", new Object[] { "org.sqlite.JDBC" });
        }

        return fillCache(mode, executor, cacheTtl);
    }


    /**
     * Closes the connection to the database and clears all entries.
     */
    private void closeConnection()
    {
        try {
            if (connection != null)
                connection.closeConnection();
        }
        catch (Exception e) {}

        connection = null;

        // Closing stops the cleaner and clears all entries, because the cached tables are gone
        // along with the connection.
        tableManager.stop();
        entries.clear();
    }
}
