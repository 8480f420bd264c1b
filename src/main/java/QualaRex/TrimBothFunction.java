package QualaRex;

/**
 * TRIM(character_expression): the character expression without leading and trailing blanks.
 */
public class TrimBothFunction extends FormatterBase implements Function
{
	private static final LeftTrimFunction ltrim = new LeftTrimFunction();
	private static final RtrimFunction rtrim = new RtrimFunction();

	@Override
	public String format(String[] parameters) throws FunctionException
	{
		return ltrim.format(new String[] { rtrim.format(parameters) });
	}
}
