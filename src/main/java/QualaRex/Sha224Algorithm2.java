package QualaRex;

/** SHA-224 hash algorithm. */
public class Sha224Algorithm2 extends JavaDigest2
{
  public Sha224Algorithm2()
  {
    super("SHA-224", 224);
  }
}
