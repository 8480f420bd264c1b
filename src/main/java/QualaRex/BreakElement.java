package QualaRex;

/**
 * rsb:break: ends the enclosing rsb:enum or rsb:call.
 */
class BreakElement implements ResponseHandler3
{
	private ElementNode element;

	public BreakElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		if (element.attributes != null && element.attributes.size() != 0)
			throw new SourceLocatedException("rsb:break", "rsb:break should not have any attributes.", element);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.setPosition(element.offset);
		throw new BreakMisuseException(element);
	}
}
