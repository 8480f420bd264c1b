package QualaRex;

/**
 * Access SQL: a row limit is written as TOP n after SELECT (Access has no LIMIT, and no OFFSET).
 */
class ColumnSqlBuilder {

	static String build(ColumnInfo6 statement, IdentifierQuoter quoter) {
		IdentifierQuoter top = new IdentifierQuoter(quoter.getQuotePattern(), quoter.getQuoteString(),
				false, true, false, quoter.isUpperCase(), quoter.isLowerCase(), quoter.isQualified());
		return statement.toSql(top);
	}
}
