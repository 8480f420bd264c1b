package QualaRex;

/**
 * USE db: makes db the session's current database.
 */
class UseStatement extends SelectStatement2
{
    private String database;

    public UseStatement(SqlTokenizer tokenizer) throws Exception
    {
        database = WildcardMatcher.parseIdentifier(tokenizer, true);
    }

    public String getDatabase()
    {
        return database;
    }
}
