package QualaRex;

/** SHA3-256 hash algorithm. */
public class SHA3256Hash extends JavaDigest2
{
  public SHA3256Hash()
  {
    super("SHA3-256", 256);
  }
}
