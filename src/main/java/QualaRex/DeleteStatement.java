/*
 * Parses DELETE statements and renders them back to SQL. The parsing constructor reads FROM and
 * the table name, then reads either WHERE EXISTS with a SELECT subquery, or an ordinary WHERE
 * clause and trailing comments. buildSql writes the quoted table, followed by the subquery
 * condition if there is one and otherwise the WHERE criteria.
 */
package QualaRex;

public class DeleteStatement extends SelectStatement2 {
	private SelectStatement subquery;

	public DeleteStatement() {

	}

	public DeleteStatement(SqlTokenizer tok) throws Exception {
		// Get the From clause.
		this.parseFromClause(tok);

		// The position is saved so that, unless the next tokens are WHERE and then EXISTS, the
		// tokenizer rewinds and parseWhere reads them again. If the first token is not WHERE, the
		// check stops after a single read.
		int pos = tok.getPosition();

		if (tok.nextToken().equals("WHERE") && tok.nextToken().equals("EXISTS")) {
			tok.expectSymbol("SELECT");

			this.subquery = new SelectStatement(tok);
		} else {

			tok.seek(pos);

			this.parseWhere(tok, true);

			this.parseComments(tok);
		}
	}

	@Override
	protected SelectStatement2 newInstance() {
		return new DeleteStatement();
	}

	@Override
	public String buildSql(IdentifierQuoter nameMapper) {
		StringBuilder sb = new StringBuilder();

		sb.append("DELETE FROM ").append(nameMapper.quote(this.tableName));

		if (subquery != null) {
			sb.append(" WHERE EXISTS ").append(subquery.buildSql(nameMapper));
		} else if (whereCriteria != null) {
			sb.append(" WHERE ");
			appendWhere(sb, nameMapper);
		}
		return sb.toString();
	}

	public void parseFromClause(SqlTokenizer tok) throws Exception {
		tok.expectSymbol("FROM");
		Token2 ph = tok.nextToken();
		if (ph.isEmpty()) {
			throw tok.attachPosition(ErrorFactory.fromMessage("Expected table name but statement ended prematurely."));
		}
		this.placeholderToken = ph;

		this.tableName = this.placeholderToken.value;
	}

	public SelectStatement getSubquery() {
		return this.subquery;
	}

	@Override
	public SelectStatement getSelectSource() {
		return this.subquery;
	}
}
