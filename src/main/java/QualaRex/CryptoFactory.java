package QualaRex;

/** SHA-1 hash algorithm. */
public class CryptoFactory extends JavaDigest
{
    public CryptoFactory()
    {
        super("SHA-1", 160);
    }
}
