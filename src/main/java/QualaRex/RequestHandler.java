/*
 * Contract for adding a result to a RequestContext, allowed to fail with FunctionException.
 */
package QualaRex;


public interface RequestHandler
{

	void addResult (RequestContext rc) throws FunctionException;
}
