package QualaRex;

import java.io.IOException;
import java.io.OutputStreamWriter;

class AtomEntryWriter extends RssItemWriter
{
    public AtomEntryWriter()
    {
        contentTags.add("atom:category");
        contentTags.add("atom:link");
    }

    @Override
    protected String getRootTag()
    {
        return "entry";
    }

    @Override
    protected String getPrefix()
    {
        return "atom";
    }

    @Override
    protected void writeHeader(OutputStreamWriter out)
        throws FunctionException, IOException
    {
        ColumnMetadata ra = getContext().getResponse();
        String description = ra.getParameter("atom:content");
        String title = ra.getParameter("atom:title");
        // Content falls back to rss:description and then to the collected item content.
        if (description == null || description.equals(""))
            description = ra.getParameter("rss:description");
        if (description == null || description.equals(""))
            description = output.toString();
        if (title == null || title.equals(""))
            title = ra.getParameter("rss:title");
        if (title == null || title.equals(""))
            title = "Untitled Item";

        StringBuffer sb = new StringBuffer();
        writeTag(sb, "title", title);
        writeTag(sb, "content", description);
        writeElements(ra, sb, "atom:category", new String[]{"label", "scheme", "term"});
        writeElements(ra, sb, "atom:link", new String[]{"href", "rel", "type", "title"});
        
        out.write(sb.toString());
    }

    private void writeElements(ColumnMetadata ra,
                               StringBuffer sb,
                               String border,
                               String[] attributes)
        throws FunctionException
    {
        //Find out how many.
        final int numFound = ra.getIntParameter(border);
        //If there is more than one then add the numbers to the border.
        //Otherwise just write it.
        if(numFound > 1)
        {
            for(int i=1; i<=numFound; ++i)
            {
                writeElement(ra, sb, border, attributes, i);
            }
        }
        else
            writeElement(ra, sb, border, attributes, 0);
    }

    private void writeElement(ColumnMetadata ra, 
                              StringBuffer sb,
                              String border,
                              String[] attributes,
                              int index)
        throws FunctionException
    {
        // Drops the "atom:" prefix (5 characters) from border.
        final String tagName = border.substring(5);
        final String value;
        //Get the value.  If the index is > 0 then add it.
        if(index > 0)
            value = ra.getParameter(border+"#"+index);
        else
            value = ra.getParameter(border);
        //Write out start.
        sb.append("<"+tagName);
        //Add any non-blank attributes.
        for(int it=0; it<attributes.length; ++it)
        {
            String val;
            //Like above grab the value and if needed the index.
            if(index > 0)
                val = ra.getParameter(border+"@"+attributes[it]+"#"+index);
            else
                val = ra.getParameter(border+"@"+attributes[it]);
            //If we found something then add it with leading and trailing whitespace.
            if(val != null && !val.equals(""))
                sb.append(" "+attributes[it]+"=\""+escape(val)+"\" ");
        }
        //Slam in the value.
        sb.append(">");
        // A null value is written as empty element text.
        sb.append(value == null ? "" : escape(value));
        //Finish.
        sb.append("</"+tagName+">");
    }
}
