/*
 * Returns one of two strings depending on whether GlobMatcher.matchPattern matches the attribute
 * value against the first parameter. describe() documents the inputs and their defaults.
 */
package QualaRex;

public class IfMatchFormatter extends AbstractFunction implements Formatter {

	public String describe() {
			return "<rsb:info title='[rss:attr | ifmatches(value[, ifmatch][, ifnotmatch])]' desc='Returns the second parameter if the attribute value matches the first parameter, otherwise the third.'>"+
		            "<ns prefix=String         name=http://www.vendor.example/formatters/string />"+
		            "<input name='value'      desc='The value that will be compared with the attribute value.' required='true' />"+
		            "<input name='ifmatch'    desc='The value returned if the attribute value matches with the parameter value.' default='true'  />"+
		            "<input name='ifnotmatch' desc='The value returned if the attribute value does not match the parameter value.' default='false' />"+
		            "<output desc='The result of the match.'/>"+
		            "</rsb:info>";
	}

	@Override
	public String evaluate(String attrValue, String[] parms) throws FunctionException {

		String matchValue    = "true";
        String notMatchValue = "false";

        // Only the pattern is required. A missing second or third parameter keeps the default
        // "true" or "false", and any parameter after the third is ignored.
        if (parms.length < 1) {
            throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
        }

        if (parms.length > 1) {
        	matchValue = parms[1];
        }

        if (parms.length > 2) {
        	notMatchValue = parms[2];
        }

        // For example, parameters ["x", "yes"] return "yes" when the value matches and "false"
        // when it does not.
        boolean isMatch = GlobMatcher.matchPattern(attrValue, parms[0]);

        return isMatch ? matchValue : notMatchValue;

	}

}
