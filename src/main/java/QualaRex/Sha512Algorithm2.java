package QualaRex;

/** SHA-512 hash algorithm. */
public class Sha512Algorithm2 extends JavaDigest2
{
  public Sha512Algorithm2()
  {
    super("SHA-512", 512);
  }
}
