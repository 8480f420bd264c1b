package QualaRex;

/**
 * MySQL (com.mysql.jdbc.Driver), and the base of the engines that speak its SQL.
 */
class BaseDriver extends GenericDialect {
	public static final String DRIVER_CLASS = "com.mysql.jdbc.Driver";

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS;
	}

	@Override
	public String getQuotePattern() {
		return "`%s`";
	}

	@Override
	public String getBooleanType() {
		return "tinyint(1)";
	}

	@Override
	public String getLongTextType() {
		return "longtext";
	}

	@Override
	public String getDateTimeType() {
		return "datetime";
	}

	@Override
	protected int getMaxPrecision() {
		return 65;
	}

	@Override
	protected int getMaxScale() {
		return 30;
	}

	@Override
	public String getIdentityClause() {
		return "AUTO_INCREMENT";
	}

	/**
	 * LIMIT offset,count.
	 */
	@Override
	public boolean supportsCommentOn() {
		return true;
	}

	@Override
	public String applyLimit(String input, String limit) throws Exception {
		return input + " LIMIT " + limit;
	}

	@Override
	protected SqlDialect newDialect() {
		return new BaseDriver();
	}
}
