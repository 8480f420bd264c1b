package QualaRex;

import java.io.OutputStream;
import java.util.Enumeration;

/** Pass-through xml tag that does attribute substitution on it's text.
*/
public class PrintTag implements ResponseHandler3
{
    private StringBuffer text = new StringBuffer();
    private Expression valueSource;
    boolean literal=false;
    private ElementNode tag;
    boolean printToFeed = false;

    /** Creates the task from its element and reads its attributes.
    */
    public PrintTag(ElementNode task) throws SourceLocatedException
    {
        tag = task;
        text.append(tag.text);

        int i=0;
        Enumeration e = tag.attributes.elements();
        while(e.hasMoreElements())
        {
            XmlAttributeNode xa = (XmlAttributeNode)e.nextElement();

            String name = xa.getName();
            String value = xa.getValue();

            // Only printtofeed and literal are accepted, case-insensitively; each takes effect
            // only when its value is "true", and any other attribute name throws.
            if (name.equalsIgnoreCase("printtofeed") && value.toLowerCase().equals("true") )
                printToFeed = true;
            else if (name.equalsIgnoreCase("literal") && value.toLowerCase().equals("true"))
                literal = true;
            else
                throw new SourceLocatedException("rsb:print","Unknown attribute \""+name+"\".", tag);

            ++i;
        }

    }

    /** Appends the text specified to the text of this tag.
      */
    void append(String newText) throws FunctionException
    {
        text.append(newText);
    }

    /** Writes the evaluated text to the output, and to the feed if printtofeed is set.
    */
    public void handle(RequestContext server) throws FunctionException
    {
        server.beginTask();
        server.setPosition(tag.offset);

        // Any failure while evaluating or writing, including an IOException, is rethrown as an
        // rsb:print error at this tag.
        try
        {
            byte[] bytes = getBytes(server, OfxDataProvider.stringMode);

            OutputStream os = server.getOutputStream();
            if (os!=null)
                os.write(bytes);

            // The same bytes go to the feed stream, but only when printtofeed is set and the
            // stream exists.
            if(printToFeed && server.feedStream!=null)
                server.feedStream.write(bytes);

            return;
        }
        catch(Exception e)
        {
            throw new SourceLocatedException("rsb:print", ErrorUtil.describe(e), tag);
        }
    }

    /**
     * The string-mode flag picks the character encoding over the raw byte encoding.
     */
    byte[] getBytes(RequestContext server, boolean isStringMode) throws FunctionException
    {
        String text=null;
        byte[] bytes = null;

        if (isStringMode)
            bytes = ByteEncoding.encode(getValue(server));
        else
            bytes = ByteEncoding.encodeRaw(getValue(server));
        
        return bytes;
    }

    /** Returns the unevaluated text inside of this tag.
    */
    public String getText()
    {
        return text.toString();
    }

    String getValue(RequestContext server) throws FunctionException
    {
        String value = "";

        // Literal text is output as written, with no substitution.
        if (literal)
        {
            value = text.toString();
        }
        else
        {
            // The expression is built on first use and then reused, so text appended after the
            // first evaluation is ignored.
            if (valueSource == null)
                valueSource = new Expression(text.toString(), tag, false);

            // Treat the xml text as a source, so we can substitute in data:
            value = valueSource.evaluate(server);
        }

        return value;
    }
}
