package QualaRex;

import java.util.ArrayList;

/**
 * SET assignments, in order: [GLOBAL|SESSION|LOCAL] name = value, @@[global.|session.]name = value,
 * @name = value, and SET NAMES cs [COLLATE co], SET CHARACTER SET cs, SET TRANSACTION ....
 * Each has a scope (GLOBAL, SESSION, or "@" for a user variable), a name and a value.
 */
class SetVariableList extends SelectStatement2
{
    private ArrayList<String[]> assignments = new ArrayList<String[]>();

    public SetVariableList(SqlTokenizer tokenizer) throws Exception
    {
        String scope = "SESSION";
        while (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";"))
        {
            Token2 token = tokenizer.nextToken();
            if (token.equals(","))
                continue;
            if (token.equals("GLOBAL") || token.equals("SESSION") || token.equals("LOCAL"))
            {
                scope = token.equals("GLOBAL") ? "GLOBAL" : "SESSION";
                continue;
            }
            if (token.equals("NAMES"))
            {
                String value = tokenizer.nextValue();
                if (tokenizer.peekToken().equals("COLLATE"))
                {
                    tokenizer.nextToken();
                    value = value + "." + tokenizer.nextValue();
                }
                add(scope, "NAMES", value);
                continue;
            }
            if (token.equals("CHARACTER") || token.equals("CHARSET"))
            {
                if (token.equals("CHARACTER"))
                    tokenizer.expectSymbol("SET");
                add(scope, "CHARACTER SET", tokenizer.nextValue());
                continue;
            }
            if (token.equals("TRANSACTION"))
            {
                StringBuilder rest = new StringBuilder();
                while (!tokenizer.atEnd() && !tokenizer.peekToken().equals(";"))
                    rest.append(rest.length() > 0 ? " " : "").append(tokenizer.nextToken().value);
                add(scope, "TRANSACTION", rest.toString());
                continue;
            }
            String name = token.value;
            String variableScope = scope;
            if (name.startsWith("@@"))
            {
                name = name.substring(2);
                int dot = name.indexOf('.');
                if (dot > 0)
                {
                    variableScope = name.substring(0, dot).equalsIgnoreCase("GLOBAL") ? "GLOBAL" : "SESSION";
                    name = name.substring(dot + 1);
                }
            }
            else if (name.startsWith("@"))
            {
                name = name.substring(1);
                variableScope = "@";
            }
            Token2 op = tokenizer.nextToken();
            if (!op.equals("=") && !op.equals(":="))
                throw tokenizer.syntaxError("Expected '='. Found '" + op.value + "'.");
            add(variableScope, name, tokenizer.nextValue());
        }
    }

    private void add(String scope, String name, String value)
    {
        assignments.add(new String[] { scope, name, value });
    }

    public int size()
    {
        return assignments.size();
    }

    public String getScope(int index)
    {
        return assignments.get(index)[0];
    }

    public String getName(int index)
    {
        return assignments.get(index)[1];
    }

    public String getValue(int index)
    {
        return assignments.get(index)[2];
    }
}
