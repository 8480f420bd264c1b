package QualaRex;

/**
 * Checked exception for a crypto algorithm that cannot be created or used.
 */
public class DigestException extends ConfigException
{
    public DigestException(String message)
    {
        super(message);
    }
}
