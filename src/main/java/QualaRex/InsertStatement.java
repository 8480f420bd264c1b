package QualaRex;

/**
 * INSERT INTO t (c1, c2 ...) VALUES (v1, v2 ...), or INSERT INTO t (c1, c2 ...) SELECT ... .
 * Each target column is a select-list item whose literal is the value given for it.
 */
public class InsertStatement extends SelectStatement2 {
	private SelectStatement subquery;
	protected String name = "INSERT";

	public InsertStatement() {
	}

	/**
	 * Parses what follows the INSERT keyword.
	 */
	public InsertStatement(SqlTokenizer tokenizer) throws Exception {
		tokenizer.expectSymbol("INTO");
		Token2 t = tokenizer.nextToken();
		if (t.isEmpty())
			throw tokenizer.syntaxError(ErrorFactory.format("Expected table name but statement ended prematurely."));
		this.placeholderToken = t;
		this.tableName = t.value;

		tokenizer.expectSymbol("(");
		java.util.List<String> names = new java.util.ArrayList<String>();
		do {
			names.add(tokenizer.nextIdentifier().value);
			t = tokenizer.nextToken();
		} while (t.equals(","));
		if (!t.equals(")"))
			throw tokenizer.syntaxError(ErrorFactory.format("Expected ',' or ')'. Found '{0}'.", t.value));

		if (tokenizer.peekToken().equals("SELECT")) {
			tokenizer.nextToken();
			subquery = new SelectStatement(tokenizer);
			// Target columns and selected columns are paired by position.
			if (subquery.selectList.size() != names.size())
				throw tokenizer.syntaxError(ErrorFactory.format("SQL column count does not match."));
			for (int i = 0; i < names.size(); i++) {
				selectList.add(new ColumnRef(names.get(i), "", Token2.EMPTY));
				subquery.selectList.get(i).alias = names.get(i);
			}
			return;
		}

		tokenizer.expectSymbol("VALUES");
		tokenizer.expectSymbol("(");
		for (int i = 0; i < names.size(); i++) {
			Token2 value = tokenizer.nextToken();
			if (value.isEmpty())
				throw tokenizer.syntaxError(ErrorFactory.format("Expected a value but statement ended prematurely."));
			// A wildcard value becomes a numbered parameter such as @1, as in UPDATE.
			if (value.equals(Token2.WILDCARD))
				value = new Token2("@" + this.paramIndex++, TokenType.Identifier);
			selectList.add(new ColumnRef(names.get(i), "", value));
			t = tokenizer.nextToken();
			if (i < names.size() - 1 && !t.equals(","))
				throw tokenizer.syntaxError(ErrorFactory.format("SQL column count does not match."));
		}
		if (!t.equals(")"))
			throw tokenizer.syntaxError(ErrorFactory.format("SQL column count does not match."));
		parseComments(tokenizer);
	}

	public SelectStatement getSubquery() {
		return subquery;
	}

	@Override
	public SelectStatement getSelectSource() {
		return subquery;
	}

	@Override
	protected SelectStatement2 newInstance() {
		return new InsertStatement();
	}

	@Override
	public String buildSql(IdentifierQuoter platform) {
		StringBuilder sql = new StringBuilder(name + " INTO ").append(platform.quote(tableName)).append(" (");
		for (int i = 0; i < selectList.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(platform.quote(selectList.get(i).name));
		}
		sql.append(")");
		if (subquery != null)
			return sql.append(" ").append(subquery.buildSql(platform)).toString();
		sql.append(" VALUES (");
		for (int i = 0; i < selectList.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(SqlTokenizer.toSql(selectList.get(i).literal, platform));
		}
		return sql.append(")").toString();
	}
}
