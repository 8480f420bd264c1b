package QualaRex;

/**
 * SELECT @@[GLOBAL.|SESSION.]name or SELECT @name: reads one variable. The scope is GLOBAL,
 * SESSION or "@" for a user variable.
 */
class Tuple extends SelectStatement2
{
    private String scope;
    private String name;

    public Tuple(SqlTokenizer tokenizer) throws Exception
    {
        String variable = tokenizer.nextToken().value;
        if (variable.startsWith("@@"))
        {
            name = variable.substring(2);
            scope = "SESSION";
            int dot = name.indexOf('.');
            if (dot > 0)
            {
                scope = name.substring(0, dot).toUpperCase();
                name = name.substring(dot + 1);
            }
        }
        else
        {
            scope = "@";
            name = variable.substring(1);
        }
        // Whatever follows (AS alias, LIMIT n) does not change the answer.
        while (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";"))
            tokenizer.nextToken();
    }

    public String getScope()
    {
        return scope;
    }

    public String getName()
    {
        return name;
    }
}
