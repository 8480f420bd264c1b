package QualaRex;

/**
 * rsb:render template="...": renders another template file into the output in place.
 */
class RenderElement extends IncludeTag
{
	public RenderElement(ElementNode element) throws SourceLocatedException
	{
		super(element);
	}

	@Override
	protected String tagName()
	{
		return "rsb:render";
	}
}
