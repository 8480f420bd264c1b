package QualaRex;

import java.util.Vector;

/**
 * Reads and writes the recipients of one kind (0 To, 1 Cc, 2 Bcc) of a list of MailAddress as
 * one comma-separated address list, such as "\"Ann\" &lt;ann@example.org&gt;, bob@example.org".
 */
class RecipientList
{
	/**
	 * Replaces the recipients of the given kind with the addresses of the list; commas inside
	 * quotes or angle brackets don't separate addresses.
	 */
	static void setAddresses(Vector recipients, String addressList, int kind)
	{
		for (int i = recipients.size() - 1; i >= 0; i--)
		{
			Object o = recipients.elementAt(i);
			if (o == null || ((MailAddress) o).getKind() == kind)
				recipients.removeElementAt(i);
		}
		boolean quoted = false;
		boolean bracket = false;
		int start = 0;
		for (int i = 0; i <= addressList.length(); i++)
		{
			char c = i < addressList.length() ? addressList.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (c == '<' && !quoted)
				bracket = true;
			else if (c == '>' && !quoted)
				bracket = false;
			else if (c == ',' && !quoted && !bracket)
			{
				String item = addressList.substring(start, i).trim();
				start = i + 1;
				if (item.length() > 0)
					recipients.addElement(parse(item, kind));
			}
		}
	}

	private static MailAddress parse(String item, int kind)
	{
		int lt = item.lastIndexOf('<');
		int gt = item.lastIndexOf('>');
		if (lt == -1 || gt < lt)
			return new MailAddress("", item, "", kind);
		String name = item.substring(0, lt).trim();
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
			name = name.substring(1, name.length() - 1);
		return new MailAddress(name, item.substring(lt + 1, gt).trim(), "", kind);
	}

	/** The recipients of the given kind, formatted and joined with ", ". */
	static String getAddresses(Vector recipients, int kind)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < recipients.size(); i++)
		{
			MailAddress a = (MailAddress) recipients.elementAt(i);
			if (a == null || a.getKind() != kind)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(a.format());
		}
		return sb.toString();
	}
}
