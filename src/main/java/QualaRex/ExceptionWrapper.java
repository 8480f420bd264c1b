/*
 * Builds FunctionExceptions with an empty first argument, from a message or from an exception's
 * message and cause.
 */
package QualaRex;

public class ExceptionWrapper extends FunctionException {
	public ExceptionWrapper(String message) {
		super("", message);
	}

	public ExceptionWrapper(Exception e) {
		super("", e.getMessage(), e);
	}
}
