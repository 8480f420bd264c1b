package QualaRex;

/**
 * Thrown when a required argument is null; the message names the parameter.
 */
public class NullArgumentException extends IllegalArgumentException
{
    public NullArgumentException(String paramName)
    {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
