/*
 * Drives a SOAP request and response exchange over the transport inherited from
 * BaseResponseHandler. Callers set the method name, namespace, header and parameters, then start
 * an action. buildEnvelope turns them into UTF-8 envelope bytes stored as post data, the base
 * class's action 2 sends them, and parseResponse loads the reply into an XmlNode and replaces the
 * parameters with the children of the first Body element. performOperation lets only one action
 * run at a time, through operationState guarded by operationLock. Transport events are passed on
 * to a ResponseCallback when the sink implements one.
 */
package QualaRex;

import java.util.Vector;

public class SoapClient extends BaseResponseHandler
{
   /**
    * Zero when idle, otherwise the code of the running action; read and written only inside
    * operationLock, so a second action is refused rather than interleaved.
    */
   private int operationState;

   /**
    * 0 is text mode, 1 xml mode and 2 serialized mode (the default); buildEnvelope and getBodyXml
    * change their output according to it.
    */
   private int serializeMode;

   private String encodingStyle;

   private String header;

   private String methodName;

   private String methodNamespace;

   private String soapAction;

   /**
    * 0 selects the SOAP 1.1 namespace, content type and SOAPAction header; 1 selects SOAP 1.2; any
    * other value falls through to the 1.1 choices.
    */
   private int soapVersion;

   /**
    * Holds Utf8Buffer entries with name, text and attribute text. Before a call they are the
    * request arguments; after parseResponse they are the response values.
    */
   private Vector parameters;

   private String methodPrefix;

   private String encodingStylePrefix;

   /**
    * Raw attribute text appended inside the method start tag; a leading space is added when it is
    * missing.
    */
   private String methodAttributes;

   private XmlNode xmlParser;

   /**
    * Set only when the sink passed to the constructor implements ResponseCallback; when null, the
    * event forwarders below pass nothing on.
    */
   private ResponseCallback listener;

   /**
    * When false, execute sends the envelope but leaves the reply unparsed; the reply can be parsed
    * later with parseResponseOnly.
    */
   protected boolean parseResponseEnabled;

   public SoapClient(Object sink, Object control)
   {
      super(sink, control);

      operationState = 0;

      serializeMode = 2;
      encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

      header = "";
      methodName = "";
      methodNamespace = "";
      soapAction = "";
      soapVersion = 0;
      parameters = new Vector();
      methodPrefix = "m";
      encodingStylePrefix = "encodingStyle";
      methodAttributes = "";
      xmlParser = null;
      listener = null;

      parseResponseEnabled = true;

      if (sink instanceof ResponseCallback)
      {
         listener = (ResponseCallback) sink;
      }

      setTransferLimit(0L);

      // Create the XML reader.
      xmlParser = new XmlNode();
      try
      {
         xmlParser.setBuildDom(true);

         xmlParser.setValidate(true);

         setParameterCount(0);
      }
      catch (CodedException2 e)
      {

      }

      setTcpKeepAlive(false);
   }

   /**
    * The parser is disposed before the base close runs.
    */
   @Override
   public void closeControl(boolean abort)
   {
      if (xmlParser != null)
         xmlParser.dispose();

      super.closeControl(abort);
   }

   public String getEnvelope()
   {
      return StringUtil.bytesToString(getPostData());
   }

   /**
    * Handles named configuration entries. A valueless entry reads a setting and returns it as
    * text; an entry with a value writes the setting and returns an empty string. Parser settings
    * are delegated to the XmlNode, and unknown names go to the base class. For example, a
    * valueless MethodNamespacePrefix returns 'm' until it is changed.
    */
   @Override
   protected String accessProperty(ConfigEntry nvp)
      throws CodedException2
   {
      String value = "";

      if (nvp.matchesName("IgnoreBadAttributePrefixes") || nvp.matchesName("IgnoreBadElementPrefixes")
            || nvp.matchesName("CacheContent") || nvp.matchesName("PreserveWhitespace"))
      {
         value = xmlParser.accessProperty(nvp);
      }
      else if (nvp.matchesName("MethodNamespacePrefix"))
      {
         if (nvp.isValueless())
            value = methodPrefix;
         else
            methodPrefix = nvp.getValue();
      }
      else if (nvp.matchesName("EncodingStyleNamespacePrefix"))
      {
         if (nvp.isValueless())
            value = encodingStylePrefix;
         else
            encodingStylePrefix = nvp.getValue();
      }
      else if (nvp.matchesName("XSubTree") && nvp.isValueless())
      {
         // Read-only: an XSubTree entry carrying a value skips this branch and reaches the base
         // class, and RequestPacket behaves the same way.
         value = getResultXml();
      }
      else if (nvp.matchesName("RequestPacket") && nvp.isValueless())
      {
         value = getEnvelope();
      }
      else if (nvp.matchesName("MethodAttributes"))
      {
         if (nvp.isValueless())
            value = methodAttributes;
         else
            methodAttributes = nvp.getValue();
      }
      else if (nvp.matchesName("ParseResponse"))
      {
         // Reads back as 'true' or 'false'; a written value is parsed with getBoolean.
         if (nvp.isValueless())
            value = parseResponseEnabled + "";
         else
            parseResponseEnabled = nvp.getBoolean();
      }
      else
      {
         value = super.accessProperty(nvp);
      }

      return value;
   }

   /**
    * The public actions map to codes handled by performOperation: 0 reset, 1 execute, 2 send raw
    * request, 3 build envelope, 4 send for value, 5 parse only.
    */
   public void buildRequest() throws CodedException2
   {
      doAction(3);
   }

   public void parseResponseOnly() throws CodedException2
   {
      doAction(5);
   }

   @Override
   public void reset() throws CodedException2
   {
      doAction(0);
   }

   public void sendRequest() throws CodedException2
   {
      doAction(2);
   }

   public void sendForValue() throws CodedException2
   {
      doAction(4);
   }

   public void execute() throws CodedException2
   {
      doAction(1);
   }

   /**
    * Scans in order and returns the first parameter whose name equals the argument exactly, case
    * included; a missing name throws code 174 rather than returning null.
    */
   public String getParameter(String name)
      throws CodedException2
   {
      for (int i = 0; i < parameters.size(); i++)
      {
         Utf8Buffer param = (Utf8Buffer) parameters.elementAt(i);

         if (param.getName().equals(name))
            return param.getText();
      }

      throw new CodedException2(174, "The requested parameter was not found.");
   }

   public void addNamespace(String namespace, String prefix)
      throws CodedException2
   {
      NamespaceEntry entry = new NamespaceEntry(namespace, prefix);

      xmlParser.getNamespaces().add(entry);
   }

   public void addParameter(String name, String value)
      throws CodedException2
   {
      parameters.add(new Utf8Buffer(name, value));
   }

   public String getSoapAction()
   {
      return soapAction;
   }

   public void setSoapAction(String soapAction)
      throws CodedException2
   {
      this.soapAction = (soapAction != null ? soapAction : "");
   }

   public String getMethodName()
   {
      return methodName;
   }

   /**
    * Setting either the method name or the namespace rebuilds soapAction as namespace#name, e.g.
    * 'urn:calc' and 'Add' give 'urn:calc#Add'. This overwrites any value given to setSoapAction,
    * so a custom action must be set after both.
    */
   public void setMethodName(String methodName)
      throws CodedException2
   {
      this.methodName = (methodName != null ? methodName : "");

      if (methodNamespace.length() > 0 || this.methodName.length() > 0)
         soapAction = methodNamespace + "#" + this.methodName;
   }

   public String getMethodNamespace()
   {
      return methodNamespace;
   }

   public void setMethodNamespace(String methodNamespace)
      throws CodedException2
   {
      this.methodNamespace = (methodNamespace != null ? methodNamespace : "");

      if (this.methodNamespace.length() > 0 || methodName.length() > 0)
         soapAction = this.methodNamespace + "#" + methodName;
   }

   public int getSoapVersion()
   {
      return soapVersion;
   }

   public String getResultXml()
   {
      return xmlParser.getSubTree();
   }

   public Vector getNamespaces()
   {
      return xmlParser.getNamespaces();
   }

   public Vector getParameters()
   {
      return parameters;
   }

   /**
    * Vector.setSize truncates to count entries or pads with nulls; negative counts are refused
    * with code 202. Callers here pass 0 to clear the list.
    */
   private void setParameterCount(int count)
      throws CodedException2
   {
      if (count < 0)
         throw new CodedException2(202, "SOAPParamCount must be greater than or equal to 0.");

      parameters.setSize(count);
   }

   public String getXPathValue(String path)
   {
      return xmlParser.getXPathValue(path);
   }

   public boolean hasXPath(String path)
   {
      return xmlParser.hasXPath(path);
   }

   /**
    * After parseResponse this is the text of the first child of the response method element; an
    * empty list yields an empty string.
    */
   public String getReturnValue()
   {
      if (parameters.size() == 0)
         return "";

      Utf8Buffer param = (Utf8Buffer) parameters.elementAt(0);

      return (param != null ? param.getText() : "");
   }

   public String getEncodingStyle()
   {
      return encodingStyle;
   }

   public void setEncodingStyle(String encodingStyle)
      throws CodedException2
   {
      this.encodingStyle = (encodingStyle != null ? encodingStyle : "");
   }

   public String getHeader()
   {
      return header;
   }

   public void setHeader(String header)
      throws CodedException2
   {
      this.header = (header != null ? header : "");
   }

   /**
    * Prefers received data, so after a transfer this is the reply; with nothing received it falls
    * back to the current post data. loadResponse parses whatever this returns.
    */
   public String getRequestBody()
   {
      byte[] body = getTransferredData();

      return StringUtil.bytesToString((body.length != 0 ? body : getPostData()));
   }

   /**
    * A null body stores emptyBody instead of failing.
    */
   public void setRequest(String body)
      throws CodedException2
   {
      setPostData(body != null ? StringCodec2.stringToBytes(body) : emptyBody);
   }

   public int getSerializeMode()
   {
      return serializeMode;
   }

   public void setSerializeMode(int mode)
      throws CodedException2
   {
      serializeMode = mode;
   }

   public Vector getElements()
   {
      return xmlParser.getElements();
   }

   public int getElementCount()
   {
      return xmlParser.getChildren().size();
   }

   public String getElementName()
   {
      return xmlParser.getElementName();
   }

   public String getElementPrefix()
   {
      return xmlParser.getElementPrefix();
   }

   public String getElementNamespace()
   {
      return xmlParser.getElementNamespace();
   }

   public String getCurrentValue()
   {
      return xmlParser.getCurrentValue();
   }

   public String getCurrentPath()
   {
      return xmlParser.getCurrentPath();
   }

   public void selectNode(String pathToSelect)
      throws CodedException2
   {
      xmlParser.selectPath(pathToSelect);
   }

   /**
    * Renders the parser's current node: mode 0 escapes its text, mode 1 returns the text as it is,
    * mode 2 wraps it in an element tag, and any other mode yields an empty string.
    */
   public String getBodyXml()
   {
      String bodyXml = "";

      switch (serializeMode)
      {
         case 0: // text mode
            {
               bodyXml = escapeXml(xmlParser.getText(), false);

               break;
            }

         case 1: // xml mode
            {
               bodyXml = xmlParser.getText();
            }
            break;

         case 2: // serialized mode
            {
               bodyXml = getElementXml();

               break;
            }
      };

      return bodyXml;
   }

   /**
    * Text is inserted unescaped: a node named price with text 5 gives '<price>5</price>', and with
    * empty text it gives '<price/>'.
    */
   public String getElementXml()
   {
      if (xmlParser.getText().length() > 0)
         return "<" + xmlParser.getElementName() + ">" + xmlParser.getText() + "</" + xmlParser.getElementName() + ">";
      else
         return "<" + xmlParser.getElementName() + "/>";
   }

   public String getEnvelopeNamespace()
   {
      String namespace = "";

      switch (getSoapVersion())
      {
         default: // SOAPv1.1
            {
               namespace = "http://schemas.xmlsoap.org/soap/envelope/";

               break;
            }

         case 1: // SOAPv1.2
            {
               namespace = "http://www.w3.org/2003/05/soap-envelope";
            }

            break;
      };

      return namespace;
   }

   /**
    * SOAP 1.2 carries the action inside the content type; for 1.1 it travels in the SOAPAction
    * header instead, which addHeaders adds.
    */
   public String getContentType()
   {
      String contentType = "";

      switch (getSoapVersion())
      {
         default: // SOAPv1.1
            {
               contentType = "text/xml;charset=UTF-8";

               break;
            }

         case 1: // SOAPv1.2
            {
               contentType = "application/soap+xml; action=\"" + soapAction + "\";charset=UTF-8";
            }

            break;
      };

      return contentType;
   }

   /**
    * Overrides the base entry point so every action passes through performOperation; the real
    * transport actions are reached there through super.doAction.
    */
   @Override
   public void doAction(int operation) throws CodedException2
   {
      performOperation(operation);
   }

   /**
    * Replaces <, & and > with entities, and the double quote only when escapeQuote is true; every
    * other character, whitespace included, is copied. For example a<b & "c" with escapeQuote false
    * becomes a&lt;b &amp; "c".
    */
   private static String escapeXml(String in, boolean escapeQuote)
   {
      StringBuffer outBuf = new StringBuffer();

      for (int i = 0; i < in.length(); i++)
      {
         char ch = in.charAt(i);

         switch (ch)
         {
            case ' ':
            case '\t':
            case '\n':
            case '\r':
            {
               outBuf.append(ch);
            }
            break;

            case '<':
            {
               outBuf.append("&lt;");
            }
            break;

            case '&':
            {
               outBuf.append("&amp;");
            }
            break;

            case '>':
            {
               outBuf.append("&gt;");
            }
            break;

            case '"':
            {
               if (escapeQuote)
                  outBuf.append("&quot;");
               else
                  outBuf.append(ch);
            }
            break;

            default:
            {
               outBuf.append(ch);
            }
            break;
         };
      }

      return outBuf.toString();
   }

   /**
    * Runs one action at a time. Reset skips the busy check and maps straight to base action 4. Any
    * other action is claimed under operationLock, executed, and released in the finally block,
    * where operationState returns to 0 even when the action throws.
    */
   private void performOperation(int operation) throws CodedException2
   {
      if (operation == 0)
      {
         super.doAction(4);

         return;
      }

      synchronized (operationLock)
      {
         // A second caller arriving while an action runs gets code 168 instead of waiting.
         if (operationState != 0)
            throw new CodedException2(168, "Busy performing current operation.");

         beginAction();

         operationState = operation;
      }

      try
      {
         try
         {
            switch (operation)
            {
               case 3: // build request
               {
                  buildEnvelope();
                  break;
               }

               // Sends the current post data without building it, and on success clears it without
               // parsing. When the send fails with code 151 and the received text contains 'xml',
               // the reply is parsed first: a SOAP Fault there replaces the error with code 173,
               // otherwise the parameters are filled and the original error is rethrown.
               case 4: // send for value
               {
                  try
                  {
                     super.doAction(2);
                  }
                  catch (CodedException2 e)
                  {
                     if ( e.getErrorCode() == 151 )
                     {
                        String errText = StringUtil.bytesToString(getTransferredData());

                        if ( errText.indexOf("xml") >= 0 )
                        {
                           setPostData(getTransferredData());

                           parseResponse();
                        }
                     }

                     throw e;
                  }

                  // Clearing the body keeps a later send from resending the same bytes.
                  setPostData(emptyBody);

                  break;
               }

               case 2: // send request.
               {
                  // A raw send resets the parser and the parameters, sends the request body set
                  // through setRequest, then clears that body.
                  xmlParser.reset();

                  setParameterCount(0);

                  super.doAction(2);

                  setPostData(emptyBody);

                  break;
               }

               case 5: // parse only
               {
                  parseResponse();

                  break;
               }

               // Builds the envelope, sends it and parses the reply when parseResponseEnabled is
               // set; a 151 error with an XML reply is handled as in action 4.
               case 1: // Execute
               {
                  buildEnvelope();

                  try
                  {
                     super.doAction(2);
                  }
                  catch (CodedException2 e)
                  {
                     if ( e.getErrorCode() == 151 )
                     {
                        String errText = StringUtil.bytesToString(getTransferredData());

                        if ( errText.indexOf("xml") >= 0 )
                        {
                           setPostData(getTransferredData());

                           parseResponse();
                        }
                     }

                     throw e;
                  }

                  if (parseResponseEnabled)
                     parseResponse();
               }
            };
         }
         catch (CodedException2 e)
         {
            // Any CodedException2 from the actions above clears the post data before it is
            // rethrown, so a failed request is not left for the next send.
            setPostData(emptyBody);

            throw e;
         }
      }
      finally
      {
         synchronized (operationLock)
         {
            operationState = 0;

            // A non-null pendingException triggers cleanup here, and code 201 also shuts the
            // connection down first.
            if (pendingException != null)
            {
               if (pendingException.getCode() == 201)
                  shutdownConnection();

               cleanup();
            }
         }
      }
   }

   /**
    * Only SOAP 1.1 sends a SOAPAction header; for example soapAction 'urn:calc#Add' adds the line
    * 'SOAPAction: urn:calc#Add'.
    */
   @Override
   protected void addHeaders(StringBuffer header)
   {
      if (getSoapVersion() == 0) // SOAPv1.1
         header.append("SOAPAction: " + soapAction + "\r\n");
   }

   /**
    * If a registered namespace matches the envelope namespace, ignoring case, its prefix is reused
    * so the envelope agrees with the caller's declarations; otherwise SOAP-ENV is used.
    */
   private String getEnvelopePrefix()
   {
      String namespace = getEnvelopeNamespace();

      for (int i = 0; i < getNamespaces().size(); i++)
      {
         NamespaceEntry entry = (NamespaceEntry) getNamespaces().get(i);

         if (namespace.equalsIgnoreCase(entry.getNamespace()))
            return entry.getPrefix();
      }

      return "SOAP-ENV";
   }

   /**
    * Builds the UTF-8 request envelope and stores it as post data for the next base send; method
    * name and namespace are required. With the defaults, method Add in urn:calc with one parameter
    * a=1 gives <SOAP-ENV:Envelope xmlns:SOAP-ENV="..."
    * SOAP-ENV:encodingStyle="..."><SOAP-ENV:Body><m:Add
    * xmlns:m="urn:calc"><a>1</a></m:Add></SOAP-ENV:Body></SOAP-ENV:Envelope>.
    */
   protected void buildEnvelope() throws CodedException2
   {
      if (methodName.length() == 0)
         throw new CodedException2(171, "No method name. Please specify a valid MethodName.");

      if (methodNamespace.length() == 0)
         throw new CodedException2(172, "No method URI. Please specify a valid MethodURI.");

      // Content type is set here from the SOAP version.
      setContentType(getContentType());

      // The prefix comes from the registered namespaces, so addNamespace calls must come before
      // this build to take effect.
      String prefix = getEnvelopePrefix();
      String namespace = getEnvelopeNamespace();

      ByteArrayBuilder builder = new ByteArrayBuilder();
      builder.setEncoding("UTF8");
      builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      // Start Envelope tag.
      builder.append("<" + prefix + ":Envelope xmlns:" + prefix + "=\"" +
                    namespace + "\"");
      // Add the encoding style attribute if present.
      if (encodingStyle.length() > 0)
         builder.append(" " + prefix + ":" + encodingStylePrefix + "=\"" + encodingStyle + "\"");
      // Output all requested namespaces.
      for (int i = 0; i < xmlParser.getNamespaceCount(); i++)
      {
         NamespaceEntry entry = xmlParser.getNamespace(i);

         // Entries for which hasNamespace reports the envelope namespace are skipped, since that
         // namespace is already declared on the start tag.
         if (entry.hasNamespace(namespace))
            continue;

         builder.append(" xmlns:" + entry.getPrefix() + "=\"" + entry.getNamespace() + "\"");
      }
      // Close start Envelope tag.
      builder.append(">");

      // Add Header.
      if (header.length() > 0)
      {
         // Write start Header tag.
         builder.append("<" + prefix + ":Header>");
         // Write header text.
         builder.append(header);
         // Write Header end tag.
         builder.append("</" + prefix + ":Header>");
      }

      // Write Body start tag.
      builder.append("<" + prefix + ":Body>");
      // Write method name.
      builder.append("<");

      // An empty methodPrefix writes the method name unprefixed and declares its namespace as the
      // default xmlns.
      if (methodPrefix.length() > 0)
         builder.append(methodPrefix + ":");

      builder.append(methodName);

      // Write method namespace.
      if (methodNamespace.length() > 0)
      {
         builder.append(" xmlns");

         if (methodPrefix.length() > 0)
            builder.append(":" + methodPrefix);

         builder.append("=\"" + methodNamespace + "\"");
      }

      if (methodAttributes != null && methodAttributes.length() > 0)
      {
         if (!methodAttributes.startsWith(" "))
            builder.append(" ");

         builder.append(methodAttributes);
      }

      builder.append(">");

      // Write method parameters.
      for (int i = 0; i < parameters.size(); i++)
      {
         Utf8Buffer param = (Utf8Buffer) parameters.elementAt(i);

         // Null slots, such as those left by padding the vector, are skipped.
         if (param == null)
            continue;

         // Get the parameter name.
         String name = param.getName();
         if (name == null)
            name = "";

         // Get the parameter attributes.
         String attrs = param.getComment();
         // The comment field holds the parameter's attribute text, the same slot parseResponse
         // fills from response attributes; a non-empty value gets one leading space.
         if (attrs == null)
            attrs = "";
         else if (attrs.length() > 0)
         {
            // Attributes are escaped, quotes excepted, only in xml serialize mode.
            if (serializeMode == 1) // xml serialize mode
               attrs = escapeXml(attrs, false);

            attrs = " " + attrs;
         }

         builder.append("<" + name + attrs + ">");

         int len = param.length();

         // An empty value still produces an open and close tag pair, e.g. <a></a>.
         if (len == 0)
            builder.append("");
         else if (serializeMode == 0) // text serialize mode
            builder.append(escapeXml(param.getText(), false));
         else
         {
            // Modes 1 and 2 copy the stored bytes unescaped, so the value must already be valid
            // XML content. Blocks are at most 65536 long: a length of 150000 is written as 65536,
            // 65536 and 18928.
            int offset = 0;

            // Write the value in blocks of at most 64K characters.
            while (len > 0)
            {
               int blockLen = (len > 65536 ? 65536 : len);

               builder.append(param.getBytes(offset, blockLen));

               len -= blockLen;

               offset += blockLen;
            }
         }

         builder.append("</" + name + ">");
      }

      // Write method end tag.
      if (methodPrefix.length() > 0)
         builder.append("</" + methodPrefix + ":");
      else
         builder.append("</");

      builder.append(methodName + ">");

      // Write Body end tag.
      builder.append("</" + prefix + ":Body>");
      // Write Envelope end tag.
      builder.append("</" + prefix + ":Envelope>");

      // Nothing is sent here; the bytes wait as post data for the base send.
      setPostData(builder.toBytes());
   }

   protected void loadResponse() throws CodedException2
   {
      xmlParser.setXml(getRequestBody());
   }

   /**
    * Loads the reply into the parser and rejects a SOAP Fault with code 173, leaving the parser on
    * the Fault node. It then rebuilds the parameters from the children of the first Body element.
    * Each child becomes a Utf8Buffer of element name, text and its attributes joined as
    * name="value" pairs separated by spaces, e.g. a="1" b="2".
    */
   protected void parseResponse() throws CodedException2
   {
      loadResponse();

      if (xmlParser.pathExists("/Envelope/Body/Fault"))
      {
         xmlParser.selectPath("/Envelope/Body/Fault");

         throw new CodedException2(173, "SOAP Fault. See the FaultCode or " +
                           "FaultString property for details.");
      }

      setParameterCount(0);

      // [1] selects the first element under Body, which is taken as the method response.
      xmlParser.selectPath("/Envelope/Body/[1]");

      int childCount = xmlParser.getChildren().size();

      // Path indexes are 1-based, so the loop runs from 1 to childCount inclusive.
      for (int i = 1; i <= childCount; i++)
      {
         xmlParser.selectPath("/Envelope/Body/[1]/[" + i + "]");

         Vector attrs = xmlParser.getAttributes();

         StringBuffer sb = new StringBuffer();
         boolean first = true;

         for (int j = 0; j < attrs.size(); j++)
         {
            XmlAttribute attr = (XmlAttribute) attrs.elementAt(j);

            if (!first)
               sb.append(' ');

            sb.append(attr.getName()).append("=\"").append(attr.getValue()).append("\"");

            first = false;
         }

         parameters.add(new Utf8Buffer(xmlParser.getElementName(), xmlParser.getText(), sb.toString()));
      }
   }

   /**
    * For SOAP 1.2 the code is joined with its subcode, which is found relative to the Value node,
    * e.g. Sender and BadArg give 'Sender BadArg'. Like the other fault getters, this moves the
    * parser's selected node and returns an empty string when the element is missing.
    */
   public String getFaultCode()
   {
      String result = "";

      switch (getSoapVersion())
      {
         default: // SOAPv1.1
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/faultcode"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/faultcode");

                  result = xmlParser.getText();
               }

               break;
            }

         case 1: // SOAPv1.2
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/Code/Value"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/Code/Value");

                  result = xmlParser.getText();

                  // Append the sub code, if any.
                  if ( xmlParser.pathExists("../Subcode/Value") )
                  {
                     xmlParser.selectPath("../Subcode/Value");

                     result = result + " " + xmlParser.getText();
                  }
               }

            }

            break;
      };

      return result;
   }

   public String getFaultString()
   {
      String result = "";

      switch (getSoapVersion())
      {
         default: // SOAPv1.1
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/faultstring"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/faultstring");

                  result = xmlParser.getText();
               }

               break;
            }

         case 1: // SOAPv1.2
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/Reason/Text"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/Reason/Text");

                  result = xmlParser.getText();
               }

            }

            break;
      };

      return result;
   }

   public String getFaultActor()
   {
      String result = "";

      switch (getSoapVersion())
      {
         default: // SOAPv1.1
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/faultactor"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/faultactor");

                  result = xmlParser.getText();
               }

               break;
            }

         case 1: // SOAPv1.2
            {
               if (xmlParser.pathExists("/Envelope/Body/Fault/Role"))
               {
                  xmlParser.selectPath("/Envelope/Body/Fault/Role");

                  result = xmlParser.getText();
               }

            }

            break;
      };

      return result;
   }

   /**
    * Transport events are relayed to the listener under different names; a disconnection is
    * reported as an error with its code and text.
    */
   @Override
   public void fireDisconnected(int errorCode, String errorText)
   {
      if (listener != null)
         listener.reportError(errorCode, errorText);
   }

   /**
    * The sql argument is not passed on; the listener receives the method, code and text as a
    * warning.
    */
   @Override
   public void fireConnectionStatus(String method, int code, String text, String sql)
   {
      if (listener != null)
         listener.reportWarning(method, code, text);
   }

   @Override
   public void notifyRequest(String method, boolean[] flags)
   {
      if (listener != null)
         listener.setFlags(method, flags);
   }

   /**
    * Base handling runs first, then the listener is informed.
    */
   @Override
   public void fireConnected(int statusCode, String statusDesc)
   {
      super.fireConnected(statusCode, statusDesc);

      if (listener != null)
         listener.reportInfo(statusCode, statusDesc);
   }

   @Override
   public void notifyHeaderLine(String method, String header)
   {
      if (listener != null)
         listener.setHeader(method, header);
   }

   @Override
   public void notifyCookie(String method, String colName, String colType, String fieldValue, String dataLen, boolean moreData)
   {
      if (listener != null)
         listener.setFields(method, colName, colType,  fieldValue, dataLen, moreData);
   }

   /**
    * Only status 1 reaches the listener; other statuses are dropped.
    */
   @Override
   public void fireTransferStart(int status)
   {
      if (status == 1)
      {
         if (listener != null)
            listener.setStatus(status);
      }
   }

   @Override
   public void onChunk(int lo, long hi, byte[] data)
   {
      // Only lo == 1 is forwarded, and the data argument is ignored in favor of the percent
      // chunks[lo].updatePercent(hi).
      if (lo == 1)
      {
         if (listener != null)
            listener.setCounter(lo, hi, chunks[lo].updatePercent(hi));
      }
   }

   /**
    * Only code 1 is forwarded, as in fireTransferStart.
    */
   @Override
   public void onProgress(int errorCode)
   {
      if (errorCode == 1)
      {
         if (listener != null)
            listener.setCode(errorCode);
      }
   }

   @Override
   public void onStatus(int level, String message)
   {
      if (listener != null)
         listener.logMessage(level, message);
   }
}
