package QualaRex;

/**
 * Takes each row that JsonXmlConverter has collected, in place of committing it to the context.
 */
public interface ContextListener
{
	void addResult(RequestContext context) throws FunctionException;
}
