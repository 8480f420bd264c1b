package QualaRex;

/**
 * Oracle through the older driver class name oracle.jdbc.driver.OracleDriver.
 */
class OracleDriverDialect extends OracleDialect {
	public static final String DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS;
	}

	@Override
	protected SqlDialect newDialect() {
		return new OracleDriverDialect();
	}
}
