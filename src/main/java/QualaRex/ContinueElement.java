package QualaRex;

/**
 * This class handles the rsb:continue directive.
 * 这个类处理rsb：continue directive.
 */
public class ContinueElement implements ResponseHandler3
{
	private ElementNode element;

	/**
	 * Creates the handler for the given element, which must not have any attributes.
	 */
	public ContinueElement(final ElementNode el) throws SourceLocatedException
	{
		element = el;
		// A missing attribute collection is accepted the same as an empty one.
		if (el.attributes!=null && el.attributes.size()!=0)
			throw new SourceLocatedException("rsb:continue", "rsb:continue should not have any attributes.", element);
	}

	/**
	 * 处理请求.
	 * Always ends by throwing a ContinueException.
	 */
	public void handle(final RequestContext context) throws ContinueException
	{
		// Moves the context back to the directive's offset before throwing, so a handler that
		// catches the exception resumes from there.
		context.reset();
		context.setOffset(element.offset);
		throw new ContinueException(element);
	}
}
