package QualaRex;

/**
 * Checked exception for a crypto algorithm that cannot be created or used.
 */
public class CryptoException3 extends ParseFailure
{
    public CryptoException3(String message)
    {
        super(message);
    }
}
