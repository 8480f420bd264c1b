package QualaRex;

/**
 * Represents a stored procedure call of the form: {@code procedure_name(?, ?)}.
 * 表示存储过程调用的形式：{@code procedure_name(?, ?)}.
 */
public class StoredProcedureCall extends SelectStatement2
{
	/**
	 * Constructor.
	 */
	public StoredProcedureCall() 
	{
		super();
	}
	
	/**
	 * Construct the object from a tokenizer containing the SQL.
	 * 从包含SQL的标记器构造对象.
	 * 
	 * @param tokenizer Tokenizer containing the SQL.
	 * @throws Exception if the SQL is not a valid call
	 */
	public StoredProcedureCall(final SqlTokenizer tokenizer) throws Exception
	{
		parseProcedureName(tokenizer);
		// The parameter list is optional: a bare name gives a call with no parameters.
		if (tokenizer.peekToken().equals("("))
		{
			tokenizer.nextToken();
			parseParameters(tokenizer);
		}
	}

	/**
	 * Parse the stored procedure name.
	 * 解析存储过程名称.
	 * 
	 * @param tokenizer Tokenizer containing the SQL.
	 * 
	 * @throws Exception if the statement ends before the name
	 */
	private void parseProcedureName(final SqlTokenizer tokenizer) throws Exception
	{
		Token2 procName = tokenizer.nextToken();

		if (procName.isEmpty())
		{
			throw tokenizer.syntaxError(
				ErrorFactory.format("Expected stored procedure name but statement ended prematurely.")
			);
		}

		placeholderToken = procName;
		// The procedure name is kept in the tableName field inherited from SelectStatement2, and
		// buildSql and getProcedureName read it from there.
		tableName = procName.value;
	}

	/**
	 * Parse the parameters.
	 * 解析参数.
	 * 
	 * @param tokenizer Tokenizer containing the SQL.
	 * 
	 * @throws Exception if the parameter list is not valid
	 */
	private void parseParameters(final SqlTokenizer tokenizer) throws Exception
	{
		// An empty parameter list "()" gives a call with no parameters.
		if (tokenizer.peekToken().equals(")"))
		{
			tokenizer.nextToken();

			// Nothing may follow the closing ')'.
			if (!tokenizer.atEnd())
			{
				throw tokenizer.syntaxError(ErrorFactory.format("Syntax error near [{0}]", new Object[] {tokenizer.peekToken().value}));
			}
			return;
		}

		while (true)
		{
			Token2 token = tokenizer.nextToken();
			if(token.isEmpty())
			{
				throw tokenizer.syntaxError(ErrorFactory.format("Statement ended prematurely before ')'."));
			}
			else if (token.equals(Token2.WILDCARD))
			{
				// Each '?' becomes a column named "@" plus a running index taken from paramIndex.
				Token2 parameterName = new Token2("@"+(paramIndex++), TokenType.Identifier);
				selectList.add(new ColumnDef(parameterName.value, "", parameterName));

				Token2 next = tokenizer.peekToken();

				if (next.equals(")"))
				{
					tokenizer.nextToken();

					// Nothing may follow the closing ')'.
					if (tokenizer.atEnd())
					{
						break;
					}

					throw tokenizer.syntaxError(ErrorFactory.format("Syntax error near [{0}]", new Object[] {tokenizer.peekToken().value}));
				}
				else if (next.equals(","))
				{
					tokenizer.nextToken();
					continue;
				}
				else
				{
					throw tokenizer.syntaxError(ErrorFactory.format("Expected ',', found '{0}'", new Object[] {next.value}));
				}
			}
			else
			{
				throw tokenizer.syntaxError(ErrorFactory.format("Expected '?' but found: {0}.", new Object[] {token.value}));
			}
		}
	}

	@Override
	public String buildSql(final IdentifierQuoter quoter)
	{
		StringBuilder sql = new StringBuilder();
		// Builds JDBC escape syntax, e.g. two parameters give "{CALL name(?, ?)}".
		sql.append("{").append("CALL ").append(quoter.quote(tableName)).append("(");
		for (int i=0; i < selectList.size(); i++)
		{
			if (i > 0)
			{
				sql.append(", ");
			}
			sql.append("?");
		}
		sql.append(")}");
		return sql.toString();
	}

	/**
	 * Returns the name of the stored procedure.
	 */
	public String getProcedureName()
	{
		return tableName;
	}
}
