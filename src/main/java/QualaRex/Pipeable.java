package QualaRex;

/**
 * Receives the items of a feed one at a time.
 */
interface Pipeable
{
	void process(RequestContext context, AttributeItem item) throws FunctionException;
}
