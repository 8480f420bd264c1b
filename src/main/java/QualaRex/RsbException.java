package QualaRex;

/**
 * Exception of the script engine; the code (its source) names the element or service that failed
 * (e.g. "rsb:item").
 */
public class RsbException extends FunctionException {

    public RsbException(String code, String message) {
        super(code, message);
    }

    public RsbException(String code, String message, String detail) {
        super(code, message, detail);
    }

    public String getSource() {
        return getCode();
    }
}
