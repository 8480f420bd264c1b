package QualaRex;

/**
 * Checked exception of the script functions, formatters and operations. The code names the
 * function or operation that failed (e.g. "rsb:item"); the detail holds extra text such as a stack
 * trace.
 */
public class FunctionException extends EngineException {

    private String detail;

    public FunctionException(String code, String message) {
        this(code, message, (String) null);
    }

    public FunctionException(String code, String message, String detail) {
        super(code, message);
        this.detail = detail;
    }

    /**
     * The code is the operation's name, a colon and the failure's message: the message is what
     * follows the colon, and the numeric error code takes its place in the code.
     */
    public FunctionException(String code, int errorCode) {
        this(code.substring(0, code.indexOf(':') + 1) + errorCode, code.substring(code.indexOf(':') + 1));
    }

    public FunctionException(String code, String message, Throwable cause) {
        super(code, message);
        initCause(cause);
    }

    /** The element or service that failed (e.g. "rsb:item"). */
    public String getSource() {
        return getCode();
    }

    public String getFunctionName() {
        return getCode();
    }

    public String getErrorCode() {
        return getCode();
    }

    public String getDescription() {
        return getMessage();
    }

    public String getDetail() {
        return detail;
    }

    public String getDetails() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
