package QualaRex;

/** Error raised while reading or writing ASN.1 data, certificates and keys; carries an error code. */
public class AsnException extends CodedException2
{
  /** Create exception with specified error code and message. */
  public AsnException(int errorCode, String message)
  {
    super(errorCode, message);
  }

  /** Creates exception with specified message only (error code 0). */
  public AsnException(String message)
  {
    super(message);
  }
}
