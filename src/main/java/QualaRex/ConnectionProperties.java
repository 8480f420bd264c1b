package QualaRex;

import java.sql.Types;

/**
 * The sys_connection_props table: the connection properties the driver reads (OfxConnection),
 * one row each with its type, default and category.
 */
public class ConnectionProperties {
	public static final ColumnInfo4[] COLUMNS = new ColumnInfo4[] {
		new ColumnInfo4("Name", ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4("ShortDescription", 512, Types.VARCHAR),
		new ColumnInfo4("Type", 32, Types.VARCHAR),
		new ColumnInfo4("Default", ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4("Category", ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR)
	};

	// Name, short description, type, default, category.
	private static final String[] PROPERTIES = new String[] {
		"Location", "The folder of the schema files (.rsd) of the tables, views and procedures.", "string", "", "Connection",
		"Timeout", "Seconds before a request to the server is abandoned.", "int", "15", "Connection",
		"Offline", "Answer queries from the cache alone.", "bool", "false", "Caching",
		"AutoCache", "Keep a copy of every table queried in the cache.", "bool", "false", "Caching",
		"CacheLocation", "The folder of the cache database.", "string", "", "Caching",
		"CacheDriver", "The JDBC driver class of the cache database.", "string", "org.apache.derby.jdbc.EmbeddedDriver", "Caching",
		"CacheConnection", "The JDBC URL of the cache database.", "string", "", "Caching",
		"CacheProvider", "The name of the cache provider.", "string", "", "Caching",
		"CacheDbType", "The kind of database the cache is.", "string", "", "Caching",
		"CacheOptions", "How rows are written to the cache.", "string", "", "Caching",
		"CacheMetadata", "Keep the table metadata in the cache.", "bool", "false", "Caching",
		"QueryCache", "Seconds a cached query result stays valid.", "int", "", "Caching",
		"TempDbLocation", "The folder of the database of #Temp tables.", "string", "", "Caching",
		"ReplicationLogFolder", "The folder of the replication logs.", "string", "", "Caching",
		"SchemaCacheDuration", "Seconds the table schemas are kept in memory.", "int", "", "Caching",
		"StoresLowerCaseIdentifiers", "The cache database stores names in lower case.", "bool", "false", "Caching",
		"StoresUpperCaseIdentifiers", "The cache database stores names in upper case.", "bool", "false", "Caching",
		"QueryPassthrough", "Pass queries to the server as they are.", "bool", "false", "Miscellaneous",
		"NormalizeQuery", "Rewrite queries into one form before running them.", "bool", "false", "Miscellaneous",
		"NormalizeSchema", "Give the columns of the schemas one form.", "bool", "false", "Miscellaneous",
		"PseudoColumns", "The pseudo columns that are reported as table columns.", "string", "", "Miscellaneous",
		"IgnoreTypes", "The data types that are reported as strings.", "string", "", "Miscellaneous",
		"MaxPrecision", "The largest precision of a decimal column.", "int", "", "Miscellaneous",
		"MaxConnections", "The most connections a pool holds.", "int", "", "Miscellaneous",
		"EmptyValueMode", "How empty values are returned.", "string", "", "Miscellaneous",
		"NullValueMode", "How null values are returned.", "string", "", "Miscellaneous",
		"RuntimeSettings", "Settings for the script engine.", "string", "", "Miscellaneous",
		"Other", "Further settings, as name=value pairs separated by semicolons.", "string", "", "Miscellaneous",
		"Logfile", "The file the log is written to.", "string", "", "Logging",
		"Verbosity", "How much is written to the log (1 to 5).", "int", "", "Logging"
	};

	public static MetadataResultSet getResult() throws Exception {
		return JdbcFactory.createGeneralDescription(PROPERTIES, COLUMNS, null);
	}
}
