package QualaRex;

/**
 * Thrown when a required argument is null; the message names the parameter.
 */
public class NullParamException extends IllegalArgumentException
{
    public NullParamException(String paramName)
    {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
