package QualaRex;

/** MD5 hash algorithm. */
public class Md5Digest5 extends JavaDigest2
{
  public Md5Digest5()
  {
    super("MD5", 128);
  }
}
