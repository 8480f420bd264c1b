package QualaRex;

/**
 * rsb:setc: rsb:set under its own name in messages.
 */
class SetcElement extends SetElement2
{
	public SetcElement(ElementNode node) throws SourceLocatedException
	{
		super(node);
	}

	@Override
	protected String elementName()
	{
		return "rsb:setc";
	}
}
