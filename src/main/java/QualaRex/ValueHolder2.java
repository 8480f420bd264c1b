package QualaRex;

/**
 * Keeps the value of one column of the row a query returns (OData's /Entity(key)/Column).
 */
class ValueHolder2 implements RsbCallback
{
	public String column = null;
	public String value = null;

	public void handle(ColumnMetadata metadata) throws FunctionException
	{
		value = metadata.getValue(column);
	}
}
