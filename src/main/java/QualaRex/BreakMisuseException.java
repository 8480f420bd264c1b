package QualaRex;

/**
 * This exception occurs when a break element is placed outside a loop.
 * 
 */
class BreakMisuseException extends SourceLocatedException
{
	public BreakMisuseException(ElementNode errorNode)
	{
		// Raised for rsb:break outside an enum or call.
		super("rsb:break", "rsb:break can only be used within a enum or call", errorNode);
	}
}
