package QualaRex;

/**
 * Checked exception with a numeric code, raised by the remoting wire protocols.
 */
public class ProtocolException extends Exception {

    private int code = 0;

    public ProtocolException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
