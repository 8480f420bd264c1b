/*
 * An exception that carries an integer code beside its message. The static helpers derive a code
 * and text from any Throwable, so the wrapping constructors keep the code of a nested
 * CryptoException and use 700 for any other cause.
 */
package QualaRex;

public class CryptoException extends CodedException {

    /**
     * Kept here as well as passed to the superclass, so getCode reads this copy.
     */
    private int code = 0;
    
    public static String messageOf( Throwable th ) {
        return th.getMessage();
    }
    
    /**
     * Wrapping an IOException gives 700, while wrapping a CryptoException with code 5 keeps 5.
     */
    public static int codeOf(Throwable th) {
        return (th instanceof CryptoException) 
            ? ((CryptoException)th).getCode() 
            : 700;
    }
    
    /**
     * A non-CryptoException with message "x" becomes "System error: x".
     */
    public static String describe(Throwable th) {
        return (th instanceof CryptoException) 
            ? ((CryptoException)th).getMessage() 
            : ("System error: " + messageOf(th));
    }
    
    public CryptoException( Throwable th, int code, String message ) {
        super(th, code, message);
        this.code = code;
    }
    
    public CryptoException( int code, String message ) {
        this(null, code, message);
    }
        
    /**
     * Uses code 0 and no cause.
     */
    public CryptoException( String message ) {
        this(0, message);
    }
    
    public CryptoException( Throwable th, String message ) {
        this(th, codeOf(th), message);
    }
    
    public CryptoException( Throwable th ) {
        this(th, describe(th));
    }

    public int getCode() {
        return code;
    }
}
