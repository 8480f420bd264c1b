package QualaRex;

import java.util.Vector;

/**
 * CALL proc(arg, ...): a stored procedure of the driver, with its arguments as text.
 */
class CallStatement extends SelectStatement2
{
    private String procedureName;
    private Vector parameters = new Vector();
    private String statementText;

    public CallStatement(SqlTokenizer tokenizer) throws Exception
    {
        procedureName = WildcardMatcher.parseIdentifier(tokenizer, true);
        StringBuilder text = new StringBuilder("CALL ").append(procedureName);
        if (tokenizer.peekToken().equals("("))
        {
            tokenizer.nextToken();
            text.append("(");
            while (!tokenizer.peekToken().equals(")"))
            {
                Token2 arg = tokenizer.nextToken();
                if (arg.isEmpty())
                    throw tokenizer.syntaxError("Expected ')'.");
                if (arg.equals(","))
                    continue;
                if (parameters.size() > 0) text.append(", ");
                text.append(arg.value);
                parameters.add(arg.value);
            }
            tokenizer.nextToken();
            text.append(")");
        }
        statementText = text.toString();
        this.tableName = procedureName;
    }

    public String getProcedureName()
    {
        return procedureName;
    }

    public Vector getArguments()
    {
        return parameters;
    }

    public String getStatementText()
    {
        return statementText;
    }
}
