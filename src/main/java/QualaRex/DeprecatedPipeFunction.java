package QualaRex;

public class DeprecatedPipeFunction extends BaseFunction2 implements Pipeable, Deprecatable
{
	/**
	 * Construction always fails, so a script that uses rsb:pipe is rejected when it is parsed.
	 */
	public DeprecatedPipeFunction(Config2 oConfig) throws ParseException2
	{
		throw new ParseException2(
				"deprecated",
				"The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.",
				_config);
	}

	@Override
	public void handle(RequestContext oContext) throws FunctionException
	{
		throw new FunctionException(
				"deprecated",
				"The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.");
	}
}
