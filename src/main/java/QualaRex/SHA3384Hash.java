package QualaRex;

/** SHA3-384 hash algorithm. */
public class SHA3384Hash extends JavaDigest2
{
  public SHA3384Hash()
  {
    super("SHA3-384", 384);
  }
}
