package QualaRex;

public class ParserListenerAdapter extends ConnectionManager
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
                setMode(0);
            }
            catch (CodedException2 ce)
            {
            }
        }
    }

    @Override
    public void fireBlob(byte[] data, String colName, String fcName, String schemaCol, boolean[] nulls)
    {
        if (listener != null)
        {
            listener.onBlobDetailed("", data, colName, fcName, schemaCol, nulls);
        }
    }

    @Override
    public void firePair(String schemaCol)
    {
        if (listener != null)
        {
            listener.onPair("", schemaCol);
        }
    }
}
