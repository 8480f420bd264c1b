package QualaRex;

/**
 * Coded exception of the protocol clients. It is an EncodingException, so the components' error
 * reporting takes it as one.
 */
public class ProtocolException2 extends EncodingException {

    public ProtocolException2(Throwable th, int code, String message) {
        super(th, code, message);
    }

    public ProtocolException2(int code, String message) {
        super(code, message);
    }

    public ProtocolException2(String message) {
        super(message);
    }

    public ProtocolException2(Throwable th) {
        super(th);
    }
}
