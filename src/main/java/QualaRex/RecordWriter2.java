package QualaRex;

/**
 * Interface responsible for element handling.
 *
 */
interface RecordWriter2 extends Pipeable
{
	/**
	 * writeEnd opens the response for each context, then process and writeError as needed, then
	 * writeStart closes it.
	 */
	void writeStart(RequestContext context) throws FunctionException;
	
	void writeError(RequestContext context, FunctionException e) throws FunctionException;
	
	void writeEnd(RequestContext context) throws FunctionException;	

}
