package QualaRex;

/**
 * Derby's SQL: tables are renamed with RENAME TABLE, and a row limit is written as
 * OFFSET n ROWS FETCH NEXT m ROWS ONLY, since Derby has neither LIMIT nor TOP.
 */
class DialectHelper {

	static String formatQuery(String name, String newName, IdentifierQuoter quoter) {
		return "RENAME TABLE " + quoter.quote(name) + " TO " + quoter.quote(newName);
	}

	/**
	 * The statement in the quoter's form (which writes no limit), followed by the limit in
	 * Derby's form.
	 */
	static String formatStatement(ColumnInfo6 statement, IdentifierQuoter quoter) {
		StringBuilder sql = new StringBuilder(statement.toSql(quoter));
		SelectStatement select = statement.getSelect();
		if (select != null) {
			if (select.offsetRows > 0) {
				sql.append(" OFFSET ").append(select.offsetRows).append(" ROWS");
			}
			if (select.limitRows >= 0) {
				sql.append(" FETCH NEXT ").append(select.limitRows).append(" ROWS ONLY");
			}
		}
		return sql.toString();
	}
}
