package QualaRex;

public class EndsWithFormatter extends FunctionBase 
	implements Function {

	/**
	 * Returns the description of the endswith formatter.
	 */
	
	public String describe() { 
		return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute values starts with the specified parameter.'>" +
			   "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
			   "<input name='substring' desc='The string expected at the end.' required='true' />" +
			   "<input name='iftrue' desc='The value returned if the attribute value ends with the parameter value.' default= 'true' />" +
			   "<input name='iffalse' desc='The value returned if the attribute value does not ends with the parameter value.' default= 'false' />" +
			   "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
		 	   "</rsb:info>";
	}

	/** 
	 * Returns iftrue or iffalse depending on whether the value ends with the first parameter.
	 * @param value Attribute value.
	 * @param params Substring, then optional iftrue and iffalse values.
	 * @return The iftrue or iffalse value.
	 */
	@Override
	public String evaluate(String value, String[] params) throws FunctionException {
		
		// Passing params as null throws here, before the later null checks are reached.
		if(params.length < 1)
			throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");

		String iftrue  = (params != null && params.length > 1) ? params[1] : "true";
		String iffalse = (params != null && params.length > 2) ? params[2] : "false";
		// A null value throws NullPointerException. An empty substring always matches.
		return value.endsWith(params[0]) ? iftrue : iffalse;
	}
}
