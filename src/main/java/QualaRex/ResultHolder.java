package QualaRex;

/**
 * Keeps the RowCount of the row a COUNT(*) query returns (the last row when there are several).
 */
class ResultHolder extends ValueHolder2
{
	ResultHolder()
	{
		column = "RowCount";
	}
}
