/*
 * Tracks element depth in an XMPP-style XML stream and gives the listener the raw text collected
 * since its last event. The text is handed out when the root stream element opens, when each
 * top-level child closes, and when the root closes. Every character is buffered before the parser
 * sees it. Without a listener, no text is kept and depth never changes.
 */
package QualaRex;

/**
 * A parser that reports the opening, closing and top-level elements of an
 * XML stream to a listener.
 */
class XmlStreamHandler extends HtmlParser
{
   /**
    * Construct a handler that notifies "listener" of stream events.
    * @param listener The listener to notify of events.
    * @param protocol Passed on to the parser.
    */
   public XmlStreamHandler(XmppStreamListener listener, Object protocol)
   {
      super(null, protocol);
      setValidating(false);
      this.listener = listener;
      if(this.listener != null)
      {
         textBuffer = new StringBuffer();
      }
   }

   @Override
   protected void processChar(char ch) throws EncodingException
   {
      if(textBuffer != null)
      {
         // Text is appended before parsing, so when an element event fires, the buffer already
         // holds the characters that triggered it.
         textBuffer.append(ch);
      }
      super.processChar(ch);
      flushPending();
   }

   @Override
   public void reset()
   {
      // Clears depth and buffered text so the next element is checked as a new stream root.
      depth = 0;
      if(textBuffer != null)
      {
         textBuffer.setLength(0);
      }
      super.reset();
   }

   private String takeText()
   {
      String text = textBuffer.toString();
      textBuffer.setLength(0);
      return(text);
   }

   @Override
   public void startElement(String namespaceURI, String sName, String qName,
      boolean empty)
   {
      if(listener != null)
      {
         String msg;
         // Only the root element, seen at depth 0, is checked; its name and namespace are compared
         // case-insensitively.
         if(depth == 0)
         {
            if(!sName.equalsIgnoreCase("stream")
               || !namespaceURI.equalsIgnoreCase(
                  "http://etherx.jabber.org/streams"))
            {
               msg = "XML data is invalid: expected \"stream\" open tag but "
                  + "found \"" + sName + "\".";
               raise(new EncodingException(603, msg));
            }
            listener.onStreamOpen(takeText());
         }
         depth++;
      }
   }

   @Override
   public void endElement(String namespaceURI, String sName, String qName,
      boolean empty)
   {
      if(listener != null)
      {
         // Decrementing first means depth 1 marks the end of a direct child of the stream. For
         // example, stream (0 to 1), message (1 to 2), closing message (2 to 1) calls onStanza
         // with everything buffered since onStreamOpen.
         depth--;
         String msg;
         if(depth == 0)
         {
            if(!sName.equalsIgnoreCase("stream")
               || !namespaceURI.equalsIgnoreCase(
                  "http://etherx.jabber.org/streams"))
            {
               msg = "XML data is invalid: expected \"stream\" close tag "
                  + "but found \"" + sName + "\".";
               raise(new EncodingException(603, msg));
            }
            listener.onStreamClose(takeText());
         }
         else if(depth == 1)
         {
            // Deeper closing tags take no text, so a nested element stays inside the text of its
            // enclosing stanza.
            listener.onStanza(takeText());
         }
      }
   }

   private XmppStreamListener listener = null;
   private int depth = 0;
   private StringBuffer textBuffer = null;
}
