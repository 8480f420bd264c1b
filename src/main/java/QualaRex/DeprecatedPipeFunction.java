/*
 * Rejects the retired pipe keyword: building the function from its config node throws a located
 * "deprecated" error. Any handle or process call throws the same message, so a script that uses it
 * cannot run.
 */
package QualaRex;

public class DeprecatedPipeFunction extends BaseFunction2 implements Pipeable, Deprecatable
{
	public DeprecatedPipeFunction(ElementNode oConfig) throws SourceLocatedException
	{
		throw new SourceLocatedException(
				"deprecated",
				"The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.",
				oConfig);
	}

	@Override
	public void handle(RequestContext oContext) throws FunctionException
	{
		throw new FunctionException(
				"deprecated",
				"The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.");
	}

	public void process(RequestContext oContext, AttributeItem oItem) throws FunctionException
	{
		// The item is ignored, since handle always throws.
		handle(oContext);
	}
}
