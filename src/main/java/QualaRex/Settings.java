package QualaRex;

/**
 * A T-SQL EXEC statement: commandText is the name of the procedure called; its arguments are
 * read and not kept.
 */
class Settings extends SelectStatement2
{
	public String commandText;

	public Settings()
	{
	}

	/** Parses what follows the EXEC keyword. */
	public Settings(SqlTokenizer tokenizer) throws Exception
	{
		commandText = WildcardMatcher.parseIdentifier(tokenizer, true);
		tableName = commandText;
		while (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";"))
			tokenizer.nextToken();
	}
}
