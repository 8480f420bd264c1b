package QualaRex;

/**
 * Thrown when a required argument is null; the message names the parameter.
 */
public class ArgumentNullException extends IllegalArgumentException
{
    public ArgumentNullException(String paramName)
    {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
