package QualaRex;

/**
 * Receives each item that an operation or script pushes.
 */
public interface Handler2
{
	void handle(ColumnMetadata item) throws FunctionException;
}
