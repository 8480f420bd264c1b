package QualaRex;

import java.util.Vector;

/**
 * rsb:try: runs its children; an error they raise goes to the first rsb:catch child whose code
 * matches it, and is raised again when none does. An rsb:finally child runs in any case.
 */
class TryElement implements ResponseHandler3, Handler3
{
	private ElementNode element;
	private Vector catches = new Vector();
	private FinallyElement finallyHandler = null;

	public TryElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		if (element.attributes != null && element.attributes.size() != 0)
			throw new SourceLocatedException("rsb:try", "rsb:try should not have any attributes.", element);
	}

	/**
	 * Takes the rsb:catch and rsb:finally children out of the body.
	 */
	public void handle(ElementNode child) throws SourceLocatedException
	{
		if (child.userData instanceof CatchBlock)
		{
			element.removeChild(child);
			catches.add(child.userData);
		}
		else if (child.userData instanceof FinallyElement)
		{
			if (finallyHandler != null)
				throw new SourceLocatedException("rsb:try", "rsb:finally can not be repeated within a rsb:try section.", element);
			element.removeChild(child);
			finallyHandler = (FinallyElement) child.userData;
		}
	}

	public void handle(RequestContext context) throws FunctionException
	{
		context.begin();
		context.setPosition(element.offset);
		try
		{
			TemplateUtil.runChildren(element, context);
		}
		catch (BreakMisuseException e)
		{
			throw e;
		}
		catch (ContinueException e)
		{
			throw e;
		}
		catch (FunctionException e)
		{
			boolean handled = false;
			for (int i = 0; i < catches.size() && !handled; i++)
			{
				CatchBlock c = (CatchBlock) catches.elementAt(i);
				c.setException(e);
				c.handle(context);
				handled = c.isHandled();
			}
			if (!handled)
				throw e;
		}
		finally
		{
			if (finallyHandler != null)
				finallyHandler.handle(context);
		}
	}
}
