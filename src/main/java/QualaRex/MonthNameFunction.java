package QualaRex;

/**
 * Function to return the name of the month that the attribute value represents
 */
public class MonthNameFunction extends FunctionBase implements Function {
	/**
	 * Description information for this function.
	 * 
	 * @return information used for automatic documentation.
	 */
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | "
				+ StringUtil.getClassName(this)
				+ "()]' desc='Returns the name of the month for the numeric value specified by the attribute value.'>"
				+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
				+ "<output desc='The name of the month.' />" + "</rsb:info>";
	}

	/**
	 * @see FunctionBase#evaluate(String, String[])
	 */
	@Override
	public String evaluate(String attributeValue, String[] parameters)
			throws FunctionException
	{
		String[] monthNames = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October", "November",
				"December" };

		// Months are one-based in the input; a value that does not parse becomes 1, i.e. January.
		int month = StringUtil.parseInt(attributeValue, 1) - 1;

		// Out-of-range numbers such as 0 or 13 fall through and return the input unchanged.
		if (month >= 0 && month < monthNames.length)
		{
			return monthNames[month];
		}

		return attributeValue;
	}
}
