package QualaRex;

/**
 * rsb:last: within rsb:call or rsb:enum, its children run once after the last item.
 */
class LastElement implements ResponseHandler3
{
	private ElementNode element;

	public LastElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		TemplateUtil.parseTag(element.getParent());
		if (!(element.getParent().userData instanceof RsbCallProcessor) && !(element.getParent().userData instanceof EnumNode))
			throw new SourceLocatedException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", element);
		if (element.attributes != null && element.attributes.size() != 0)
			throw new SourceLocatedException("rsb:last", "rsb:last should not have any attributes.", element);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		TemplateUtil.runChildren(element, context);
	}
}
