package QualaRex;

/**
 * Checked exception for a crypto algorithm that cannot be created or used.
 */
public class AlgorithmException extends CryptoException2
{
    public AlgorithmException(String message)
    {
        super(message);
    }
}
