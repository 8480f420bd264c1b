/*
 * FunctionException subtype. The copying constructor takes the code, message and detail from
 * another FunctionException rather than keeping that exception as a cause.
 */
package QualaRex;

class ParameterException extends FunctionException {

	public ParameterException(String code, String message) {
        super(code, message);
    }

    public ParameterException(String code, String message, String description) {
        super(code, message, description);
    }

    public ParameterException(FunctionException ex) {
        super(ex.getCode(), ex.getMessage(), ex.getDetail());
    }
}
