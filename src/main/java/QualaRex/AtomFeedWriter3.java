/*
 * Builds an Atom feed as XML text in a StringBuffer and writes it to an output stream. The first
 * call to process, writeStart or writeError emits the XML declaration and the feed start tag with
 * its namespace declarations, then any operation info and the feed-level metadata. process then
 * appends one serialized record per call. Each public call that writes text ends in flushBuffer,
 * which sends the pending text and clears the buffer. The prefixes table is shared between header
 * writing and every XmlSerializer, so records reuse prefixes already declared on the feed element.
 * writeEnd only gathers the feed attributes and the operation, so it must run before the header is
 * written for that operation to appear.
 */
package QualaRex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AtomFeedWriter3 implements RecordWriter2 {
  
  public static final String ATOM_CONTENT_TYPE = "application/atom+xml;charset=utf-8";
  public static final int NOT_IMPLEMENTED_STATUS = 501;
  public static final String GENERATOR_NAME = "FeedVendor - http://www.feedvendor.example";
  
  /**
   * Holds only text not yet sent: flushBuffer swaps in a fresh buffer after each successful write.
   */
  private StringBuffer buffer = new StringBuffer();
  /**
   * Set once the feed opening has been emitted, so mixing process, writeStart and writeError never
   * yields a second feed start tag.
   */
  private boolean headerWritten = false;
  /**
   * Feed-level attributes, taken from the request context the first time they are needed and then
   * kept for the life of the writer.
   */
  private AttributeItem feed = null;
  /**
   * When null, flushBuffer falls back to the request context's response stream.
   */
  public OutputStream out = null;
  public boolean autoFlush = true;
  private NamespaceDeclaration nsWriter = new NamespaceDeclaration();
  /**
   * Maps each prefix already declared on the feed element to its full xmlns text; used to skip
   * duplicate declarations and handed to every XmlSerializer.
   */
  private Hashtable prefixes = new Hashtable();
  /**
   * Set by writeEnd; when non-null, its info XML is placed right after the feed start tag.
   */
  private OperationInfo operation = null;
  
  public AtomFeedWriter3()
  {
  }
  
  /**
   * Leaves the feed start tag open after the fixed declarations so that the extra-attribute loop
   * and declareNamespaces can append more xmlns attributes before the closing '>'. The rsb, x and
   * dc prefixes are recorded in prefixes here so later lookups do not declare them again.
   */
  private void writeHeader(RequestContext ctxt, AttributeItem meta)
  {
    headerWritten = true;
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
    buffer.append("xmlns:rsb=\"http://www.feedvendor.example/ns?FeedOps/v2/\" ");
    buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
    prefixes.put("rsb", "xmlns:rsb=\"http://www.feedvendor.example/ns?FeedOps/v2/\"");
    buffer.append("xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\" ");
    prefixes.put("x", "xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\"");
    prefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
    
    if (ctxt != null && feed == null)
      feed = ctxt.getAttributes();
    
    if (feed != null)
    {
      feed.trySetValue("rss:generator", FileUtil2.escapeXml(GENERATOR_NAME));
      // Each extra attribute maps a prefix to a namespace name; a prefix is written only if it is
      // not yet recorded, so redefining rsb, dc or x keeps the built-in declaration.
      HashMap map = feed.getExtraAttributes();
      Enumeration keys = FileUtil2.keysEnumeration(map);
      while(keys.hasMoreElements())
      {
        String prefix = (String)keys.nextElement();
        String nsName = (String)map.get(prefix);
        nsWriter.declare(prefix, nsName);
        if (prefixes.get(prefix) == null)
        {
          prefixes.put(prefix, nsWriter.declaration);
          // nsWriter.declaration holds the text built by the declare call above, so it must be
          // read before the next declare call.
          buffer.append(" " + nsWriter.declaration);
        }
      }
      
      declareNamespaces(feed);
    }
    
    if (meta != null)
      declareNamespaces(meta);
    
    // Closes the feed start tag; after this, no more namespace declarations can be added to the
    // feed element.
    buffer.append(">");
    
    if (operation != null)
      buffer.append(operation.toInfoXml());
    
    if (feed != null)
    {
      // Unlike the per-record serializer in process, this one is built with true and emitWrapper
      // off, for the feed's own attributes.
      XmlSerializer xmlWriter = new XmlSerializer(prefixes, true, feed);
      xmlWriter.atomMode = true;
      xmlWriter.emitWrapper = false;
      buffer.append(xmlWriter.serialize());
    }
    else
    {
      // Without feed attributes, a fixed generator element is written so the feed still names its
      // generator.
      buffer.append("<generator uri=\"http://www.feedvendor.example\" version=\"v2\">" + 
          FileUtil2.escapeXml(GENERATOR_NAME) + "</generator>");
    }
  }
  
  /**
   * Scans the attribute names of meta and declares the prefix of each prefixed name not yet in
   * prefixes, skipping rss. A prefix with no namespace from getExtraAttribute is bound to the same
   * anonymous namespace as x. For example, names foo:a and rss:title, with no extra attribute for
   * foo, add only xmlns:foo bound to that anonymous namespace.
   */
  private void declareNamespaces(AttributeItem meta)
  {
    Vector items = meta.searchItems((String)null, false);
    for(var i = 0; i < items.size(); ++i)
    {
      int colon = 0;
      String prefix;
      String name = (String)items.elementAt(i);
      
      if ((colon = name.indexOf(':')) != -1)
      {
        prefix = name.substring(0, colon);
        if (prefix.equals("rss"))
          continue;
        
        if (prefixes.get(prefix) == null)
        {
          String nsName = meta.getExtraAttribute(prefix);
          if (nsName != null)
          {
            nsWriter.declare(prefix, nsName);
            prefixes.put(prefix, nsWriter.declaration);
            buffer.append(" " + nsWriter.declaration);
          }
          else
          {
            // The table and the output get identical text, which keeps prefixes in step with what
            // the tag declares.
            prefixes.put(prefix, "xmlns:" + prefix + "=\"" + "http://www.feedvendor.example/ns?FeedOps/v2/anonymous/" + "\"");
            buffer.append(" xmlns:" + prefix + "=\"" + "http://www.feedvendor.example/ns?FeedOps/v2/anonymous/" + "\"");
          }
        }
      }
      else if (prefixes.get("x") == null)
      {
        prefixes.put("x", "xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\"");
        buffer.append(" xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\"");
      }
    }
  }
  
  /**
   * Serializes one record and flushes immediately, so each record reaches the stream as soon as it
   * is produced. The first call also writes the header and passes values to it, so only that first
   * record's prefixes are declared on the feed element by this class.
   */
  public void process(RequestContext ctxt, AttributeItem values) 
    throws FunctionException
  {
    if (!headerWritten)
    {
      writeHeader(ctxt, values);
      headerWritten = true;
    }
    
    XmlSerializer xmlWriter = null;
    xmlWriter = new XmlSerializer(prefixes, false, values);
    xmlWriter.atomMode = true;
    buffer.append(xmlWriter.serialize());
    flushBuffer(ctxt);
  }
  
  /**
   * Writes the header if nothing has been written yet, then the closing feed tag, and flushes;
   * with no earlier records this gives a complete, empty feed.
   */
  public void writeStart(RequestContext ctxt) throws FunctionException
  {
    if (!headerWritten)
    {
      writeHeader(ctxt, null);
      headerWritten = true;
    }
    
    buffer.append("</feed>\n");
    
    flushBuffer(ctxt);
  }
  
  /**
   * Encodes the whole buffer and writes it to out, or to ctxt.responseStream when out is null;
   * with neither stream, the text is dropped and the buffer is still cleared. Any failure,
   * including a null ctxt while out is null, is rethrown as a FunctionException carrying the
   * formatted cause.
   */
  private void flushBuffer(RequestContext ctxt) throws FunctionException
  {
    try
    {
      Object lock = null;
      OutputStream stream = out;
      byte[] bytes = StringCodec2.toBytes(buffer.toString());
      if (stream == null && ctxt.responseStream != null)
        stream = ctxt.responseStream;
      
      if (stream != null)
      {
        stream.write(bytes);
        stream.flush();
      }
      
      // Reached only after a successful write; when the write throws, the text stays pending in
      // the buffer.
      buffer = new StringBuffer();
    }
    catch (Exception ex)
    {
      throw new FunctionException("rsb:atom_repsonse", 
          "Unable to write an ATOM feed to the response stream." + 
          "The write failed because of the following error." + ErrorUtil.format(ex));
    }
  }
  
  /**
   * If no header has been written, the error becomes the feed's title and description before the
   * header goes out, so it shows as feed metadata. In every case rsb:ecode and rsb:emessage
   * elements are appended and flushed; the closing feed tag is not written here.
   */
  public void writeError(RequestContext ctxt, FunctionException fe)
    throws FunctionException
  {
    // Concatenating with an empty string turns a null message into the text null, so message
    // itself is never null.
    String message = fe.getMessage() + "";
    boolean headers = false;
    
    if (!headerWritten)
    {
      SessionContext sess = RequestContext2.getContext();
      
      if (sess != null && headers)
      {
        try
        {
          sess.getResponse().setCode(NOT_IMPLEMENTED_STATUS, message);
        } catch(Exception ex){}
      }
      
      if (ctxt != null && feed == null)
        feed = ctxt.getAttributes();
      
      if (feed != null)
      {
        feed.setAttribute("rss:title", "Error code: " + fe.getMessage());
        feed.setAttribute("rss:description", "Error : " + fe.getMessage());
      }
      
      writeHeader(ctxt, null);
      headerWritten = true;
    }
    
    buffer.append("<rsb:ecode>" + 
        FileUtil2.escapeXml(fe.getCode()) + "</rsb:ecode>");
    buffer.append("<rsb:emessage>" + 
        FileUtil2.escapeXml(message) + "</rsb:emessage>");
    
    flushBuffer(ctxt);
  }
  
  /**
   * Gathers state for a later header: the feed attributes from the context, and the operation from
   * the top tag-stack entry or, when the stack is empty, the operation named by the _opname feed
   * value. ctxt must be non-null, and the _opname branch also needs feed to be non-null.
   */
  public void writeEnd(RequestContext ctxt) throws FunctionException
  {
    if (feed == null)
      feed = ctxt.getAttributes();
    
    if (ctxt.script.tagStack.size() > 0)
    {
      ResourceEntry st = (ResourceEntry)ctxt.script.tagStack.peek();
      // A null top entry leaves operation unchanged.
      if (st != null)
        this.operation = st.getPage();
    }
    else
    {
      String opName = feed.getFirstValue("_opname", false);
      if (opName != null)
        this.operation = (OperationInfo)ctxt.script.operations.get(opName);
    }
  }
  
}
