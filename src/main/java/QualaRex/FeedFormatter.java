package QualaRex;

/**
 * Formats the items of an rsb:call (format="...") as text: a header before the first item, each
 * item, a footer after the last.
 */
public interface FeedFormatter
{
	String getHeader(ColumnMetadata meta, String[] args) throws FunctionException;

	String formatItem(ColumnMetadata item) throws FunctionException;

	String getFooter() throws FunctionException;

	/** The rsb:info document describing the formatter. */
	String getDescription();

	default String getInfo()
	{
		return getDescription();
	}
}
