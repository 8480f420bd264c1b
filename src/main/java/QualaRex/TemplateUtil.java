package QualaRex;

/**
 * Helpers of the tag handlers.
 */
class TemplateUtil
{
	/**
	 * Makes sure the element (usually the parent of a tag being parsed) has its handler, so the
	 * child can check where it stands. Elements without the rsb: prefix have none.
	 */
	static void parseTag(ElementNode node) throws SourceLocatedException
	{
		if (node == null || node.userData != null)
			return;
		String name = node.getPrefix();
		if (name != null && name.startsWith("rsb:"))
			TagParser.parseTag(node);
	}

	/**
	 * Runs the handlers of the element's children in order.
	 */
	static void runChildren(ElementNode node, RequestContext context) throws FunctionException
	{
		java.util.Enumeration e = node.getChildren().elements();
		while (e.hasMoreElements())
		{
			ResponseHandler3 handler = (ResponseHandler3) ((ElementNode) e.nextElement()).userData;
			if (handler != null)
				handler.handle(context);
		}
	}
}
