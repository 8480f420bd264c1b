package QualaRex;

/**
 * Unchecked wrapper for a CodedException2 raised by a setting, so that setters need no throws
 * clause. Keeps the coded exception's message; the cause (with its code) is the coded exception.
 */
public class SettingRuntimeException extends RuntimeException {

    public SettingRuntimeException(CodedException2 exception) {
        super(exception.getMessage(), exception);
    }
}
