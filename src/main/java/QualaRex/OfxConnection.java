/*
 * Holds the properties and runtime state of one connection and answers schema questions by running
 * .rsd and .rsb scripts through an OfxDataProvider client. Properties are stored in a table with
 * normalized keys and are loaded in connect, which also fixes the connection key that names the
 * shared metadata and query caches. Table and column lookups try the in-memory MetadataCache
 * first, then the script files or the ScriptRegistry, then the sys_ scripts. When CacheMetadata is
 * on, they can also go through a JDBC cache database; script runs pass through callScript or
 * callCompiled into executeCall. Between beginChangeSet and endChangeSet, row changes are written
 * as SQL statements to a replication log. Transaction verbs are forwarded to the sys_transaction
 * script.
 */
package QualaRex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class OfxConnection implements MetadataListener, ChangeLogListener
{
	/**
	 * Default driver for the metadata cache database. Only with this driver can
	 * getCacheConnectionString build a connection string from the cache location; any other driver
	 * needs the CacheConnection property, or connect fails.
	 */
	public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

	// cache connection
	TableMetadata mainConnection = null;
	
	TableMetadata localConnection = null;
	
	/**
	 * refreshCaches fills this cache with every table, view and procedure the first time it finds
	 * the cache uninitialized; nothing happens while it is null.
	 */
	TableMetadata schemaCache = null;
	
	// temporary in-process database
	TableMetadata tempConnection = null;
	
    /**
     * Open only between beginChangeSet and endChangeSet. While it is null, writeInsertOrReplace,
     * logDelete and logInfo write nothing.
     */
    BufferedWriter changeLogWriter = null;
	
	/**
	 * connect creates this only when the QueryProcessor app setting is non-empty. While it exists,
	 * testConnection returns without running a script; resetConnection shuts it down.
	 */
	QueryProcessorBase queryProcessor = null;
	
	/**
	 * Obtained by connection key through QueryCache.get or QueryCache.create, so connections with
	 * equal keys share one cache. It is set only while queryCacheSize is positive.
	 */
	QueryCache queryCache = null;
	
	/**
	 * One static monitor shared by all instances. It guards the shared metadata cache map, the
	 * lock table and the connection id counter, and it wraps every queryTableSchema call.
	 */
	private static final Object CACHE_LOCK = new Object();
	//One lock object is created per schema object to ensure that tables are loaded one at a time
	private static Hashtable<String, Object> lockByName = new Hashtable<String, Object>();
	

	/**
	 * putProperty stores property names lowercased with whitespace removed. These constants are
	 * already in that form, so they work as keys for connectionProperties.get without further
	 * normalizing.
	 */
	public static final String FEED_PROPERTY = "feed";
	public static final String RSB_FOLDER_PROPERTY = "rsbfolder";
	public static final String RSB_SCRIPT_PROPERTY = "rsbscript";
	public static final String CACHE_PARTIAL_PROPERTY = "cachepartial";
	public static final String CACHE_METADATA_PROPERTY = "cachemetadata";
	public static final String ALLOW_CUSTOM_FUNCTIONS_PROPERTY = "allowcustomfunctions";
	public static final String	STORES_UPPERCASE_PROPERTY = "storesuppercaseidentifiers";
	public static final String	STORES_LOWERCASE_PROPERTY = "storeslowercaseidentifiers";
	public static final String	ENFORCE_PRIMARY_KEYS_PROPERTY = "enforceprimarykeys";
	public static final String	CACHE_AUTOCOMMIT_PROPERTY = "cacheautocommit";
	public static final String	CACHE_TRANSACTION_SIZE_PROPERTY = "cachetransactionsize";
	public static final String	CACHE_COMMAND_TIMEOUT_PROPERTY = "cachecommandtimeout";
	public static final String REPLACE_INVALID_DATES_PROPERTY =	"replaceinvaliddateswithnull";
	public static final String ENABLE_MULTIPLE_SYNCS_PROPERTY="enablemultiplesyncs";
	
	public static final String	SUPPORT_ENHANCED_SQL_PROPERTY = "supportenhancedsql";
	public static final String	PRELOAD_DATA_LOCATION_PROPERTY = "preloaddatalocation";
	public static final String	REPLICATION_LOG_FOLDER_PROPERTY = "replicationlogfolder";
    public static final String DEFAULT_COLUMN_SIZE_PROPERTY = "defaultcolumnsize"; 
    public static final String REPORT_INVALID_TYPE_PROPERTY ="reportinvalidtypeasnull";

    public static final String SCHEMA_PROPERTY = "schema";
    public static final String PROFILE_PROPERTY = "profile";
    public static final String ALLOW_READONLY_UPDATE_PROPERTY = "allowreadonlycolumnsinupdate";
    
    public static final String APPLICATION_SETTINGS_PROPERTY = "applicationsettings";
    public static final String PROFILE_SETTINGS_PROPERTY = "profilesettings";
    public static final String MAX_LOG_FILE_SIZE_PROPERTY = "maxlogfilesize";

    public static final String	USER_CONNECTION_PROPERTY = "_userconnection";
    
    public static final String	CDATA_TYPE_NAME = "CData";
    
    public static final String	CULTURE_PROPERTY = "culture";

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
    /**
     * Marks an integer as unset. queryCacheSize starts with this value, and setIsolationLevel
     * treats it like ISOLATION_REPEATABLE_READ.
     */
    public static final int NO_VALUE = -1;
    public static final int OPTION_16 = 16; 
    
    /**
     * setIsolationLevel accepts only these four values and NO_VALUE. Each is sent to
     * sys_transaction as the matching SQL isolation level name; any other value is rejected.
     */
    public static final int ISOLATION_READ_UNCOMMITTED = 256;
    public static final int ISOLATION_READ_COMMITTED = 4096;
    public static final int ISOLATION_REPEATABLE_READ = 65536;
    public static final int ISOLATION_SERIALIZABLE = 1048576;
	
    public static final int DEFAULT_CACHE_SECONDS = 7200; //2 hours

    public static final int SCOPE_NONE = 0;
    /**
     * Level used for open and close messages and for query summaries. logMessage hands a message
     * to the listener only when its level is at most getVerbosity, which also defaults to 1.
     */
    public static final int VERBOSITY_DEFAULT = 1;
    public static final int SCOPE_TWO = 2;
	
    public static final int SCOPE_TWO_ALT = 2;
    public static final int OPTION_16M = 1024 * 1024 * 16;

	/**
	 * Static counter, incremented under CACHE_LOCK. Each instance takes the next value as its
	 * _userconnection property, so the first connection gets "1".
	 */
	static private long nextConnectionId = 1;
	
	/**
	 * resolveDataFolder puts the Derby cache in this subfolder of Location when a Location is set.
	 */
	private String cacheFolderName = "cache";

    /**
     * The pending next-page request left by setNextPage; null means no further page. setStatement
     * and fetchPage copy it onto result sets.
     */
    Template nextPageRequest = null;
    
    /**
     * Built in connect. createStatement delegates to it, so statements can only be created after
     * connect.
     */
    private MetadataExecutor schemaQueryBuilder = null;
    
    /**
     * Created by initClient during connect. executeCall calls connect itself when this is still
     * null.
     */
    OfxDataProvider httpClient; 
    
    private boolean  connected = false;
    
    private int unusedFetchFlags = 0;
    
	/**
	 * Holds the FlatProcedureResults value, which handleProcedureParam can read or set.
	 */
	private boolean flatResults = false;
	
	/**
	 * Set when getCacheConnectionString had to derive the cache location because CacheLocation was
	 * empty.
	 */
	private boolean usingDefaultLocation = false;
			
	/**
	 * The last row that the result handler saw in the most recent executeCall.
	 */
	private ColumnMetadata lastRow = null;
	
	/**
	 * Serialized form of the sorted, cache-relevant properties, taken from
	 * getConnectionString(true). It names the shared metadata cache and the query cache. It stays
	 * empty until connect computes it, and putProperty refreshes it only after that.
	 */
	private String connectionKey = "";
	
	/**
	 * Result set registered through setStatement; closeCacheResources closes it.
	 */
	private AbstractResultSet activeStatement = null;
	
	/**
	 * Keys are lowercased with whitespace removed. resetConnection replaces the table with an
	 * empty one, so a later connect starts without properties.
	 */
	private Hashtable<String, String> connectionProperties = new Hashtable<String, String>();
	
	/**
	 * Rows of the last result. setLastResults stores them together with lastResultsKey, the SQL
	 * text they belong to.
	 */
	private List<ColumnMetadata> lastResults = null;
	
    // Used to cache metadata info
	static Hashtable<String, MetadataCache> metadataCaches = new Hashtable<String, MetadataCache>();
	
	/**
	 * This cache belongs to the instance rather than the static map. It is read and written
	 * instead of the shared cache when schemaCacheDuration is 0, and expires entries after
	 * DEFAULT_CACHE_SECONDS.
	 */
	MetadataCache globalMetadataCache = new MetadataCache();
	
	public String lastResultsKey = null;
	
	/**
	 * Built from rows and schema by setResultSet; clearLastResults drops it.
	 */
	private ResultSet lastResultSet = null;
	//result set containing the primary key values
	private ResultSet keyResultSet = null;

	/**
	 * Set by setCounter and read by getCounter; it stays -1 until set.
	 */
	private int fetchSize = -1;
	
	/**
	 * Query context for table calls. callScript binds parameters into it, executeCall adds it as a
	 * config source and evaluates its where clause, and queryColumns stores columns in its cache.
	 * fetchPage replaces it with the handler saved in the page template.
	 */
	public QueryProvider tableDataHandler;
	
	/**
	 * Optional config source that executeCall adds after the table handler when it is set.
	 */
	public PoolingListener poolingListener;
	
	/**
	 * Optional config source that executeCall adds last when it is set.
	 */
	public WhereClause sessionListener;
	
	/**
	 * getConnectionString leaves this property out of every string it builds.
	 */
	public static String CONNECTION_OBJECT_KEY = "connectionobject";
	
	public static String CONNECTION_UID_KEY = "connectionuid";
	
	public String sessionName;

	String userKey;
	String serverName;
	
	/**
	 * -1 turns the page check off. Otherwise a table data call returning more rows than this sets
	 * moreRowsAvailable.
	 */
	public int maxRowsPerPage = -1;
	
	/**
	 * executeCall resets this to false after each run and sets it again only for a table data call
	 * that exceeds maxRowsPerPage.
	 */
	public boolean moreRowsAvailable = false; 
	
	// Licence state read by the result sets: without a licence the connection runs in trial mode,
	// where text values past the trial row limit are masked.
	public boolean trialMode = true;
	public int trialRowLimit = 0;
	
	//Used for logging purposes.
	public long queryStartTime;
	
	/**
	 * Set at the start of each executeCall. logPage measures page time from this moment.
	 */
	public long lastRequestTime;
	
	//Only used for logging purposes
	public long rowsFetched = 0;
	
	/**
	 * Names the current change log file. beginChangeSet sets it, and endChangeSet rebuilds both
	 * the .log.tmp and the .log path from it.
	 */
	private String changeSetTimestamp = "";
	
	private String cacheKeyName = null;
	
	//The list of types to be ignored by the connection
	private ArrayList<String> ignoredTypes = null;
	
	//The maximum number of digits allowed in a Float or Decimal column definition
	private int maxPrecision = -1;
	
	/**
	 * Last column name; no method of this class reads or writes it.
	 */
	private String lastColumnName = null;
	
	/**
	 * Filled on the first getUserConnectionKey call, so later changes to _userconnection do not
	 * reach the log lines.
	 */
	private String userConnectionKey = null;
	
    /**
     * Function columns of the current query, keyed by uppercased alias; loadScriptInfo rebuilds
     * them for each query.
     */
    private Hashtable<String, IdentityValue> scriptProcedures = new Hashtable<String, IdentityValue>();
	
	/**
	 * Constant literals of the current query, keyed by uppercased alias; loadScriptInfo rebuilds
	 * them together with scriptProcedures.
	 */
	private Hashtable<String, Token2> constantValues = new Hashtable<String, Token2>();
	
    /**
     * Created lazily from the schema name by getRsdSource; disconnect clears it.
     */
    private ScriptRegistry rsdSource;
    
    /**
     * Built by setupMappings during connect unless queries pass through unparsed. loadScriptInfo
     * and the where clause evaluation in executeCall use it.
     */
    FunctionRegistry identityFunctions = null;
	
	/**
	 * Defaults that connect replaces when EmptyValueMode or NullValueMode is set.
	 */
	NullHandlingMode emptyValueMode = NullHandlingMode.emptyDefault;
	NullHandlingMode nullValueMode = NullHandlingMode.nullDefault;
	
	/**
	 * Random id under which connect registers this connection in ConnectionPool3; disconnect
	 * unregisters it again.
	 */
	String sessionId = RandomIdGenerator.newRandomId();
	
	/**
	 * Created in connect. prepareCall and connect call authorize on it only when it reports itself
	 * configured.
	 */
	OAuthTokenManager oauthHandler = null;
	 
	/**
	 * LogRegistry id, set only when LogFile resolves to a path. While it is null, logMessage
	 * writes no file log; closeConnection removes the handler.
	 */
	private String logHandlerId = null;
	
	/**
	 * Starts as NO_VALUE. connect and setQueryCache set it, and a positive value attaches the
	 * shared query cache.
	 */
	int queryCacheSize = NO_VALUE;
	
    /**
     * Maximum age in seconds for metadata cache entries. The SchemaCacheDuration property
     * overrides it in connect, and 0 sends reads and writes to the per-instance cache with a
     * two-hour window.
     */
    int schemaCacheDuration = 3600;

	/**
	 * openConnection sets this to true on the connections it creates.
	 */
	boolean forceCache = false;

	private static Hashtable<String, Class> classCache = null;
    
    private StringConsumer logListener = null;
    
    /**
     * Digits used by hexEscape to write a byte as two uppercase hex characters.
     */
    private static final char[] HEX_DIGITS = new char[] {
    	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    	'A', 'B', 'C', 'D', 'E', 'F'
    };
    
	// Defaults to 15 when the Timeout property is not set or is not numeric
	public int getTimeout()
	{
		int timeout = 15;
		try
		{
			timeout = BooleanParser.parseInteger(getProperty("timeout"));
		} catch(Exception ex)
		{	
		}
		return timeout;
	}

	/**
	 * The first call reads _userconnection and keeps the value for the life of the instance.
	 */
	private String getUserConnectionKey()
	{
		if (userConnectionKey == null)
			userConnectionKey = getProperty(USER_CONNECTION_PROPERTY);
		return userConnectionKey;
	}

	/**
	 * Determines if a property is used to build the cache key. 
	 * If CacheKeyProperties is set in the app settings the properties listed there are used.
	 * Otherwise, all properties except SchemaCacheDuration and Other are included in cache key calculation
	 * @param name
	 * @return true if the property should be included in the cache key 
	 */
	private boolean isCacheKey(String name)
	{
		// A property name that fails this test is left out of the connection key.
		boolean ret = false;
		
		String inclCacheKey = AppSettings.settings.getString("CacheKeyProperties");
		
		if (!StringUtil.isNullOrEmpty(inclCacheKey))
		{
			// The lowercased name is searched as a substring of the setting's text, so the list
			// has to be written in lowercase. For example, "location,user" includes Location and
			// User.
			if (inclCacheKey.indexOf(name.toLowerCase()) != -1)
				ret = true;
		}
		else
		{
			// The default exclusion compares the whole name against SchemaCacheDuration and Other.
			if (!name.equalsIgnoreCase("schemacacheduration") && !name.equalsIgnoreCase("other"))
				ret = true;
		}
		return ret;
	}

	/**
	 * Resolve the scale (number of decimal digits used) based on the column size, data type and scale
	 * @param curValue the column size
	 * @param colSize the scale
	 * @param dataType
	 * @return The resolved scale, based on the column size, to avoid errors like "Value Does Not Fit in Buffer"
	 * @throws FunctionException if the parameters are not numeric values
	 */
	private String resolveScale(String curValue, String colSize, String dataType) throws FunctionException
	{
		// Returns null when either value is missing, so no scale is passed on.
		String ret = null;
		
		if (colSize == null || colSize.equals("") || curValue == null || curValue.equals(""))
			return ret;

		String lowerDataType = dataType.toLowerCase();
		// Only decimal, double and float are handled; other types return null.
		if (lowerDataType.equals("decimal") || lowerDataType.equals("double") || lowerDataType.equals("float"))
		{
			try
			{
				// Worked examples: a size of 3 and a scale of 4 give "2", because the scale
				// exceeds the size and is capped at size minus one. A size of 10 and a scale of 2
				// keep "2".
				int scale = BooleanParser.parseInteger(colSize);
				int maxScale = BooleanParser.parseInteger(curValue);
				if (scale > maxScale)
					ret = "" + (maxScale - 1);
				else 
					ret = "" + colSize;
			} catch (Exception ex)
			{
				throw ErrorFactory.create("InvalidConnectionProperty", "Invalid schema configuration: "
						+ "The scale and size (precision) must be numeric.", new Object[0]);
			}
		}
		return ret;
	}

	/**
	 * Resets the size to the value specified in the DefaultColumnSize property 
	 * if the current value is smaller than 1 and the data type is 'string'.
	 * Decimal, double and float columns take the MaxPrecision value when it is set.
	 * @param curValue
	 * @param dataType
	 * @throws FunctionException
	 */
	private String resolveColumnSize(String curValue, String dataType) throws FunctionException
	{
		// The result starts as the incoming value, so a non-numeric size passes through unchanged.
		String ret = curValue; 
		try
		{
			int colSize = 0;
			if (curValue != null && curValue.length() > 0)
				colSize = Integer.parseInt(ret);
			// A string column whose size is empty, 0 or negative gets DefaultColumnSize, which is
			// 2000 when unset. Other types keep their value at this step.
			if (colSize <= 0 && dataType.equalsIgnoreCase("string"))
				ret = "" + getDefaultColumnSize();
		} catch (Exception ex)
		{
			//Just ignore the error if the value is not numeric
		}
		// -1 means MaxPrecision has not been read yet. The first call parses it and stores 0 when
		// it is unset, so later changes to the property are not seen.
		if (maxPrecision == -1)
		{
			String value = getProperty("maxprecision");
			maxPrecision = 0;
			if (value != null && !value.equals(""))
			{
				try
				{
					maxPrecision = BooleanParser.parseInteger(value);
				} catch (Exception ex)
				{
					throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.", new Object[]{value});
				}
			}
		}
		// With MaxPrecision 18, a decimal column of size 38 becomes "18". Smaller sizes are
		// replaced too, for example 10 becomes 18.
		if (maxPrecision > 0)
		{
			String lowerDataType = dataType.toLowerCase();
			if (lowerDataType.equals("decimal") || lowerDataType.equals("double") || lowerDataType.equals("float"))
				ret = "" + maxPrecision;
		}
		return ret;
	}
	/**
	 * Resolves the type as 'string' if it is found in the IgnoreTypes list
	 * @param dataType
	 * @return the resolved data type
	 * @throws FunctionException 
	 */
	private String resolveIgnoredType(String dataType) throws FunctionException
	{
		String ret = dataType;
		
		// IgnoreTypes is parsed only once per instance; the lowercased list is then kept for all
		// later columns.
		if (ignoredTypes == null)
		{
			ignoredTypes = new ArrayList<String>();

			String value = getProperty("ignoretypes");
			if (value != null && !value.equals(""))
			{
				value = value.toLowerCase();
				try
				{
					String[] typesToIgnore = StringUtil.splitByChar(value, ',');
					for(int i = 0; i < typesToIgnore.length; i++)
					{
						ignoredTypes.add(typesToIgnore[i]);
					}
				} catch (Exception ex)
				{
					throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].", new Object[]{value});
				}
			}
		}
		// The type is compared lowercased. With IgnoreTypes "date,time", the type "Date" becomes
		// "string".
		if (ignoredTypes.size() > 0 && ignoredTypes.contains(dataType.toLowerCase()))
			ret = "string";
		return ret;
	}
	
	/**
	 * Returns the shared cache for a connection key and creates it on first use, so every
	 * connection with an equal key reads and writes the same entries.
	 */
	private static MetadataCache getMetadataCache(String connectionKey) 
	{
		MetadataCache cache;

		// Keys are lowercased, so keys that differ only in case share one cache.
		connectionKey = connectionKey.toLowerCase();

		synchronized(CACHE_LOCK)
		{
			cache = metadataCaches.get(connectionKey);

			if (cache == null) 
			{
				cache = new MetadataCache();
				metadataCaches.put(connectionKey, cache);
			}
		}

		return cache;
	}

	/**
	 * Drops the shared cache of a key; the next getMetadataCache call for that key starts with a
	 * new, empty cache.
	 */
	private void removeMetadataCache(String connectionKey) 
	{
		connectionKey = connectionKey.toLowerCase();
		
		synchronized(CACHE_LOCK)
		{
			if (metadataCaches.containsKey(connectionKey))
				metadataCaches.remove(connectionKey);
		}
	}

	/**
	 * Expires shared entries older than the given number of seconds; the per-instance cache is
	 * expired with the fixed two-hour window.
	 */
	private void expireCaches(int seconds) 
	{
		synchronized(CACHE_LOCK)
		{
			// The shared caches are expired only when seconds is positive; the per-instance cache
			// is expired in every case.
			if (seconds > 0)
			{
				for (String key : metadataCaches.keySet()) 
				{
					metadataCaches.get(key).expire(seconds);
				}
			}
			globalMetadataCache.expire(DEFAULT_CACHE_SECONDS);
		}
	}

	/**
	 * Builds a text dump with the cache count and, for each connection key, the dump text of that
	 * key's cache.
	 */
	static String dumpMetadataCache()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[MetaData Cache Dump Begin], Total: " + metadataCaches.keySet().size()).append("\n");

		for (String key : metadataCaches.keySet()) 
		{
			sb.append("\n").append("CONN [" + key + "]");
			sb.append(metadataCaches.get(key).dump());				
		}

		sb.append("[MetaData Cache Dump End]");
		return sb.toString();
	}
	
	/**
	 * Returns null when nothing is cached, and callers then query the scripts instead.
	 */
	private List<ColumnMetadata> loadCachedColumns(String connectionKey, String schema, int maxCacheTime)
	{
		List<ColumnMetadata> cols = null;

		// A duration of 0 reads the per-instance cache with the two-hour window. Any other value
		// reads the shared cache of the key, using that value as the maximum age. Names are
		// uppercased for lookup.
		if (maxCacheTime != 0)
		{
			MetadataCache metaDataCache = getMetadataCache(connectionKey);
			cols =  metaDataCache.getColumns(schema.toUpperCase(), maxCacheTime);
		}
		else
			cols =  globalMetadataCache.getColumns(schema.toUpperCase(), DEFAULT_CACHE_SECONDS);
		
		if (cols != null)
		{
			cols = ColumnUtils.copyRows(cols);
			
			logMessage("Retrieved " + cols.size() + " cached columns of the table " + schema + 
					" from the key [" + connectionKey + "]", 5);	
		}
		
		return cols;   
	}
	
	/**
	 * Only tables and views are cached; any other object type, or an empty name, returns null.
	 */
	private ColumnMetadata loadCachedTable(String connectionKey, String schema, ObjectType tableType, int maxCacheTime)
	{
		if (schema == null || schema.length() == 0)
			return null;

		ColumnMetadata table = null;

		if (tableType == ObjectType.ST_TABLE)
		{
			if (maxCacheTime != 0)
			{
				MetadataCache metaDataCache = getMetadataCache(connectionKey);		
				table = metaDataCache.getTable(schema.toUpperCase(), maxCacheTime);
			}
			else
				table = globalMetadataCache.getTable(schema.toUpperCase(), DEFAULT_CACHE_SECONDS);
		}
		else if (tableType == ObjectType.ST_VIEW)
		{
			if (maxCacheTime != 0)
			{
				MetadataCache metaDataCache = getMetadataCache(connectionKey);		
				table = metaDataCache.getView(schema, maxCacheTime);
			}
			else
				table = globalMetadataCache.getView(schema.toUpperCase(), DEFAULT_CACHE_SECONDS);
		}

		// The cached entry is cast to Arguments, so every entry stored by cacheTable must be an
		// Arguments instance, or this cast throws.
		if (table != null)
		{
			table =  new Arguments(AttributeItem.cloneItem(((Arguments)table).getAttributes(), false));
		}

		return table;
	}
		
	/**
	 * Empty column lists are not stored, so the next lookup queries again.
	 */
	private void cacheColumns(String connectionKey, String schema, List<ColumnMetadata> cols, int maxCacheTime)
	{
		if (cols == null || cols.size() == 0 || schema == null || schema.length() == 0)
			return;
	
		MetadataCache metaDataCache = getMetadataCache(connectionKey);		
		metaDataCache.putColumns(schema.toUpperCase(), cols);
		// A duration of 0 also writes the per-instance cache, which is the one loadCachedColumns
		// reads in that case.
		if (maxCacheTime == 0)
		{
			globalMetadataCache.putColumns(schema.toUpperCase(), cols);
		}
		
		logMessage("Caching " + cols.size() + " columns of the table " + schema + 
				" with the key [" + connectionKey + "]", 5);	
	}

	/**
	 * Stores the entry under its uppercased name in the shared cache, and also in the per-instance
	 * cache when the duration is 0.
	 */
	private void cacheTable(String connectionKey, String schema, ColumnMetadata table, ObjectType tableType, int maxCacheTime)
	{
		if (table == null || schema.length() == 0)
			return;
				
		MetadataCache metaDataCache = getMetadataCache(connectionKey);
		if (tableType == ObjectType.ST_TABLE)
		{
			metaDataCache.putTable(schema.toUpperCase(), table);
			if (maxCacheTime == 0)
				globalMetadataCache.putTable(schema.toUpperCase(), table);	
		}
		else if (tableType == ObjectType.ST_VIEW)
		{
			metaDataCache.putView(schema.toUpperCase(), table);
			if (maxCacheTime == 0)
				globalMetadataCache.putView(schema.toUpperCase(), table);
		}
	}

    /*
     * If the connection timeout is not a valid number the default (15 seconds) will be used.
     * @param seconds number of seconds
     */
	public void setTimeout(int seconds)
	{
		// Stored as text; getTimeout parses it back and returns 15 on failure.
		putProperty("timeout", "" + seconds);
	}   

	/**
	 * Location after the '~' check of resolveLocation, or "" when unset.
	 */
	public String getLocation()
	{	
		String value = resolveLocation(getProperty("location"));
		return  (value == null ? "" : value);
	}
	
	/**
	 * The default schema OFX uses Location itself. Any other schema uses the path that
	 * StringUtil.resolveAgainst builds from Location and the schema name.
	 */
	public String getSchemaFolder()
	{
	    String schemaName = getSchemaName();
	    if (schemaName.equalsIgnoreCase("OFX"))
	        return getLocation();
	    else
	        return StringUtil.resolveAgainst(getLocation(), schemaName);
	}

	/**
	 * Returns "" when LogFile is unset.
	 */
	public String getLogFile()
	{
		String value = resolveLocation(getProperty("logfile"));
		if (value == null)
			return "";
		return value;
	}
	
    /**
     * Normalize schema
     *
     * @return  "Normalize Schema" property
     */
	public boolean isNormalizeSchema() throws FunctionException
	{
        // An unset or empty NormalizeSchema stays false; otherwise the value is parsed with false
        // as the fallback.
        boolean ret = false; 
	    if (!StringUtil.isNullOrEmpty(getProperty("normalizeschema")))
	        ret = StringUtil.parseBoolean(getProperty("normalizeschema"), false);
	    return ret;
	}
	/**
	 * @return the PseudoColumns property
	 */
	public String getPseudoColumns()
	{
		return getProperty("PseudoColumns");
	}
	
	public void setPseudoColumns(String value )
	{
		putProperty("PseudoColumns", value);
	}
	private String resolveAlias(String location)
	{
		return null;
	}
	
	/**
	 * Only a non-empty value that starts with '~' is passed to resolveAlias; when that returns
	 * null, the value is kept.
	 */
	private String resolveLocation(String location)
	{
		if (location != null && location.length() > 0)
		{	
			if (location.charAt(0) == '~')
			{
				String aliasPath = resolveAlias(location);
				if (aliasPath != null)
					location = aliasPath;
			}
		}
		return location;
	}
	
	/**
	 * Returns the Location, or the canonical path of the current directory
	 * @return
	 * @throws Exception
	 */
	String getCanonicalLocation() throws Exception
	{
		// getLocation never returns null, so the current-directory fallback is not reached.
		String value = getLocation();
		if (value != null)
			return value;
		return new File(".").getCanonicalPath();
	}
	
	/**
	 * Returns the path, resolved to the local directory or the jar location
	 * @param path
	 * @return
	 */
	String resolvePath(String path, boolean createIfNeeded)
	{
		// Returns the path from the first rule that matches: empty or absolute paths as given,
		// then an alias, then the working directory, then the folder of the running code.
		try
		{
			if (StringUtil.isNullOrEmpty(path))
				return path;
			
			if (StringUtil.isAbsolutePath(path))
				return path;

			String aliasPath = resolveAlias(path);
			if (aliasPath != null)
				return aliasPath;
			
			String dirPath = StringUtil.resolveAgainst(new File(".").getCanonicalPath(), path);
			// With createIfNeeded, any existing file or folder in the working directory is
			// accepted; without it, only a directory is.
			if (createIfNeeded && StringUtil.fileExists(dirPath))
				return dirPath;
			if (StringUtil.isDirectory(dirPath))
				return dirPath;
			
			//If the folder doesn't exist try to use the jar file location
			String xdaPath = "";
			try
			{
				// Only a Windows drive path such as /C:/x.jar loses the URL's leading slash; a path
				// such as /opt/x.jar keeps it.
				String jarPath = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
				if (jarPath.matches("^/[A-Za-z]:.*"))
					jarPath = jarPath.substring(1);
				// Keeps the directory part of the code source path, everything before the last
				// '/'.
				xdaPath = jarPath.substring(0, jarPath.lastIndexOf('/'));
			} catch (Exception e)
			{
			}
			// Fallback: the path resolved against the code's folder, or against "" when that
			// lookup failed.
			dirPath = StringUtil.resolveAgainst(xdaPath, path);
			return dirPath;

		} catch (Exception e)
		{
			// Any failure gives null, so callers must handle a null result.
			return null;
		}
	}

	/**
	 * Builds the cache database options. Individual properties are applied first, then the
	 * CacheOptions list, which can only turn flags on.
	 */
	private CacheOptions buildCacheOptions() 
	{
		CacheOptions options = new CacheOptions();

		String storesUppercase = getStoresUppercaseIdentifiers();
		if(storesUppercase != null && storesUppercase.length() > 0)
			options.setStoresUppercaseIdentifiers(parseBoolean(storesUppercase));

		String storesLowercase = getStoresLowercaseIdentifiers();
		if(storesLowercase != null && storesLowercase.length() > 0)
			options.setStoresLowercaseIdentifiers(parseBoolean(storesLowercase));
		
		// Non-numeric transaction sizes and timeouts fall back to 0.
		String txNumber = getCacheTransactionSize();
		if(txNumber != null && txNumber.length() > 0)
			options.setTransactionSize(parseIntOr(txNumber, 0));

		String commandTimeout = getCacheCommandTimeout();
		if(commandTimeout != null && commandTimeout.length() > 0)
			options.setCommandTimeout(parseIntOr(commandTimeout, 0));

		String enforcePrimaryKeys = getEnforcePrimaryKeys();
		if(enforcePrimaryKeys != null && enforcePrimaryKeys.length() > 0)
			options.setEnforcePrimaryKeys(parseBoolean(enforcePrimaryKeys));
		else
		{
			// The EnforcePrimaryKeys app setting applies only when the connection property is
			// empty.
			String defaultEnforcePrimaryKeys = AppSettings.settings.getString("EnforcePrimaryKeys");
			if(defaultEnforcePrimaryKeys != null && defaultEnforcePrimaryKeys.length() > 0)
				options.setEnforcePrimaryKeys(parseBoolean(defaultEnforcePrimaryKeys));
		}

		String cacheOptions = connectionProperties.get("cacheoptions");
		if(cacheOptions != null && cacheOptions.length() > 0)
		{
			// Whitespace is removed and names are compared case-insensitively. For example,
			// "AutoCommit, DropExisting" sets both flags; unknown names are ignored.
			String[] optionNames = StringUtil.replaceAllRegex(cacheOptions, "\\s+", "").split(",");
			for (String option : optionNames) 
			{
				if(option.equalsIgnoreCase("AutoCommit")) 
					options.setAutoCommit(true);
				else if(option.equalsIgnoreCase("AutoTruncateStrings")) 
					options.setAutoTruncateStrings(true);
				else if(option.equalsIgnoreCase("AlterSchema")) 
					options.setAlterSchema(true);
				else if(option.equalsIgnoreCase("WithTruncate")) 
					options.setWithTruncate(true);
				else if(option.equalsIgnoreCase("DropExisting")) 
					options.setDropExisting(true);
				else if(option.equalsIgnoreCase("EnforcePrimaryKeys")) 
					options.setEnforcePrimaryKeys(true);
				else if(option.equalsIgnoreCase("ReplaceInvalidDatesWithNull")) 
					options.setReplaceInvalidDatesWithNull(true);
				else if(option.equalsIgnoreCase("StoresUppercaseIdentifiers")) 
					options.setStoresUppercaseIdentifiers(true);
				else if(option.equalsIgnoreCase("StoresLowercaseIdentifiers")) 
					options.setStoresLowercaseIdentifiers(true);
				else if(option.equalsIgnoreCase("ContinueOnError")) 
					options.setContinueOnError(true);
			}
		}
		return options;
	}

	public void setLocation(String value)
	{
		putProperty("Location", value);
	}
	
	/**
	 * Used to set properties in the connection string object
	 * @param name
	 * @param value
	 */
	public void setProperty(String name, String value)
	{
		putProperty(name,value);
	}
	/**
	 * Every property write goes through here, including setProperty and the settings loaders.
	 */
	public void putProperty(String name, String value)
	{
		// For example, "Cache Location" is stored as "cachelocation". getProperty only lowercases,
		// so lookups must use the form without spaces.
		String lower = StringUtil.replaceAllRegex(name.toLowerCase(), "\\s+", "");
		if (connectionProperties == null)
			connectionProperties = new Hashtable<String, String>();
		// A null value is ignored and does not remove an existing entry.
		if (value != null)
		{
			connectionProperties.put(lower, value);
			//Also store uid and pwd as user and password
			if( name.equals("uid") )
				connectionProperties.put("user", value);			
			if( name.equals("pwd") )
				connectionProperties.put("password", value);
		}
		
		// Once connect has computed a key, each write recomputes it. A change to a cache-key
		// property therefore moves this connection to a different shared metadata cache.
		if (!StringUtil.isNullOrEmpty(connectionKey))
			connectionKey = getConnectionString(true);
	}
	
	public String getProperty(String name)
	{
		return connectionProperties.get(name.toLowerCase());
	}
	
	/**
	 * Loads the settings held in the Other, ApplicationSettings and ProfileSettings properties, in
	 * that order.
	 */
	public void loadAppSettings() throws Exception
	{		
		// Each source is stored through putProperty, so a later source overwrites keys set by an
		// earlier one, and all of them overwrite values set before.
		if (connectionProperties.containsKey("other"))
			loadSettingsFile(connectionProperties.get("other"));

		if (connectionProperties.containsKey(APPLICATION_SETTINGS_PROPERTY))
			loadSettingsFile(connectionProperties.get(APPLICATION_SETTINGS_PROPERTY));
		
		if (connectionProperties.containsKey(PROFILE_SETTINGS_PROPERTY))
			loadSettingsFile(connectionProperties.get(PROFILE_SETTINGS_PROPERTY));
	}
	
	/**
	 * Parses the text with ProviderUtils.parseProperties and stores each pair on this connection.
	 */
	public void    loadSettingsFile(String settings) throws Exception
	{
		Hashtable hashtable = ProviderUtils.parseProperties(settings);
		
        //Copy the properties in the connection object
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements())
		{
			String name = (String)enumeration.nextElement();
			this.putProperty(name, (String)hashtable.get(name));
		}
	}

	/**
	 * Loads a settings file named by RuntimeSettings; an unset property does nothing.
	 */
	public void loadRuntimeSettings() throws Exception 
	{
		String path = connectionProperties.get("runtimesettings");
		if (path == null || path.length() <= 0)
			return;

		// A path that is set but does not exist is an error.
		if (!new File(path).exists())
		{
			String msg = "Loading runtime settings failed. The file specified does not exist. File: {0}.";
			throw ErrorFactory.create("ConnectionException", msg, new Object[]{path});
		}
		String fileContent = StringUtil.readTextFile(path);
		
		// Surrounding whitespace is trimmed first, so blank lines at the ends do not become empty
		// entries. For example, "a=1\r\nb=2\n" becomes "a=1;b=2".
		int i = 0;
		while(i < fileContent.length() && Character.isWhitespace(fileContent.charAt(i)))
		{
			i++;
		}
		int j = fileContent.length() - 1;
		while(j > i && Character.isWhitespace(fileContent.charAt(j)))
		{
			j--;
		}
		fileContent = fileContent.substring(i, (j+1));
		//Ensure that the newline characters will be treated as semicolons
		fileContent = fileContent.replaceAll("\r\n", "\n").replaceAll("\n", ";");

		Hashtable hashtable = ProviderUtils.parseProperties(fileContent);
		
        //Copy the properties in the connection object
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			this.setProperty(key, (String)hashtable.get(key));
		}
	}
	
	/**
	 * Adds defaults for the input properties that sys_connect declares, and only when the
	 * HasDynamicProperty app setting is true.
	 */
	public void loadDynamicProperties() throws Exception
	{
		if (!AppSettings.settings.getBoolean("HasDynamicProperty"))
			return;

		List<ColumnMetadata> cols = getInputProperties();
		for (ColumnMetadata col: cols)
		{
			String propName = col.get("info:name");
			if (propName != null)
			{
				propName = StringUtil.replaceAllRegex(propName.toLowerCase(), "\\s+", "");
				// Defaults fill only properties that are not set yet; a missing default is stored
				// as "".
				if (!connectionProperties.containsKey(propName))
				{
					String propValue = col.get("info:default");
					connectionProperties.put(propName, propValue == null? "" : propValue);
				}
			}
		}

	}
	
	/**
	 * Returns the input columns of sys_connect, or an empty list when the script exists neither in
	 * the schema folder nor in the registry.
	 */
	public List<ColumnMetadata> getInputProperties() throws Exception
	{
		List<ColumnMetadata> properties = new ArrayList<ColumnMetadata>();

		String tableName = "sys_connect";
		String scriptName = tableName + "." + "rsd";		
			
		if (StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptName)) 
			|| getRsdSource().contains(scriptName))
		{
			List<ColumnMetadata> cols = getTableInfo(tableName, true);
		
			for (ColumnMetadata col : cols)
			{
				String property = col.get("info:type");
				if (property != null && property.equalsIgnoreCase("input"))
					properties.add(col);
			}
		}
		
		return properties;
	}
	
	/**
	 * CacheDriver takes precedence over CacheProvider; the embedded Derby driver is the fallback.
	 */
	public String getCacheDriver() 
	{
		
		String driverClass = null;
		driverClass = getProperty("cachedriver");
		if (StringUtil.isNullOrEmpty(driverClass))
			driverClass = getProperty("cacheprovider");
		if (driverClass == null || driverClass.length() <= 0)
			driverClass = DERBY_DRIVER_CLASS;
		return driverClass;
	}
	
	/**
	 * A string is derived only for Derby without CacheConnection, for example "jdbc:derby:<data
	 * folder>;create=true". Other drivers get the property as set, possibly null, which connect
	 * rejects.
	 */
	public String getCacheConnectionString() throws Exception
	{
		String ret = getProperty("cacheconnection");
		if (StringUtil.isNullOrEmpty(ret) && getCacheDriver().toLowerCase().equals(DERBY_DRIVER_CLASS.toLowerCase()))
		{
			String cacheLocation = getCacheLocation();
			if (StringUtil.isNullOrEmpty(cacheLocation))
			{
				// The derived folder is also stored as CacheLocation, so later calls reuse it
				// instead of deriving it again.
				usingDefaultLocation = true;
				cacheLocation = resolveDataFolder();
				putProperty("cachelocation", cacheLocation) ;
			}
			ret = "jdbc:derby:" + cacheLocation + ";create=true";
		}
		
		return ret;
	}
	
	/**
	 * Only a non-empty Location whose absolute path names no existing file or folder is rejected.
	 */
	private void validateLocation() throws Exception
    {
        String location = getLocation();
        if (!StringUtil.isNullOrEmpty(location) && !StringUtil.fileExists(StringUtil.toAbsolutePath(location)))
        {
            String message = "The file or the folder provided in the connection string does not exist. Location: {0}";
            throw ErrorFactory.create("ConnectionException", message, new Object[]{location});
        }
    }
	
	/**
	 * Chooses the folder for the default Derby cache; validateLocation runs first, so a bad
	 * Location fails here.
	 */
	String resolveDataFolder() throws Exception
	{
        validateLocation();
		
        String value = "";
        String fullPath = StringUtil.toAbsolutePath(getLocation());
        String tempPath = this.resolvePath(getLocation(), false);
        
        // With a Location set, the cache lives in its "cache" subfolder.
        if (!StringUtil.isNullOrEmpty(fullPath))
            return StringUtil.resolveAgainst(fullPath, cacheFolderName);
        if (!StringUtil.isNullOrEmpty(tempPath))
            StringUtil.resolveAgainst(tempPath, cacheFolderName);
        
		try
		{
			// Without a Location, the file name of the running code, minus its extension, is
			// resolved through resolvePath. For example, "driver.jar" gives "driver".
			String xdaPath = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
			File xdaFile = new File(xdaPath);
			
			value = xdaFile.getName();
			int p = value.lastIndexOf('.');
			if (p > -1)
				value = value.substring(0, p);
			
		} catch (Exception e)
		{
		}
		
		value =  resolvePath(value, true) ;
		String tempValue = value;
		//Verify we have permissions to use this path
		File f = new File(value);
		boolean hasPermissions = true;
		// Probe: when nothing exists at the path, a file is created there and deleted again in the
		// finally block.
		if (!f.exists())
		{
			try
			{
				hasPermissions = f.createNewFile();
			}
			catch(Exception ex)
			{
				//Ignore any exceptions regarding file creation
			}
			finally
			{
				if (f.exists())
					try
					{
						f.delete();
					}
					catch (Exception e)
					{
						//Ignore any exception during cleanup
					}
			}
			hasPermissions = (hasPermissions || f.exists());
		}

		hasPermissions = (hasPermissions || f.canRead() || f.canWrite());
		if (!hasPermissions)
			value = tempValue;
			
		return value;
	}


	public String getCacheLocation()
	{
		return resolveLocation(getProperty("cachelocation"));
	}

	/**
	 * Parse failures give false.
	 */
	private boolean parseBoolean(String value) 
	{
		boolean result = false;
		try 
		{
			result = BooleanParser.parseBoolean(value);
		} catch (Exception e) 
		{
		}
		return result;
	}

	/**
	 * Null or non-numeric text gives the default.
	 */
	private int parseIntOr(String value, int def)
	{
		int result = def;
		try 
		{
			result = Integer.parseInt(value);
		} catch (Exception e) 
		{
		}
		return result;
	}
	
	/**
	 * CacheMetadata lets queryTableSchema and getTableColumnsFromDb read and write schema rows in
	 * the JDBC cache database.
	 */
	public boolean isCacheMetadata() 
	{ 
		return getBoolProperty("cachemetadata", false);  
	}
	
	public boolean isReplaceInvalidDates() 
	{
		try
		{
			return getBoolProperty(REPLACE_INVALID_DATES_PROPERTY, false);
		} catch(Exception ex)
		{	
		}
		return false;

	}

	/**
	 * Returns true when EnableMultipleSyncs is unset; a set value that fails to parse gives false.
	 */
	public Boolean isEnableMultipleSyncs() 
	{
		 String value = getProperty(ENABLE_MULTIPLE_SYNCS_PROPERTY);
		 boolean bool=true;
		
		 if(value != null && value.length() > 0)
		 {
			bool = parseBoolean(value);
		 } 		 
		 return bool; 
	}

 /**
  * If True, identifiers required to store results in a cache will be translated to uppercase.
  * @return
  */
	public String getStoresUppercaseIdentifiers() 
	{
		return connectionProperties.get(STORES_UPPERCASE_PROPERTY);
	}
	
 /**
  * If True, identifiers required to store results in a cache will be translated to lowercase.
  * @return
  */
	public String getStoresLowercaseIdentifiers()
	{
		return connectionProperties.get(STORES_LOWERCASE_PROPERTY);
	}
	
	public String getEnforcePrimaryKeys()
	{
		return connectionProperties.get(ENFORCE_PRIMARY_KEYS_PROPERTY);
	}
	
	public String getCacheTransactionSize()
	{
		return connectionProperties.get(CACHE_TRANSACTION_SIZE_PROPERTY);
	}

	/**
	 * Returns the timeout used when executing cache commands
	 */
	public String getCacheCommandTimeout()
	{
		return connectionProperties.get(CACHE_COMMAND_TIMEOUT_PROPERTY);
	}

	/**
	 * Returns 2000 when DefaultColumnSize is unset; a set value goes through
	 * ProviderUtils.parseIntOrFail.
	 */
	public int getDefaultColumnSize() throws FunctionException
    {
		String value = connectionProperties.get(DEFAULT_COLUMN_SIZE_PROPERTY);

		if(value == null || value.length() <= 0)
			value = "2000";
        return ProviderUtils.parseIntOrFail(value);
    }

	/**
	 * Sets the location used to cache the database
	 *
	 * @param value
	 */

	public void setCacheLocation(String value)
	{
		// Unlike putProperty, empty values are skipped and the connection key is not recomputed.
		if (!StringUtil.isNullOrEmpty(value))
		{
			if (connectionProperties == null)
				connectionProperties = new Hashtable<String, String>();
			connectionProperties.put("cachelocation", value);
		}
	}


	/**
	 * Offline is parsed leniently, so an unparsable value counts as false. When true,
	 * getTableColumnsFromDb does not run its script.
	 */
	public boolean isOffline()
	{
		return parseBoolean(getProperty("offline"));
	}

	public void setOffline(boolean value)
	{
		putProperty("offline", "" + value);
	}

	
	List<ColumnMetadata> getSchemaColumns(String schemaName) throws Exception
	{
		return getColumns(schemaName);
	}

	
	/**
	 * Returns "OFX" when multiple schemas are off or neither Schema nor Profile is set.
	 */
	public String getSchemaName()
	{
		String schemaName = getSchemaOrProfile();
		if (schemaName == null || schemaName.length() <= 0)
			schemaName = "OFX";
		return schemaName;
	}
    
    private String getSchemaOrProfile()
    {
        // Without the AllowMultipleSchemas app setting, Schema and Profile are ignored.
        if (!AppSettings.settings.getBoolean("AllowMultipleSchemas"))
            return "";

        String schemaName = getProperty(SCHEMA_PROPERTY);
        if (schemaName == null || schemaName.length() <= 0)
            schemaName = getProperty(PROFILE_PROPERTY);

        return schemaName;
    }
	
	    
    /**
     * Returns the script source to be used by this connection.
     * @return
     * @throws Exception
     */
    public ScriptRegistry getRsdSource() throws Exception
    {
        // Created once from the schema name at first use. disconnect clears it, so a later connect
        // can pick a different schema.
        if (rsdSource == null)
        {            
            rsdSource = ScriptRegistry.forSchema(getSchemaName());
        }
        return rsdSource;
    }

	
	public int getVerbosity()
	{
		// Returns 1 when Verbosity is unset or not a number.
		int verbosity = 1;

		try
		{
			String value = getProperty("verbosity");
			if (value != null && !value.equals(""))
				verbosity = StringUtil.parseInt(getProperty("verbosity"), 1);
		}
		catch (FunctionException ex)
		{
			verbosity = 1;
		}
		return verbosity;
	}
	
    public String getMaxLogFileSize()
    {
        return getProperty(MAX_LOG_FILE_SIZE_PROPERTY);
    }

	/**
	 * Stores a fresh per-instance id as _userconnection. Its underscore prefix keeps it out of the
	 * connection key.
	 */
	public OfxConnection()
	{
		this.setProperty(USER_CONNECTION_PROPERTY, nextConnectionKey() );
	}

	 /**
	  * Taken under CACHE_LOCK, so concurrent constructors get distinct values.
	  */
	 private String nextConnectionKey()
	 {
		 String key = "";
		 synchronized(CACHE_LOCK)
		 {
			 key = "" + nextConnectionId++;
		 }
		 return key;
	 }
	 
	 /**
	  * Returns one monitor per uppercased name, shared across all connections and never removed.
	  * queryColumns holds it, so only one thread at a time loads the columns of a given table.
	  */
	 private Object getLockFor(String schemaObject)
	 {
		 Object obj;
		 synchronized(CACHE_LOCK)
		 {
			 schemaObject = schemaObject.toUpperCase();
		 
			 if (lockByName.containsKey(schemaObject))
				 obj = lockByName.get(schemaObject);
			 else
			 {
				 obj = new Object();
				 lockByName.put(schemaObject, obj);
			 } 
		 }
		 return obj;
	 }


	 /**
	  * Uses the PseudoColumns property as the directive list.
	  */
	 public List<ColumnMetadata> getColumnsWithPseudo(String tableName) throws Exception
	 {
		 return getColumnsForTable(tableName, getPseudoColumns());
	 }
	 
	 
	/**
	 * Reads the info rows of the table's script and filters them with the pseudo-column
	 * directives.
	 */
	public List<ColumnMetadata> getColumnsForTable(String tableName, String pseudoCols)
			throws Exception
	{
		List<ColumnMetadata> infoList = getTableInfo(tableName, true);
		return filterColumns(tableName, infoList, pseudoCols);
	}
	
	/**
	 * Builds result column rows from script info rows. Output and data columns are always taken;
	 * input columns only when the directives match. Ordinals count only visible columns, so hidden
	 * rows leave no gaps.
	 */
	public List<ColumnMetadata> filterColumns(
			String tableName, List<ColumnMetadata> columns, String pseudoCols)
			throws FunctionException
	{
		List filter = ColumnUtils.filterDirectives(pseudoCols, tableName);

		List<ColumnMetadata> cols = new ArrayList<ColumnMetadata>();
		//Temp list of key columns
		List<ColumnMetadata> keyColumns = new ArrayList<ColumnMetadata>();
		int ordinal = 0;
		
		boolean hide = isNormalizeSchema();

		for (int i = 0; i < columns.size(); i++)
		{

			String isList = "false";

			ColumnMetadata infoItem = columns.get(i);
			String colType = infoItem.get("info:type").toUpperCase();

			if (colType.equals("OUTPUT") || colType.equals("DATA")
					|| (colType.equals("INPUT") && (ColumnUtils.matchesFilter(filter, infoItem)))) {

				String colName = infoItem.get("info:name");

				// Names with a wildcard are kept only when pseudoCols is exactly "*=*".
				if (colName.contains("*") && !"*=*".equals(pseudoCols))
					continue;

				// For example, "Tags#" becomes "Tags" with islist set to "true".
				if (colName.endsWith("#")) 
				{
					colName = colName.substring(0, colName.length() - 1);
					isList = "true";
				}

				String colDataType = infoItem.get("info:datatype");

				// A missing type becomes "string"; then IgnoreTypes may also turn a listed type
				// into "string".
				if (colDataType == null || colDataType.equals(""))
					colDataType = "string";
				colDataType = resolveIgnoredType(colDataType);

				boolean isKey = StringUtil.parseBoolean(infoItem.get("info:iskey"),false);

				boolean isReadOnly = StringUtil.parseBoolean(infoItem.get("info:isreadonly"), false);
				String colIsNullable = infoItem.get("info:isnullable");

				String colDescription = infoItem.get("info:description");
				if (colDescription == null || colDescription.length() <= 0)
					colDescription = colName;

				String colProperties = infoItem.get("info:properties");

				String colSize = infoItem.get("info:columnsize");
				colSize = resolveColumnSize(colSize, colDataType);

				String decDigits = infoItem.get("info:scale");
				// The scale is capped against the resolved size, not the raw one, so a
				// MaxPrecision cap can also lower the scale.
				decDigits = resolveScale(colSize, decDigits, colDataType);

				String isOwnedByDB = infoItem.get("IsOwnedByDB");
				
				//Do not expose hidden columns in metadata.
                boolean isHidden = StringUtil.parseBoolean(infoItem.get("IsHidden"), false);
                //Support normalizeschema feature if it is enabled
                if  (isHidden != true && hide == true)
                {
                	// With NormalizeSchema on, an explicit normalized value of false hides the
                	// column; an unset or unparsable value keeps it.
                	String isNormalized = infoItem.get("info:normalized");
                	if (!StringUtil.isNullOrEmpty(isNormalized) && StringUtil.parseBoolean(isNormalized, true) == false)
                		isHidden = true;
                }
                
                if (isHidden == false) 
                {
					ColumnMetadata col = ColumnUtils.buildColumnRow(tableName,
							colName, colSize, ordinal++, colDataType,
							isKey, isReadOnly, colIsNullable, colDescription,
							colProperties, decDigits, false, isOwnedByDB, isHidden);

					col.set("islist", isList);
					col.set("info:type", colType);

					if (isKey)
						keyColumns.add(col);

					
					String other = infoItem.get("info:other");
					if (other != null)
						col.set("other", other);

					String alias = infoItem.get("info:alias");
					if (alias != null)
						col.set("alias", alias);
					
					String required = infoItem.get("info:required");
					if (required != null)
						col.set("required", required);
					
					String references = infoItem.get("info:references");
					if (references != null)
						col.set("references", references);

					// add all the "other" attributes to the result columns
					String[] names = infoItem.findNames("other:*");
					// Every "other:" attribute is copied to the result row under its full name.
					for (int j = 0; j < names.length; j++) {
						col.set(names[j],
								infoItem.get(names[j]));
					}

					cols.add(col);
                }
			}
		}
		return cols;

	}

	public List<ColumnMetadata> getStoredProcedures() throws Exception
	{
		return getTableList(ObjectType.ST_STORED_PROCEDURE);
	}
	
	/**
	 * Collects the TableName of each procedure row, in getTableList order.
	 */
	public List<String> getStoredProcedureNames() throws Exception
	{
		List <String> names = new ArrayList<String>();
		List<ColumnMetadata> procList = getStoredProcedures();
		for (ColumnMetadata infoItem : procList)
		{
			String name = infoItem.get("TableName");
			names.add(name);
		}
		return names;
	}
	
	public List<ColumnMetadata> getTableInfo(String tableName, boolean isTable)  throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("@info", "1");

		String scriptName = getScriptPath(tableName, isTable);

		return Lms.toList(callScript(scriptName, parameters, MODE_ONE, CallKind.CALL_INFO));
	}
	/**
	 * Same as getTableInfo but uses the given script name as it is, without a folder or an
	 * extension.
	 */
	public List<ColumnMetadata> getInfoForTable(String scriptName)  throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("@info", "1");
		return Lms.toList(callScript(scriptName, parameters, MODE_ONE, CallKind.CALL_INFO));

	}
	/**
	 * hasData must have at least one slot; the method sets it to tell the caller whether the
	 * generic sys_data.rsd script was chosen.
	 */
	public String resolveRsdPath(String tableName, boolean isTable, final Boolean[] hasData) throws Exception 
	{

	    String scriptFileName = tableName + "." + "rsd";
        String scriptPath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);
        File scriptFile = new File(scriptPath);
        boolean fileExists = (scriptFile.exists() || getRsdSource().contains(scriptFileName));
        
        // A table without its own script falls back to sys_data.rsd when the schema has a data
        // file.
        if (fileExists == false && isTable && ColumnUtils.hasDataFile(getSchemaFolder(), getRsdSource()))
        {
            hasData[0] = true;
            return StringUtil.resolveAgainst(getSchemaFolder(), "sys_data" + "." + "rsd");                    
        }

        hasData[0] = false;
        return getScriptPath(tableName, isTable);
	}
	
	/**
	 * Rebuilds this query's function-column and constant lookups, keyed by uppercased column alias;
	 * the table's script schema is fetched at most once and only when a function column appears.
	 */
	public void loadScriptInfo(ColumnInfo6 queryPlan) throws Exception
	{
		scriptProcedures.clear();
		constantValues.clear();
		
		List<ColumnRef> columns = null;
		String tableName = "";
		// Columns come from a plain select, or from the subquery of an INSERT ... SELECT; any
		// other statement leaves both lookups empty.
		if (queryPlan.getSelect() != null)
		{
			columns = queryPlan.getSelect().columns;
			tableName = queryPlan.getSelect().tableName;
		}
		else if (queryPlan.getInsertSelect() != null && queryPlan.getInsertSelect().getSubquery() != null)
		{
			columns = queryPlan.getInsertSelect().getSubquery().columns;
			tableName = queryPlan.getInsertSelect().getSubquery().tableName;
		}
			
		if (columns != null)
		{
			List<ColumnMetadata> proceduresSchema = null;
			for (ColumnRef col : columns)
            {
			    if (col instanceof FunctionCall)
                {
			        // The procedure schema is fetched only once a function column appears and a
			        // table name is known; otherwise null is passed on.
			        if (proceduresSchema == null && !StringUtil.isNullOrEmpty(tableName))
			            proceduresSchema = getColumns(tableName, MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA);
                    scriptProcedures.put(col.alias.toUpperCase(), IdentityValue.create((FunctionCall)col, identityFunctions, tableName, proceduresSchema));
                }
			    else if (col.kind == ItemKind.Constant)
                {
                    constantValues.put(col.alias.toUpperCase(), col.literal);
                }
            }			
		}
	}
	
	/**
	 * Lookup is case-insensitive; returns null when the last loadScriptInfo saw no such alias.
	 */
	public IdentityValue getProcedure(String name)
	{
		name = name.toUpperCase();
		if (scriptProcedures.containsKey(name))
			return scriptProcedures.get(name);
		return null;
	}
	
	/**
	 * Lookup is case-insensitive; returns null when the alias was not a constant column.
	 */
	public Token2 getConstant(String name)
	{
		name = name.toUpperCase();
		if (constantValues.containsKey(name))
			return constantValues.get(name);
		return null;
	}
	
	/**
	 * "Accounts" becomes "<schema folder>/Accounts.rsd" for a table and "Accounts.rsb" otherwise.
	 * A name containing any dot is used as given.
	 */
	public String getScriptPath(String scriptFileName, boolean isTable)
	{
		if (scriptFileName.indexOf('.') >= 0  ) 
		{
			return combinePath(getSchemaFolder(), scriptFileName);

		}
		else 
		{
			return combinePath(getSchemaFolder(), scriptFileName) + (isTable ? ".rsd" : ".rsb");	
		}
	}

/**
 * Returns the absolute Location if it is set, otherwise the default folder.
 * 
 * @param defaultFolder the value returned if no location is found. 
 * @return the location resolved.
 */
	public String resolveFolder(String defaultFolder)
	{
		// Location as an absolute path when set, otherwise the given default.
		String serverLocation = StringUtil.toAbsolutePath(getLocation());
		if (!StringUtil.isNullOrEmpty(serverLocation))
			return serverLocation;
		return defaultFolder;
	
	}
	
	/**
	 * Joins the URL-encoded pairs as "k=v&k2=v2", in Hashtable enumeration order, which is
	 * unspecified; an empty table gives "".
	 */
	public static String buildQueryString(Hashtable parameters) throws FunctionException
	{
		String query = "";

		Enumeration enumeration = parameters.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			if (query != "")
				query += "&";
			query += StringUtil.urlEncode(key);
			query += "=";
			query += StringUtil.urlEncode((String)parameters.get(key));
		}
		return query;
	}
	
	
	/**
	 * combinePath("/s/", "t.rsd") gives "/s/t.rsd". A trailing "db.rsc" is cut from the base, and
	 * an empty base returns the path alone.
	 */
	public static String combinePath( String basePath, String path)
	{
		if (basePath.endsWith("/"))
			basePath = basePath.substring(0, basePath.length() - 1);
		if (basePath.endsWith("db.rsc"))
			basePath = basePath.substring(0, basePath.length() - "db.rsc".length());
		
		
		if (path.startsWith("/"))
			return basePath + path;
		if (!StringUtil.isNullOrEmpty(basePath))
			return basePath + "/" + path;
		return path;
	}


	/**
	 * The rsb path is Location when it holds .dll files, else its bin subfolder when that does,
	 * else null. Lookup errors are ignored, so the client is created in every case.
	 */
	void initClient() throws FunctionException
	{
		String rsbPath = null;
		try
		{
		    String location = StringUtil.toAbsolutePath(getLocation());
			if (!StringUtil.isNullOrEmpty(location))
			{
				String binLocation = StringUtil.resolveAgainst(location, "bin");
				if (StringUtil.listFilesMatching(location, "*.dll").length != 0)
				{
					rsbPath = location;
				}
				else if (StringUtil.isDirectory(binLocation) && StringUtil.listFilesMatching(binLocation, "*.dll").length != 0)
				{
					rsbPath = binLocation;
				}
			}
		} catch (Exception ex)
		{
		}
		httpClient = new OfxDataProvider(null,  rsbPath, createClientFactory());
	}
	
	/**
	 * Last row of the most recent executeCall; null before any call.
	 */
	public ColumnMetadata getLastRow()
	{
		return lastRow;
	}
	
	/**
	 * Handles the Timeout and FlatProcedureResults parameters. A query returns the current value
	 * as text; otherwise the given value is stored. Any other name returns "".
	 */
	String   handleProcedureParam( ProcedureParameter parameter )
	{
		String result = "";
		
		if (parameter.isNamed("Timeout"))
		{
			if (parameter.isQuery())
				result = StringUtil.intToString(getTimeout());
			else
				setTimeout(parameter.getIntValue());
		}
		else if (parameter.isNamed("FlatProcedureResults"))
		{
			if (parameter.isQuery())
				result = (isFlat() ? "True" : "False");
			else
				setFlat(parameter.getBooleanValue());
		}
		return result;
	}

	/**
	 * Starts a replication change log; without ReplicationLogFolder, nothing is opened.
	 */
	public void beginChangeSet(String tableName, TableColumnMapper source, boolean extended) throws FunctionException
	{
		if (!isReplicationEnabled())
			return;
		
		// The timestamp names the file. It is opened for appending with a .log.tmp suffix, and
		// endChangeSet renames or deletes it.
		changeSetTimestamp = new DateFormatter().format("yyyy_MM_dd_HH_mm_ss_SSS");

		String path = getStringProperty(REPLICATION_LOG_FOLDER_PROPERTY, "");
		File targetFile = new File(path);

		targetFile.mkdirs();
		path = StringUtil.resolveAgainst(path,changeSetTimestamp+".log.tmp");
		

		try {
			changeLogWriter = new BufferedWriter( new FileWriter(path, true));
		} catch (Exception ex) {
			throw new FunctionException("fireBeginChangeSet", StringUtil.getErrorMessage(ex));	
		}
	}
	
	
	public void endChangeSet(String tableName, boolean success)
	{
		if (!isReplicationEnabled())
			return;

		// On success the .tmp file is renamed to .log; on failure it is deleted. Errors are only
		// logged, and the writer is cleared either way, so the next change set starts fresh.
		if (changeLogWriter != null) {
			try {
				changeLogWriter.close();
				String fileName = getStringProperty("replicationlogfolder", "");
				fileName = StringUtil.resolveAgainst(fileName,changeSetTimestamp+".log.tmp");
				String newFileName = getStringProperty("replicationlogfolder", "");
				newFileName = StringUtil.resolveAgainst(newFileName,changeSetTimestamp+".log");
				if (success)
					new File(fileName).renameTo(new File(newFileName));
				else 
					StringUtil.deleteQuietly(fileName);
			} catch (Exception ex) {
				logMessage("FireEndChangeSet: " + StringUtil.getErrorMessage(ex), VERBOSITY_DEFAULT);
			} finally {
				changeLogWriter = null;
			}
		}
	}
	
	/**
	 * Updates are logged as INSERT OR REPLACE, so replaying the log overwrites the old row.
	 */
	public void logRowUpdate(String tableName, ResultSet rs) throws Exception
	{
		//Same as Insert or Replace in SQLite 
		writeInsertOrReplace(tableName, rs);
	}
	
	public void logRow(String tableName, ResultSet rs) throws Exception
	{
		writeInsertOrReplace(tableName, rs);	
	}

	/**
	 * Writes one statement per row, for example INSERT OR REPLACE INTO [Orders] (Id,Name) VALUES
	 * (1,'a'); the column order follows the result set.
	 */
	private void writeInsertOrReplace(String tableName, ResultSet rs) throws Exception
	{
		if (!isReplicationEnabled())
			return;
		
		if (changeLogWriter != null)
		{
			StringBuilder columnNames = new StringBuilder();
			StringBuilder values = new StringBuilder();
			
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) 
			{
				if (i > 1) 
				{
					values.append(",");
					columnNames.append(",");
				}
				columnNames.append(rs.getMetaData().getColumnName(i));
				values.append(normalizeValue(rs.getObject(i), rs.getMetaData().getColumnTypeName(i)));
			}
			
			try
			{
				String tmp = "INSERT OR REPLACE INTO [" + tableName + "] (" + columnNames.toString() +  ") VALUES (" + 
				values.toString() + ");";
				changeLogWriter.write(tmp + StringCodec2.newLine() );
			} catch (Exception ex)
			{
				throw new FunctionException("fireInsertOrUpdate", StringUtil.getErrorMessage(ex));
			}
		}
	}

	/**
	 * Logs a DELETE keyed on the first column of the row only.
	 */
	public void logDelete(String tableName, ResultSet rs) throws Exception 
	{
		if (!isReplicationEnabled())
			return;

		if (changeLogWriter != null) {
			String keyName = rs.getMetaData().getColumnName(1);
			// For example, a row with Id 7 gives DELETE FROM [Orders] WHERE Id=7;
			String keyValue = normalizeValue(rs.getObject(1), rs.getMetaData().getColumnTypeName(1));

			try
			{
				String tmp = "DELETE FROM [" + tableName + "] WHERE " + keyName + "=" + keyValue + ";";  
				changeLogWriter.write(tmp + StringCodec2.newLine());
			} catch (Exception ex)
			{
				throw new FunctionException("fireDelete", StringUtil.getErrorMessage(ex));	
			}
		}
	}

	/**
	 * Only type 3 messages are written while a change set is open; each gets a semicolon appended.
	 */
	public void logInfo(int type, String message) throws FunctionException
	{
		if (type == 3 && changeLogWriter != null)
		{
			if (!isReplicationEnabled())
				return;
			try {
				changeLogWriter.write(message + ";" + StringCodec2.newLine());
			} catch (Exception ex) {
				throw new FunctionException("fireInfo", StringUtil.getErrorMessage(ex));	
			}
		}
	}

	/**
	 * Turns a value into an SQL literal for the change log.
	 */
	private String normalizeValue(Object obj, String type) throws FunctionException
	{
		String stringValue; 
		
		// Null, and the text NULL in any case, are written unquoted as NULL; an empty string
		// passes through as it is.
		if (obj == null)
			stringValue = "NULL";
		else
			stringValue = obj.toString();
		
		if (!StringUtil.isNullOrEmpty(stringValue) && !stringValue.equalsIgnoreCase("NULL"))
		{
			if 	(StringUtil.isNullOrEmpty(type))
				type = "string";
			else
				type = type.toLowerCase();
			// Booleans become 1 or 0, datetimes are reformatted and quoted, strings are quoted,
			// and numbers and other types pass through raw.
			if (type.equals("boolean"))
			{
				if (stringValue.toLowerCase().equals("true"))
					stringValue = "1";
				else if (stringValue.toLowerCase().equals("false"))
					stringValue = "0";
			}
			else if (type.equals("datetime"))
			{
				try
				{
					boolean utc = false;
					// A trailing Z marks the value as UTC for parsing.
					if (stringValue.endsWith("Z"))
						utc = true;
					
					DateFormatter date = DateFormatter.parseFlagged(stringValue, utc, true);
					stringValue = date.format("yyyy-MM-dd HH:mm:ss");
					stringValue = quoteSqlString(stringValue);
				} catch (Exception ex)
				{
					throw new FunctionException("normalizeValue", StringUtil.getErrorMessage(ex));  
				}
			}
			else if (type.equals("string"))
				stringValue = quoteSqlString(stringValue);
		}
		return stringValue;
	}

    /**
     * Quote, semicolon, tab, CR and LF become hex literals joined with ||, so none of them appears
     * raw in a log line. For example, it's becomes 'it' || x'27' || 's'.
     */
    private String quoteSqlString(String value)
    {
		// Special characters are written as hex literals concatenated
		// with the quoted parts of the string.
		String concatOp = "||"; 
		String stringValue = "";
		boolean inString = false;
		for (int i = 0; i < value.length(); i++) 
		{
			char c = value.charAt(i);
			switch (c) 
			{
				case '\'' :
				case ';' :
				case '\t' :
				case '\r' :
				case '\n' :
					// A pending quoted run is closed before the hex literal, and || is added only
					// when something came before.
					if (inString)
					{
						stringValue += "' ";
						inString = false;
					}

					if (stringValue.length() > 0)
						stringValue += concatOp + " ";
					stringValue += hexEscape(c) + " ";
					break;
				default :
					if (!inString) 
					{
						if (stringValue.length() > 0)
							stringValue += concatOp + " ";
						stringValue += "'";
						inString = true;
					}
					stringValue += c;
					break;
			}
		}
		if (inString)
			stringValue += "'";

		return stringValue;

    }

    private String hexEscape(char c)
    {
    	// Uses the low byte of the char as two hex digits, for example ';' gives x'3B'.
    	byte b = (byte) c;
    	return "x'" + HEX_DIGITS[(b >> 4) & 0xF] + HEX_DIGITS[b & 0xF] + "'";
    }


	/**
	 * Compares the lowercased extension, dot included.
	 */
	protected Boolean isRsdFile(String fileName)
	{
		return getExtension(fileName).equals(".rsd");
	}

	/**
	 * Lists views, or the one view matching the name.
	 */
	public List<ColumnMetadata> getViews(String viewName) throws Exception
	{
		return getTableSchema(ObjectType.ST_VIEW, viewName, false, false);
	}

	public List<ColumnMetadata> getTables(String tableName) throws Exception
	{
		return getTableSchema(ObjectType.ST_TABLE, tableName, false, false);
	}

	/**
	 * Runs sys_connect to test the connection; schemas without that script report that testing is
	 * not supported.
	 */
	public void testConnection() throws Exception
	{
		
		// Once a query processor exists, the test returns without running any script.
		if (queryProcessor !=null) 
			return;
		

		String scriptFileName = "sys_connect.rsd";

		if ((StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName))) 
				|| getRsdSource().contains(scriptFileName))
		{
			String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);
		    
		    CompiledScript script = null;
		    // A compiled script cached in AppSettings under the full path is used instead of
		    // loading the file.
		    if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
		    {
		        script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
		    }
		    if (script == null) 
		    	callScript(scriptFilePath, null, MODE_DEFAULT, CallKind.CALL_CONNECT);
		    else
		    	callCompiled(script, null, MODE_DEFAULT, CallKind.CALL_CONNECT);
		}
		else
		{
		    String errorMessage = "This provider does not support testing connections.";
			throw ErrorFactory.create("ConnectionException", errorMessage, new Object[0]);
		}
	}
	
	/**
	 * Returns the lowercased extension including the dot; "" when there is no dot.
	 */
	private String getExtension(String fileName)
	{
		String extension = extractExtension(fileName);
		return (extension != null) ? extension.toLowerCase() : extension;
	}
	
	private String extractExtension(String fileName)
	{
		if (fileName == null)
			return null;
		
		// Gets last index of '.' in filename
		int lastDotPos = fileName.lastIndexOf('.');

		// No dots in filename.
		if (lastDotPos == -1) 
			return "";
		else 
			return fileName.substring(lastDotPos, fileName.length());
	}
	/**
	 * Replication is on whenever ReplicationLogFolder is non-empty.
	 */
	private boolean isReplicationEnabled() 
	{
		boolean ret = false;
		try {
		   ret = !StringUtil.isNullOrEmpty(getStringProperty(REPLICATION_LOG_FOLDER_PROPERTY, ""));
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Missing, empty or unparsable values give the default.
	 */
	public boolean getBoolProperty(String propName, boolean defaultValue)
	{
		try
		{
			String value = connectionProperties.get(propName.toLowerCase());
			if (value != null && value.length() > 0)
				return BooleanParser.parseBoolean(value);
			else
				return defaultValue;
		} catch (Exception e)
		{
			return defaultValue;
		}
	}
	/**
	 * Only a missing key gives the default; an empty value is returned as "".
	 */
	public String getStringProperty(String propName, String defaultValue)
	{
		String value = connectionProperties.get(propName.toLowerCase());
		if (value == null)
			return defaultValue;
		else
			return value;
	}
	public void setAutoCache(boolean value) 
	{
		putProperty("autoCache", ""+value);
	}

	/**
	 * Returns the stored, normalized keys, not the names as written.
	 */
	public List<String>getPropertyNames()
	{
		List<String> list = new ArrayList<String>();
		for (Enumeration<String> e = connectionProperties.keys(); e.hasMoreElements();)
		{
			list.add(e.nextElement());
		}
		return list;
	}

	/**
	 * Authorizes when needed, binds the parameters into the table handler, then runs the script by
	 * path.
	 */
	public Vector callScript(String scriptPath, Hashtable parameters, int mode, CallKind callKind) throws Exception
	{
		prepareCall(callKind);

		if (tableDataHandler != null)
			tableDataHandler.setBindings(parameters);
		
		return executeCall(scriptPath, parameters, mode, callKind);
	}
	
	/**
	 * Same sequence as callScript, for a script already compiled.
	 */
	public Vector callCompiled(CompiledScript script, Hashtable parameters, int mode, CallKind callKind) throws Exception
	{
		prepareCall(callKind);			
		if (tableDataHandler != null)
			tableDataHandler.setBindings(parameters);
			
		return executeCall(script, parameters, mode, callKind);	
	}
	
	/**
	 * OAuth authorization runs before every call except info and disconnect calls. Schema calls
	 * authorize only with the UseOAuthForSchemaQuery setting, and nothing happens unless the
	 * handler is configured.
	 */
	private void prepareCall(CallKind callKind) throws Exception
	{
		boolean useOAuth = AppSettings.settings.getBoolean("UseOAuthForSchemaQuery");
		
		boolean forSchema = (callKind == CallKind.CALL_TABLE_META);
		boolean forProcedure = (callKind == CallKind.CALL_INFO); 
		boolean isDisconnecting = (callKind == CallKind.CALL_DISCONNECT);
		if (!forProcedure && (!forSchema || useOAuth) && !isDisconnecting && oauthHandler != null && oauthHandler.isConfigured())
			oauthHandler.authorize();
	}

	/**
	 * Runs one script and returns its rows. It builds the parameters, the config sources and the
	 * arguments, evaluates the where clause, picks where the script comes from, and records paging
	 * state.
	 */
	Vector executeCall(Object script, Hashtable parameters, int mode, CallKind callKind) throws Exception
	{
        if (parameters == null)
            parameters = new Hashtable();

        // connect is called lazily when the client does not exist yet.
        if (httpClient == null)
            connect();
        
		// The client is reset before setup so state from an earlier call does not carry over; it
		// is reset again after the run.
		httpClient.reset();
		
		((RequestWrapper)httpClient.getClient()).getContext().options.evaluateInputs = true;
		((RequestWrapper)httpClient.getClient()).getContext().options.evaluateOutputs = true;
			
        boolean useInfo = false;
        
        lastRequestTime = System.currentTimeMillis();

        if (parameters.containsKey("@info"))
        {
            useInfo = true;
        }
		// The handler collects the rows; "@info" in the parameters switches it to info mode.
		BoolAttrMerger schemaHandler = new BoolAttrMerger(httpClient.getClient(), useInfo);
		httpClient.setResultHandler(schemaHandler);
		
		if (connectionProperties != null)
		{
	        // For connect calls, every connection property is copied into the parameters, so
	        // sys_connect sees all of them.
	        if(callKind == CallKind.CALL_CONNECT)
            {
                httpClient.setResultItem(httpClient.getArguments());
    			//Copy all the properties in the hash table
    			Enumeration enumeration = connectionProperties.keys();
    			while (enumeration.hasMoreElements())
    			{
    				String key = (String)enumeration.nextElement();
    				parameters.put(key, connectionProperties.get(key));
    			}
            }
			
			// The array is sized to the sources present: this connection's properties first, then
			// the table handler, pooling listener and session listener, in that order.
			int numHandlers = 1;
			if (tableDataHandler != null)
			{
				tableDataHandler.getContext(); 
				numHandlers++;
			}
			
			if (poolingListener != null)
				numHandlers++;	
			
			if (sessionListener != null)
				numHandlers++;
			
			ConfigSource2[] arrayHandlers = new ConfigSource2[numHandlers];
			
			int counter = 0;
			arrayHandlers[counter++] = new ConfigProperties(this);
			
			if (tableDataHandler != null)
				arrayHandlers[counter++] = tableDataHandler;
						
			if (poolingListener != null)
				arrayHandlers[counter++] = poolingListener;
			
			if (sessionListener != null)
				arrayHandlers[counter++] = sessionListener;
				
			httpClient.setConfigSources(arrayHandlers);	
		}
	
		//Format the parameters into an HTTP GET or POST request
		switch (mode)
		{
		case MODE_DEFAULT:
			parameters.put("@x-http-method", "GET");
			break;
		case MODE_ONE:
			parameters.put("@x-http-method", "POST");
			break;
		case MODE_TWO:
			parameters.put("@x-http-method", "MERGE");
			break;
		case MODE_THREE:
			parameters.put("@x-http-method", "DELETE");
			break;
		case MODE_FOUR:
			parameters.put("@x-http-method", "GETDELETED");
			break;
		}	
		httpClient.setParameters(parameters);
		//Go through all of the pseudo-columns and pass them as arguments
		Enumeration enumeration = connectionProperties.keys();

		((Arguments)httpClient.getArguments()).setEscapeNames(true);
		// Properties named "pseudo:x" are passed to the script as the argument x.
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			if (key.toLowerCase().startsWith("pseudo:"))
			{
				String name = key.substring("pseudo:".length());
				httpClient.getArguments().set(name, connectionProperties.get(key));
			}
		}
	
		
		// Pass the column definitions of the table as arguments
		if (callKind == CallKind.CALL_TABLE_DATA && tableDataHandler != null )
		{			
			ColumnInfo6 schema = tableDataHandler.getContext();
			
			// The where clause is evaluated before the run. False returns no rows without running
			// the script, true drops the clause, and anything else replaces it with the reduced
			// criteria.
			if (schema.getSelect() != null && schema.getSelect().whereCriteria != null)
			{
				Object result = schema.getSelect().whereCriteria.evaluate(identityFunctions);	
				
				if (result.equals(false))
				{
					return new Vector();
				}
				else if (result.equals(true))
					schema.getSelect().whereCriteria = null;
				else
					schema.getSelect().whereCriteria = (Criteria)result;					
			}
	
			
			// For CREATE TABLE, one set of "#"-suffixed arguments is written for each column
			// definition.
			if (schema.getCreateTable() != null)
			{
			    ColumnMetadata a = httpClient.getArguments();
			    ((Arguments)a).setEscapeNames(true);
				for(ColumnDefinition col : schema.getCreateTable().columns)
				{
                    a.set("columnname#", col.name);
                    a.set("datatype#", col.type);
                    a.set("rsbdatatype#", col.getRsbDataType());
                    a.set("iskey#", "" + col.primaryKey);
                    a.set("columnsize#", "" + col.size);
                    a.set("isnullable#", "" + col.nullable);
                    a.set("columndefault#", "" + col.defaultValue);               
                    a.set("autoincrement#", "" + col.autoIncrement);               
				}
			}
		}
        if (script instanceof CompiledScript)
        {
            httpClient.run((CompiledScript)script);            
        }
        else
        {
            String rsbName = (String)script;
            // Operations and existing paths run directly. Otherwise the file name is looked up in
            // the schema folder, then in the registry; a name found in neither fails with "Invalid
            // object name", prefixed by the schema when one is set.
            if (callKind == CallKind.CALL_OPERATION || new File(rsbName).exists() )
            {
                runCompiledOp(rsbName);
            }
            else
            {
                //Check to see if the pathname exists in the current folder
                String schemaFolder = resolvePath(getSchemaFolder(), false);
                String fileName = StringUtil.getFileName(rsbName);
                String nameWithoutExtension = StringUtil.getNameWithoutExtension(httpClient.getClient(), rsbName);

                String fullPath = StringUtil.resolveAgainst(schemaFolder, fileName);
                if (StringUtil.fileExists(fullPath))
                {
                    runCompiledOp(fullPath);
                }
                else
                {
                    String rsbPath = getRsdSource().resolveScript(fileName);
                    if (StringUtil.isNullOrEmpty(rsbPath))
                    {
                        String displayName = nameWithoutExtension;
                        String sourceName = getSchemaOrProfile();
                        if (sourceName != null && sourceName.length() > 0)
                            displayName = sourceName + "." + displayName;
                        String msg = "Invalid object name '{0}'.";
                        throw ErrorFactory.create("ConnectionException", msg, new String[]{displayName});
                    }
                    executeScriptFile(rsbPath, fileName, schemaFolder);
                }
            }
            
        }

        // The last row and the rows are read from the handler before it is closed and the client
        // reset.
        lastRow = schemaHandler.getLastRow();
        Vector rows = schemaHandler.getRows();

        schemaHandler.close();
        
        httpClient.reset();
		moreRowsAvailable = false;

		// With maxRowsPerPage 100, a table data call returning 101 rows sets moreRowsAvailable;
		// other call kinds never do.
		if (maxRowsPerPage != -1)
            if (rows.size() > maxRowsPerPage && callKind == CallKind.CALL_TABLE_DATA)
                moreRowsAvailable = true;

        return rows;

    }

    /**
     * Executes a particular script passed as argument.  
     * @param scriptPath
     * @param fileName
     * @param schemaFolder
     * @throws FunctionException
     */
	private void executeScriptFile(String scriptPath, String fileName, String schemaFolder) throws FunctionException
	{
		// Runs a registry script through the client's request context, with the request location
		// set to Location.
		RequestContext context = ((RequestWrapper)httpClient.getClient()).getContext();
		Rsb setting = new Rsb(null);
		
        context.getRequest().useLocation = true;
		context.getRequest().location = getLocation();
	    setting.setSource(schemaFolder, fileName, scriptPath, null, null);
        setting.run(context);
	}
    
    /**
     * Executes the script specified in the rsbName parameter
     *  
     * @param rsbName
     */
    private void runCompiledOp(String rsbName) throws FunctionException
	{
		((RequestWrapper)httpClient.getClient()).runScript(rsbName);
	}
    
	/**
	 * Drops the pending next-page request, so result sets created afterwards get no further page.
	 */
	public void clearPagination() 
	{
		nextPageRequest = null;
	}
	
	/**
	 * Keys are sorted, so the same properties give the same string. Empty values and the
	 * connection object key are skipped; with transientOnly, underscore keys and non-cache-key
	 * names are dropped too. For example, location=C:\a and timeout=30 give
	 * location="C:\a";timeout="30".
	 */
	String getConnectionString(boolean transientOnly)
	{
		StringBuilder connectionString = new StringBuilder();
		Vector keys = new Vector();
		
		Enumeration enumeration = connectionProperties.keys();
		while (enumeration.hasMoreElements())
		{
			keys.add(enumeration.nextElement());
		}
		Collections.sort(keys);

		for (int i = 0; i < keys.size(); i++)
		{

			String name = (String) keys.elementAt(i);
			String value = connectionProperties.get(name);

			if (value.equals("") || name.equals(CONNECTION_OBJECT_KEY))
				continue;
			if (transientOnly && name.startsWith("_"))
				continue;
			if (transientOnly && !isCacheKey(name))
				continue;
			 
			// "name"="value"
			value = "\"" + value.replaceAll("\"", "\"\"") + "\"";

			if (connectionString.length() > 0)
				connectionString.append(";");
			connectionString.append(StringUtil.formatMessage(
					"{0}={1}", new String[]{name, value}));

		}
        return connectionString.toString();
	}
	
	/**
	 * Stores the next-page request for the current call, or clears it when none follows.
	 */
	public void setNextPage(ColumnMetadata infoItem, Hashtable parameters, String resultKey, QueryProvider handler) throws FunctionException 
	{
		String next = infoItem.get( "rows@next");
		//Stop the pagination when there is no next page or it repeats the previous one
		if  (next == null || next.equals("") || (nextPageRequest != null && next.equals(nextPageRequest.name)))
		{
			nextPageRequest = null;
			return;
		}

		// The token goes into the shared parameter table, so the next call of the same script
		// sends it.
		parameters.put( "rows@next", next);

		// The template keeps the token as its name, the parameters, the handler as parent, and the
		// result key (the script path in fetchPage) as text.
		Template template = new Template();
		template.name = next;
		template.attributes = parameters;
		template.parent = handler;
		template.text = resultKey;

		nextPageRequest = template;

	}
	
	
	/**
	 * Lists objects of the given kind in table-row form, without hidden ones.
	 */
	public List<ColumnMetadata> getObjectSchema(ObjectType resultType, String schemaName) throws Exception
	{
		return getTableSchema(resultType, schemaName, false, false);
	}
	
	public List<ColumnMetadata> getTableSchema(ObjectType resultType, String schemaName, boolean rawRows, boolean includeHidden) throws Exception 
	{
		return queryTableSchema( resultType, schemaName, rawRows, true, includeHidden);
	}
	
	/**
	 * Holds the class-wide lock, so schema queries of all connections run one at a time. Lookup
	 * order is the cache, then the script files from getTableList, then sys_tables or sys_views,
	 * read from the JDBC cache or run as a script.
	 */
	public List<ColumnMetadata> queryTableSchema(ObjectType resultType, String schemaName, boolean rawRows, boolean logQuery, boolean includeHidden) throws Exception 
	{
		synchronized(CACHE_LOCK)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Executed table schema query: ");
	    	buffer.append("Table Pattern: [" + schemaName + "], ");
	    	long queryStartTime = System.currentTimeMillis();
			boolean lLimitToTable = !StringUtil.isNullOrEmpty(schemaName);
			List<ColumnMetadata> tables = new ArrayList<ColumnMetadata>();
			try
			{	
				Hashtable parameters = new Hashtable();
				List<ColumnMetadata> infoItems = new ArrayList<ColumnMetadata>();
				//We will track just the tableNames in tableNames so we can easily search for it
				List<String> tableNames = new ArrayList<String>();
				
				ColumnMetadata cachedInfo = null;
				
				cachedInfo = loadCachedTable(connectionKey, schemaName, resultType, this.schemaCacheDuration);
				
				// A cached hidden entry counts only when includeHidden is set; otherwise the
				// lookup continues below.
				if (cachedInfo != null && ( !BooleanParser.parseBoolean(cachedInfo.get("IsHidden")) || includeHidden))
				{
					infoItems.add(cachedInfo);
					tableNames.add(schemaName.toUpperCase());
				}
			
				if (infoItems.size() <= 0) 
				{		
					String scriptFileName = "";
					String schemaObjectName = "";
					switch (resultType)
					{		
					  case ST_VIEW:
							scriptFileName = "sys_views.rsd";
							schemaObjectName = "sys_views";
							break;
						default:
							scriptFileName = "sys_tables.rsd";
							schemaObjectName = "sys_tables";
							break;
														
					}
					
                    List<ColumnMetadata> cobjectList = getTableList(resultType, schemaName);
                    boolean hasCache = false;
                    for (ColumnMetadata cobjectItem : cobjectList) 
                    {
                        String cobjectName = cobjectItem.get("TableName");
                        boolean isHidden = BooleanParser.parseBoolean(cobjectItem.get("IsHidden"));
                        
        				// Every listed object is cached, hidden ones included, before hidden ones
        				// are filtered out.
        				cacheTable(connectionKey, cobjectName, cobjectItem, resultType, this.schemaCacheDuration);

        				if (isHidden  && !includeHidden)
                        	continue;   	
                        if (cobjectName != null && cobjectName.length() > 0)
                        {
    						infoItems.add(cobjectItem);
    						tableNames.add(cobjectName.toUpperCase());   
                        }
                    }
                    // Only a named lookup that found its object skips the sys_ script. Listing all
                    // objects also runs the script when it exists.
                    if (lLimitToTable)
                    	hasCache = tableNames.size() > 0;
                    
					if (!hasCache && (StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName)) || getRsdSource().contains(scriptFileName)))
					{
						String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);
	
						if (lLimitToTable)
							parameters.put("TableName", schemaName);
						
						List<ColumnMetadata> cinfo = null;
						
						JdbcSession statement = null;
						try {						
							// With CacheMetadata, stored rows are tried first. A read failure or
							// an empty result falls back to the script, whose rows are then
							// written back; write errors are ignored.
							if (isCacheMetadata())
							{
								statement = openCacheConnection(getCacheDriver(), getCacheConnectionString());
								try
								{
									cinfo = readTableRows(statement, schemaObjectName, schemaName);
								}
								catch (Exception ex) 
								{
									cinfo = null;
								}
							}
							
							if (cinfo == null || cinfo.size() < 1) 
							{
							    CompiledScript script = null;
							    if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
							    {
							        script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
							    }
							    Vector rows;
							    if (script== null) 
							    	rows = callScript(scriptFilePath, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_META);
							    else
							    	rows = callCompiled(script, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_META);
							    
								cinfo = Lms.toList(rows);
		
								if (isCacheMetadata())
								{
									try
									{
										createTableFromRows(statement, 
												schemaObjectName, cinfo);
									}
									catch (Exception ex)
									{	
									}
								}
							}
						}
						finally {
							closeStatement(statement);
						}
		
						for (ColumnMetadata infoItem : cinfo)
			            {
                            String tableName = infoItem.get("TableName");
                            // Script rows add only names not seen yet, so objects from script
                            // files keep their own entries.
                            if (tableName != null && tableName.length()>0 && tableNames.contains(tableName.toUpperCase()) == false)
							{
								String name = infoItem.get("TableName");
								boolean isHidden = BooleanParser.parseBoolean(infoItem.get("IsHidden"));
								
								cacheTable(connectionKey, tableName, infoItem, resultType, this.schemaCacheDuration);

								if (isHidden  && !includeHidden)
									continue;
								tableNames.add(name);
								infoItems.add(infoItem);
							}
						}
					}
				}
				
				// sort tableNames
				boolean sort = AppSettings.settings.getBooleanOrDefault("SortTables", true);
				// SortTables, true by default, sorts the names; infoItems keep their order and are
				// matched back to the names one by one.
				if (sort) {
					if (tableNames.size() > 1)
						Collections.sort(tableNames);
				}
	
				// now loop through the sorted tables and add them in the same sort order
				String assetName = "TableName";
				for (String cobjectName : tableNames)
				{
					for (ColumnMetadata infoItem : infoItems) {
						String aname = infoItem.get(assetName);
						if (!StringCodec2.namesEqual(aname, cobjectName))
							continue;
						// With a name, only a row of that name is returned.
						if (!lLimitToTable || (StringCodec2.namesEqual(aname, schemaName))) {
							if (rawRows) {
								tables.add(infoItem);
							} else {
								String aschemaName = null;
								if (AppSettings.settings.getBooleanOrDefault("SupportSchemaName", false))
		                                aschemaName = infoItem.get("SchemaName");                                                    
								tables.add(ColumnUtils.buildTableRow(aschemaName, aname, resultType, infoItem.get("Properties")));
							}
							break;
						}
					}
					// A named lookup stops at its first match.
					if (lLimitToTable && tables.size() > 0)
						break;
				}
			}
			catch (Exception ex)
			{
				// The error is logged together with the pattern, then rethrown.
				buffer.append("Error: " + StringUtil.getErrorMessage(ex));
				if (logQuery)
					logMessage(buffer.toString(), VERBOSITY_DEFAULT);
				throw ex;
			}
			
		
			long queryStopTime = System.currentTimeMillis();
	    	int totalResults = tables.size(); 
	    	buffer.append("Success: " + totalResults + " results ("+ (queryStopTime - queryStartTime) +" ms)");
	    	if (logQuery)
	    		logMessage(buffer.toString(), VERBOSITY_DEFAULT);
	        return tables;
		}
		
	}
	
	/**
	 * Lists all objects of the given kind.
	 */
	public List<ColumnMetadata> getTableList(ObjectType resultType) throws Exception
	{
		return getTableList( resultType, null);	
	}
	
	/**
	 * Script files in the schema folder come first: .rsd files for tables and views, classified by their methods,
	 * and others for procedures. The registry's embedded scripts follow, skipping sys_ names and
	 * names already found.
	 */
	public List<ColumnMetadata> getTableList(ObjectType resultType, String tableName) throws Exception  
	{
		// Stored procedures are the non-.rsd scripts; tables and views are .rsd scripts classified
		// by parseMethods.
		boolean isTableOrView = (resultType != ObjectType.ST_STORED_PROCEDURE);
		List<ColumnMetadata> templist_object = new ArrayList<ColumnMetadata>();
		List<String> objectNames = new ArrayList<String>();

		List<ColumnMetadata> dblist_object = new ArrayList<ColumnMetadata>();
		if (getLocation() !=null && getLocation() != "")
		{
			dblist_object = listRsbFiles();
		}
		int searchFlag = 0;
		boolean pattern = !StringUtil.isNullOrEmpty(tableName);
		//get _object meta data		
		for (int i = 0; i < dblist_object.size(); i++)
		{
			ColumnMetadata lObject = dblist_object.get(i);
	
			String rsbFilePath = lObject.get("rsb:filename");
			String objectName = stripExtension(rsbFilePath);
			// With a name, files are matched case-insensitively on the name without extension.
			if (pattern && objectName.toLowerCase().equals(tableName.toLowerCase()) == false)
				continue;
			//check if it is a rsd file
			boolean isrsd = isRsdFile(lObject.get("rsb:filename"));

			if (isTableOrView && isrsd)
			{
				ObjectType methodList = parseMethods(lObject.get("rsb:methods"));
								
				ColumnMetadata lObjectInfo = Lms.createEmpty();
				
				if (resultType == methodList)
				{
					objectNames.add(objectName.toUpperCase());
					
					lObjectInfo.set("TableName",  objectName);
	
					lObjectInfo.set("Properties",  lObject.get("rsb:properties"));
	
					templist_object.add(lObjectInfo);
				}
			}
			else if (isTableOrView == false && isrsd == false )
			{
				ColumnMetadata lObjectInfo = Lms.createEmpty();
				
				objectNames.add(objectName.toUpperCase());
				
				lObjectInfo.set("TableName",  objectName);
				
				lObjectInfo.set("Properties",  lObject.get("rsb:properties"));
	
				templist_object.add(lObjectInfo);
				
			}
			
			// After the first file with the requested name, the loop ends and the registry is not
			// consulted, even when that file was of another kind.
			if (pattern)
			{
				searchFlag = 1;
				break;	
			}
		}	

		

		if (searchFlag == 0)
		{
			List<ColumnMetadata> objectlist = loadInfos(tableName);

			for (int i = 0; i < objectlist.size(); i++) 
			{
				String objectName = objectlist.get(i).get("embeddedname");

				// Registry names already found as files, and sys_ scripts, are skipped.
				if (objectNames.contains(stripExtension(objectName).toUpperCase()) ||
						objectName.toUpperCase().startsWith("SYS_"))
					continue;

				if (isTableOrView && objectName.endsWith(".RSD"))
				{
					ColumnMetadata lObjectInfo = Lms.createEmpty();

					if (resultType == parseMethods (objectlist.get(i).get("info:methods")))
					{
						objectNames.add(stripExtension(objectName).toUpperCase());

						lObjectInfo.set("TableName",  stripExtension(objectName));

						lObjectInfo.set("Properties",  objectlist.get(i).get("info:properties"));

						templist_object.add(lObjectInfo);
					}
				}
				else if (isTableOrView == false && objectName.endsWith(".RSD") == false )
				{
					ColumnMetadata lObjectInfo = Lms.createEmpty();

					objectNames.add(stripExtension(objectName).toUpperCase());

					lObjectInfo.set("TableName",  stripExtension(objectName));

					lObjectInfo.set("Properties",  objectlist.get(i).get("info:properties"));

					templist_object.add(lObjectInfo);
				}
			}
		}

		return templist_object;
	}
	private List<ColumnMetadata> loadAllInfos() throws Exception
	{
		return loadInfos(null);
	} 
    /**
     * Runs each registry script in info mode and tags its info row with an embedded name. A script
     * that returns no row is an error.
     */
    private List<ColumnMetadata> loadInfos(String infoName) throws Exception
    {
        // retrieve the info items for each of the script files of the library
        Hashtable parameters = new Hashtable();
    
	    ScriptRegistry source = getRsdSource();
        
        List<ColumnMetadata> infoItems = new ArrayList<ColumnMetadata>();
        String[] scriptNames;

    	scriptNames = source.getScriptNames();
        
        parameters.put("@info", "1");

    	boolean lLimitToTable = !StringUtil.isNullOrEmpty(infoName);
        //Setting the mode to 1 will return the script info.
        for (String scriptName : scriptNames)
        {   
        	String name = stripExtension(scriptName);
        	// With a name, only the script whose name matches, ignoring case, is run.
        	if (lLimitToTable && name.toLowerCase().equals(infoName.toLowerCase()) == false)
        		continue;
            Vector callResult = null;
            callResult = callScript(scriptName, parameters, MODE_ONE, CallKind.CALL_INFO);
            
            ColumnMetadata item = null;
            if (callResult.size() > 0)
            {
                item = (ColumnMetadata)callResult.get(0);
            }
            else
            {
                throw ErrorFactory.create("ConnectionException", "Unable to get the info item.", new Object[0]);
            }
            // Spaces are removed from the info name, so "Bank Accounts" from "X.RSD" becomes
            // "BankAccounts.RSD".
            String embeddedName = item.get("info:name").replace(" ","");
            if (scriptName.endsWith(".RSD"))
            	embeddedName += ".RSD";
            else
            	embeddedName += ".RSB";
            
            item.set("embeddedname", embeddedName);
            infoItems.add(item);
                
            // A named lookup stops after the first match.
            if (lLimitToTable)
            	break;
        }
        return infoItems;
    }

	private String stripExtension(String scriptName)
		{
			// k>0 keeps names that start with a dot unchanged; "Accounts.rsd" becomes "Accounts".
			int k = scriptName.lastIndexOf('.');
			if (k>0)
			{
				scriptName = scriptName.substring(0, k); 
			}
			return scriptName;
		}
	
	// A script that only supports GET is a view; GET with other methods is a table
	private ObjectType parseMethods(String result) throws FunctionException
	{
		Vector<String> methodList = new Vector<String>();
		
		// A missing method list counts as a view.
		if (result == null || result == "")
			return ObjectType.ST_VIEW;

		//A single method without a comma must be GET
		if (result.contains(",") == false)
		{
			if (result.equalsIgnoreCase("GET"))
				return ObjectType.ST_VIEW;
			else
				throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{result});    	
		}
		
		// "GET, POST, PUT" gives a table and "GET" alone a view; a list without GET throws.
		String[] methods = StringUtil.splitByString(result,  true, ", ");
		for(String x :methods)
		{
			methodList.add(x.toUpperCase());
		}

		
		if (methodList.contains("GET"))
		{
			if (methodList.size() > 1)
				return ObjectType.ST_TABLE;
			else
				return ObjectType.ST_VIEW;
		}
		else
			throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{result}); 
	}
		

	// Returns the rsb and rsd files of the schema folder
	private List<ColumnMetadata> listRsbFiles() throws Exception
	{ 
	    // Uses the schema folder when Schema or Profile is in effect, otherwise Location; without
	    // either, the list is empty.
	    String schemaName = getSchemaOrProfile();
	    
		String fullPath = "";
		
		if (!StringUtil.isNullOrEmpty(schemaName))
            fullPath = StringUtil.toAbsolutePath(getSchemaFolder());
		else
		    fullPath = StringUtil.toAbsolutePath(getLocation());
        		

		List<ColumnMetadata> rows = new  ArrayList<ColumnMetadata>();

		if (fullPath == null || fullPath.equals("")) 
			return rows;		

		File workingDirectory = new File(fullPath);

		File[] rsbFiles = workingDirectory.listFiles();
		// A folder that does not exist or cannot be read gives an empty list.
		if (rsbFiles == null)
			return rows;

		for (int i = 0 ; i < rsbFiles.length; i++) 
		{
			String fileName = rsbFiles[i].getName().toLowerCase();
			// sys_ scripts are excluded; the check uses the lowercased name.
			if ( (fileName.endsWith(".rsb") || fileName.endsWith(".rsd")) && !fileName.startsWith("sys_"))
			{
				ColumnMetadata rsbInfo = Lms.createEmpty();    
				rsbInfo.set("rsb:fullpath", rsbFiles[i].getAbsolutePath());
				rsbInfo.set("rsb:filename", rsbFiles[i].getName());
				rows.add(rsbInfo);
			}
		}
		
		//now that we have all the scripts at this location, add the methods 

		for (ColumnMetadata lRsb : rows) 
		{
			String rsbFullPath = lRsb.get("rsb:fullpath");
			// Each script is loaded to read its methods and properties. Scripts without usage info
			// keep neither, and parseMethods reads that as a view.
			Rsb rsb = new Rsb(rsbFullPath);
			rsb.load();
			OperationInfo usage = rsb.document.getUsage();

			if (usage != null)
			{
				lRsb.set("rsb:methods", usage.methods);
				lRsb.set("rsb:properties", usage.properties);
			}

		}	

		return rows;
	}
	
	// returns the list of columns
	public List<ColumnMetadata> getColumns(String tableName) throws Exception
	{
		return getColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
	}

	/**
	 * Script tables return their input columns, with every pseudo-column requested. Tables whose
	 * columns come from the database get one string column for each name in the PseudoColumns app
	 * setting.
	 */
	public List<ColumnMetadata> getPseudoColumnsFor(String tableName) throws Exception
	{
		ColumnSource source = ColumnUtils.resolveSourceKind(getSchemaFolder(), getRsdSource(), tableName);
		List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
		
		if (source == ColumnSource.FROM_SCRIPTINFO)
		{		    
	        List<ColumnMetadata> schemaList = getColumnsForTable(tableName, "*=*");
	        
	        for(ColumnMetadata schemaItem : schemaList)
	        {
	            String isInput = schemaItem.get("info:type");
	            String upperCase= isInput.toUpperCase();
	            
	            if ("INPUT".equals(upperCase))
	            {
                    result.add(schemaItem);
	            }
	            
	        }
		}
		else if (source == ColumnSource.FROM_COLUMNS)
		{
			String colNames = AppSettings.settings.getString("PseudoColumns");
			String[] pseudoColumns = StringUtil.splitByChar(colNames, true, ',');
					
			for (int i = 0; i < pseudoColumns.length; i++)
			{
				result.add(ColumnUtils.buildColumnRow(tableName, pseudoColumns[i], 0, "string", false, false));				
			}

		}
		
		return result;
	}

	/**
	 * Mode 1 asks for the raw script schema; mode 0 and any other value give the ADO.NET-style
	 * schema.
	 */
	public List<ColumnMetadata> getColumnsByMode(String tableName, int mode) throws Exception 
	{
		MetadataExecutor.SchemaKind schemaName =  MetadataExecutor.SchemaKind.ADO_NET_SCHEMA;
	    if (mode == MODE_DEFAULT)
	        schemaName = MetadataExecutor.SchemaKind.ADO_NET_SCHEMA;
	    else if (mode == MODE_ONE)
            schemaName = MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA;
		return getColumns(tableName, schemaName);
	}
	
	// returns the list of columns
	public List<ColumnMetadata> getColumns(String tableName, MetadataExecutor.SchemaKind schemaName) throws Exception 
	{
		return queryColumns( tableName, schemaName, false, true);
	}


	/**
	 * Loads a table's columns under that table's lock: from the cache, or else from the database
	 * script or the script info.
	 */
	public List<ColumnMetadata> queryColumns( String tableName, MetadataExecutor.SchemaKind schemaName, boolean isDataSource, boolean isQuery) throws Exception 
	{
		String cacheKey = tableName;		
		synchronized(getLockFor(cacheKey))
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Executed column schema query: ");
			buffer.append("[" + tableName + "]. ");
			long queryStartTime = System.currentTimeMillis();
	        List<ColumnMetadata> objectList = new ArrayList<ColumnMetadata>();
	        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
	        try
	        {
				ColumnSource source = ColumnUtils.resolveSourceKind(getSchemaFolder(), getRsdSource(), tableName);
				// Shared entries older than two hours are dropped before each lookup.
				expireCaches(DEFAULT_CACHE_SECONDS);
				
				columns = loadCachedColumns(connectionKey, cacheKey, this.schemaCacheDuration);
				
				if (columns != null)
				{		
					objectList = columns;
				}
				else 
				{
					if (source == ColumnSource.FROM_COLUMNS)
					{	
						columns = getTableColumnsFromDb(tableName);					
					}
					else if (source == ColumnSource.FROM_SCRIPTINFO)
					{
						columns = getColumnsWithPseudo(tableName);			            
					}
					else if (source == ColumnSource.FROM_DATA)
					{			
					}
					
					cacheColumns(connectionKey, cacheKey, columns, this.schemaCacheDuration);			
				}		

				
				// SYS_SCRIPT_SCHEMA returns the raw rows, script-info tables return their filtered
				// rows, and database columns are reshaped by buildResultColumns.
				if (schemaName == MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA)
					objectList = columns;
				else if (source == ColumnSource.FROM_COLUMNS)
					objectList = buildResultColumns(tableName, columns, isDataSource);
				else if (source == ColumnSource.FROM_SCRIPTINFO)
					objectList = columns;
				
				// The table handler's cache receives the raw rows, keyed by the lowercased table
				// name.
				if (tableDataHandler != null)
				{
					tableDataHandler.cache.put(tableName.toLowerCase(), columns);
				}
				
				// An empty result is reported as an error.
				if (objectList.size() <= 0)
				{
					throw ErrorFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[]{tableName});
				}
			}
			catch (Exception ex)
			{
				buffer.append("Error: " + StringUtil.getErrorMessage(ex));
				if (isQuery)
					logMessage(buffer.toString(), VERBOSITY_DEFAULT);
				throw ex;
			}
			
			long queryStopTime = System.currentTimeMillis();
		    int totalResults = objectList.size(); 
            buffer.append("Success: " + totalResults + " results ("+ (queryStopTime - queryStartTime) +" ms)");
            if (isQuery)
            	logMessage(buffer.toString(), VERBOSITY_DEFAULT);
	        return objectList;
		}
	}
	
	/**
	 * Returns one row for each primary key or foreign key column.
	 */
	public List<ColumnMetadata> getKeyColumns(String tableName, MetadataExecutor.SchemaKind mode) throws Exception 
	{
        List<ColumnMetadata> infoItems = getColumns(tableName, mode);
		List<ColumnMetadata> tables = new ArrayList<ColumnMetadata>();
	
		for (int i = 0; i < infoItems.size(); i++)
		{
			
			ColumnMetadata lInfo = infoItems.get(i);

			boolean isKey = StringUtil.parseBoolean(lInfo.get("IsKey"), false);
			
			
			String foreignKey = lInfo.get("References");
			boolean isForeignKey = !StringUtil.isNullOrEmpty(foreignKey); 

			// References must have the form "table.column". "Orders.Id" gives ReferencedTableName
			// Orders and ReferencedColumnName Id.
			if (isForeignKey && (foreignKey.indexOf('.') == -1) )
			{
				String msg = "Reference (" + foreignKey + ") doesn't contain tablename and colname.";
				throw ErrorFactory.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[]{foreignKey});
			}

			if (isKey || isForeignKey)
			{
				ColumnMetadata lKeyInfo = Lms.createEmpty();

				lKeyInfo.set("TABLE_CAT",  lInfo.get("TABLE_CAT"));
				lKeyInfo.set("TABLE_SCHEM", lInfo.get("TABLE_SCHEM"));
				lKeyInfo.set("TableName", lInfo.get("TableName"));
				lKeyInfo.set("ColumnName", lInfo.get("ColumnName"));
				lKeyInfo.set("IsKey", lInfo.get("IsKey"));

				if (isForeignKey)
				{
					lKeyInfo.set("IsForeignKey", "True");
					lKeyInfo.set("References", foreignKey);
					lKeyInfo.set("ReferencedTableName", StringUtil.splitByChar(foreignKey, '.')[0]);
					lKeyInfo.set("ReferencedColumnName", StringUtil.splitByChar(foreignKey, '.')[1]);
				}

				tables.add(lKeyInfo);
			}
		}
		return tables;

	}


	public List<ColumnMetadata>   buildResultColumns ( String tableName, List<ColumnMetadata> columns ) throws FunctionException 
	{
		return buildResultColumns(tableName, columns, false);
	}
	
	
	/**
	 * Turns database column rows into result column rows, applying the size, scale, ignored-type
	 * and hidden-column rules.
	 */
	public List<ColumnMetadata>   buildResultColumns ( String tableName, List<ColumnMetadata> columns, boolean includeHidden ) throws FunctionException 
	{
        List<ColumnMetadata> infoItems = new ArrayList<ColumnMetadata>();
		int    ordinal = 0;

		// Include the table name and schema name in the results
		boolean logSchema = AppSettings.settings.getBoolean("ResultsIncludeSchema");

		// Support normalizeschema
		boolean hide = isNormalizeSchema();

		for (int i = 0; i < columns.size(); i++) 
		{
			ColumnMetadata schemaItem = columns.get(i);

			String type = resolveIgnoredType(schemaItem.get("SystemDataType"));

			// The scale is taken from DECIMAL_DIGITS, then NumericScale, then scale, whichever is
			// present first.
			String colSize = schemaItem.get("DECIMAL_DIGITS");

			if (colSize == null)
				colSize = schemaItem.get("NumericScale");
			if (colSize == null)
				colSize = schemaItem.get("scale");

			String size = schemaItem.get("ColumnSize");
			size = resolveColumnSize(size, type);
			colSize = resolveScale(size, colSize, type);

			String nullable = schemaItem.get("IsNullable");
			if (nullable == null)
				nullable = schemaItem.get( "IS_NULLABLE");

			String tableSchema = tableName;
			// With ResultsIncludeSchema, each row's own table name is used instead of the
			// requested one.
			if (logSchema)
				tableSchema = schemaItem.get("TableName");

			String isOwnedByDB = schemaItem.get("IsOwnedByDB");

			boolean isHidden = StringUtil.parseBoolean(schemaItem.get("IsHidden"), false);
            //Support normalizeschema feature if it is enabled
	          if  ( isHidden != true && hide == true)
            {
                String isNormalized = schemaItem.get("Normalized");
                if (!StringUtil.isNullOrEmpty(isNormalized) && StringUtil.parseBoolean(isNormalized, true) == false)
                    isHidden = true;
            }
            if (includeHidden == true || isHidden == false) 
            {
                ColumnMetadata infoItem = ColumnUtils.buildColumnRow(tableSchema,
                        schemaItem.get("ColumnName"), 
                        size, 
                        ordinal++,
                        type,
                        StringUtil.parseBoolean(schemaItem.get("IsKey"), false),
                        StringUtil.parseBoolean(schemaItem.get("IsReadOnly"), false),
                        nullable,
                        schemaItem.get("Description"),
                        schemaItem.get("Properties"), 
                        colSize,
                        StringUtil.parseBoolean(schemaItem.get("IsDBGenerated"), false),
                        isOwnedByDB,
                        isHidden);


                if (logSchema) 
                {
                    infoItem.set("TableName", schemaItem.get("TableName"));
                    infoItem.set("TABLE_CAT", schemaItem.get("TABLE_CAT"));
                    infoItem.set("TABLE_SCHEM", schemaItem.get("TABLE_SCHEM"));
                }


                infoItem.set("References", schemaItem.get("References"));

                infoItems.add(infoItem);
            }
		}		
		return infoItems;

	}

    /**
     * Given a table name, this function will return information about all the columns associated with 
     * this table 
     * @param tableName Name of the table for which you want to retrieve the columns 
     * @return The list of columns
     */
    public List<ColumnMetadata> getTableColumnsFromDb(String tableName) throws Exception
    {
    	// Rows come from the JDBC cache when CacheMetadata is on, otherwise from the
    	// sys_tablecolumns script.
    	List<ColumnMetadata> infoItems=new ArrayList <ColumnMetadata>();
        String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), "sys_tablecolumns.rsd");
        Hashtable parameters = new Hashtable();
        parameters.put("TableName", tableName);
        JdbcSession statement = null;

        try {
            if (isCacheMetadata()) 
            {
                statement = openCacheConnection(getCacheDriver(), getCacheConnectionString());
                try
                {
                    infoItems = readTableRows(statement, "sys_tablecolumns" , tableName);
                }
                catch (Exception ex) 
                {
                }
            }

            // Offline, with nothing cached, the result is an empty list.
            if (infoItems.size() == 0 && !isOffline()) 
            {
                CompiledScript script = null;
                if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
                {
                    script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
                }

                Vector rows;
                if (script== null)
                	rows = callScript(scriptFilePath, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_META);
                else
                	rows = callCompiled(script, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_META);

                infoItems = Lms.toList(rows);                	

				// Each row gets tablename so replaceTableRows can delete and filter this table's
				// rows.
				if (isCacheMetadata())
				{
	                // Add tablename to each info item
					for (ColumnMetadata infoItem : infoItems) 
						infoItem.set("tablename", tableName);

					try
					{
        			    replaceTableRows(statement, "sys_tablecolumns",
								infoItems, tableName);
					}
					catch (Exception ex)
					{	
					}
				}
			}
		}
		finally {
			closeStatement(statement);
		}

        return infoItems;
    }


	/**
	 * Runs sys_disconnect when present. Errors are only logged, and success is logged at level 4.
	 */
	private void  executeDisconnect() throws Exception
	{
		
		StringBuffer sb = new StringBuffer();
		sb.append("Executed sys_disconnect: ");
		long queryStartTime = System.currentTimeMillis();

		// run the sys_disconnect script if it exists
		String scriptFileName = "sys_disconnect.rsd";
		ScriptRegistry source = getRsdSource();
		if (StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName) )
            || source.contains(scriptFileName))
		{
			String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);
			Hashtable parameters = new Hashtable();

			CompiledScript script = null;
			if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
        	{
        	    script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
        	}
			try
			{
			    if (script == null) 
				callScript(scriptFilePath, parameters, MODE_DEFAULT, CallKind.CALL_DISCONNECT);
			    else
				callCompiled(script, parameters, MODE_DEFAULT, CallKind.CALL_DISCONNECT);			    
			} catch(Exception ex)
			{
		    	sb.append(" Error: " + StringUtil.getErrorMessage(ex));
		    	logMessage(sb.toString(), VERBOSITY_DEFAULT);
		    	//Errors are only logged here
    			return;
			}
		}
		long queryStopTime = System.currentTimeMillis();
    	sb.append("Success: " + "(" + (queryStopTime - queryStartTime)+ " ms)");
    	logMessage(sb.toString(), 4);
	}
	
	
	/**
	 * Closes the session when one was opened; a null session does nothing.
	 */
	private void closeStatement (JdbcSession statement) throws SQLException {
	    if (statement != null) {
			statement.close();
		}
	}


	/**
	 * Deletes the stored rows of one table, then inserts the new ones. Returns false on empty
	 * input or on any error.
	 */
	protected boolean replaceTableRows(JdbcSession statement, String tableName, List<ColumnMetadata> infoItems, String tableFilter) 
	{
		if (statement == null || infoItems == null || infoItems.size() == 0
				|| tableName == null || tableName.equals(""))
			return false;

		// check for uppercase
		if (this.getBoolProperty("storesuppercaseidentifiers", false) ==true)
			tableFilter = tableFilter.toUpperCase();

		// check for lowercase
		if (this.getBoolProperty("storeslowercaseidentifiers", false) ==true)
			tableFilter = tableFilter.toLowerCase();
		
		boolean ret;
		try {
			if (SqlTableHelper.tableExists(statement, tableName))
			{
				String filterColumn = "tablename";

				// For example, the filter O'Brien becomes tablename = 'O''Brien'.
				if (tableFilter != null && tableFilter.length() > 0)
					tableFilter = filterColumn + " = '" + tableFilter.replace("'", "''") + "'";

				String sql = StringUtil.formatMessage( "DELETE FROM {0} WHERE ({1})", new String[]{statement.quoteIdentifier(tableName), tableFilter});
				
				SqlTableHelper.executeUpdate(statement, sql);												
			}

			ret = createTableFromRows(statement, tableName, infoItems);

		} catch (Exception ex) {
			ret = false;
		}

		return ret;

	}
	

	/**
	 * Columns come from the first row's names, and each one is declared as a 2000-character
	 * string. The table is created when missing, then each row is inserted in that column order.
	 */
	private boolean createTableFromRows(JdbcSession statement, String tableName, List<ColumnMetadata> infoItems ) throws SQLException  
	{
		// handle upper case
		if (this.getBoolProperty("storesuppercaseidentifiers", false) == true)
			tableName = tableName.toUpperCase();
		else if (getBoolProperty("storeslowercaseidentifiers", false)==true)
			tableName = tableName.toLowerCase() ;
		
		boolean ret = false;
		statement.reset();
	
		if (statement == null || infoItems == null || infoItems.size() == 0
				|| tableName == null || tableName.equals("") )
			return ret;

		try {

			String     columnDefinitions = "";
			String     columnNames = "";
			String 	   columnParams = "";

			Vector <String>     colNameList = new Vector<String>();

			List<ColumnMetadata> colRows = null;
			colRows = infoItems;


			for (int i = 0; i < colRows.get(0).getNames().length; i++)
			{
				String colName = colRows.get(0).getNames()[i];
				if (!columnNames.equals("")) {
					columnDefinitions += ",";
					columnNames += ",";
					columnParams += ",";
				}

				colNameList.add(colName);

				// The resulting string would look like:
				// "COLUMN_NAME Varchar (2000),"
				columnDefinitions += statement.quoteIdentifier(colName) + " " + statement.declareSizedType("string", 2000);
				columnNames += statement.quoteIdentifier(colName);
				columnParams += "?";
			}

			String sql_4 = "INSERT INTO " + statement.quoteIdentifier(tableName) + " (" + columnNames + ") VALUES (" + columnParams + ")";
			String sql_3 = "CREATE TABLE " + statement.quoteIdentifier(tableName) + " (" + columnDefinitions + ")";

			if (!SqlTableHelper.tableExists(statement,tableName))
			{
				SqlTableHelper.executeUpdate(statement, sql_3);
			}

			for (ColumnMetadata tempResultAccessor: infoItems)  
			{
				Vector <String> initializer = new Vector<String>();

	            for (int i = 0; i< colNameList.size();i++)
	            {
					initializer.add( tempResultAccessor.get(colNameList.get(i)));
	            }

	            SqlTableHelper.insertRow(statement, sql_4, initializer);
			}

			ret = true;
		} catch (Exception ex) {
			// On failure the table is dropped, so a partial table is not read later.
			if (statement != null)
				SqlTableHelper.dropTable(statement, tableName);
		}

		return ret;
	}

	
	/**
	 * Returns null when the table name or the session is missing, and an empty list when the table
	 * does not exist.
	 */
	private List<ColumnMetadata> readTableRows(JdbcSession statement, String tableName, String tableFilter) {
		List<ColumnMetadata> tableDataSet = new ArrayList<ColumnMetadata>();

		if (tableName == null || tableName.length() == 0 || statement == null)
			return null;

		if (tableFilter == null)
			tableFilter = "";

		if (this.getBoolProperty("storesuppercaseidentifiers", false) ==true) 
		{
			tableName  = tableName.toUpperCase();
			tableFilter  = tableFilter.toUpperCase();
		}
		else if (this.getBoolProperty("storeslowercaseidentifiers", false) ==true)
		{
			tableName  = tableName.toLowerCase();
			tableFilter  = tableFilter.toLowerCase();
		}
		

		try {
			if (SqlTableHelper.tableExists(statement, tableName)) {

				// Only rows whose tablename equals the filter are read; an empty filter reads all
				// rows.
				if (tableFilter != null && tableFilter.length() > 0)
					tableFilter = statement.quoteIdentifier("tablename") + "= '" + tableFilter.replace("'", "''") + "'";

                String sqlText = SqlTableHelper.buildSelect(statement, tableName, tableFilter);
				statement.prepareCommand(sqlText, false); 
				statement.executeQuery();
                
                while (statement.next()) 
                {
                    AttributeItem attrTranientValue= new AttributeItem();
                    Arguments infoItem=new Arguments(attrTranientValue);

                    infoItem.setEscapeNames(true);

                    for (int counter = 0; counter < statement.getColumnCount(); counter++)  
                    {
                        Object columnValue = statement.getObject(counter);
                        // Null values become "".
                        if (columnValue == null)
                            columnValue = "";
                        infoItem.set(statement.getColumnName(counter), columnValue.toString());
                    }
                    
					tableDataSet.add(infoItem);

				}
			}
			
		} catch (Exception ex) {
			// On any error the results are emptied and the table dropped, so callers fall back to
			// the script.
			tableDataSet.clear();

			//Drop table if a problem occurs during load
			try
			{
				SqlTableHelper.dropTable(statement, tableName);
			} 
			catch(Exception e) {}
		}
		return tableDataSet;
	}
	
	// Helper function to establish a connection to the Cache db
	private JdbcSession openCacheConnection(String driverName, String connectionString) 
	{
		JdbcSession statement = null;

		try 
		{
		    statement = SqlTableHelper.open(driverName, connectionString, buildCacheOptions());
		} catch (Exception tableException)
		{
			statement = null;
		}

		return statement;
	}
 
	/**
	 * Opens the connection and logs the outcome; failures are rethrown.
	 */
	public void initialize() throws Exception
	{
		try
		{
			connect();
		} catch(Exception ex)
		{
			logMessage("Failed to open OFX connection. Version: [5652].", VERBOSITY_DEFAULT);
			throw ex;
		}
		logMessage("Opened OFX connection. Version: [5652].", VERBOSITY_DEFAULT);	
	}
	
	/**
     * Loads the connection settings, creates the cache and performs other initialization tasks.
     */
    public void connect() throws Exception 
    {
		// Location is validated before anything else is set up.
		validateLocation();
        schemaQueryBuilder = new MetadataExecutor(this);
    	oauthHandler = new OAuthTokenManager(this);
    	// App settings are loaded before the logger, so LogFile can come from them.
    	loadAppSettings();
    	initLogger();
    	// Runtime settings load after the app settings, so their values win.
    	loadRuntimeSettings();
        initClient();
        // This runs after initClient because it can run sys_connect. executeCall calls connect
        // again whenever the client is still missing.
        loadDynamicProperties();
        getVerbosity();
		String driverClass = getCacheDriver();
		String connectionString = getCacheConnectionString();
		// Only Derby can run without CacheConnection.
		if (!(driverClass).equalsIgnoreCase(DERBY_DRIVER_CLASS) && StringUtil.isNullOrEmpty(connectionString))
			throw  ErrorFactory.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
		
		if (!StringUtil.isNullOrEmpty(connectionString))
			mainConnection = createCacheConnection();

        // The key is computed after all settings are loaded; from then on putProperty keeps it
        // current.
        connectionKey = getConnectionString(true);
        if (!(AppSettings.settings.getString("QueryProcessor").equals("")))
        {
            queryProcessor = RequestHandler2.getInstance().createProcessor(this.connectionProperties);
            queryProcessor.setConnection(this);
            queryProcessor.owner = this;
            queryProcessor.start();
        }
        
        //Call the server connection
        if (AppSettings.settings.getBoolean("UseConnectionPooling") == true)
            connectInternal();

        // QueryCache must be numeric. A value of 0 or less leaves queryCache unset.
        String qCache = getProperty("querycache");
        if (qCache != null && qCache.length() > 0)
        {
            queryCacheSize = 0;
            try
            {
                queryCacheSize = Integer.parseInt(qCache);
            }
            catch (Exception ex)
            {
                String msg = "The QueryCache property requires a numeric value.";
                throw ErrorFactory.create("ConnectionException", msg, new Object[0]);
            }
            
            if (queryCacheSize > 0)
            {
                queryCache = QueryCache.get(connectionKey);
                if (queryCache == null)
                    queryCache = QueryCache.create(connectionKey);
            }
        }

		// SchemaCacheDuration must be an integer; 0 sends metadata caching to the per-instance
		// cache.
		String duration = getProperty("schemacacheduration");
		if (duration != null && duration.length() > 0)
		{
			schemaCacheDuration = 0;
			try
			{
				schemaCacheDuration = Integer.parseInt(duration);
			}
			catch (Exception ex)
			{
				String msg = "The SchemaCacheDuration property requires an integer value.";
				throw ErrorFactory.create("ConnectionException", msg, new Object[0]);
			}
		}
		
		if(connectionProperties.containsKey("emptyvaluemode"))
            emptyValueMode =  NullHandlingMode.parseEmptyDefaults (connectionProperties.get("emptyvaluemode"));
		if(connectionProperties.containsKey("nullvaluemode"))
            nullValueMode = NullHandlingMode.parseNullDefaults ( connectionProperties.get("nullvaluemode"));
    
		String maxConnections = connectionProperties.get("maxconnections");
		if (maxConnections != null && maxConnections.length() > 0)
        {
            try
            {
                ConnectionPool3.setMaxConnections( Integer.valueOf(Integer.parseInt(maxConnections)).intValue());
            }
            catch (Exception ex)
            {
                String msg = "The MaxConnections property requires an integer value.";
                throw ErrorFactory.create("ConnectionException", msg, new Object[0]);
            }
        }

        // Function mappings exist only when SQL is parsed.
        if (isQueryPassthrough() != true)
            setupMappings();
        
        
        boolean useOAuth = AppSettings.settings.getBoolean("UseOAuthForSchemaQuery");   
        if (oauthHandler.isConfigured() && useOAuth)
            oauthHandler.authorize();

	        
		// Registration happens only after every step above succeeded.
		ConnectionPool3.getInstance().register(sessionId, this);
		connected = true;	
        
		// Restores a user connection key when none is set.
		if (getProperty(USER_CONNECTION_PROPERTY) == null) 
			this.setProperty(USER_CONNECTION_PROPERTY, nextConnectionKey());
		
    }

	
	/**
	 * Maps CacheDbType to a database type. An unset value gives Generic, and an unrecognized one
	 * is an error.
	 */
	private DatabaseType getCacheDbType() throws Exception 
	{
		DatabaseType ret  = DatabaseType.Generic;
		
		String value = connectionProperties.get("cachedbtype");		
		if (value == null || value.length() <= 0)
			return ret;
		if (value.equalsIgnoreCase("MySQL"))
			return DatabaseType.MySQL;
		if (value.equalsIgnoreCase("SQLServer"))
			return DatabaseType.SQLServer;
		if (value.equalsIgnoreCase("Derby"))
			return DatabaseType.Derby;
		if (value.equalsIgnoreCase("Oracle"))
			return DatabaseType.Oracle;
		if (value.equalsIgnoreCase("PostgreSQL"))
			return DatabaseType.PostgreSQL;
		if (value.equalsIgnoreCase("Generic"))
			return DatabaseType.Generic;

		throw ErrorFactory.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle' and 'Generic'.", new Object[]{value});
	}
	
	 //Creates the temporary database of this connection
	TableMetadata createTempDatabase() throws Exception {
		// The database is named 'C' plus the user connection key, for example "C1", and does not
		// enforce primary keys.
		String dbLoc =  getProperty("tempdblocation");
		try
		{
			if (dbLoc == null || dbLoc.length()<=0)
				dbLoc = ":memory:";

            String dbName = 'C' + getUserConnectionKey();
			
			tempConnection = new TableMetadata(DERBY_DRIVER_CLASS, "jdbc:derby" + dbLoc + dbName + ";create=true");
			CacheOptions cacheOptions = new CacheOptions();
			cacheOptions.setEnforcePrimaryKeys(false);
			tempConnection.applyOptions(cacheOptions);	
			tempConnection.openConnection();
		} catch (Exception ex) {
			logMessage("Temp database creation failed. Error: " + StringUtil.getErrorMessage(ex), 3);
			throw ErrorFactory.create("ConnectionException", "Temp database creation failed. Error: {0}", new Object[]{StringUtil.getErrorMessage(ex)});
		}
		logMessage("Temp database created successfully.", 3);
		return tempConnection;
		
	}
	
	/**
	 * Registers SCOPE_IDENTITY; the enhanced functions are added only when SupportEnhancedSql is
	 * true.
	 */
	private void setupMappings() throws FunctionException
	{
		identityFunctions = new FunctionRegistry(this);

		identityFunctions.registerCustom( "SCOPE_IDENTITY", new ScopeIdentityFunction(this));
		if (isEnhancedSql() == true)
			identityFunctions.registerEnhancedFunctions();
	}
	
	/**
	 * Clears the registry and the properties; the pool entry is removed even when that fails.
	 */
	public void disconnect() throws Exception
    {
        try
        {
            rsdSource = null;
            resetConnection();
			connected = false;
		}
		finally
		{
			ConnectionPool3.getInstance().unregister(sessionId);
        }
	}
	
	/**
	 * Only a connected instance runs sys_disconnect and disconnect. The log handler is removed
	 * afterwards unless an SQLException was thrown.
	 */
	public void closeConnection() throws Exception
	{
		try
		{
			if (connected)
			{
				executeDisconnect();
				disconnect();
			}
		} catch (SQLException ex)
		{
			logMessage("Failed to close OFX connection. " + StringUtil.getErrorMessage(ex), VERBOSITY_DEFAULT);
			throw ex;
		}
		String msg = "Closed OFX connection.";
		logMessage(msg, VERBOSITY_DEFAULT);
		
		LogRegistry.remove(logHandlerId);
		logHandlerId = null;
	}
	
	/**
	 * The properties are replaced by an empty table, so a reconnect needs them set again.
	 */
	protected void resetConnection() throws Exception
	{
		closeCacheResources();

		if(queryProcessor != null )
		{
			queryProcessor.shutdown();
		}
		
		connectionProperties = new Hashtable<String, String>();
	}

	/**
	 * The main cache connection is released rather than closed.
	 */
	protected void closeCacheResources()  throws SQLException 
	{
		if (activeStatement != null) 
		{
			activeStatement.close();
			activeStatement = null;
		}

		if (localConnection != null)
			localConnection.closeConnection();

		if (mainConnection != null)
			mainConnection.releaseConnection();
		
		if (tempConnection != null)
		{
			try
			{
				tempConnection.closeConnection();
			} 
			catch (Exception ex) 
			{
			    logMessage("Temp database failed to close. Error: " + StringUtil.getErrorMessage(ex), 3);
			    String msg = "Temp database creation failed. Error: {0}";
			    // A failure to close the temp database is logged, then raised as
			    // SqlStateException.
			    throw new SqlStateException(ErrorFactory.format(msg, new Object[]{StringUtil.getErrorMessage(ex)}));
			}
			logMessage("Temp database closed successfully.", 3);
		}
	}

	public void setStatement(AbstractResultSet statement) {
		activeStatement = statement;
		// The result set fetches the next page of its rows from the request left by the last call.
		if (statement != null)
			statement.nextPage = nextPageRequest;
	}

	/**
	 * Returns an empty list when no key is stored. At verbosity 5 or higher with a log file, it
	 * logs the fields of the last row when the SQL matches or is empty.
	 */
	public List<ColumnMetadata> getLastResults(String lastSql) 
	{
		if (StringUtil.isNullOrEmpty(lastResultsKey))
			return new ArrayList<ColumnMetadata>();
		else if((lastSql == null || lastSql.equals("")|| lastSql.equalsIgnoreCase(lastResultsKey)) && getVerbosity() >= 5 && !StringUtil.isNullOrEmpty(getLogFile()))
		{ 
			try {
				String message = "";
				ColumnMetadata infoItem = lastResults.get(lastResults.size()-1);
				String[] keys = infoItem.getNames();
				for (int i = 0; i < keys.length; i++)
				{

					if (message.length() > 0)
						message += " ; ";
					message += keys[i] + " : " + infoItem.getValue(keys[i], 0);
				}
				message = "[LastResults] " + message + "\r\n";
				logMessage(message, 5);
			} catch (FunctionException e) {
			}
		}

		return lastResults;
	}

	public List<ColumnMetadata> getLastResultsList() {
		return lastResults;
	}

	/**
	 * Stores the rows together with the SQL text they belong to.
	 */
	public void setLastResults(String lastSql, List<ColumnMetadata> info) {
		lastResultsKey = lastSql;
		lastResults = info;
	}

	/**
	 * Clears the rows, their key and the result set together.
	 */
	public void clearLastResults() {
		lastResultsKey = null;
		lastResults = null;
		lastResultSet = null;
	}

	public ResultSet getResultSet() {
		return lastResultSet;
	}

	/**
	 * Creation errors are logged; the previous result set is kept.
	 */
	public void setResultSet(List<ColumnMetadata> infoItems, List<ColumnMetadata> schema) throws FunctionException
	{
		try
		{
			lastResultSet = JdbcFactory.createQueryResult(infoItems, schema, this);
		} catch (SQLException ex) 
		{
			logMessage( ex.getMessage(), VERBOSITY_DEFAULT);
		}
	}
	
	/**
	 * Each row is added once, holding the values of all its key columns.
	 */
	public void  setKeyResultSet(List<ColumnMetadata> infoItems, List<ColumnMetadata> schema) throws FunctionException
	{
		//Recalculate the schema to contain only the primary keys
		List<ColumnMetadata> keySchema = new ArrayList<ColumnMetadata>();
		// Only schema rows with IsKey true go into the key schema; each new row holds the values
		// of those columns, found by COLUMN_NAME.
		List<ColumnMetadata> newInfoItems = new ArrayList<ColumnMetadata>();
		for (ColumnMetadata item: schema)
		{
			if (BooleanParser.parseBoolean(item.get("IsKey")))
				keySchema.add(item);
		}
		
		//Build the records in the new result set
		for (ColumnMetadata item : infoItems)
		{
			AttributeItem keyAttributes = new AttributeItem();
			Arguments infoItem = new Arguments(keyAttributes);
			infoItem.setEscapeNames(true);
			for (ColumnMetadata keyRecord : keySchema )
			{
				String keyColumn = keyRecord.get("COLUMN_NAME");
				infoItem.set(keyColumn, item.get(keyColumn));
			}
			newInfoItems.add(infoItem);
		}
		
		try
		{
			keyResultSet = JdbcFactory.createQueryResult(newInfoItems, keySchema, this);
		} catch (SQLException ex) 
		{
			logMessage(ex.getMessage(), VERBOSITY_DEFAULT);
		}

	}
	
	
	public ResultSet getKeyResultSet() {
		return keyResultSet;
	}

	public void setCounter(int counter) {
		fetchSize = counter;
	}

	public int getCounter() {
		return fetchSize;
	}

    /**
     * Fetches the next page of a result set using its saved template, and stores the following
     * page on it.
     */
    public List <ColumnMetadata> fetchPage(AbstractResultSet resultSet) throws Exception
    {
    	
    	ArrayList <ColumnMetadata> parsedRows = new ArrayList<ColumnMetadata>();
    	
    	Template template = null;
    	
        if (resultSet.nextPage == null )
        	return parsedRows;

        template = resultSet.nextPage;
        nextPageRequest = template;
        // The handler saved with the page becomes the current one, so the call runs against that
        // query's context.
        tableDataHandler = template.parent;
        StringBuilder sb = new StringBuilder();
        Vector rows;
        try
        {
	        // template.text is the script path stored by setNextPage, and the attributes hold the
	        // parameters with rows@next.
	        rows = callScript( template.text, template.attributes, OfxConnection.MODE_DEFAULT, CallKind.CALL_TABLE_DATA);
	        if (rows.size() > 0) 
	    	{
	            setNextPage( (ColumnMetadata)rows.get(rows.size() -1), template.attributes, template.text, template.parent );
	    	}
	        else
	        {
	        	clearPagination();
	        }
	        resultSet.nextPage = nextPageRequest;
        }
        catch (Exception ex)
        {	
        	sb.append("Error: " + StringUtil.getErrorMessage(ex));
        	logMessage(sb.toString(), VERBOSITY_DEFAULT);
        	throw ex;
        }
        
        logPage(0, rows.size());
    	return Lms.toList(rows);
    }

	/**
	 * Delegates to the executor built in connect.
	 */
	AbstractResultSet createStatement(ColumnInfo6 dbQuery, List<ColumnValue2> SqlToCursorMapper) throws Exception 
	{
		return schemaQueryBuilder.createStatement(dbQuery, SqlToCursorMapper);
	}
	
	
	/**
	 * Runs only when a schema cache exists and is not yet initialized. It registers all tables,
	 * then views, then procedures with their parameters.
	 */
	void refreshCaches() throws Exception {
		if (schemaCache != null && !schemaCache.isCacheInitialized()) {
			schemaCache.initializeSchema();
			
			// COLUMNS
				List<String> tableNames = new ArrayList<String>();
				List<ColumnMetadata> tables = getTables(null);
				for (ColumnMetadata infoItem: tables)
                {
					tableNames.add(ColumnUtils.getTableName(infoItem));
				}		
				for (String tableName : tableNames) {
					List<ColumnMetadata> columns = getSchemaColumns(tableName);
					schemaCache.registerTable(tableName, false, columns);
				 }
				
				List<String> viewNames = new ArrayList<String>();
				List<ColumnMetadata> views = getViews(null);
				for (ColumnMetadata infoItem: views)
                {
					viewNames.add(ColumnUtils.getTableName(infoItem));
				}		
				for (String viewName : viewNames) {
					List<ColumnMetadata> columns = getSchemaColumns(viewName);
					schemaCache.registerTable(viewName, true, columns);
				}		

	
    			// SPs
    			List<ColumnMetadata> infoItems = getStoredProcedures(); 
    			for (ColumnMetadata infoItem: infoItems)
                {
    				String procedureName = infoItem.get("TableName");
	
    				List<ColumnMetadata> params = getProcedureParameters(procedureName);
    				schemaCache.registerProcedure(procedureName, params);
    			}		
		}
	}
	
	public void setFlat( boolean flat ) {
		flatResults = flat;
	}
	
	public boolean isFlat() {
		return flatResults;
	}
	
	/**
	 * Returns the stored procedures, optionally filtered by name 
	 * @param name Name of the procedure that we want to retrieve 
	 * @return List containing the actual list of procedures
	 */
	public List<ColumnMetadata> getProcedures(String name) throws Exception 
	{
		// Without a name, all procedures are returned; with one, only the procedure matching it
		// ignoring case.
		List<ColumnMetadata> sprocs = new ArrayList<ColumnMetadata>();
		List<ColumnMetadata> infoItems = getTableList(ObjectType.ST_STORED_PROCEDURE);
		for (int i = 0; i < infoItems.size(); i++)
        {
			String tupleName =infoItems.get(i).get("TableName");
			if (StringUtil.isNullOrEmpty(name) || name.equalsIgnoreCase(tupleName))
            {
				sprocs.add(ColumnUtils.buildProcedureRow(tupleName));
			}	
		} 
		return sprocs;	 
	}
	
	public List<ColumnMetadata> getProcedureParameters(String procedureName) throws Exception 
	{ 
		List<ColumnMetadata> params = new ArrayList<ColumnMetadata>();
		
		List<ColumnMetadata> schema = getProcedureSchema(procedureName);
		int ordinal = 0 ;
		
		for (int i = 0; i < schema.size(); i++)
        {
			ColumnMetadata infoItem = schema.get(i);
			String columnType = infoItem.get("info:type").toUpperCase();
			if (columnType.equals("INPUT"))
			{
				String columnName = infoItem.get("info:name");
				// Wildcard inputs are skipped; a missing info name falls back to ParameterName.
				if (columnName != null  && columnName.contains("*"))
					continue;
				if (columnName == null)
					columnName = infoItem.get("ParameterName");
				
				String columnDataType = infoItem.get("xs:type");
				
				if (columnName != null )
				{
					ColumnMetadata param = Lms.createEmpty();
					param.set("Id", "[" + procedureName + "][@" + columnName + "]");
					param.set("ProcedureName", procedureName);
					param.set("ParameterName", "@" + columnName);
					param.set("DataType", (columnDataType == null || columnDataType.equals("")) ? "string" : columnDataType);
					param.set("SystemDataType", (columnDataType == null || columnDataType.equals("")) ? "string" : columnDataType);
					param.set("Description", infoItem.get("info:description"));
					param.set("Direction", "IN");
					param.set("Ordinal", ordinal++ + "");
					param.set("Scale", ColumnUtils.getDecimalDigits(param) + "");
					
					params.add(param);
				}
			}
		}
		return params;
	}

	/**
	 * Without sys_sps, a procedure from getTableList uses its .rsb info, and any other name is run
	 * as a script name. With sys_sps, that script is called with the name as "sp".
	 */
	public List<ColumnMetadata> getProcedureSchema(String procedureName) throws Exception 
	{
		String scriptFileName = "sys_sps.rsd";
		
	    if (!StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName)) && (!getRsdSource().contains(scriptFileName))) 
	    {
	    	List<ColumnMetadata> procedures = getTableList(ObjectType.ST_STORED_PROCEDURE);

	    	List<String> names = new ArrayList<String>();
	    	
			for( int i=0; i<procedures.size(); i++ ) {			
	    		names.add(procedures.get(i).get("TableName").toUpperCase());
			}
	        List<ColumnMetadata> schema;
	        if (names.contains(procedureName.toUpperCase()))
	        {
	            //Return a schema with parameters defined as info items
	           schema =  getTableInfo(procedureName, false);
	           
	        }
	        else
	        {
	            schema =  getInfoForTable(procedureName);
	        }
	        return schema;
	    }
		
		Hashtable parameters = new Hashtable();
		String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);

		parameters.put("sp", procedureName);
	
		CompiledScript script = null;
		if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
        {
            script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
        }

		if (script == null) 
			return Lms.toList(callScript(scriptFilePath, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_DATA));
		else
			return Lms.toList(callCompiled(script, parameters, MODE_DEFAULT, CallKind.CALL_TABLE_DATA));
	}

	/**
	 * Returns the "_persist_" properties without their prefix, so "_persist_token" is returned as
	 * "token".
	 */
	public Hashtable getPersistedProperties()
	{
		Enumeration enumeration = connectionProperties.keys();
		Hashtable properties = new Hashtable();
		while (enumeration.hasMoreElements())
		{
			String name = (String)enumeration.nextElement();
			if (name.startsWith("_persist_"))
			{
				properties.put(name.substring("_persist_".length()), connectionProperties.get(name));
			}
		}
		return properties;
	}

	/**
	 * True when QueryPassthrough is true or the ParseSql app setting is false.
	 */
	public boolean isQueryPassthrough()
	{
		boolean ret = parseBoolean(getProperty("QueryPassthrough"));
		if (!ret)
			ret = !AppSettings.settings.getBooleanOrDefault("ParseSql", true);
		return ret;
	}

    /**
     * False when NormalizeQuery is unset.
     */
    public boolean isNormalizeQuery()
	{
		String prop = getProperty("NormalizeQuery");
		if (prop != null && prop.length() > 0)
			return parseBoolean(prop);
		else
			return false;
	}

	public void setQueryPassthrough(boolean value)
	{
		putProperty("QueryPassthrough", value+"");
	}
	
	/**
	 * AutoCache is parsed leniently; unset or unparsable means false.
	 */
	public boolean isAutoCache() 
	{
		return parseBoolean(getProperty("AutoCache"));
	}


	/**
	 * Parse errors give false.
	 */
	public boolean isEnhancedSql() 
	{
		try {
			return getBoolProperty(SUPPORT_ENHANCED_SQL_PROPERTY, false);
		} catch(Exception ex) {
			return false;
		}
	}
	
	public String getPreloadLocation()
	{
		return getProperty(PRELOAD_DATA_LOCATION_PROPERTY);
	}
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Outputs messages for diagnostics with the indicated verbosity.
	 * @param message
	 * @param verbosity
	 */
	public void logMessage(String message, int verbosity) 
	{
		// The file log receives every message with its level, while the listener only gets
		// messages at level -1 or within getVerbosity. Errors are swallowed.
		try
		{
		    if (logHandlerId != null)
		        LogRegistry.get(logHandlerId).log(verbosity, "[Connection: {0}]\t{1}", new String[]{getUserConnectionKey(), message});
		    
    		if (logListener == null) return;
    		
    		if (verbosity == -1 || verbosity <= this.getVerbosity())
    			logListener.accept(message);
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Errors are ignored, so a bad LogFile never stops connect.
	 */
	private void  initLogger()
    {
	    try
        {
	        String logFile = resolveLogFile();
	        if( logFile != null && logFile.length() > 0)
	            logHandlerId = LogRegistry.create(logFile, getVerbosity(), getMaxLogFileSize()).getId();            
        }
        catch(Exception ex)
        {
            //Ignore invalid log initializations.
        }
    }
	/**
	 * Resolves the LogFile property against the Location
	 * 
	 * @return the full path of the LogFile
	 */
	private String resolveLogFile() throws Exception
	{
		// LogFile is resolved against Location, or against the working directory.
		String logFile = getLogFile();
		if (logFile != null && logFile.length() > 0)
			logFile = StringUtil.resolveAgainst(getCanonicalLocation(), logFile);
		return logFile;		
	}
	
	/**
	 * A positive size attaches the shared cache for this key. A size of 0 or less detaches it
	 * without writing the property.
	 */
	public void setQueryCache(int size) throws Exception
	{
		if (queryCacheSize != size)
		{
			queryCacheSize = size;
			setProperty("QueryCache", (queryCacheSize > 0? size + "" : null));
		}

		if (queryCacheSize > 0)
		{
			if (queryCache == null)
			{
				queryCache = QueryCache.get(connectionKey);
				if (queryCache == null)
					queryCache = QueryCache.create(connectionKey);
			}
		}
		else
			queryCache = null;
	}
	
    /**
     * The cache session logs through this connection.
     */
    TableMetadata createCacheConnection() throws Exception
    {
        TableMetadata cacheSession = new TableMetadata(getCacheDriver(), 
            getCacheConnectionString(), getCacheDbType(), buildCacheOptions());
        cacheSession.logger = this;
        return cacheSession;
    }
	
	//Issue sys_connect command to create server-side connection
	void connectInternal() throws Exception
	{
		// Runs sys_connect when it exists, preferring a compiled copy; otherwise nothing happens.
		String scriptFileName = "sys_connect." +  "rsd";

		if ((StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName)) || getRsdSource().contains(scriptFileName)))
		{
			String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(),scriptFileName);
			CompiledScript script = null;
			if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
			{
				script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
			}

			if (script == null)
				callScript(scriptFilePath, null, MODE_DEFAULT, CallKind.CALL_CONNECT);
			else
				callCompiled(script, null, MODE_DEFAULT, CallKind.CALL_CONNECT);
		}	    
	}
	
	private static ClassResolver createClientFactory()
    {
    	return ClassResolverFactory.create();
    }	

    
	 /**
	  * Same as openConnection without extra properties.
	  */
	 public static ConfigSource2 open(String location, String folder) throws Exception{
		return openConnection(location, folder, null); 
	}
	 
	/**
	 * Builds a connection from the extra properties; a non-empty location turns on CacheMetadata
	 * with that cache location. It then initializes, parses folder as a query and preloads the raw
	 * columns of each table into the table handler's cache.
	 */
	public static ConfigSource2 openConnection(String location, String folder, String other) throws Exception{
		OfxConnection connection = new OfxConnection();
		if (other != null ) {
			Hashtable hashtable = ProviderUtils.parseProperties(other);
			Enumeration enumeration = hashtable.keys();
			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
				connection.setProperty( key, (String)hashtable.get(key));
			}
		}
		if (!StringUtil.isNullOrEmpty(location))
		{
			connection.setProperty(OfxConnection.CACHE_METADATA_PROPERTY,"true");
			connection.setProperty("cachelocation",location);
		}
		
		connection.forceCache=true;
		
		QueryExecutor executor = new QueryExecutor();
		executor.setSession(connection);
		CacheQueryExecutor cacheQueryExecutor = new CacheQueryExecutor(connection);
		cacheQueryExecutor.queryEngine = executor;					
		
		connection.initialize();
		ColumnInfo6 info = ColumnInfo6.parse(folder);

		// Preloading table schema data
		cacheQueryExecutor.getTableColumns(info);
		
		Enumeration enumeration = info.statement.tablesByName.keys();

        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
			try
			{
				// Mode 1 asks for the raw script schema; any failure is reported as the table
				// missing from the metadata database.
				List<ColumnMetadata> columns = connection.getColumnsByMode(key, 1);
				connection.tableDataHandler.cache.put(key.toLowerCase(), columns);
			} catch(Exception ex)
			{
				String errMsg = "The table '{0}' was not found in the metadata database.";
				throw ErrorFactory.create("GetTableColumns", errMsg, new Object[]{key});
			}
		}	
		return connection.tableDataHandler;	
	}
	
	/**
	 * Every transaction method sends a Verb to sys_transaction.
	 */
	public void setAutoCommit(boolean autoCommit) throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "SETAUTOCOMMIT");
		parameters.put("AutoCommit", autoCommit ? "true" : "false") ;
		callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);
		return ;
	}
	/**
	 * Returns true when the script is absent or returns no row, or when the autocommit value is
	 * missing.
	 */
	public boolean getAutoCommit() throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "GETAUTOCOMMIT");
		Vector callResult = callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);		
		if (callResult != null && callResult.size() > 0)
		{
			ColumnMetadata infoItem = (ColumnMetadata)callResult.get(0);
			return StringUtil.parseBoolean(infoItem.get("autocommit"), true);	
		}
		return true;

	}

	/**
	 * NO_VALUE maps to REPEATABLE READ; any other level outside the four constants throws.
	 */
	public void setIsolationLevel(int level)  throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "SETISOLATIONLEVEL");
		
		switch ( level)
		{
		case ISOLATION_READ_UNCOMMITTED:
			parameters.put("IsolationLevel", "READ UNCOMMITTED") ;
			break;
		case ISOLATION_READ_COMMITTED:
			parameters.put("IsolationLevel", "READ COMMITTED") ;
			break;
		case NO_VALUE:
		case ISOLATION_REPEATABLE_READ:
			parameters.put("IsolationLevel", "REPEATABLE READ") ;
			break;			
        case ISOLATION_SERIALIZABLE:
			parameters.put("IsolationLevel", "SERIALIZABLE") ;
			break;			
		default :
			throw new SqlStateException(ErrorFactory.format("Feature is not supported.", new Object[]{""}));
		}
		callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);
	}

	public void beginTransaction() throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "BEGIN");
		callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);
		return ;
	}
	public void commitTransaction() throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "COMMIT");
		callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);
		return ;
	}
	public void rollbackTransaction() throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put("Verb", "ROLLBACK");
		callTransaction("sys_transaction", parameters, OfxConnection.MODE_DEFAULT, CallKind.CALL_OPERATION);
		return ;	
	}

	/**
	 * Returns null when sys_transaction.rsd is absent, so the transaction calls then do nothing.
	 */
	private Vector callTransaction(String tableName, Hashtable parameters, int callMode, CallKind callKind) throws Exception
	{
		Vector callResult = null;
		
        String scriptFileName =  tableName + "." +  "rsd";
        if (!StringUtil.fileExists(StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName)) && !getRsdSource().contains(scriptFileName))        	
        	return null;        
    
		String scriptFilePath = StringUtil.resolveAgainst(getSchemaFolder(), scriptFileName);
		CompiledScript script = null;
		if (AppSettings.compiledScripts != null && AppSettings.compiledScripts.containsKey(scriptFilePath))
        {
            script =  (CompiledScript)Sync.resolve(AppSettings.compiledScripts.get(scriptFilePath));
        }
		if (script == null)
			callResult = callScript(scriptFilePath, parameters, callMode, callKind);
		else 
			callResult = callCompiled(script, parameters, callMode, callKind);
		return callResult;
	}
	
    public void setLogListener(StringConsumer listener)
    {
        this.logListener = listener;
    }
    
    /**
     * Adds the page to rowsFetched. A page is logged when more pages follow or it is not the first
     * page; the summary is logged only when no further page is pending. For example, pages of 100,
     * 100 and 50 give three page lines, then "250 results".
     */
    public void logPage(int cursorType, int pageSize)
    {
    	StringBuilder sb = new StringBuilder();
        ColumnInfo6 schema = tableDataHandler.getContext();
        rowsFetched += pageSize;
        
    	if( nextPageRequest != null || pageSize < rowsFetched) {
    		sb.append("Page successful: " + pageSize + " results " +
    			"(" + (System.currentTimeMillis() - lastRequestTime) + " ms) ");
    		if( nextPageRequest != null )
    			sb.append("NextPage: ["+nextPageRequest.name+"]. ");
    		logMessage(sb.toString(), 2);
    		sb.setLength(0);
    	}
    	
	    if ( nextPageRequest == null) {
	    	sb.append("Executed query: [" + schema.getQueryText() + "].");
	    	if (cursorType == 2)
	    		sb.append(" Mode: [Schema Only].");
	    	sb.append(" Success: ");
	    	boolean isList = ((schema.getSelect() != null)? true: false);
	    	if (isList)
	    	sb.append(rowsFetched + " results ");
	    	sb.append("(").append(System.currentTimeMillis() - queryStartTime).append(" ms)");
	    	logMessage(sb.toString(), VERBOSITY_DEFAULT);
	    }
    }
}
