package QualaRex;

/**
 * CACHE [table] [WITH option [, option ...]] followed by a SELECT or EXEC whose rows fill the
 * cache table, or by BEGIN / COMMIT / ROLLBACK TRANSACTION id, or by RENAME TO name. The options
 * are TRUNCATE, DROP, PARTIAL, FORCELOCAL, SCHEMAONLY, IGNOREERRORS and AUTOCOMMIT.
 */
public class CacheStatement extends SelectStatement2 {
	public SelectStatement2 innerQuery;
	public boolean truncate;
	public boolean dropTable;
	public boolean cachePartial;
	public boolean forceLocal;
	public boolean schemaOnly;
	public boolean ignoreErrors;
	public boolean autoCommit;
	public boolean beginTransaction;
	public boolean commitTransaction;
	public boolean rollbackTransaction;
	public String transactionId;
	public String renameTo;

	public CacheStatement() {
	}

	/**
	 * Parses what follows the CACHE keyword.
	 */
	public CacheStatement(SqlTokenizer tokenizer) throws Exception {
		Token2 token = tokenizer.peekToken();
		if (!token.isEmpty() && !isClauseKeyword(token)) {
			tableName = tokenizer.nextToken().value;
			token = tokenizer.peekToken();
		}
		if (token.isKeyword("WITH")) {
			tokenizer.nextToken();
			do {
				setOption(tokenizer, tokenizer.nextIdentifier());
				if (!tokenizer.peekToken().equals(",")) {
					break;
				}
				tokenizer.nextToken();
			} while (true);
			token = tokenizer.peekToken();
		}
		if (token.isKeyword("BEGIN") || token.isKeyword("COMMIT") || token.isKeyword("ROLLBACK")) {
			tokenizer.nextToken();
			beginTransaction = token.isKeyword("BEGIN");
			commitTransaction = token.isKeyword("COMMIT");
			rollbackTransaction = token.isKeyword("ROLLBACK");
			tokenizer.expectSymbol("TRANSACTION");
			transactionId = tokenizer.nextValue();
		} else if (token.isKeyword("RENAME")) {
			tokenizer.nextToken();
			tokenizer.expectSymbol("TO");
			renameTo = tokenizer.nextValue();
		} else if (token.isKeyword("SELECT")) {
			tokenizer.nextToken();
			innerQuery = new SelectStatement(tokenizer);
		} else if (token.isKeyword("EXEC") || token.isKeyword("EXECUTE")) {
			tokenizer.nextToken();
			innerQuery = new StoredProcedureCall(tokenizer);
		} else if (!token.isEmpty()) {
			throw tokenizer.syntaxError("Syntax error near [" + token.value + "]");
		}
		// Without a name the cache table is the table the inner query reads.
		if ((tableName == null || tableName.length() == 0) && innerQuery != null) {
			tableName = innerQuery.tableName;
		}
	}

	private void setOption(SqlTokenizer tokenizer, Token2 option) throws Exception {
		String name = option.value.toUpperCase();
		if (name.equals("TRUNCATE")) {
			truncate = true;
		} else if (name.equals("DROP")) {
			dropTable = true;
		} else if (name.equals("PARTIAL")) {
			cachePartial = true;
		} else if (name.equals("FORCELOCAL")) {
			forceLocal = true;
		} else if (name.equals("SCHEMAONLY")) {
			schemaOnly = true;
		} else if (name.equals("IGNOREERRORS")) {
			ignoreErrors = true;
		} else if (name.equals("AUTOCOMMIT")) {
			autoCommit = true;
		} else {
			throw tokenizer.syntaxError("Unknown CACHE option [" + option.value + "].");
		}
	}

	private static boolean isClauseKeyword(Token2 token) {
		String[] keywords = { "WITH", "SELECT", "EXEC", "EXECUTE", "BEGIN", "COMMIT", "ROLLBACK", "RENAME" };
		for (String keyword : keywords) {
			if (token.isKeyword(keyword)) {
				return true;
			}
		}
		return false;
	}

	public boolean isTransactionCommand() {
		return beginTransaction || commitTransaction || rollbackTransaction;
	}

	public boolean isRename() {
		return renameTo != null && renameTo.length() > 0;
	}

	@Override
	protected SelectStatement2 newInstance() {
		return new CacheStatement();
	}

	@Override
	public String buildSql(IdentifierQuoter quoter) {
		StringBuilder sb = new StringBuilder("CACHE");
		if (tableName != null && tableName.length() > 0) {
			sb.append(' ').append(quoter.quote(tableName));
		}
		StringBuilder options = new StringBuilder();
		String[] names = { "TRUNCATE", "DROP", "PARTIAL", "FORCELOCAL", "SCHEMAONLY", "IGNOREERRORS", "AUTOCOMMIT" };
		boolean[] values = { truncate, dropTable, cachePartial, forceLocal, schemaOnly, ignoreErrors, autoCommit };
		for (int i = 0; i < names.length; i++) {
			if (values[i]) {
				options.append(options.length() > 0 ? ", " : " WITH ").append(names[i]);
			}
		}
		sb.append(options);
		if (isTransactionCommand()) {
			sb.append(beginTransaction ? " BEGIN" : commitTransaction ? " COMMIT" : " ROLLBACK").append(" TRANSACTION ").append(transactionId);
		} else if (isRename()) {
			sb.append(" RENAME TO ").append(quoter.quote(renameTo));
		} else if (innerQuery != null) {
			sb.append(' ').append(innerQuery.buildSql(quoter));
		}
		return sb.toString();
	}

	@Override
	public SelectStatement2 copy() {
		CacheStatement result = (CacheStatement) super.copy();
		result.innerQuery = innerQuery;
		result.truncate = truncate;
		result.dropTable = dropTable;
		result.cachePartial = cachePartial;
		result.forceLocal = forceLocal;
		result.schemaOnly = schemaOnly;
		result.ignoreErrors = ignoreErrors;
		result.autoCommit = autoCommit;
		result.beginTransaction = beginTransaction;
		result.commitTransaction = commitTransaction;
		result.rollbackTransaction = rollbackTransaction;
		result.transactionId = transactionId;
		result.renameTo = renameTo;
		return result;
	}
}
