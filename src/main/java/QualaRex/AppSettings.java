package QualaRex;

import java.util.Hashtable;

/**
 * Product-wide settings of the driver: the provider settings, the scripts compiled into the
 * driver, and the SQL aggregates the engine knows.
 */
public class AppSettings {
	public static final ProviderSettings ConfigProperties = new ProviderSettings();
	public static final ProviderSettings configProperties = ConfigProperties;
	public static final ProviderSettings settings = ConfigProperties;
	public static final ProviderSettings instance = ConfigProperties;

	static {
		// The OFX scripts pass on only the row limit and the dates, so filters, ordering and joins
		// are processed in the temp database.
		ConfigProperties.addSetting(ProviderSettings.CAN_PROCESS_QUERY + "=false");
	}

	/**
	 * Precompiled scripts by path; none are compiled in, so every script is read from its file.
	 */
	public static final Hashtable<String, Object> compiledScripts = new Hashtable<String, Object>();

	/**
	 * The aggregates registered as built-in SQL functions.
	 */
	public static String[] functionNames = new String[] { "SUM", "AVG", "MIN", "MAX", "COUNT", "COUNT_DISTINCT" };

	/**
	 * Aggregates the data source computes itself; any other aggregate is computed in the local
	 * query database.
	 */
	public static String[] supportedAggregates = null;

	/**
	 * Functions whose results must not be served from the query cache.
	 */
	public static String[] noCacheFunctions = new String[] { "GETDATE", "GETUTCDATE", "CURRENT_TIMESTAMP", "CURRENT_DATE", "SYSDATETIME", "SYSUTCDATETIME", "RAND" };
}
