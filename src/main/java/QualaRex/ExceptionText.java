package QualaRex;

/**
 * Coded exception of the certificate stores and response writers (see CodedException for the
 * codes and for messageOf, codeOf and describe).
 */
public class ExceptionText extends CodedException {

    // Other names the callers use for messageOf, describe and codeOf.
    public static String getMessage(Throwable th) { return messageOf(th); }
    public static String getText(Throwable th) { return describe(th); }
    public static String format(Throwable th) { return describe(th); }
    public static int getCode(Throwable th) { return codeOf(th); }

    public ExceptionText(Throwable th, int code, String message) {
        super(th, code, message);
    }

    public ExceptionText(int code, String message) {
        super(code, message);
    }

    public ExceptionText(Throwable th) {
        super(th);
    }
}
