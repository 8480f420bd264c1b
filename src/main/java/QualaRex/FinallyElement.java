package QualaRex;

/**
 * rsb:finally: its children run after the enclosing rsb:try, rsb:call or rsb:script, whether
 * that ended normally or with an error.
 */
class FinallyElement implements ResponseHandler3
{
	private ElementNode element;

	public FinallyElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		// the parent (rsb:try, rsb:call, rsb:script) takes this tag out of its body
		TemplateUtil.parseTag(element.getParent());
		if (element.attributes != null && element.attributes.size() != 0)
			throw new SourceLocatedException("rsb:finally", "rsb:finally should not have any attributes.", element);
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		TemplateUtil.runChildren(element, context);
	}
}
