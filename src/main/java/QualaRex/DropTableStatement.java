package QualaRex;

/**
 * DROP TABLE [IF EXISTS] name.
 */
public class DropTableStatement extends SelectStatement2 {
	public boolean ifExists = false;

	public DropTableStatement() {
	}

	/**
	 * Parses what follows the DROP keyword.
	 */
	public DropTableStatement(SqlTokenizer tokenizer) throws Exception {
		tokenizer.expectSymbol("TABLE");
		if (tokenizer.peekToken().isKeyword("IF")) {
			tokenizer.nextToken();
			tokenizer.expectSymbol("EXISTS");
			this.ifExists = true;
		}
		Token2 name = tokenizer.nextToken();
		if (name.isEmpty()) {
			throw tokenizer.syntaxError("Expected table name but statement ended prematurely.");
		}
		this.tableName = name.value;
	}

	@Override
	protected SelectStatement2 newInstance() {
		return new DropTableStatement();
	}

	@Override
	public String buildSql(IdentifierQuoter quoter) {
		return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + quoter.quote(tableName);
	}
}
