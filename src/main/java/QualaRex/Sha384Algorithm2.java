package QualaRex;

/** SHA-384 hash algorithm. */
public class Sha384Algorithm2 extends JavaDigest2
{
  public Sha384Algorithm2()
  {
    super("SHA-384", 384);
  }
}
