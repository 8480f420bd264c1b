package QualaRex;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Coded exception of the archive, stream and key components (see CodedException for the codes and
 * for messageOf, codeOf and describe). Its static methods also give the stack trace of any
 * exception as text.
 */
public class ErrorUtil extends CodedException {

    /** Returns the stack trace of the exception as text. */
    public static String getStackTraceString(Throwable th) {
        StringWriter out = new StringWriter();
        th.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    // Other names the callers use for messageOf, describe, codeOf and getStackTraceString.
    public static String getMessage(Throwable th) { return messageOf(th); }
    public static String getErrorMessage(Throwable th) { return messageOf(th); }
    public static String getMessageText(Throwable th) { return messageOf(th); }
    public static String message(Throwable th) { return messageOf(th); }
    public static String errorText(Throwable th) { return describe(th); }
    public static String format(Throwable th) { return describe(th); }
    public static int getErrorCode(Throwable th) { return codeOf(th); }
    public static int errorCode(Throwable th) { return codeOf(th); }
    public static String details(Throwable th) { return getStackTraceString(th); }
    public static String getDetail(Throwable th) { return getStackTraceString(th); }
    public static String getDetails(Throwable th) { return getStackTraceString(th); }
    public static String getStackText(Throwable th) { return getStackTraceString(th); }
    public static String formatStackTrace(Throwable th) { return getStackTraceString(th); }

    public ErrorUtil(Throwable th, int code, String message) {
        super(th, code, message);
    }

    public ErrorUtil(int code, String message) {
        super(code, message);
    }

    public ErrorUtil(String message) {
        super(message);
    }

    public ErrorUtil(Throwable th, String message) {
        super(th, message);
    }

    public ErrorUtil(Throwable th) {
        super(th);
    }
}
