package QualaRex;

/**
 * One attribute of an LDAP entry: its name (empty for a further value of the attribute before
 * it), one value as bytes, and the modify operation it takes part in (0 add, 1 delete,
 * 2 replace). Text values are UTF-8, as LDAP strings are.
 */
public class LdapAttribute2
{
	private String name;
	private byte[] value;
	private int modOp;

	public LdapAttribute2()
	{
		this("", "", 0);
	}

	public LdapAttribute2(String name)
	{
		this(name, "", 0);
	}

	public LdapAttribute2(String name, String value)
	{
		this(name, value, 0);
	}

	public LdapAttribute2(String name, String value, int modOp)
	{
		this(null, name, StringCodec2.encodeUtf8(value == null ? "" : value), modOp);
	}

	/**
	 * @param connection the connection that read the attribute (not kept)
	 */
	public LdapAttribute2(Object connection, String name, byte[] value, int modOp)
	{
		this.name = name == null ? "" : name;
		setBytes(value);
		this.modOp = modOp;
	}

	public String getName()
	{
		return name;
	}

	public byte[] getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		setBytes(StringCodec2.encodeUtf8(value == null ? "" : value));
	}

	public void setBytes(byte[] value)
	{
		this.value = value == null ? StringCodec2.EMPTY : value;
	}

	/** The modify operation: 0 add, 1 delete, 2 replace. */
	public int getType()
	{
		return modOp;
	}

	public void setType(int modOp)
	{
		this.modOp = modOp;
	}
}
