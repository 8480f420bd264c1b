/*
 * Parses a table name that must be non-empty, else throws a syntax error.
 */
package QualaRex;

class SqlQuery extends SelectStatement2 {


	public SqlQuery(SqlTokenizer parser) throws Exception {
		tableName = WildcardMatcher.parseIdentifier(parser, true);
		if (tableName == null || tableName.equals(""))
			throw MessageCatalog.newException("sqlSyntaxException", "Syntax error.", new Object[] {});
	}

}
