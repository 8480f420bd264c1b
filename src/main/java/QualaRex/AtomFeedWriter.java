/*
 * Sends result items as a JSON response body with a "d" object holding a "results" array,
 * buffering the text in output and writing it to the request's response stream. writeEnd must run
 * first, since it picks the title, the container and the operation whose outputs name each entry's
 * properties; process and writeStart both read that operation. process appends one object per
 * item, opens the envelope on its first call, and flushes with status 200 once more than 150
 * entries are pending. writeStart closes the array and envelope if anything was opened, then sends
 * the remainder. writeError sends a JSON error object with status 400.
 */
package QualaRex;

import java.io.OutputStream;


public class AtomFeedWriter implements RecordWriter2
{

    public static final String ATOM_NAMESPACE =
                "http://www.w3.org/2005/Atom";


    public static final String DATA_NAMESPACE =
                "http://schemas.microsoft.com/ado/2007/08/dataservices";


    public static final String METADATA_NAMESPACE =
                "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";


    private static final String TITLE_TAG = "odata:title";


    private static final String CONTAINER_TAG = "odata:container";



    private static final int HTTP_BAD_REQUEST = 400;

    private static final int HTTP_NO_CONTENT = 204;

    private static final int HTTP_OK = 200;

    private static String INDENT = "  ";


    private static String DOUBLE_INDENT = INDENT + INDENT;

    private static String TRIPLE_INDENT = DOUBLE_INDENT + INDENT;



    /**
     * Text waiting to be sent; writeResponse empties it after every successful write, so it holds
     * only what was appended since the last flush.
     */
    private StringBuffer output = new StringBuffer ();


    /**
     * Becomes true when process writes the opening envelope; writeStart uses it to decide whether
     * the closing brackets are needed.
     */
    private boolean started = false;


    /**
     * Operation whose outputs list supplies the property names for every entry; writeEnd takes it
     * from the top of the script stack or looks it up by the item's "_opname" value.
     */
    private OperationInfo resultSet = null;


    private String title = "";


    private String container = "";


    /**
     * Entries appended since the last flush; process resets it to 0 after each flush.
     */
    private int pendingCount = 0;


    /**
     * Total entries written, never reset, so a comma goes before every entry except the very
     * first, even across flushes.
     */
    private int entryCount = 0;


    public void writeError (RequestContext context, FunctionException e) throws FunctionException
    {
        String errorCode = FileUtil2.escapeXml (e.getErrorCode ());
        String errorMessage = FileUtil2.escapeXml (e.getMessage ());


        output.append (
            "{ \"error\": { " +
            "\"code\":\"" + errorCode + "\", " +
            "\"message\":{ " +
               "\"lang\":\"en-US\", " +
            "\"value\":\"" + errorMessage + "\" } } }"
        );

        // The 400 is applied only if the session's current code is below 400 (see writeResponse);
        // the error text is sent either way.
        writeResponse (context, HTTP_BAD_REQUEST);
    }


    public void writeStart (RequestContext context) throws FunctionException
    {
        // These close, in reverse order, the "[", the "d" object and the outer object opened by
        // process.
        if (started)
        {

            output.append ("\r\n" + DOUBLE_INDENT + "]\r\n" + INDENT + "}\r\n}");
        }

        // With no declared outputs the buffer is still written, but the status becomes 204 instead
        // of 200.
        if (resultSet.outputs.size () <= 0)
        {
           writeResponse (context, HTTP_NO_CONTENT);
        }
        else
        {
            flushFeed (context);
        }
    }



    public void writeEnd (RequestContext context) throws FunctionException
    {

        AttributeItem item = context.getCurrentItem ();

        // Items without a title attribute leave the earlier title, container and resultSet
        // unchanged.
        if (item != null && item.getAttribute (TITLE_TAG) != null)
        {
            title = item.getAttribute (TITLE_TAG);
            container = item.getAttribute (CONTAINER_TAG);

            // A non-empty script stack takes precedence, and its top entry's page supplies the
            // operation; the "_opname" lookup is used only when the stack is empty.
            if (context.script.scriptStack.size () > 0)
            {
                ResourceEntry tag = (ResourceEntry) context.script.scriptStack.peek ();

                if (tag != null)
                {
                    resultSet = tag.getPage ();
                }
            }
            else
            {
                String opname = item.getFirstValue ("_opname", false);

                if (opname != null)
                {
                    resultSet = (OperationInfo)context.script.operations.get (opname);
                }
            }
        }
    }


    public void process (RequestContext context, AttributeItem item) throws FunctionException
    {

        if (!started)
        {

            output.append ("{\r\n");

            output.append (INDENT + "\"d\" : {\r\n");
            output.append (DOUBLE_INDENT + "\"results\": [\r\n");

            started = true;
        }


        

        // Example: container "Sales" and title "Orders" give "InternalSalesSchema.OrdersOutput";
        // an empty container gives "InternalSchema.OrdersOutput".
        String type = "\"Internal" + container + "Schema." + title + "Output\"";

        if (entryCount > 0)
        {
            output.append  (",\r\n");
        }

        output.append (TRIPLE_INDENT + "{ ");

        output.append ("\"__metadata\":" +
                       "{ \"type\":" + type + " }");

        // One property per declared output, in declaration order; a missing attribute is written
        // as JSON null rather than left out, so every entry has the same keys.
        for (int j = 0; j < resultSet.outputs.size (); j++)
        {
            String name = ((MethodDefinition) resultSet.outputs.get (j)).name;
            String value = item.getAttribute (name);

            output.append (", \"" + name + "\":");

            if (value != null)
            {
                output.append ("\"" + StringUtil.toJsonString (value, false) + "\"");
            }
            else
            {
                output.append ( "null" );
            }
        }

        output.append (" }");

        entryCount++;
        pendingCount++;

        // The 151st pending entry triggers a flush, so large feeds go out in pieces; the envelope
        // is completed only later by writeStart.
        if (pendingCount > 150)
        {
            flushFeed (context);

            pendingCount = 0;
        }
    }


    protected void flushFeed (RequestContext context) throws FunctionException
    {
        writeResponse (context, HTTP_OK);
    }


    protected void writeResponse (RequestContext context, int status)
        throws FunctionException
    {
        try
        {

            SessionContext session = RequestContext2.getContext ();

            // The status is set only while the current code is below 400, so a later 200 or 204
            // cannot overwrite an earlier error status.
            if (session != null && session.getResponse ().getCode () < HTTP_BAD_REQUEST)
            {
                session.getResponse ().setCode (status, null);
            }


            String result = null;

            OutputStream stream = context.responseStream;

            byte [] data = StringCodec2.toBytes (output.toString ());

            // With no response stream nothing is written, but the buffer is still cleared below,
            // so that text is dropped.
            if (stream != null)
            {
                stream.write (data);
                stream.flush ();
            }


            output.setLength (0);
        }
        catch (Exception ex)
        {
            // Any failure, including a failed write or flush, is rethrown as a FunctionException
            // with code "rsb:ds_response".
            throw (
                new FunctionException (
                    "rsb:ds_response",
                    "Unable to write an ATOM feed to the response stream." +
                    "The write failed because of the following error." +
                    ErrorUtil.getErrorMessage (ex)
                )
            );
        }
    }
}
