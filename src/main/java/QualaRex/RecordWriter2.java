package QualaRex;

/**
 * Interface responsible for element handling.
 *
 */
interface RecordWriter2 extends Pipeable
{
	/**
	 * writeStart, then writeError as needed, then writeEnd for each context.
	 */
	void writeStart(RequestContext context) throws FunctionException;
	
	void writeError(RequestContext context, FunctionException e) throws FunctionException;
	
	void writeEnd(RequestContext context) throws FunctionException;	

}
