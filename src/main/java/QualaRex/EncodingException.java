package QualaRex;

/**
 * Coded exception of the encoders, codecs and components (see CodedException for the codes and
 * for messageOf, codeOf and describe).
 */
public class EncodingException extends CodedException {

    public EncodingException(Throwable th, int code, String message) {
        super(th, code, message);
    }

    public EncodingException(int code, String message) {
        super(code, message);
    }

    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(Throwable th, String message) {
        super(th, message);
    }

    public EncodingException(Throwable th) {
        super(th);
    }
}
