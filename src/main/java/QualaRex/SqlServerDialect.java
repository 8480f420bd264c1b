package QualaRex;

/**
 * Microsoft SQL Server (com.microsoft.sqlserver.jdbc.SQLServerDriver).
 */
class SqlServerDialect extends GenericDialect {
	public static final String DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS;
	}

	@Override
	public String getQuotePattern() {
		return "[%s]";
	}

	@Override
	public String getStringType() {
		return "nvarchar(255)";
	}

	@Override
	public String getBooleanType() {
		return "bit";
	}

	@Override
	public String getLongTextType() {
		return "nvarchar(max)";
	}

	@Override
	public String getDateTimeType() {
		return "datetime2";
	}

	@Override
	public String getIdentityClause() {
		return "IDENTITY(1,1)";
	}

	/**
	 * TOP n instead of LIMIT.
	 */
	@Override
	public boolean supportsCatalogs() {
		return true;
	}

	/**
	 * SQL Server has no LIMIT: the row count goes after SELECT as TOP n.
	 */
	@Override
	public String applyLimit(String input, String limit) throws Exception {
		String trimmed = input.trim();
		if (!trimmed.toUpperCase().startsWith("SELECT")) {
			throw ErrorFactory.create("SqlException", "Only a SELECT can be limited: {0}", new Object[] { input });
		}
		return "SELECT TOP " + limit + trimmed.substring("SELECT".length());
	}

	@Override
	protected SqlDialect newDialect() {
		return new SqlServerDialect();
	}
}
