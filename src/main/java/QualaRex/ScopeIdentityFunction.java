package QualaRex;

/**
 * SCOPE_IDENTITY(): the key (Id) of the last row the connection's last script call returned, or
 * null when there is none.
 */
public class ScopeIdentityFunction extends Expression2
{
	private OfxConnection connection;

	public ScopeIdentityFunction(OfxConnection connection)
	{
		super("SCOPE_IDENTITY", "SCOPE_IDENTITY", 0, 0);
		this.connection = connection;
		this.valueFlag = false;
	}

	public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException
	{
		ColumnMetadata last = connection.getLastRow();
		if (last == null)
			return null;
		return last.getParameter("Id");
	}
}
