/*
 * Parses a WebDAV multistatus body from parser events and reports the results to a DavSession.
 * state follows the nesting multistatus, response, propstat, prop (0 to 4), while depth counts
 * elements being skipped or, inside prop, the levels below it. In resource-list mode each propstat
 * yields one addResource call with the href and five DAV properties. Otherwise every prop child
 * becomes a DavResource with name, namespace, attributes, inner XML and its propstat's status, and
 * each response's raw XML goes to addResponse. processChar feeds those raw captures.
 */
package QualaRex;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

class MultiStatusHandler extends HtmlParser
{
   private StringBuffer hrefBuffer = new StringBuffer();
   private StringBuffer statusBuffer = new StringBuffer();
   private StringBuffer responseDescBuffer = new StringBuffer();
   private StringBuffer displayNameBuffer = new StringBuffer();
   private StringBuffer contentLanguageBuffer = new StringBuffer();
   private StringBuffer contentLengthBuffer = new StringBuffer();
   private StringBuffer contentTypeBuffer = new StringBuffer();
   private StringBuffer lastModifiedBuffer = new StringBuffer();

   private DavSession sink;

   /**
    * 0 is outside multistatus, 1 is in multistatus, 2 is in response, 3 is in propstat and 4 is in
    * prop.
    */
   private int state = 0;
 
   /**
    * In states 0 to 3 this counts open elements being skipped; in state 4 it counts levels open
    * below prop, so 1 means inside a direct child of prop.
    */
   private int depth;

   /**
    * Session property count when the current propstat opened, so its status can be applied to the
    * properties added since; -1 outside a propstat.
    */
   private int propstatIndex = -1;

   /**
    * Buffer that receives characters() and CDATA text, or null when the current text is not
    * wanted.
    */
   private StringBuffer currentText;
   /**
    * Raw-text captures for the current prop child and the current response, filled by processChar
    * while they are non-null.
    */
   private StringBuffer rawPropXml;

   private ByteArrayBuilder responseXml;

   private Vector nsPrefixes = new Vector();
   private Vector nsUris = new Vector();

   /**
    * Attributes of the last start tag rebuilt by buildNamespaceAttrs, later turned into the
    * property's attribute string.
    */
   private Vector savedAttributes = new Vector();

   MultiStatusHandler(DavSession sink, Object data)
   {
      super(null, data);

      this.sink = sink;

      setValidating(false);
      setNamespaceAware(true);
   }

   @Override
   protected void processChar(char c) throws AsnException
   {
      // Raw characters are copied before the base parser handles them, so the captures hold the
      // source text as it was read.
      if(rawPropXml != null)
         rawPropXml.append(c);

      if(responseXml != null)
         responseXml.appendChar(c);

      super.processChar(c);
   }

   /**
    * Emits xmlns:prefix="uri" for each in-scope mapping, followed by each current attribute as
    * name="value", and saves a copy of the attributes for endElement.
    */
   private String buildNamespaceAttrs()
   {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < nsPrefixes.size(); i++)
      {
         try
         {
            sb.append(" xmlns:").append((String)nsPrefixes.elementAt(i)).append("=\"").append(
               (String)nsUris.elementAt(i)).append("\"");
         }
         catch(Exception e) { }
      }

      for (int i = 0; i < attributes.size(); i++)
      {
         XmlAttribute a = (XmlAttribute)attributes.elementAt(i);

         try
         {
            sb.append(a.getName()).append("=\"").append(a.getValue()).append("\"");
         }
         catch (AsnException ex)
         {
            reportError(ex);
         }
      }

      savedAttributes = (Vector)attributes.clone();

      return sb.toString();
   }

   @Override
   public void startElement(String prefix, String name, String qName, boolean empty)
   {
      currentText = null;

      // While an element outside prop is being skipped, nested starts only deepen the skip; in
      // state 4 the switch tracks depth itself.
      if(depth > 0 && state != 4)
      {
         depth++;
         return;
      }

      // prefix and name are joined with no separator and compared with DAV:-qualified names.
      String qname = prefix + name;

      switch(state)
      {
      case 0:
         if(qname.equals("DAV:multistatus"))
            state = 1;
         else
            depth++;
         break;

      case 1:
         if(qname.equals("DAV:response"))
         {
            state = 2;

            // A new response resets the href and starts the raw capture with a start tag rebuilt
            // from qName and the in-scope namespaces.
            sink.startResponse();
            responseXml = new ByteArrayBuilder();

            hrefBuffer = new StringBuffer();

            responseXml.appendText("<").appendText(qName).appendText(buildNamespaceAttrs()).appendText(">");
         }
         else
            depth++;
         break;

      case 2:
         if(qname.equals("DAV:href"))
            currentText = hrefBuffer;
         else if(qname.equals("DAV:propstat"))
         {
            state = 3;

            propstatIndex = sink.getPropertyCount();

            statusBuffer = new StringBuffer();

            break;
         }

         // href and unrecognised elements both count toward depth, so their end tags take the
         // early return in endElement; href text goes to hrefBuffer until then.
         depth++;
         break;

      case 3:
         if(qname.equals("DAV:status"))
            currentText = statusBuffer;
         else if(qname.equals("DAV:prop"))
         {
            state = 4;
            break;
         }
         else if (qname.equals("DAV:responsedescription"))
         {
            currentText = responseDescBuffer;
         }
      
         depth++;
         break;

      case 4:
         // Only direct children of prop start a capture; in resource-list mode only the five
         // listed properties get a buffer and any other child is ignored.
         if(depth == 0)
         {
            if(sink.resourceListMode)
            {
               if(qname.equals("DAV:displayname"))
                  currentText = new StringBuffer();
               else if(qname.equals("DAV:getcontentlanguage"))
                  currentText = new StringBuffer();
               else if(qname.equals("DAV:getcontentlength"))
                  currentText = new StringBuffer();
               else if(qname.equals("DAV:getcontenttype"))
                  currentText = new StringBuffer();
               else if(qname.equals("DAV:getlastmodified"))
                  currentText = new StringBuffer();
            }
            else
            {
               // Outside resource-list mode the whole child is captured as raw text, starting with
               // a rebuilt start tag.
               rawPropXml = new StringBuffer();
               rawPropXml.append("<").append(qName).append(buildNamespaceAttrs()).append(empty ? "/>" : ">");
            }
         }

         depth++;

         break;
      }
   }

   @Override
   public void endElement(String prefix, String name, String qName, boolean empty)
   {
      // Closing a skipped element; clearing currentText ends the capture for href, status or
      // responsedescription.
      if(depth > 0 && state != 4)
      {
         currentText = null;
         depth--;
         return;
      }

      switch(state)
      {
      case 1:
         state = 0;
         break;

      case 2:
         state = 1;

         if(!sink.resourceListMode)
            sink.addResponse(hrefBuffer.toString(), responseXml.toString());

         hrefBuffer = null;
         responseXml = null;
         break;

      case 3:
         state = 2;

         // Each propstat yields one resource with the response's href and whichever of the five
         // properties were seen, with empty strings for the rest.
         if(sink.resourceListMode)
            sink.addResource(hrefBuffer.toString(), displayNameBuffer.toString(),
               contentLanguageBuffer.toString(), contentLengthBuffer.toString(), contentTypeBuffer.toString(),
               lastModifiedBuffer.toString());
         else
         {
            try
            {
               // For "HTTP/1.1 404 Not Found" the code is 404 and the message is Not Found, and a
               // non-empty responsedescription is appended because the code is not 200.
               String statusCode = parseStatusCode(statusBuffer.toString());
               String statusMessage = parseStatusMessage(statusBuffer.toString());
               if (!statusCode.equals("200") && responseDescBuffer.length() > 0)
               {
                  statusMessage += ": " + responseDescBuffer.toString();
               }

               // The status applies to every property added since this propstat opened.
               if(propstatIndex > -1 && statusBuffer.length() > 0)
               {
                  for(int i = propstatIndex; i < sink.getPropertyCount(); i++)
                  {
                     DavResource prop = sink.getProperty(i);

                     prop.setStatus(statusMessage);
                  }
               }
            }
            catch(AsnException ex) {}
         }

         displayNameBuffer = new StringBuffer();
         contentLanguageBuffer = new StringBuffer();
         contentLengthBuffer = new StringBuffer();
         contentTypeBuffer = new StringBuffer();
         lastModifiedBuffer = new StringBuffer();
         responseDescBuffer = new StringBuffer();

         propstatIndex = -1;

         statusBuffer = new StringBuffer();

         break;

      case 4:
         // At depth 0 this is the closing prop tag itself; after the decrement below, depth 0
         // means a direct child of prop has just closed.
         if(depth == 0)
         {
            state = 3;
            break;
         }

         depth--;

         if(depth == 0)
         {
            String qname = prefix + name;

            try
            {
               if(sink.resourceListMode)
               {
                  if(qname.equals("DAV:displayname"))
                     displayNameBuffer = currentText;
                  else if(qname.equals("DAV:getcontentlanguage"))
                     contentLanguageBuffer = currentText;
                  else if(qname.equals("DAV:getcontentlength"))
                     contentLengthBuffer = currentText;
                  else if(qname.equals("DAV:getcontenttype"))
                     contentTypeBuffer = currentText;
                  else if(qname.equals("DAV:getlastmodified"))
                     lastModifiedBuffer = currentText;
               }
               else
               {
                  int idx = sink.getPropertyCount();

                  sink.setPropertyCount(idx + 1);

                  DavResource prop = sink.getProperty(idx);

                  // Builds a space-separated string such as a:x="1" b:y="2" from the attributes
                  // saved at the child's start tag.
                  String lang = "";

                  for(int i = 0; i < savedAttributes.size(); i++)
                  {
                     if(i > 0)
                        lang += " ";

                     XmlAttribute a = (XmlAttribute)savedAttributes.get(i);

                     lang += a.getPrefix() + ":" + a.getName() + "=\"" + a.getValue() + "\"";
                  }

                  savedAttributes.clear();

                  String ns = "";

                  // The qName prefix is empty when the name has no colon; lookupNamespace maps it
                  // through the session's list.
                  if (qName.indexOf(":") >= 0)
                  {
                     ns = qName.substring(0, qName.indexOf(":"));
                  }

                  prop.setAttributes(lang);
                  prop.setName(name);
                  prop.setNamespace(lookupNamespace(ns));

                  // The value is the raw text between the first '>' and the last '<'. For example,
                  // "<a:x>42</a:x>" gives 42, while an empty "<a:x/>" has xend 0 and sets no
                  // value.
                  String propXml = rawPropXml.toString();
                  int xstart = propXml.indexOf(">") + 1;
                  int xend = propXml.lastIndexOf("<");

                  if(xstart > 0 && xend > xstart)
                     prop.setValue(propXml.substring(xstart, xend));

                  rawPropXml = null;
               }
            }
            catch(AsnException ex) {}
         }

         break;
      }
      // Text after a closing property tag belongs to no property, so it is not added to the last one.
      currentText = null;
   }

   @Override
   public void resolveEntity(String name, StringBuffer res)
   {
      res.setLength(0);

      // Known named entities and decimal character references are expanded; anything else, such as
      // the hex form &#x41; whose parse fails, is kept as written.
      if(name.equals("lt"))
         res.append("<");
      else if(name.equals("gt"))
         res.append(">");
      else if(name.equals("amp"))
         res.append("&");
      else if(name.equals("apos"))
         res.append("'");
      else if(name.equals("quot"))
         res.append("\"");
      else if(name.startsWith("#"))
      {
         try
         {
            res.append((char)Integer.parseInt(name.substring(1)));
         }
         catch(Exception e)
         {
         }
      }

      if(res.length() ==  0)
         res.append("&" + name + ";");
   }

   private String lookupNamespace(String prefix)
   {
      for(int i = 0; i < sink.getNamespaces().size(); i++)
      {
         // The session's list holds XmlNamespace(uri, prefix), as DavMultistatusHandler fills it.
         XmlNamespace ns = (XmlNamespace)sink.getNamespaces().get(i);

         if(ns.getUri().equals(prefix))
               return ns.getPrefix();
      }

      return "";
   }

   protected String parseStatusCode(String str)
   {
      // Takes the second whitespace token, so "HTTP/1.1 207 Multi-Status" gives 207; fewer than
      // two tokens give 200.
      StringTokenizer st = new StringTokenizer(str);
      String code = "";

      try 
      {
         st.nextToken();
         code = st.nextToken();
      }
      catch (NoSuchElementException e) 
      { 
         code = "200";
      }

      return code;
   }

   protected String parseStatusMessage(String str)
   {
      StringTokenizer st = new StringTokenizer(str);
      String code = "";
      String msg = "";

      try 
      {
         st.nextToken();
         code = st.nextToken();
         // The message is everything after the code and one separator; a line with no text past
         // the code gives an empty message.
         msg = str.substring(Math.min(str.indexOf(code)+code.length()+1, str.length()));
      }
      catch (NoSuchElementException e) 
      { 
         msg = "OK";
      }

      return msg;
   }

   @Override
   public void startPrefixMapping(String prefix, String uri)
   {
      // Adds the mapping to the session's shared list unless an entry's getPrefix() already equals
      // this uri. It then records the mapping among the in-scope ones, replacing the uri if the
      // prefix is already there.
      Vector ns = sink.getNamespaces();

      boolean found = false;

      for(int i = 0; i < ns.size(); i++)
         if(((XmlNamespace)ns.get(i)).getPrefix().equals(uri))
         {
            found = true;
         }

      if(!found)
         sink.getNamespaces().add(new XmlNamespace(uri, prefix));

      int i = nsPrefixes.indexOf(prefix);

      if(i < 0)
      {
         nsPrefixes.addElement(prefix);
         nsUris.addElement(uri);
      }
      else
         nsUris.setElementAt(uri, i);
   }

   @Override
   public void endPrefixMapping(String prefix)
   {
      int i = nsPrefixes.indexOf(prefix);

      if(i > -1)
      {
         nsPrefixes.removeElementAt(i);
         nsUris.removeElementAt(i);
      }
   }

   @Override
   public void characters(String ch)
   {
      if(currentText != null)
         currentText.append(ch);
   }

   @Override
   public void sectionText(String blockType, String cdata)
   {
      // Only CDATA sections reach the current text; other section types are dropped.
      if(currentText != null && blockType.equals("CDATA"))
         currentText.append(cdata);
   }
}
