/*
 * Reports the number of characters in a value as a text string, with null or empty input counted
 * as zero.
 */
package QualaRex;

/**
 * A function to return the number of characters in a string. 
 * 
 */
public class StringLengthFunction extends FunctionBase implements Function {
	public String getDescription() {
		return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the attribute value.'>" +
			"<ns prefix=String " + 
		"        name=http://www.vendor.example/formatters/string /><output desc='The number of characters.'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String value, String[] arguments) throws FunctionException {
		// Null input returns "0" here, so it never reaches value.length() below.
		if (StringCodec2.isNullOrEmpty(value))
			return StringCodec2.valueOf(0);
		// String.length() counts UTF-16 units, so a supplementary character counts as two;
		// arguments are ignored.
		return StringCodec2.valueOf(value.length());
	}
}
