/*
 * Formats an attribute value as base-64 text: evaluate ignores params, returns an empty string for
 * null or empty input, and otherwise hands the text to StringUtil.encodeBase64.
 */
package QualaRex;

public class Base64EncodeFunction extends FunctionBase implements Function {


	public String getInfo() {
		return "<rsb:info title = '[rss:attr | base64encode()]' desc='Converts the attribute value to an base-64-encoded string.'>"+
		"<ns prefix=String"+ 
		"         name=http://www.examplesoft.example/formatters/string /><output desc='The result of base-64 encoding.'/></rsb:info>";
	}
	
	
	@Override
	public String evaluate(String input, @SuppressWarnings("unused") String[] params) throws FunctionException {
		
		if (StringUtil.isNullOrEmpty(input)){
			return "";
			
		}
		
		return StringUtil.encodeBase64(input);
	}
}
