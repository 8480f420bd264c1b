package QualaRex;

/**
 * The SQL form the driver writes statements in for its local databases (the temp database and
 * the cache): double-quoted names, ? parameters and LIMIT [offset,] count.
 */
public class DriverInstance {
	public static final DriverInstance current = new DriverInstance();

	private final IdentifierQuoter dialect = new IdentifierQuoter("\"%s\"", "?", true, false, true, false, false, true);

	public IdentifierQuoter getDialect() {
		return dialect;
	}

	/**
	 * The statement's SQL in this form; a statement that was not parsed keeps its text.
	 */
	public String formatQuery(ColumnInfo6 query, boolean parsed) {
		return query.toSql(dialect);
	}
}
