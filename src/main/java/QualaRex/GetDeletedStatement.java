package QualaRex;

/**
 * Represents a GETDELETED statement.
 */
public class GetDeletedStatement extends SelectStatement2
{

  /**
   * Instantiates a GETDELETED statement.
   */
  public GetDeletedStatement()
  {
  }

  /**
   * Instantiates a GETDELETED statement.
   *
   * @param tokenizer The SqlTokenizer used to retrieve the tokens needed to construct the GETDELETED statement.
   * @throws Exception Thrown if an error occurs.
   */
  public GetDeletedStatement(SqlTokenizer tokenizer) throws Exception
  {
    // Form: FROM table [WHERE criteria]. The tokenizer must already be past GETDELETED, since FROM
    // is expected first.
    tokenizer.expectSymbol("FROM");
    parseTable(tokenizer);
    parseWhere(tokenizer);
  }

  /**
   * Parses the WHERE clause.
   *
   * @param tokenizer The SqlTokenizer used to retrieve the tokens needed to construct the WHERE clause.
   * @throws Exception Thrown if an error occurs.
   */
  private void parseWhere(SqlTokenizer tokenizer) throws Exception
  {
    // An empty peeked token means the statement ended, so WHERE is optional. Any other token must
    // be WHERE.
    if (tokenizer.peekToken().isEmpty())
    {
      return;
    }
    tokenizer.expectSymbol("WHERE");
    whereCriteria = parseCriteria(tokenizer);
  }

  /**
   * Parses the table name.
   *
   * @param tokenizer The SqlTokenizer used to retrieve the tokens needed to construct the tablename.
   * @throws Exception Thrown if an error occurs.
   */
  private void parseTable(SqlTokenizer tokenizer) throws Exception
  {
    Token2 token = tokenizer.peekToken();
    if (token.isEmpty())
    {
      throw tokenizer.syntaxError(ErrorFactory.message("Expected table name but statement ended prematurely."));
    }
    // A table name is required. WHERE right after FROM gets its own error message.
    if (token.equals("WHERE"))
    {
      throw tokenizer.syntaxError(ErrorFactory.message("Expected table name before WHERE keyword."));
    }
    // The token is peeked, recorded and then consumed, leaving the tokenizer after the table name.
    placeholderToken = token;
    tableName = token.value;
    tokenizer.nextToken();
  }

  /**
   * Gets a new instance of the GetDeletedStatement.
   *
   * @return A new instance of the GetDeletedStatement.
   */
  @Override
  protected SelectStatement2 newInstance()
  {
    // Returns an empty statement with nothing parsed.
    return new GetDeletedStatement();
  }


  @Override
  public String buildSql(IdentifierQuoter quoter)
  {
    StringBuilder result = new StringBuilder();

    // The table name is always quoted. WHERE is appended only when criteria were parsed.
    result.append("GETDELETED FROM ").append(quoter.quote(tableName));

    if (whereCriteria != null)
    {
      result.append(" WHERE ");
      whereCriteria.appendTo(result, quoter);
    }
    return result.toString();
  }
}
