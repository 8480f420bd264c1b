package QualaRex;

/**
 * ANSI SQL for a JDBC driver the driver knows nothing particular about: the base dialect's
 * defaults, with the driver class that setDriverName names.
 */
class GenericDialect extends SqlDialect {

	@Override
	public String getDriverClassName() {
		return driverName;
	}

	@Override
	protected SqlDialect newDialect() {
		GenericDialect dialect = new GenericDialect();
		dialect.setDriverName(driverName);
		return dialect;
	}
}
