/*
 * Wraps the input string in a span whose style attribute is the first argument, with both values
 * escaped; describe returns the markup that documents this formatter's input and output.
 */
package QualaRex;

public class StyleFormatter extends AbstractFunction implements Formatter {
	
	public String describe() {
		StringBuilder bldr = new StringBuilder();
		
		bldr.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("(style)]' desc='Adds style to the string represented by the attribute value.'>");
		
		bldr.append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />");
		
		bldr.append("<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />");		
		bldr.append("<output desc='The string after the style was added.' />");
		
		bldr.append("</rsb:info>");
		
		return bldr.toString();
	}	
	
	@Override
	public String evaluate(String input, String[] arguments) throws FunctionException {
	
		// Only the first argument is used, and any further arguments are ignored.
		if (arguments.length<1) {
			throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
		}
	    //Set output
	    return "<span style=\"" + escapeAttribute(arguments[0]) + "\">" + escapeAttribute(input) + "</span>";
    }

	/**
	 * Null becomes "", and the five markup characters are replaced, so for example the input a<b
	 * is written as a&lt;b and a quote cannot close the attribute.
	 */
	private static String escapeAttribute(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(ch); break;
			}
		}
		return b.toString();
	}
}
