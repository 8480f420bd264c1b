package QualaRex;

/**
 * This formatter tests whether an attribute value is greater than a parameter
 * value and returns a string based on the result.
 * 测试属性值是否大于参数值并返回基于结果的字符串.
 */
public class GreaterThanFunction extends AbstractFunction implements Formatter
{
	
	/**
	 * Returns information about the function in XML format.
	 * 返回XML格式的函数的信息.
	 * 
	 * @return The XML information.
	 */
	public String getInfo()
	{
		return
		(
			 "<rsb:info title='[rss:attr | "+StringUtil.getClassName(this)+"(value[, ifgreater][, ifnotgreater])]' "
			+"desc='Returns true (or ifgreater) if the attribute value is greater "
			+"than the parameter value, false (or ifnotgreater) otherwise.'>"
			+"<ns prefix=Math             name=http://www.formatters.example/formatters/math />"
			+"<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />"
			+"<input name='ifgreater'    desc='The value returned if the attribute value is greater than the parameter value.' default='true'  />"
			+"<input name='ifnotgreater' desc='The value returned if the attribute value is not greater than the parameter value.' default='false' />"
			+"<output desc='The string true/false or ifgreater/ifnotgreater as described.'/>"
			+"</rsb:info>"
		);
	}

	/**
	 * This function evaluates the results described in the getDocumentation() method.
	 * 此功能评估getDocumentation（）方法中描述的结果.
	 * 
	 *               {@inheritDoc}
	 * @throws FunctionException invalid parameters
	 */
	@Override
	public String format(final String s, final String[] p) throws FunctionException
	{
		// A null array would fail here, so the null checks further down never change the result.
		if (p.length<1)
			throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
		double def  = 0;
		// A value that cannot be parsed counts as 0, so a non-numeric attribute is compared as
		// zero.
		double sDbl = StringUtil.parseDouble(s,    def);
		double pDbl = StringUtil.parseDouble(p[0], def);
		String gt = (p!=null && p.length>1) ? p[1] : "true";
		String le = (p!=null && p.length>2) ? p[2] : "false";
		// Equal values are not "greater", so equality returns the second result.
		return sDbl>pDbl ? gt : le;
	}
}
