package QualaRex;

/**
 * How rows are written to the cache database: the CacheOptions connection property and the cache
 * properties of the connection, read by the cache session and the cache query executor.
 */
public class CacheOptions
{
	// Flags of the options stated explicitly (1: identity columns, 2: returning keys); none are
	// stated through the connection, so the cache keeps its dialect's defaults.
	private int optionsSet = 0;
	private boolean identityColumns = false;
	private boolean returningKeys = false;

	private boolean storesUppercaseIdentifiers = false;
	private boolean storesLowercaseIdentifiers = false;
	private int transactionSize = 0;
	private int commandTimeout = 0;
	private boolean enforcePrimaryKeys = false;
	private boolean autoCommit = false;
	private boolean autoTruncateStrings = false;
	private boolean alterSchema = false;
	private boolean withTruncate = false;
	private boolean dropExisting = false;
	private boolean replaceInvalidDatesWithNull = false;
	private boolean continueOnError = false;
	private boolean cachePartial = false;
	private boolean forceLocal = false;
	private boolean checkColumnSize = true;

	public boolean isOptionSet(int option)
	{
		return (optionsSet & option) != 0;
	}

	public boolean supportsIdentityColumns()
	{
		return identityColumns;
	}

	public boolean supportsReturningKeys()
	{
		return returningKeys;
	}

	public void setStoresUppercaseIdentifiers(boolean value)
	{
		storesUppercaseIdentifiers = value;
	}

	public void setStoresLowercaseIdentifiers(boolean value)
	{
		storesLowercaseIdentifiers = value;
	}

	public boolean isStoresUppercaseIdentifiers()
	{
		return storesUppercaseIdentifiers;
	}

	public boolean isStoresLowercaseIdentifiers()
	{
		return storesLowercaseIdentifiers;
	}

	/**
	 * Rows written between two commits; 0 commits at the end of the change set only.
	 */
	public void setTransactionSize(int value)
	{
		transactionSize = value;
	}

	public int getBatchSize()
	{
		return transactionSize;
	}

	/**
	 * Seconds a cache command may run; 0 is no limit.
	 */
	public void setCommandTimeout(int value)
	{
		commandTimeout = value;
	}

	public int getTimeout()
	{
		return commandTimeout;
	}

	public int getQueryTimeout()
	{
		return commandTimeout;
	}

	public void setEnforcePrimaryKeys(boolean value)
	{
		enforcePrimaryKeys = value;
	}

	public boolean usePrimaryKeys()
	{
		return enforcePrimaryKeys;
	}

	public void setAutoCommit(boolean value)
	{
		autoCommit = value;
	}

	public void setAutoTruncateStrings(boolean value)
	{
		autoTruncateStrings = value;
	}

	public boolean isTruncateOversized()
	{
		return autoTruncateStrings;
	}

	public void setAlterSchema(boolean value)
	{
		alterSchema = value;
	}

	public void setWithTruncate(boolean value)
	{
		withTruncate = value;
	}

	public boolean isTruncate()
	{
		return withTruncate;
	}

	public void setDropExisting(boolean value)
	{
		dropExisting = value;
	}

	public boolean isDropTable()
	{
		return dropExisting;
	}

	public void setReplaceInvalidDatesWithNull(boolean value)
	{
		replaceInvalidDatesWithNull = value;
	}

	public void setContinueOnError(boolean value)
	{
		continueOnError = value;
	}

	public boolean isIgnoreErrors()
	{
		return continueOnError;
	}

	public boolean isCachePartial()
	{
		return cachePartial;
	}

	public boolean isForceLocal()
	{
		return forceLocal;
	}

	/**
	 * Whether string values are measured against the size of their cache column.
	 */
	public boolean isCheckColumnSize()
	{
		return checkColumnSize;
	}
}
