package QualaRex;

/**
 * SHOW [FULL|GLOBAL|SESSION] what [FROM|IN table] [FROM|IN db] [LIKE 'pattern' | WHERE condition].
 * The command type numbers what is shown (10 databases, 33 tables, 4 columns ...); a LIKE pattern
 * becomes a filter on the listing's name column, a WHERE condition is kept as written.
 */
class ShowCommand extends SelectStatement2 implements Labeled
{
    public static final int CHARSETS = 2;
    public static final int COLLATIONS = 3;
    public static final int COLUMNS = 4;
    public static final int CREATE_TABLE = 8;
    public static final int DATABASES = 10;
    public static final int PROCEDURES = 15;
    public static final int INDEXES = 17;
    public static final int TRIGGERS = 25;
    public static final int TABLE_STATUS = 32;
    public static final int TABLES = 33;
    public static final int KEYS = 34;
    public static final int VARIABLES = 35;

    public Criteria filters;

    private int commandType;
    private String modifier;
    private String schemaName;

    public ShowCommand(SqlTokenizer tokenizer) throws Exception
    {
        Token2 token = tokenizer.nextToken();
        if (token.equals("FULL") || token.equals("GLOBAL") || token.equals("SESSION"))
        {
            modifier = token.value.toUpperCase();
            token = tokenizer.nextToken();
        }
        if (token.equals("DATABASES") || token.equals("SCHEMAS"))
            commandType = DATABASES;
        else if (token.equals("TABLES"))
            commandType = TABLES;
        else if (token.equals("TABLE"))
        {
            tokenizer.expectSymbol("STATUS");
            commandType = TABLE_STATUS;
        }
        else if (token.equals("COLUMNS") || token.equals("FIELDS"))
            commandType = COLUMNS;
        else if (token.equals("INDEX") || token.equals("INDEXES"))
            commandType = INDEXES;
        else if (token.equals("KEYS"))
            commandType = KEYS;
        else if (token.equals("VARIABLES"))
            commandType = VARIABLES;
        else if (token.equals("COLLATION"))
            commandType = COLLATIONS;
        else if (token.equals("CHARSET"))
            commandType = CHARSETS;
        else if (token.equals("CHARACTER"))
        {
            tokenizer.expectSymbol("SET");
            commandType = CHARSETS;
        }
        else if (token.equals("TRIGGERS"))
            commandType = TRIGGERS;
        else if (token.equals("PROCEDURE") || token.equals("FUNCTION"))
        {
            tokenizer.expectSymbol("STATUS");
            commandType = PROCEDURES;
        }
        else if (token.equals("CREATE"))
        {
            tokenizer.expectSymbol("TABLE");
            commandType = CREATE_TABLE;
            tableName = WildcardMatcher.parseIdentifier(tokenizer, true);
        }
        // Any other SHOW keeps type 0, which the handler answers as not supported.

        while (tokenizer.peekToken().equals("FROM") || tokenizer.peekToken().equals("IN"))
        {
            tokenizer.nextToken();
            String name = WildcardMatcher.parseIdentifier(tokenizer, true);
            if ((commandType == COLUMNS || commandType == INDEXES || commandType == KEYS) && tableName.length() == 0)
                tableName = name;
            else
                schemaName = name;
        }
        if (tokenizer.peekToken().equals("LIKE"))
        {
            tokenizer.nextToken();
            filters = new ComparisonCriteria(new Token2("", TokenType.Identifier), "LIKE",
                    new Token2(tokenizer.nextValue(), true, TokenType.Str));
        }
        else if (tokenizer.peekToken().equals("WHERE"))
        {
            parseWhere(tokenizer, true);
            filters = whereCriteria;
        }
        while (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";"))
            tokenizer.nextToken();
    }

    public int getCommandType()
    {
        return commandType;
    }

    /** FULL, GLOBAL or SESSION, or null. */
    public String getModifier()
    {
        return modifier;
    }

    /** The database named with FROM or IN, or null. */
    public String getSchemaName()
    {
        return schemaName;
    }

    public String getLabel()
    {
        return schemaName;
    }

    public void setLabel(String label)
    {
        this.schemaName = label;
    }

    /** Listings of one database's tables and columns need a database. */
    public boolean requiresDatabase()
    {
        return commandType == TABLES || commandType == TABLE_STATUS || commandType == COLUMNS
                || commandType == INDEXES || commandType == KEYS || commandType == CREATE_TABLE;
    }
}
