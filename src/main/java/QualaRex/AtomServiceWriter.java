/*
 * Builds an Atom publishing service XML document in a buffer and sends it to the response stream
 * piece by piece. writeHeader emits the XML declaration, the service element and the workspace
 * title. Each process call adds one collection element, and writeStart appends the closing
 * workspace and service tags. Every step ends in flushOutput, which writes the buffered text and
 * starts a new buffer. headerWritten keeps the header from being emitted twice, and writeEnd only
 * sets response headers.
 */
package QualaRex;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes an Atom publishing service document listing the collections
 * named by the title attributes of the items.
 */

public class AtomServiceWriter implements RecordWriter2 {
    /**
     * Namespaces declared on the service element: app is both the default namespace and bound to
     * the app prefix, and atom is bound to the atom prefix.
     */
    private static final String NS_APP = "http://www.w3.org/2007/app";
    private static final String NS_ATOM  = "http://www.w3.org/2005/Atom";
    /**
     * Status passed to setCode in writeError.
     */
    private static final int ERROR_STATUS = 501;  //501 NOT Implemented

    /**
     * Each indent level adds two more spaces; INDENT marks workspace, INDENT2 its children and
     * INDENT3 collection children.
     */
    private static String INDENT = "  ";
    private static String INDENT2 = INDENT + INDENT;
    private static String INDENT3 = INDENT2 + INDENT;
    private static String INDENT4 = INDENT3 + INDENT;
    private static String INDENT5 = INDENT4 + INDENT;
        
    /**
     * Set by writeHeader itself, so process, writeStart and writeError all skip the header once
     * any of them has written it.
     */
    private boolean headerWritten = false;
    /**
     * Holds only text not yet sent; flushOutput replaces it after each successful write.
     */
    protected StringBuffer buffer = new StringBuffer();
    /**
     * Takes precedence over reqContext.responseStream; when both are null, flushOutput drops the
     * buffered text without writing it.
     */
    public OutputStream outputStream = null;        
            
    /**
     * Emits the header first if nothing was written yet, so even a run with no items produces a
     * complete service and workspace wrapper.
     */
    public void writeStart(RequestContext reqContext) throws FunctionException {
        if (!headerWritten)
            writeHeader(reqContext);
        writeFooter();
        flushOutput(reqContext);
    }


    /**
     * Before any header is written, copies the message into the header item's rss:title and
     * rss:description so that writeHeader uses them, then appends rsb:ecode and rsb:emessage after
     * whatever output already exists.
     */
    public void writeError(RequestContext reqContext, FunctionException e) throws FunctionException {
        AttributeItem item = null;
        // Concatenating with "" turns a null message into the text "null" before it is escaped.
        String msg = "" + e.getMessage();
        if (!headerWritten) {
            //Set the HTTP error code and message
          int setHttp = 0;
          SessionContext context = RequestContext2.getContext();
            if (context != null && setHttp != 0) {
                try{
                    //Changes the HTTP status code
                   context.getResponse().setCode(ERROR_STATUS, msg);
                }catch(Exception ignoreEx){}
            }
            if (reqContext != null && item == null)
                item = reqContext.getHeaderItem();
            if (item != null) {
                item.setAttribute("rss:title", "Error code: " + e.getMessage());
                item.setAttribute("rss:description", "Error : " + e.getMessage());
            }
            writeHeader(reqContext);
            headerWritten = true;            
        }
        buffer.append("<rsb:ecode>" + FileUtil2.escapeXml(e.getCode()) + "</rsb:ecode>");
        buffer.append("<rsb:emessage>" + FileUtil2.escapeXml(msg) + "</rsb:emessage>");
        flushOutput(reqContext);
    }

    /**
     * Writes nothing to the stream; it only sets headers when the context has an _httpheaders
     * item, e.g. DataServiceVersion becomes "1.0;".
     */
    public void writeEnd(RequestContext reqContext) throws FunctionException {

        if(reqContext.getItem("_httpheaders") != null) {
            reqContext.getItem("_httpheaders").setAttribute("Content-Type", getContentType());
            reqContext.getItem("_httpheaders").setAttribute("DataServiceVersion",
                                                       getDataServiceVersion() + ";");
        }
    }
    public void process(RequestContext reqContext, AttributeItem item) throws FunctionException {
        if (!headerWritten)
                writeHeader(reqContext);        
        //look for the first title attribute
        boolean foundGuid = false;
        String attrName = "";        
        String prefix = "";
        StringBuffer result = new StringBuffer();        
        //Iterate through the child nodes
        
        if (item != null) {
            Vector nodes = item.searchItems((String) null, false);
            int index = 0;
            for (; index < nodes.size(); index++) {
                attrName = (String) nodes.elementAt(index);
                prefix = "";
                // Splits at the first colon, e.g. "atom:title" gives prefix "atom" and local name
                // "title"; the match on "title" ignores case.
                int pos = attrName.indexOf(':');
                if ( pos != -1) {
                    prefix = attrName.substring(0,pos);
                    attrName = attrName.substring(pos+1);
                }
                if (attrName.equalsIgnoreCase("title")) {
                    foundGuid = true;
                        break;
                }
            }  
            if (foundGuid) {
                // Rebuilds the full name as prefix, colon, local name to read the value, which
                // becomes both href and title of the collection.
                attrName = item.getAttribute(prefix+":"+attrName);
                writeCollection(attrName);             
            }
         }
         // Flushes even when no title attribute was found, so pending header text still reaches
         // the stream.
         flushOutput(reqContext);
    }
    
    /**
     * Leaves workspace open so writeCollection output lands inside it until writeFooter closes it;
     * a null title becomes "Default".
     */
    protected void writeServiceHeader(String titleName, String linkValue) {    
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
        //show the service name
        buffer.append("<service xml:base=\"");
        if (titleName == null) titleName = "Default"; 
        buffer.append(linkValue == null ? linkValue : FileUtil2.escapeXml(linkValue));
        buffer.append("\" ");
        buffer.append("xmlns:atom=\"" + NS_ATOM + "\" ");
        buffer.append("xmlns:app=\"" + NS_APP + "\" ");
        buffer.append("xmlns=\"" + NS_APP + "\">\r\n");
        buffer.append(INDENT + "<workspace>\r\n");
        buffer.append(INDENT2 + "<atom:title>" + FileUtil2.escapeXml(titleName) + "</atom:title>\r\n");          
    }
    /**
     * Uses the same escaped value twice, e.g. "Orders" gives collection href="Orders" containing
     * atom:title Orders.
     */
    protected void writeCollection(String strWorkspaceTitle) {
        //Write the collection element   
        buffer.append(INDENT2 + "<collection href=\"");
        buffer.append(FileUtil2.escapeXml(strWorkspaceTitle));
        buffer.append("\">\r\n");
        buffer.append(INDENT3 + "<atom:title>");
        buffer.append(FileUtil2.escapeXml(strWorkspaceTitle));
        buffer.append("</atom:title>\r\n");
        buffer.append(INDENT2 + "</collection>\r\n");
    }
    protected void writeFooter() {
        buffer.append(INDENT + "</workspace>\r\n</service>\r\n");        
    }
    
    protected String getContentType() {    
        return "application/xml;charset=utf-8";
    }
    
    protected String getDataServiceVersion() {  
        return "1.0";
    }
    /**
     * Encodes the whole buffer with StringCodec2.toBytes, then writes and flushes it. Any failure
     * is wrapped in a FunctionException, and the buffer is reset only after success, so unsent
     * text stays for the next flush.
     */
    private void flushOutput(RequestContext reqContext) throws FunctionException {
        try {  
          OutputStream localStream = null;
          OutputStream servletOutputStream = this.outputStream;
            
          byte[] bytes = StringCodec2.toBytes(buffer.toString());
            
          //Try stream from context
          if (servletOutputStream == null && reqContext.responseStream != null)
              servletOutputStream = reqContext.responseStream;            
          if (servletOutputStream != null) {
              servletOutputStream.write(bytes);
              servletOutputStream.flush();
          }

          buffer = new StringBuffer();                              
        }
        catch (Exception ex) {
              throw new FunctionException("rsb:atom_repsonse",
                  "Unable to write an ATOM feed to the response stream." +
                  "The write failed because of the following error." +
                  ErrorUtil.describe(ex));
        }
    }
    
    private void writeHeader(RequestContext reqContext) throws FunctionException { 
            headerWritten = true;
            AttributeItem header = reqContext.getHeaderItem();
            String titleValue = header.getAttribute("title");
            String linkValue = header.getAttribute("rss:link");
            if (header != null && header.getAttribute("odata:title") !=null)
                titleValue = header.getAttribute("odata:title");
            if (header != null && header.getAttribute("odata:link") != null) {
                linkValue = header.getAttribute("odata:link");
                if (linkValue == null) linkValue = "";
                int i = linkValue.indexOf(".rsc");
                if (i > -1) linkValue = linkValue.substring(0, i + 4)+ "/";
            }
            writeServiceHeader(titleValue,linkValue);  
            flushOutput(reqContext);
    }
}
