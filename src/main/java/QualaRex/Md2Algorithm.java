package QualaRex;

/** MD2 hash algorithm. */
public class Md2Algorithm extends JavaDigest2
{
  public Md2Algorithm()
  {
    super("MD2", 128);
  }
}
