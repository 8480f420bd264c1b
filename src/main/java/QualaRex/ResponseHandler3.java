package QualaRex;

/**
 * The handler of one parsed script tag; handle runs the tag against the request context.
 */
public interface ResponseHandler3
{
	void handle(RequestContext context) throws FunctionException;
}
