package QualaRex;

/**
 * Keeps the RowCount of the row a COUNT(*) query returns (the last row when there are several).
 */
class ResultHolder implements RsbCallback
{
	public String value = null;

	public void handle(ColumnMetadata metadata) throws FunctionException
	{
		value = metadata.getValue("RowCount");
	}
}
