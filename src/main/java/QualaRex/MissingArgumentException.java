package QualaRex;

/**
 * Thrown when a required argument is null; the message names the parameter.
 */
public class MissingArgumentException extends IllegalArgumentException
{
    public MissingArgumentException(String paramName)
    {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
