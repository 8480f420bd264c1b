package QualaRex;

/**
 * Message texts and function exceptions of the driver. A message is the English text itself; it is
 * resolved through MessageCatalog (translated under Messages2.LANG_JP when the catalog has it) and
 * its {0}, {1} ... placeholders are filled from the arguments by index.
 */
public class ErrorFactory {

    /** Returns the resolved message with the arguments filled in. */
    public static String format(String message, Object... args) {
        return MessageCatalog.format(message, args);
    }

    /**
     * Builds, but does not throw, a FunctionException whose code names the failing function and
     * whose message is resolved like format.
     */
    public static FunctionException newException(String code, String message, Object... args) {
        return MessageCatalog.newException(code, message, args);
    }

    // Other names the callers use for format.
    public static String localize(String message, Object... args) { return format(message, args); }
    public static String build(String message, Object... args) { return format(message, args); }
    public static String message(String message, Object... args) { return format(message, args); }
    public static String getMessage(String message, Object... args) { return format(message, args); }
    public static String formatMessage(String message, Object... args) { return format(message, args); }
    public static String translate(String message, Object... args) { return format(message, args); }
    public static String create(String message, Object... args) { return format(message, args); }

    // Other names the callers use for newException.
    public static FunctionException create(String code, String message, Object... args) { return newException(code, message, args); }
    public static FunctionException createException(String code, String message, Object... args) { return newException(code, message, args); }
    public static FunctionException createError(String code, String message, Object... args) { return newException(code, message, args); }
    public static FunctionException buildException(String code, String message, Object... args) { return newException(code, message, args); }

    /** A FunctionException with no code, whose message is resolved like format. */
    public static FunctionException fromMessage(String message) { return newException("", message); }
}
