package QualaRex;

/**
 * A SQL batch as TdsProtocol.readReturnValue reads it: the headers block and the SQL text.
 */
class ReturnValue
{
	public DataBlock headers;
	public String text;
}
