package QualaRex;

/**
 * Thrown when a required argument is null; the message names the parameter.
 */
public class NullParameterException extends IllegalArgumentException
{
    public NullParameterException(String paramName)
    {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
