package QualaRex;

/**
 * The result of a statement that returns no rows, as the MySQL OK packet sends it: affected rows,
 * last insert id, warning count and an info message.
 */
class OkPacket
{
	private int affectedRows;
	private int insertId;
	private int warningCount;
	private String message;

	public OkPacket()
	{
		this(0, 0, 0, "");
	}

	public OkPacket(int affectedRows, int insertId, int warningCount, String message)
	{
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warningCount = warningCount;
		this.message = message;
	}

	public int getAffectedRows()
	{
		return affectedRows;
	}

	public int getInsertId()
	{
		return insertId;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	public String getMessage()
	{
		return message;
	}
}
