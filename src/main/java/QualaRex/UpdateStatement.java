/*
 * Parses and renders SQL UPDATE statements in two forms: a SET list of column = value pairs with
 * an optional WHERE clause, or a parenthesised column list filled by a nested SELECT. The
 * tokenizer constructor fills tableName and selectList, and buildSql reads them back. The nested
 * SelectStatement exists only for the second form, so getSelect returns null after a SET parse or
 * the no-argument constructor.
 */
package QualaRex;

public class UpdateStatement extends SelectStatement2 {
  private SelectStatement select;

  public UpdateStatement() { }
  /**
   * After the table name, an opening parenthesis selects the UPDATE-SELECT form; otherwise SET,
   * WHERE and comments are parsed in that order.
   */
  public UpdateStatement(SqlTokenizer tokenizer) throws Exception {
    parseTarget(tokenizer);
    Token2 nextToken = tokenizer.peekToken();
    if (nextToken.equals("(")) {
      tokenizer.nextToken();
      parseColumns(tokenizer, ")");
      tokenizer.expectSymbol("SELECT");
      select = new SelectStatement(tokenizer);
      // Target and source columns are paired by position, so their counts must match.
      if (select.selectList.size() != selectList.size())
        throw tokenizer.syntaxError(ErrorFactory.format("SQL column count does not match."));
      for (int i = 0; i < selectList.size(); i++) {
        // A star on either side is rejected because each pair needs a concrete name; each source
        // column is then aliased to its target name.
        if (selectList.get(i).name.equals("*") || select.selectList.get(i).name.equals("*"))
          throw ErrorFactory.createException("QueryException", "Column name '*' cannot be used for UPDATE-SELECT query.", new Object[0]);
        select.selectList.get(i).alias = selectList.get(i).name;
      }
    } else {
      parseAssignments(tokenizer);
      parseWhere(tokenizer, true);
      parseComments(tokenizer);
    }
  }

  @Override
  protected SelectStatement2 newInstance() { return new UpdateStatement(); }

	@Override
	public String buildSql(IdentifierQuoter platform) {
		StringBuilder sql = new StringBuilder();
    sql.append("UPDATE ").append(platform.quote(tableName)).append(" ");
    // The SELECT form renders the quoted column list followed by the nested query's own SQL. The
    // SET form renders each assignment, and adds WHERE only when criteria were parsed.
    if (select != null) {
      sql.append("(");
      for (int i = 0; i < selectList.size(); i++) {
        if (i > 0)
          sql.append(",");
        sql.append(platform.quote(selectList.get(i).name));
      }
      sql.append(") ").append(select.buildSql(platform));
    } else {
  		sql.append(" SET ");
  		for (int i = 0; i < selectList.size(); i++) {
  			if (i > 0)
  				sql.append(", ");
  			sql.append(platform.quote(selectList.get(i).name)).append(" = ");
        // Variable literals render themselves; other literals go through SqlTokenizer.toSql.
        if (selectList.get(i).literal.isVariable()) {
          sql.append(selectList.get(i).literal.render(platform));
        } else {
          sql.append(SqlTokenizer.toSql(selectList.get(i).literal, platform));
        }
  		}
      if (whereCriteria != null) {
        sql.append(" WHERE ");
        appendWhere(sql, platform);
      }
    }
		return sql.toString();
	}

	/**
	 * The table token is stored in placeholderToken as well as its text in tableName.
	 */
	public void parseTarget(SqlTokenizer tokenizer) throws Exception {
		Token2 t = tokenizer.nextToken();
		if (t.isEmpty())
			throw tokenizer.syntaxError(ErrorFactory.format("Expected table name but statement ended prematurely."));
		this.placeholderToken = t;
		this.tableName = t.value;
	}

	public void parseAssignments(SqlTokenizer tokenizer) throws Exception {
		tokenizer.expectSymbol("SET");
		while (true) {
      // Three tokens are read for each assignment, and the middle one is consumed as the operator.
      Token2 columnName = tokenizer.nextToken();
      Token2 equalsToken = tokenizer.nextToken();
      Token2 value = tokenizer.nextToken();
			if (columnName.isEmpty() || equalsToken.isEmpty() || value.isEmpty())
				throw tokenizer.syntaxError(ErrorFactory.format("Expected column=value expression but statement ended prematurely."));
			// A wildcard value becomes a numbered parameter, @ followed by paramIndex, so
			// successive wildcards give @0, then @1.
			if (value.equals(Token2.WILDCARD)) {
				value = new Token2("@" + this.paramIndex++, TokenType.Identifier);
      } else if (value.kind == TokenType.Operator && value.equals("(")) { // parenthesized value: SET column = (value)
        // Only one token is taken between the parentheses, and the next must be the closing one.
        value = tokenizer.nextToken();
        tokenizer.expectToken(")");
      }
			this.selectList.add(new ColumnRef(columnName.value, "", value));
			Token2 nextToken = tokenizer.peekToken();
			// The list ends at end of input or at WHERE, which is left for parseWhere; a comma
			// continues the loop.
			if (nextToken.isEmpty() || nextToken.equals("WHERE"))
				break;
			else if (nextToken.equals(","))
				tokenizer.nextToken();
			else
        throw tokenizer.syntaxError(ErrorFactory.format("Expected ',', found '{0}'", nextToken));
		}
	}

  /**
   * Both accessors return the nested SELECT, which is null for the SET form.
   */
  public SelectStatement getSelect() { return select; }

  @Override
  public SelectStatement getSelectSource() { return select; }
}
