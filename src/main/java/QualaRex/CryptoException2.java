package QualaRex;

/**
 * Checked exception for a crypto algorithm that cannot be created or used.
 */
public class CryptoException2 extends DigestException
{
    public CryptoException2(String message)
    {
        super(message);
    }
}
