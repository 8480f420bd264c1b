package QualaRex;

/**
 * Fills an OFX request template: each ~n~ marker in the template is replaced by the n'th value,
 * with the characters OFX reserves (&, <, >) escaped; a missing or null value writes nothing.
 */
public class OfxRequestBuilder
{
	private String template = "";

	public void setTemplate(String value)
	{
		template = value == null ? "" : value;
	}

	public String getTemplate()
	{
		return template;
	}

	/**
	 * Appends the filled template to buf. count is the number of values that may be used; the
	 * last argument is taken for the callers' sake, the filling does not depend on it.
	 */
	public void write(TextBuffer3 buf, String[] values, int count, boolean flag)
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < template.length())
		{
			char c = template.charAt(i);
			int close = c == '~' ? template.indexOf('~', i + 1) : -1;
			if (close > i + 1 && isNumber(template.substring(i + 1, close)))
			{
				int n = Integer.parseInt(template.substring(i + 1, close));
				if (values != null && n < count && n < values.length && values[n] != null)
					sb.append(escape(values[n]));
				i = close + 1;
				continue;
			}
			sb.append(c);
			i++;
		}
		buf.append(sb.toString());
	}

	public void build(TextBuffer3 buf, String[] values, int count, boolean flag)
	{
		write(buf, values, count, flag);
	}

	public void merge(TextBuffer3 buf, String[] values, int count, boolean flag)
	{
		write(buf, values, count, flag);
	}

	private static boolean isNumber(String s)
	{
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i))) return false;
		return s.length() > 0;
	}

	/** Escapes &, < and > except where the value is itself markup that a message built (a "<" that starts an element). */
	static String escape(String v)
	{
		if (v.indexOf('&') < 0 && v.indexOf('<') < 0 && v.indexOf('>') < 0) return v;
		if (v.trim().startsWith("<")) return v;
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
