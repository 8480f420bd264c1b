package QualaRex;

import java.util.Vector;

/**
 * The parts of the phone (mobile) page that describes an operation: page head, one form field
 * per input, page end.
 */
class MobilePage
{
	static String escape(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String header(String title)
	{
		return "<!DOCTYPE html>\n<html>\n<head>\n  <meta charset=\"utf-8\"/>\n"
			+ "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n"
			+ "  <title>" + escape(title) + "</title>\n</head>\n<body>\n";
	}

	/**
	 * A labelled field: a choice list when the input has allowed values, a password field for
	 * style password, else a text field.
	 */
	static String inputField(String name, String id, String style, String defaultValue, String description, Vector values)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("    <div data-role=\"fieldcontain\">\n");
		sb.append("      <label for=\"").append(escape(id)).append("\">").append(escape(name)).append("</label>\n");
		if (values != null && values.size() > 0)
		{
			sb.append("      <select name=\"").append(escape(name)).append("\" id=\"").append(escape(id)).append("\">\n");
			for (int i = 0; i < values.size(); i++)
			{
				String v = String.valueOf(values.elementAt(i));
				sb.append("        <option value=\"").append(escape(v)).append("\"");
				if (v.equals(defaultValue))
					sb.append(" selected=\"selected\"");
				sb.append(">").append(escape(v)).append("</option>\n");
			}
			sb.append("      </select>\n");
		}
		else
		{
			String type = (style != null && style.equalsIgnoreCase("password")) ? "password" : "text";
			sb.append("      <input type=\"").append(type).append("\" name=\"").append(escape(name)).append("\" id=\"").append(escape(id))
				.append("\" value=\"").append(escape(defaultValue)).append("\" placeholder=\"").append(escape(description)).append("\"/>\n");
		}
		sb.append("    </div>\n");
		return sb.toString();
	}

	static String footer()
	{
		return "</body>\n</html>\n";
	}
}
