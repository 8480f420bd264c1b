package QualaRex;

/**
 * A function could not be evaluated on the values given.
 */
public class EvaluationException extends FunctionException {
	public EvaluationException(String code, String message) {
		super(code, message);
	}
}
