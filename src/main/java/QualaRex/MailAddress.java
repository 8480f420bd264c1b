/*
 * Value object for one mail address with a display name, a group and an integer kind; every
 * constructor funnels into the four-argument one, with empty strings and kind 0 for omitted parts.
 */
package QualaRex;

public class MailAddress extends BaseCookie
{
	private String displayName = "";
	private String address = "";
	private String group = "";
	private int kind = 0;

	public MailAddress()
	{
		this("","","",0);
	}
	
	public MailAddress(String address)
	{
		this("",address,"",0);
	}

	public MailAddress(String address, int kind)
	{
		this("",address,"",kind);
	}
	
	public MailAddress(String displayName, String address, String group, int kind)
	{
		this.displayName = displayName;
		this.address = address;
		this.group = group;
		this.kind = kind;
	}
	
	
	public String getDisplayName()
	{
		return displayName;
	}

	public String getAddress()
	{
		return address;
	}

	public String getGroup()
	{
		return group;
	}

	public int getKind()
	{
		return kind;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}
	
	/**
	 * With a non-empty display name the result is the name in double quotes, a space, and the
	 * address in angle brackets; otherwise only the bare address.
	 */
	public String format()
	{
		if (displayName.length() > 0)
		{
			return "\""+displayName+"\" <"+address+">";
		}
		else
		{
			return address;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof MailAddress)
		{
			MailAddress addr = (MailAddress)obj;
			
			// Display name and group are ignored, so two entries with the same address and kind
			// are equal; the address comparison is case-sensitive.
			return (address.equals(addr.getAddress()) && kind == addr.getKind());
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// The hash uses the same fields as equals: the address and the kind.
		return java.util.Objects.hash(address, kind);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
