package QualaRex;

class LabeledExpression extends SelectStatement implements Labeled
{
    public String label = null;
    public String description;

    public LabeledExpression(SqlTokenizer st)
    throws Exception
    {
        super(st);
        if((alias!=null || alias=="") && Row.size() == 1)
        {
            if(Row.get(0) instanceof FunctionFormula)
            {
                description = ((FunctionFormula)Row.get(0)).description;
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
        return !StringUtils.isEmpty(alias);
    }

    public boolean hasDescription()
    {
        return (description != null && !description.equals(""));
    }
}
