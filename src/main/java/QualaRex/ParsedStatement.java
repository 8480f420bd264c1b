/*
 * Turns SQL text into statement objects and records each one's source text and kind.
 * parseStatement reads the leading keyword and hands the tokenizer to the matching statement
 * constructor. It then rewrites the table name through WildcardMatcher.resolveTableName and may
 * set a label. parse reads one statement and parseAll loops over delimited statements, and both
 * reject input that yields none.
 */
package QualaRex;

import java.util.ArrayList;

class ParsedStatement {

	private String sqlText;
	private SelectStatement2 parsedStatement;
	/**
	 * Statement category set by parseStatement, e.g. "SELECT VARIABLE"; it stays empty for script
	 * commands.
	 */
	private String kind;

	public SelectStatement2 statement;

	private ParsedStatement(final String sqlText, final SelectStatement2 statement) {
		this.parsedStatement = statement;
		this.sqlText = sqlText;
		this.statement = statement;
		this.kind = "";
	}

	/**
	 * Returns the label only for Labeled statements and null for all others.
	 */
	public String getName() {
		if (statement instanceof Labeled) {
			return ((Labeled) statement).getLabel();
		}
		return null;
	}

	public String getSqlText() {
		return sqlText;
	}

	public String getKind() {
		return kind;
	}

	public static ParsedStatement parse(final String sqlText, final FeedMeta feedMeta) throws Exception {
		String[] tableNamespaces = null;
		String defaultNamespace = null;
		// With no FeedMeta, both namespace inputs stay null.
		if (feedMeta != null) {
			tableNamespaces = feedMeta.getNamespaces();
			defaultNamespace = feedMeta.getTitle();
		}
		return parse(sqlText, tableNamespaces, defaultNamespace);
	}

	public static ParsedStatement parse(final String sqlText, final String[] tableNamespaces,
			final String defaultNamespace) throws Exception {
		SqlTokenizer sqlTokenizer = new SqlTokenizer(sqlText);
		ParsedStatement statement = parseStatement(sqlTokenizer, tableNamespaces, defaultNamespace);
		// A null result means the first keyword was empty, that is, there was no statement text.
		if (statement == null) {
			throw sqlTokenizer.syntaxError("Empty statement.");
		}
		return statement;
	}

	private static ParsedStatement parseStatement(final SqlTokenizer sqlTokenizer, final String[] tableNamespaces,
			final String defaultNamespace) throws Exception {
		SelectStatement2 statement = null;
		String kind = "";
		sqlTokenizer.commitPosition();
		Token2 token = WildcardMatcher.readKeyword(sqlTokenizer);
		if (token.isEmpty()) {
			return null;
		}
		if (token.equals("SELECT")) {
			WildcardMatcher.skipSelectModifiers(sqlTokenizer);
			// A SELECT whose next token after the modifiers starts with "@", e.g. SELECT @x,
			// becomes a Tuple with kind "SELECT VARIABLE".
			if (sqlTokenizer.peekToken().value.startsWith("@")) {
				statement = new Tuple(sqlTokenizer);
				kind = "SELECT VARIABLE";
			} else {
				statement = new LabeledExpression(sqlTokenizer);
				kind = "SELECT";
			}
		} else if (token.equals("SHOW")) {
			statement = new ShowCommand(sqlTokenizer);
			kind = "SHOW";
		} else if (token.equals("DESCRIBE") || token.equals("DESC")) {
			statement = new SqlQuery((sqlTokenizer));
			kind = "DESCRIBE";
		} else if (token.equals("SET")) {
			statement = new SetVariableList((sqlTokenizer));
			kind = "SET";
		} else if (token.equals("DELETE")) {
			statement = new DeleteStatement((sqlTokenizer));
			kind = "DELETE";
		} else if (token.equals("INSERT")) {
			statement = new InsertStatement(sqlTokenizer);
			kind = "INSERT";
		} else if (token.equals("UPDATE")) {
			statement = new UpdateStatement(sqlTokenizer);
			kind = "UPDATE";
		} else if (token.equals("CALL")) {
			statement = new CallStatement(sqlTokenizer);
			kind = "CALL";
		} else if (token.equals("USE")) {
			statement = new UseStatement(sqlTokenizer);
			kind = "USE";
		} else if (token.equals("CACHE")) {
			statement = new CacheStatement(sqlTokenizer);
			kind = "CACHE";
		} else if (token.equals("METAQUERY")) {
			statement = new MetaQueryStatement(sqlTokenizer);
			kind = "METAQUERY";
		} else if (token.equals("MEMORYQUERY")) {
			// MEMORYQUERY and LOADMEMORYQUERY build the same LoadMemoryQuery and differ only in
			// kind.
			statement = new LoadMemoryQuery(sqlTokenizer);
			kind = "MEMORYQUERY";
		} else if (token.equals("LOADMEMORYQUERY")) {
			statement = new LoadMemoryQuery(sqlTokenizer);
			kind = "LOADMEMORYQUERY";
		} else if (WildcardMatcher.isScriptCommand(token)) {
			statement = new StringHandler(token.value);
		} else {
			// Any other keyword is tried as a UserStatement; its exception is dropped and replaced
			// by an Unrecognized keyword error that names the token.
			try {
				statement = new UserStatement(sqlTokenizer);
			} catch (Exception e) {
			}
			if (statement == null) {
				throw sqlTokenizer
						.syntaxError(MessageCatalog.format("Unrecognized keyword: '{0}'.", new Object[] { token.value }));
			}
		}
		// resolveTableName returns two parts: the second becomes the table name, and the first
		// becomes the label when a Labeled statement has none.
		String[] tableParts = WildcardMatcher.resolveTableName(statement.tableName, tableNamespaces,
				defaultNamespace);
		statement.tableName = tableParts[1];
		if (statement instanceof Labeled && ((Labeled) statement).getLabel() == null) {
			((Labeled) statement).setLabel(tableParts[0]);
		}
		ParsedStatement parsedStatement = new ParsedStatement(sqlTokenizer.currentText(), statement);
		parsedStatement.kind = kind;
		return parsedStatement;
	}

	public static ParsedStatement[] parseAll(final String source, final String[] tableNamespaces, final String defaultNamespace)
			throws Exception {
		SqlTokenizer sqlTokenizer = new SqlTokenizer(source);
		ArrayList statements = new ArrayList<>();
		// Reads statements until the tokenizer reaches its end, skipping a delimiter after each
		// one; null results are skipped, and only a source that yields none fails with Empty
		// statement.
		while (!sqlTokenizer.atEnd()) {
			ParsedStatement statement = parseStatement(sqlTokenizer, tableNamespaces, defaultNamespace);
			WildcardMatcher.skipDelimiter(sqlTokenizer);
			if (statement == null) {
				continue;
			}
			statements.add(statement);
		}
		if (statements.size() == 0) {
			throw sqlTokenizer.syntaxError(MessageCatalog.format("Empty statement."));
		}
		return (ParsedStatement[]) statements.toArray(new ParsedStatement[0]);
	}
}
