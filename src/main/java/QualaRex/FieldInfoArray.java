package QualaRex;

/**
 * The column list TdsProtocol.readColumnList reads.
 */
class FieldInfoArray
{
	public FieldInfo[] columns;
}
