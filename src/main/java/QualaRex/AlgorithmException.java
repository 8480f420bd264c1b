package QualaRex;

/**
 * Checked exception for a crypto algorithm that cannot be created or used.
 */
public class AlgorithmException extends Exception
{
    public AlgorithmException(String message)
    {
        super(message);
    }
}
