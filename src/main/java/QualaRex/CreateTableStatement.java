/*
 * Parses a CREATE TABLE statement from a SqlTokenizer into ColumnDefinition entries and writes it
 * back out as SQL. The constructor reads the TABLE keyword, an optional IF NOT EXISTS and the
 * table name, then the parenthesized list of column definitions and table-level PRIMARY KEY
 * clauses. Each sub-parser leaves the token after its item unconsumed, so the list loop can check
 * it for a comma or a closing parenthesis. buildSql emits every primary-key column, whether marked
 * inline or in a clause, as one trailing PRIMARY KEY list.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;

public class CreateTableStatement extends SelectStatement2 {

	/**
	 * Columns in declaration order; a table-level primary key can only name columns that were
	 * already added here.
	 */
	public List<ColumnDefinition> columns = new ArrayList<>();
	public boolean ifNotExists = false;

	public CreateTableStatement() {
	}

	public CreateTableStatement(final SqlTokenizer sqlTokenizer) throws Exception {
		// The tokenizer must be positioned at the TABLE keyword.
		sqlTokenizer.expectSymbol("TABLE");
		parseTableName(sqlTokenizer);
		parseColumnDefs(sqlTokenizer);
	}

	private void parseTableName(final SqlTokenizer sqlTokenizer) throws Exception {
		Token2 token = sqlTokenizer.nextToken();
		if (token.equals("IF")) {
			sqlTokenizer.expectSymbol("NOT");
			sqlTokenizer.expectSymbol("EXISTS");
			this.ifNotExists = true;
			token = sqlTokenizer.nextToken();
		}
		// An empty token means the input ended, e.g. "TABLE IF NOT EXISTS" with nothing after it.
		if (token.isEmpty()) {
			throw sqlTokenizer.syntaxError(ErrorFactory
					.format("Expected table name but statement ended prematurely."));
		}
		this.placeholderToken = token;
		this.tableName = token.value;
	}

	private void parseColumnDefs(final SqlTokenizer sqlTokenizer) throws Exception {
		sqlTokenizer.expectToken("(");
		while (true) {
			Token2 token = sqlTokenizer.peekToken();
			if (token.equals("PRIMARY")) {
				token = parsePrimaryKey(sqlTokenizer);
			} else if (token.equals("CONSTRAINT")) {
				throw sqlTokenizer.syntaxError(ErrorFactory
						.format("Constraint is not supported yet. Only the primary key can be used."));
			} else {
				token = parseColumnDef(sqlTokenizer);
			}
			// The closing parenthesis must be the last token of the input, and at least one column
			// must have been defined.
			if (token.equals(")")) {
				sqlTokenizer.nextToken();
				Token2 trailing = sqlTokenizer.nextToken();
				if (!trailing.isEmpty()) {
					throw sqlTokenizer.syntaxError(
							ErrorFactory.format("Syntax error near [{0}]", new Object[] { trailing.value }));
				}
				if (columns.size() <= 0) {
					throw sqlTokenizer.syntaxError(ErrorFactory
							.format("Expected column definition but statement ended prematurely."));
				}
				return;
			}
			// A comma moves on to the next column or PRIMARY KEY clause; any other token is a
			// syntax error.
			if (token.equals(",")) {
				sqlTokenizer.nextToken();
				continue;
			}
			throw sqlTokenizer
					.syntaxError(ErrorFactory.format("Syntax error near [{0}]", new Object[] { token.value }));
		}
	}

	/**
	 * Consumes PRIMARY, KEY and "(", then marks each listed name, compared case-insensitively, on
	 * an existing column; returns the token after ")" without consuming it.
	 */
	private Token2 parsePrimaryKey(final SqlTokenizer sqlTokenizer) throws Exception {
		sqlTokenizer.nextToken();
		sqlTokenizer.expectToken("KEY");
		sqlTokenizer.expectToken("(");
		boolean found = false;
		while (true) {
			Token2 token = sqlTokenizer.nextToken();
			if (token.isEmpty()) {
				throw sqlTokenizer.syntaxError(
						ErrorFactory.format("Expected primary key but statement ended prematurely."));
			}
			found = false;
			for (ColumnDefinition column : columns) {
				if (column.name.toLowerCase().equals(token.value.toLowerCase())) {
					column.primaryKey = true;
					found = true;
					break;
				}
			}
			if (!found) {
				throw sqlTokenizer.syntaxError(
						ErrorFactory.format("No column definition [{0}].", new Object[] { token.value }));
			}
			token = sqlTokenizer.peekToken();
			if (token.equals(",")) {
				sqlTokenizer.nextToken();
			} else if (token.equals(")")) {
				sqlTokenizer.nextToken();
				return sqlTokenizer.peekToken();
			} else {
				throw sqlTokenizer.syntaxError(
						ErrorFactory.format("Syntax error near [{0}]", new Object[] { token.value }));
			}
		}
	}

	private Token2 parseColumnDef(final SqlTokenizer sqlTokenizer) throws Exception {
		ColumnDefinition column = new ColumnDefinition();
		Token2 name = sqlTokenizer.nextToken();
		// Name and type are both read before either is checked, so a missing name is reported
		// first.
		Token2 type = sqlTokenizer.nextToken();
		if (name.isEmpty()) {
			throw sqlTokenizer
					.syntaxError(ErrorFactory.format("Expecting column name but statement ended prematurely."));
		}
		if (type.isEmpty()) {
			throw sqlTokenizer.syntaxError(ErrorFactory.format("Expected data type but statement ended prematurely."));
		}
		column.name = name.value;
		column.type = type.value;
		Token2 token = sqlTokenizer.peekToken();
		// An optional size in parentheses is kept as raw text, e.g. VARCHAR(20) stores size "20".
		if (token.equals("(")) {
			sqlTokenizer.nextToken();
			token = sqlTokenizer.nextToken();
			if (token.isEmpty()) {
				throw sqlTokenizer
						.syntaxError(ErrorFactory.format("Expecting column size but statement ended prematurely."));
			}
			column.size = token.value;
			sqlTokenizer.expectToken(")");
		}
		// Modifiers may come in any order and may repeat; the first token that is not a modifier
		// ends the column, which is then added, and that token is returned unconsumed.
		while (true) {
			token = sqlTokenizer.peekToken();
			if (token.equals("NOT")) {
				sqlTokenizer.nextToken();
				sqlTokenizer.expectToken("NULL");
				column.nullable = false;
			} else if (token.equals("PRIMARY")) {
				sqlTokenizer.nextToken();
				sqlTokenizer.expectToken("KEY");
				column.primaryKey = true;
			} else if (token.equals("AUTOINCREMENT")) {
				sqlTokenizer.nextToken();
				column.autoIncrement = "AUTOINCREMENT";
			} else if (token.equals("DEFAULT")) {
				sqlTokenizer.nextToken();
				token = sqlTokenizer.nextToken();
				// A quoted default is wrapped in single quotes again, so DEFAULT 'x' keeps its
				// quotes when written back.
				if (token.quoted) {
					column.defaultValue = "'" + token.value + "'";
				} else {
					column.defaultValue = token.value;
				}
			} else if (token.equals("UNIQUE")) {
				sqlTokenizer.nextToken();
				column.unique = true;
			} else {
				columns.add(column);
				return token;
			}
		}
	}

	@Override
	public String buildSql(final IdentifierQuoter idQuoter) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		if (ifNotExists) {
			builder.append("IF NOT EXISTS ");
		}
		builder.append(idQuoter.quote(this.tableName)).append("(");
		List<ColumnDefinition> keys = new ArrayList<ColumnDefinition>();
		for (int i = 0; i < columns.size(); i++) {
			ColumnDefinition column = columns.get(i);
			if (i > 0) {
				builder.append(",");
			}
			builder.append(idQuoter.quote(column.name)).append(" ");
			builder.append(column.type);
			// size and defaultValue are read with length(), so they must be non-null; an empty
			// value means that part is left out.
			if (column.size.length() > 0) {
				builder.append("(").append(column.size).append(")");
			}
			if (!column.nullable) {
				builder.append(" NOT NULL");
			}
			if (!StringUtil.isNullOrEmpty(column.autoIncrement)) {
				builder.append(" " + column.autoIncrement);
			}
			if (column.defaultValue.length() > 0) {
				builder.append(" DEFAULT ").append(column.defaultValue);
			}
			if (column.unique) {
				builder.append(" UNIQUE");
			}
			if (column.primaryKey) {
				keys.add(column);
			}
		}
		// Example: id INT PRIMARY KEY and name VARCHAR(20) NOT NULL in table t give CREATE TABLE
		// q(t)(q(id) INT,q(name) VARCHAR(20) NOT NULL,PRIMARY KEY(q(id))), where q is
		// idQuoter.quote.
		if (keys.size() > 0) {
			builder.append(",");
			builder.append("PRIMARY KEY(");
			for (int i = 0; i < keys.size(); i++) {
				ColumnDefinition column = keys.get(i);
				if (i > 0) {
					builder.append(",");
				}
				builder.append(idQuoter.quote(column.name));
			}
			builder.append(")");
		}
		builder.append(")");
		return builder.toString();
	}
}
