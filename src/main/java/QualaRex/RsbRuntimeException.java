/*
 * Unchecked wrapper for a CodedException. It keeps the exception's message and code, and takes as
 * its cause the first exception in the cause chain that is not a CodedException.
 */
package QualaRex;

public class RsbRuntimeException extends RuntimeException {

    private static Throwable findRootCause(Throwable e)
    {
		// Walks past nested CodedExceptions. The result is null if the chain holds only
		// CodedExceptions.
		while (e != null && e instanceof CodedException) {
			e = e.getCause();
		}
		return e;
    }
	private int errorCode;
	
	public RsbRuntimeException(CodedException exc) {
		super(exc.getMessage(), findRootCause(exc));
		errorCode = exc.getCode();
	}
	
	public int getErrorCode() {
		return errorCode;
	}	

}
