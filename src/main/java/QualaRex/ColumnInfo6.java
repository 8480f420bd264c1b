package QualaRex;

import java.util.List;

/**
 * One SQL statement as given and as parsed. The getters answer the parsed statement when it is
 * of their kind and null otherwise.
 */
public class ColumnInfo6 {
	private String text;
	private String kind = "";

	/**
	 * The parsed statement, null for a statement that was wrapped and not parsed.
	 */
	public SelectStatement2 statement;
	public SelectStatement2 query;
	public String tableName = "";
	public List<ColumnRef> columns;

	private ColumnInfo6(String text, SelectStatement2 statement, String kind) {
		this.text = text == null ? "" : text.trim();
		this.kind = kind;
		setStatement(statement);
	}

	private void setStatement(SelectStatement2 statement) {
		this.statement = statement;
		this.query = statement;
		if (statement != null) {
			this.tableName = statement.tableName;
			this.columns = statement.selectList;
		}
	}

	/**
	 * Keeps the text without parsing it.
	 */
	public static ColumnInfo6 wrap(String sql) {
		return new ColumnInfo6(sql, null, "");
	}

	public static ColumnInfo6 parse(String sql) throws Exception {
		// A sync document (updategram) is XML and is kept as text.
		if (sql != null && sql.trim().startsWith("<")) {
			return new ColumnInfo6(sql, null, "UPDATEGRAM");
		}
		SqlTokenizer tokenizer = new SqlTokenizer(sql);
		Token2 token = tokenizer.nextToken();
		String keyword = token.value.toUpperCase();
		SelectStatement2 statement;
		if (token.isEmpty()) {
			throw tokenizer.syntaxError("Empty statement.");
		} else if (keyword.equals("SELECT")) {
			statement = new SelectStatement(tokenizer);
		} else if (keyword.equals("UPDATE")) {
			statement = new UpdateStatement(tokenizer);
		} else if (keyword.equals("DELETE")) {
			statement = new DeleteStatement(tokenizer);
		} else if (keyword.equals("INSERT")) {
			statement = new InsertStatement(tokenizer);
		} else if (keyword.equals("UPSERT")) {
			statement = new UpsertCommand(tokenizer);
		} else if (keyword.equals("CREATE")) {
			statement = new CreateTableStatement(tokenizer);
		} else if (keyword.equals("DROP")) {
			statement = new DropTableStatement(tokenizer);
		} else if (keyword.equals("EXEC") || keyword.equals("EXECUTE") || keyword.equals("CALL")) {
			statement = new StoredProcedureCall(tokenizer);
			keyword = keyword.equals("CALL") ? "CALL" : "EXEC";
		} else if (keyword.equals("CACHE") || keyword.equals("REPLICATE")) {
			statement = new CacheStatement(tokenizer);
		} else if (keyword.equals("GETDELETED")) {
			statement = new GetDeletedStatement(tokenizer);
		} else {
			throw tokenizer.syntaxError("Unrecognized keyword: '" + token.value + "'.");
		}
		if (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";")) {
			throw tokenizer.syntaxError("Unexpected token encountered: [" + tokenizer.peekToken().value + "].");
		}
		return new ColumnInfo6(sql, statement, keyword);
	}

	public static ColumnInfo6 fromSql(String sql) throws Exception {
		return parse(sql);
	}

	public static ColumnInfo6 create(String sql, boolean parse) throws Exception {
		return parse ? parse(sql) : wrap(sql);
	}

	/**
	 * A JDBC call escape body such as "call proc(?, ?)".
	 */
	public static ColumnInfo6 parseCall(String sql) throws Exception {
		String body = sql.trim();
		if (!body.toUpperCase().startsWith("CALL ") && !body.toUpperCase().startsWith("EXEC")) {
			body = "CALL " + body;
		}
		return parse(body);
	}

	public static ColumnInfo6 fromStatement(SelectStatement2 statement) {
		String kind = statement instanceof QueryOptions ? "SELECT" : statement instanceof StoredProcedureCall ? "EXEC" : "";
		return new ColumnInfo6(statement.toSql(), statement, kind);
	}

	public static ColumnInfo6 fromSelect(SelectStatement select) {
		return fromStatement(select);
	}

	public static ColumnInfo6 fromQuery(SelectStatement2 query) {
		return fromStatement(query);
	}

	/**
	 * Parses the statement again from its own SQL, so names and spacing take one form.
	 */
	public static ColumnInfo6 normalize(String sql, boolean parse) throws Exception {
		return create(parse(sql).toSql(), parse);
	}

	/**
	 * True for text that starts with a statement keyword the parser reads.
	 */
	public static boolean isQuery(String sql) {
		if (sql == null) {
			return false;
		}
		String first = sql.trim().split("\\s+", 2)[0].toUpperCase();
		return first.equals("SELECT") || first.equals("UPDATE") || first.equals("DELETE") || first.equals("INSERT")
				|| first.equals("EXEC") || first.equals("EXECUTE") || first.equals("CALL");
	}

	/**
	 * A column name without its table or alias qualifier, brackets or quotes, upper case.
	 */
	public static String normalizeName(String name) {
		return toIdentifier(name.substring(name.lastIndexOf('.') + 1)).toUpperCase();
	}

	/**
	 * Strips one pair of enclosing brackets or quotes.
	 */
	public static String toIdentifier(String name) {
		if (name == null) {
			return "";
		}
		String s = name.trim();
		if (s.length() >= 2 && ((s.startsWith("[") && s.endsWith("]")) || (s.startsWith("\"") && s.endsWith("\""))
				|| (s.startsWith("`") && s.endsWith("`")))) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	public String getText() {
		return text;
	}

	public String getSourceText() {
		return text;
	}

	public String getQueryText() {
		return text;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * The name of the table or procedure the statement runs against.
	 */
	public String getCommandName() {
		return statement != null ? statement.tableName : text;
	}

	/**
	 * The table the statement names first, or null when it names none.
	 */
	public ColumnRef getDefaultTable() {
		if (tableName == null || tableName.length() == 0) {
			return null;
		}
		return new ColumnRef(tableName);
	}

	public SelectStatement getSelect() {
		return statement instanceof SelectStatement ? (SelectStatement) statement : null;
	}

	public SelectStatement getSelectClause() {
		return getSelect();
	}

	public SelectStatement getSelectStatement() {
		return getSelect();
	}

	public SelectStatement2 getExec() {
		return kind.equals("EXEC") || kind.equals("CALL") ? statement : null;
	}

	public SelectStatement2 getCall() {
		return kind.equals("CALL") ? statement : null;
	}

	public SelectStatement2 getProcedureCall() {
		return statement instanceof StoredProcedureCall ? statement : null;
	}

	public CreateTableStatement getCreateTable() {
		return statement instanceof CreateTableStatement ? (CreateTableStatement) statement : null;
	}

	public DropTableStatement getDropTable() {
		return statement instanceof DropTableStatement ? (DropTableStatement) statement : null;
	}

	public UpdateStatement getUpdate() {
		return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
	}

	public DeleteStatement getDelete() {
		return statement instanceof DeleteStatement ? (DeleteStatement) statement : null;
	}

	public InsertStatement getInsert() {
		return statement instanceof InsertStatement && ((InsertStatement) statement).getSubquery() == null ? (InsertStatement) statement : null;
	}

	/**
	 * INSERT INTO t (...) SELECT ...
	 */
	public InsertStatement getInsertSelect() {
		return statement instanceof InsertStatement && ((InsertStatement) statement).getSubquery() != null ? (InsertStatement) statement : null;
	}

	public SelectStatement2 getUpsert() {
		return kind.equals("UPSERT") ? statement : null;
	}

	public CacheStatement getCacheStatement() {
		return statement instanceof CacheStatement ? (CacheStatement) statement : null;
	}

	public CacheDirective getCacheDirective() {
		return statement instanceof CacheDirective ? (CacheDirective) statement : null;
	}

	public GetDeletedStatement getGetDeleted() {
		return statement instanceof GetDeletedStatement ? (GetDeletedStatement) statement : null;
	}

	/**
	 * The text of a sync document (updategram).
	 */
	public ConstantValue getUpdategram() {
		return kind.equals("UPDATEGRAM") ? new ConstantValue(text) : null;
	}

	/**
	 * Non-null for a statement that holds nothing but separators.
	 */
	public ConstantValue getEmptyStatement() {
		return statement == null && text.replace(";", "").trim().length() == 0 ? new ConstantValue(text) : null;
	}

	/**
	 * REPLICATE [table] SELECT ...: a CACHE statement that copies the rows into the cache.
	 */
	public CacheStatement getReplicate() {
		return kind.equals("REPLICATE") ? (CacheStatement) statement : null;
	}

	/**
	 * The parser gives no statement of the following kinds (queries sent as they are, queries on
	 * the schema cache, cache selects and loads by name, CREATE VIEW); the executor then takes
	 * its regular paths.
	 */
	public Target getDirectQuery() {
		return null;
	}

	public Target getSystemQuery() {
		return null;
	}

	public Target getCacheSelect() {
		return null;
	}

	public Target getCacheLoad() {
		return null;
	}

	public Target getCreateView() {
		return null;
	}

	/**
	 * The data object the rows of the statement come from, when they do not come from its table;
	 * a statement parsed from SQL text has none.
	 */
	public Object getDataSource() {
		return null;
	}

	/**
	 * A table and the SQL to run for it.
	 */
	public static class Target {
		public String tableName;
		public String sql;
	}

	public String toSql(IdentifierQuoter quoter) {
		return statement != null ? statement.buildSql(quoter) : text;
	}

	public String toSql() {
		return statement != null ? statement.toSql() : text;
	}

	@Override
	public String toString() {
		return text;
	}
}
