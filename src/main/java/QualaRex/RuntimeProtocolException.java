package QualaRex;

/**
 * Unchecked wrapper for the coded exceptions of the protocol clients (EncodingException, and so
 * ProtocolException2) and the checked ProtocolException. Keeps the message;
 * the cause (with its code) is the wrapped exception.
 */
public class RuntimeProtocolException extends RuntimeException {

    public RuntimeProtocolException(EncodingException exception) {
        super(exception.getMessage(), exception);
    }

    public RuntimeProtocolException(ProtocolException exception) {
        super(exception.getMessage(), exception);
    }
}
