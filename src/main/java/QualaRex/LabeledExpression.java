/*
 * Parses a SELECT statement through the superclass and adds a settable label plus an optional
 * description; hasAlias and requiresDatabase both report whether a table name was parsed.
 */
package QualaRex;

class LabeledExpression extends SelectStatement implements Labeled
{
    public String label = null;
    public String description;

    public LabeledExpression(SqlTokenizer st)
    throws Exception
    {
        super(st);
        // The description is taken only when tableName is non-null and the select list holds
        // exactly one item that is a FunctionCall, whose name it copies.
        if((tableName!=null || tableName=="") && selectList.size() == 1)
        {
            if(selectList.get(0) instanceof FunctionCall)
            {
                description = ((FunctionCall)selectList.get(0)).name;
            }
        }
    }


    public String getLabel()
    {
        return label;
    }

    public void setLabel(String compLabel)
    {
        this.label = compLabel;
    }

    public boolean hasAlias()
    {
        return !StringUtils.isEmpty(tableName);
    }

    /** A select from a table needs a database; a select of expressions does not. */
    public boolean requiresDatabase()
    {
        return !StringUtils.isEmpty(tableName);
    }

    public boolean hasDescription()
    {
        return (description != null && !description.equals(""));
    }
}
