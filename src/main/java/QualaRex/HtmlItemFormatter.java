/*
 * Wraps an item's attributes in a fixed HTML page as a two-column table. getHeader opens the page,
 * formatItem adds one row per attribute, and getFooter closes it.
 */
package QualaRex;

import java.util.Arrays;

public class HtmlItemFormatter implements FeedFormatter
{

	public String getFooter() throws FunctionException
	{
		return "</body></html>";
	}

	public String getHeader(ColumnMetadata rsp, String[] vs_args) throws FunctionException
	{
		return "<html><body>";
	}

	public String formatItem(ColumnMetadata rsp) throws FunctionException
	{
		String ret = "<table>";
		String[] names = rsp.getNames();
		// Sorts the names so the rows come out in alphabetical order.
		Arrays.sort(names);
		for(int i=0; i<names.length; ++i)
		{
			String name = names[i];
			// Each value is read under the name with "#1" appended, e.g. name "title" reads
			// parameter "title#1".
			String value = rsp.getParameter(name+"#1");
			ret += "<tr><td>"+escapeHtml(name)+"</td><td>"+escapeHtml(value)+"</td></tr>";
		}
		return ret+"</table>";
	}

	/**
	 * Replaces the five characters special in HTML with their entities, so a name or value such as
	 * a<b shows as text and not as markup.
	 */
	private static String escapeHtml(String s)
	{
		// A missing value is printed as the text null, not as an empty cell.
		if(s == null)
			return "null";
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); ++i)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getDescription()
	{
		return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>";
	}
}
