package QualaRex;

/** Exception carrying an error code. */
public class CodedException2 extends RuntimeException
{
  /** Error code. */
  private int errorCode = 0;

  /** Returns the java exception error message. */
  public static String messageOf(Throwable x)
  {
    return x.getMessage();
  }

  /** Returns the error code of the exception, or 700 for other exceptions. */
  public static int codeOf(Throwable x)
  {
    return codeFrom(x);
  }

  /** Returns the user supplied error code by extracting it from the user supplied exception. */
  private static int codeFrom(Throwable x)
  {
    // Exceptions that are not CodedException2 map to the generic code 700.
    if (x instanceof CodedException2)
      return ((CodedException2)x).getErrorCode();
    return 700;
  }

  /** Returns the user supplied error message by extracting it from the user supplied exception. */
  private static String messageFrom(Throwable x)
  {
    if (x instanceof CodedException2)
      return ((CodedException2)x).getMessage();
    return "System error: " + messageOf(x);
  }
  
  /** Create exception with specified cause, error code and message. */
  public CodedException2(Throwable x, int errorCode, String message)
  {
    super(message, x);
    this.errorCode = errorCode;
  }
  
  /** Create exception with specified error code and message. */
  public CodedException2(int errorCode, String message)
  {
    this((Throwable)null, errorCode, message);
  }
  
  /** Creates exception with specified message only (error code 0). */
  public CodedException2(String message)
  {
    this(0, message);
  }

  /** Create exception with specified cause and message (using error code from cause if possible). */
  public CodedException2(Throwable x, String message)
  {
    // Inherits the error code from a CodedException2 cause, otherwise uses 700.
    this(x, codeFrom(x), message);
  }
  
  /** Create exception with specified cause (using message and error code from cause if possible). */
  public CodedException2(Throwable x)
  {
    this(x, messageFrom(x));
  }

  /** Returns the error code. */
  public int getErrorCode()
  {
    return errorCode;
  }
}
