/*
 * Takes exactly one parameter and returns whatever the shared TrimFunction yields for it when that
 * function is given no extra arguments.
 */
package QualaRex;

/**
 * Function to remove leading blanks.
 */
public class LeftTrimFunction extends FormatterBase implements Function
{
	/**
	 * Static, so every instance delegates to the same TrimFunction object.
	 */
	private static final TrimFunction trimmer = new TrimFunction();

	/**
	 * Description information for this function.
	 *
	 * @return information used for automatic documentation.
	 */
	public String getDescription()
	{
		return "<rsb:info title='LTRIM(character_expression)' desc='Returns the character expression with leading blanks removed.'>" +
					  "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
						"<input name='character_expression' desc='The character expression.' req='true'/>" +
						"<output desc='The character expression with leading blanks removed.'/>" +
						"</rsb:info>";
	}

	/**
	 * @see FormatterBase#format(String[])
	 */
	@Override
	public String format(String[] parameters) throws FunctionException
	{
		// Zero parameters and two or more parameters both fail here, and the error is named after
		// this class.
		if (parameters.length != 1)
		{
			throw ErrorFactory.create(StringUtil.getClassName(this),
								"You must set one parameter.", new Object[0]);
		}

		return trimmer.evaluate(parameters[0], new String[0]);
	}

}
