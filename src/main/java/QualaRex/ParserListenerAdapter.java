/*
 * Forwards two server events, with an empty name, to the source object when it is a DataSource;
 * for any other source both events are ignored.
 */
package QualaRex;

public class ParserListenerAdapter extends ConnectionServer
{
    private DataSource listener;

    public ParserListenerAdapter(Object source, Object target)
    {
        super(source, target);

        if (source instanceof DataSource)
        {
            listener = (DataSource)source;
            try
            {
                // A failure to set auth mode 0 is ignored, and the listener stays in place.
                setAuthMode(0);
            }
            catch (CodedException2 ce)
            {
            }
        }
    }

    @Override
    public void handleNtlmRequest(byte[] data, String colName, String fcName, String schemaCol, boolean[] nulls)
    {
        if (listener != null)
        {
            listener.onBlobDetailed("", data, colName, fcName, schemaCol, nulls);
        }
    }

    @Override
    public void dispatchMessage(String schemaCol)
    {
        if (listener != null)
        {
            listener.onPair("", schemaCol);
        }
    }
}
