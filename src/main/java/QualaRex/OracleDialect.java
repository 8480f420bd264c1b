package QualaRex;

/**
 * Oracle (oracle.jdbc.OracleDriver). Unquoted names are stored upper case.
 */
class OracleDialect extends GenericDialect {
	public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver";

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS;
	}

	@Override
	public String getAutoIncrementType() {
		return "number(10)";
	}

	@Override
	public String getStringType() {
		return "varchar2(255)";
	}

	@Override
	public String getBooleanType() {
		return "number(1)";
	}

	@Override
	public String getDateTimeType() {
		return "timestamp";
	}

	@Override
	public boolean storesUpperCase() {
		return true;
	}

	/**
	 * No LIMIT: a limit is added by applyLimit as FETCH FIRST.
	 */
	@Override
	public boolean supportsSchemas() {
		return false;
	}

	@Override
	protected SqlDialect newDialect() {
		return new OracleDialect();
	}
}
