/*
 * Base-64 decodes an attribute value; getInfo supplies the descriptor markup that documents the
 * formatter.
 */
package QualaRex;

public class Base64DecodeFormatter extends AbstractFunction implements Formatter {

	public String getInfo() {
		return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to an base-64-decoded string.'>" +
				"<ns prefix=String         name=http://www.templates.example/formatters/string />" +
				"<output desc='The result of base-64 decoding.'/>" +
				"</rsb:info>";
	}
	
	@Override
	public String format(String value, String[] args) throws FunctionException {
		// Null or empty input returns an empty string without reaching the decoder; args are not
		// used.
		if (StringUtil.isNullOrEmpty(value)) {
			return "";
		} else {
			return StringUtil.decodeBase64(value);
		}
	}

}
