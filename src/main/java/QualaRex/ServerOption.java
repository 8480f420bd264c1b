package QualaRex;

/**
 * A named, typed value of a TDS session: a server option (SET ...) or a declared variable.
 */
class ServerOption
{
    private String name;
    private ColumnType type;
    private Object value;

    public ServerOption(String name, ColumnType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    /** Names compare without regard to case. */
    public boolean hasName(String name)
    {
        return this.name.equalsIgnoreCase(name);
    }

    public ColumnType getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
