package QualaRex;

/** RIPEMD-160 hash algorithm. */
public class Ripemd160Algorithm2 extends JavaDigest2
{
  public Ripemd160Algorithm2()
  {
    super("RIPEMD160", 160);
  }
}
