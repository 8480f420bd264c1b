/*
 * Unchecked wrapper for an EncodingException. It keeps the error code but skips past nested
 * EncodingException causes, so the reported cause is the first underlying exception of another
 * type.
 */
package QualaRex;

public class WrappedException extends RuntimeException {
   private int errorCode;

   /**
    * Follows getCause while the current throwable is an EncodingException; a chain made only of
    * EncodingExceptions yields null.
    */
   private static Throwable unwrapCause(Throwable cause) {
      while(cause != null && cause instanceof EncodingException) {
         cause = cause.getCause();
      }

      return cause;
   }

   public WrappedException(EncodingException exception) {
      // The wrapped exception itself is passed in, so it is skipped too, and only its message is
      // kept.
      super(exception.getMessage(), unwrapCause(exception));
      // The code comes from the outermost exception, not from the cause that remains.
      this.errorCode = exception.getErrorCode();
   }

   public int getErrorCode() {
      return this.errorCode;
   }
}
