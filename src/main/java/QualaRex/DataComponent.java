package QualaRex;

/**
 * Receives the values a parser reads: a binary column value with its names and null flags, and a
 * column name/value pair.
 */
public interface DataComponent
{
	void onBlobDetailed(String level, byte[] data, String colName, String fcName, String schemaCol, boolean[] nulls);

	void onPair(String level, String schemaCol);
}
