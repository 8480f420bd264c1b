package QualaRex;

/**
 * Unchecked exception with a numeric code; a code of 0 means none was given. The exceptions of the
 * other components that carry a code (EncodingException, ErrorUtil, ExceptionText ...) extend it.
 */
public class CodedException extends RuntimeException {

    private int code = 0;

    /** Returns the exception's own message. */
    public static String messageOf(Throwable th) {
        return th.getMessage();
    }

    /** Returns the code of a CodedException, or 700 for any other exception. */
    public static int codeOf(Throwable th) {
        return (th instanceof CodedException)
            ? ((CodedException)th).getCode()
            : 700;
    }

    /** Returns the message of a CodedException, or "System error: " and the message for any other exception. */
    public static String describe(Throwable th) {
        return (th instanceof CodedException)
            ? ((CodedException)th).getMessage()
            : ("System error: " + messageOf(th));
    }

    public CodedException(Throwable th, int code, String message) {
        super(message, th);
        this.code = code;
    }

    public CodedException(int code, String message) {
        this(null, code, message);
    }

    public CodedException(String message) {
        this(0, message);
    }

    /** Takes the cause's code (700 for a cause that is not a CodedException). */
    public CodedException(Throwable th, String message) {
        this(th, codeOf(th), message);
    }

    /** Takes the cause's code and message, the message prefixed for causes that are not a CodedException. */
    public CodedException(Throwable th) {
        this(th, describe(th));
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
