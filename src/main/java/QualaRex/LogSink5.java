package QualaRex;

/**
 * Interface for receiving log output.
 */
public interface LogSink5
{
    /**
     * Called when log messages are generated.
     * @param text The text to log.
     */
    public void onMessage(String text);

    /**
     * Called when log information is logged that may be better displayed in another format.
     * @param name The name of the value.
     * @param value The value to log.
     */
    public void onNameValue(String name, String value);

    /**
     * Called when an exception needed for diagnosing trouble is thrown.
     * @param e The exception to handle.
     */
    public void onError(Exception e);
}
