package QualaRex;

/** MD2 hash algorithm. */
public class Md2Hash extends JavaDigest
{
    public Md2Hash()
    {
        super("MD2", 128);
    }
}
