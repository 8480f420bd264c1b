/*
 * Builds SOAP request envelopes from a method name, a method namespace URI and an ordered list of
 * named parameters, sends them through the base response handler, and parses the reply back into
 * that same parameter list. The public action methods all pass a fixed code to performAction,
 * which hands it to invoke. Invoke keeps a busy flag under the inherited lock, so a second action
 * started while one is running fails with code 168. The shared XmlNode parser holds the extra
 * envelope namespaces, the last parsed document and a current path, which the element getters and
 * fault getters move and read. When the buffer given at construction is a TraceSink, trace events
 * are forwarded to it.
 */
package QualaRex;

import java.util.Vector;

public class SoapClient2 extends BaseResponseHandler {
    /**
     * Zero means idle. Invoke sets this to the running action code under the lock and resets it to
     * zero in its finally block.
     */
    private int currentAction = 0;
    /**
     * Read by getResultString (0 gives escaped text, 1 gives raw text, 2 gives element XML) and by
     * buildEnvelope, where 0 escapes parameter contents and 1 escapes parameter attribute text.
     */
    private int resultFormat = 2;
    private String encodingUri = "http://schemas.xmlsoap.org/soap/encoding/";
    private String headerXml = "";
    private String methodName = "";
    private String methodUri = "";
    private String soapAction = "";
    /**
     * Value 1 selects the SOAP 1.2 envelope namespace and content type. Any other value selects
     * SOAP 1.1, which sends the action in a SOAPAction header instead.
     */
    private int soapVersion = 0;
    /**
     * Holds TextBuffer entries: the request parameters before a call, and the parsed response
     * parameters after extractParams. Slots padded by setSize are null; buildEnvelope skips them
     * and getReturnValue treats them as empty.
     */
    private Vector params = new Vector();
    /**
     * Prefix for the method element and its xmlns declaration. An empty prefix writes an
     * unprefixed element that uses a default namespace.
     */
    private String methodPrefix = "m";
    /**
     * Local name of the attribute that carries encodingUri on the Envelope element, written after
     * the envelope prefix.
     */
    private String encodingPrefix = "encodingStyle";
    private String methodAttributes = "";
    private XmlNode parser = null;
    private TraceSink listener = null;

    /**
     * When parseResponse is true, parameters are extracted from the response
     * body after a call.  The default value is true.
     */
    protected boolean parseResponse = true;

    /**
     * Constructor for a SoapClient instance.
     *
     * @param customBuffer  A TraceSink instance receives trace info.
     * @param cfg           Configuration passed on to the base class and parser.
     */
    public SoapClient2(Object customBuffer, Object cfg) {
        super(customBuffer, cfg);

        // Only a TraceSink buffer enables the event forwarding below; any other object still
        // reaches the base class.
        if (customBuffer instanceof TraceSink) {
            this.listener = (TraceSink) customBuffer;
        }

        setTransferLimit(0L);
        parser = new XmlNode();

        // resizeParams(0) never throws, because the count is not negative. Any ProtocolException2
        // raised by the parser setters is ignored.
        try {
            parser.setCacheEnabled(true);
            parser.setPreserveWhitespace(true);
            resizeParams(0);
        } catch (ProtocolException2 pe) {
        }

        setAuthenticateAfterHeader(false);
    }

    @Override
    public void closeControl(boolean force) {
        // The parser is released before the base close runs.
        if (parser != null) {
            parser.dispose();
        }

        super.closeControl(force);
    }

    /**
     * Decodes the current post data. That is the built envelope after buildPacket, and it is empty
     * after a send or after a failed call.
     */
    public String getRequestPacket() {
        return StringUtil.bytesToString(getPostData());
    }

    @Override
    protected String accessProperty(ConfigEntry entry)
        throws ProtocolException2 {
        // These four names belong to the parser and are answered by it. For the two prefix names,
        // a valueless entry reads the field and an entry with a value stores it, then falls
        // through to return "".
        if (entry.matchesName("IgnoreBadAttributePrefixes") ||
                entry.matchesName("IgnoreBadElementPrefixes") ||
                entry.matchesName("CacheContent") ||
                entry.matchesName("PreserveWhitespace")) {
            return parser.accessProperty(entry);
        } else if (entry.matchesName("MethodNamespacePrefix")) {
            if (entry.isValueless()) {
                return methodPrefix;
            }

            methodPrefix = entry.getRawValue();
        } else if (entry.matchesName("EncodingStyleNamespacePrefix")) {
            if (entry.isValueless()) {
                return encodingPrefix;
            }

            encodingPrefix = entry.getRawValue();
        } else if (!entry.matchesName("XSubTree") || !entry.isValueless()) {
	        if (entry.matchesName("RequestPacket") && entry.isValueless()) {
	            return getRequestPacket();
	        } else if (entry.matchesName("MethodAttributes")) {
	            if (entry.isValueless()) {
	                return methodAttributes;
	            }
	
	            methodAttributes = entry.getRawValue();
	        } else if (entry.matchesName("ParseResponse")) {
	            if (entry.isValueless()) {
	                // Concatenation yields "true" or "false".
	                return "" + parseResponse;
	            }
	
	            parseResponse = entry.getBoolean();
	        } else {
	            return super.accessProperty(entry);
	        }
        } else {
            return getPath();
        }

        // Reached only after a setter branch stores its value.
        return "";
    }

    /**
     * Action codes used by these wrappers: 0 disconnect, 1 full call, 2 reset, 3 build only, 4
     * send only, 5 parse only.
     */
    public void buildPacket() throws ProtocolException2 {
        performAction(3);
    }

    public void parsePacket() throws ProtocolException2 {
        performAction(5);
    }

    @Override
    public void onDisconnect() throws ProtocolException2 {
        performAction(0);
    }

    public void resetClient() throws ProtocolException2 {
        performAction(2);
    }

    public void sendPacket() throws ProtocolException2 {
        performAction(4);
    }

    public void callMethod() throws ProtocolException2 {
        performAction(1);
    }

    /**
     * Returns the value of a parameter.
     *
     * @param paramName         Specifies the name of a parameter in the packet
     *                          body.
     *
     * @return The value of the parameter provided.
     * @throws ProtocolException2
     */
    public String getParamValue(String paramName)
        throws ProtocolException2 {
        // Linear search by exact name. The first match wins when names are duplicated. Code 174 is
        // thrown when nothing matches.
        TextBuffer param = null;

        for (int pos = 0; pos < params.size(); pos++) {
            param = (TextBuffer) params.elementAt(pos);

            if (param.getName().equals(paramName)) {
                return param.getContents();
            }
        }

        throw new ProtocolException2(174,
            "The requested parameter was not found.");
    }

    public void addNamespace(String headerName, String headerValue)
        throws ProtocolException2 {
        // The entry joins the parser's namespace list, which buildEnvelope writes as extra xmlns
        // declarations and getEnvelopePrefix searches.
        parser.getNamespaces().add(new XmlNamespace(headerValue, headerName));
    }

    /**
     * Adds a parameter to the request body.
     *
     * @param paramName         Specifies the name of a parameter in the packet
     *                          body.
     * @param paramValue        Specifies the value of the parameter.
     *
     * @throws ProtocolException2
     */
    public void addParameter(String paramName, String paramValue)
        throws ProtocolException2 {
        // Parameters are written in list order. A repeated name becomes a separate element rather
        // than replacing the earlier one.
        params.add(new TextBuffer(paramName, paramValue));
    }

    public String getSoapAction() {
        return soapAction;
    }

    /**
     * Sets the SOAPAction of the request.
     *
     * @param action                The SoapAction to apply.
     *
     * @throws ProtocolException2
     */
    public void setSoapAction(String action) throws ProtocolException2 {
        soapAction = ((action != null) ? action : "");
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Sets the name of a service's method to invoke.
     *
     * @param name              Name of the method to be invoked.
     */
    public void setMethodName(String name) throws ProtocolException2 {
        // Whenever either part is non-empty, soapAction is rebuilt as uri#name and overwrites any
        // value given to setSoapAction. Example: uri "urn:calc" and name "Add" give
        // "urn:calc#Add"; an empty uri gives "#Add". When both parts are empty, soapAction is left
        // unchanged.
        methodName = ((name != null) ? name : "");

        if ((methodUri.length() > 0) || (methodName.length() > 0)) {
            soapAction = (methodUri + "#" + methodName);
        }
    }

    public String getMethodUri() {
        return methodUri;
    }

    /**
     * Sets the namespace of the method name to be invoked.
     *
     * @param uri               URI of the method's namespace.
     *
     * @throws ProtocolException2
     */
    public void setMethodUri(String uri) throws ProtocolException2 {
        // Same recomputation as setMethodName, so the call order of the two setters does not
        // change the final SOAPAction.
        methodUri = ((uri != null) ? uri : "");

        if ((methodUri.length() > 0) || (methodName.length() > 0)) {
            soapAction = (methodUri + "#" + methodName);
        }
    }

    public int getSoapVersion() {
        return soapVersion;
    }

    public String getPath() {
        return parser.getPath();
    }

    /**
     * Returns the namespace declarations used in the envelope.
     */
    public Vector getNamespaces() {
        return parser.getNamespaces();
    }

    /**
     * Returns the list of request or parsed response parameters.
     */
    public Vector getParams() {
        return params;
    }

    /**
     * Vector.setSize truncates the list or pads it with null slots. A negative count is rejected
     * with code 202 before the list changes.
     */
    private void resizeParams(int count) throws ProtocolException2 {
        if (count < 0) {
            throw new ProtocolException2(202,
                "SOAPParamCount must be greater than or equal to 0.");
        }

        params.setSize(count);
    }

    public String lookupValue(String key) {
        return parser.getXPathValue(key);
    }

    public boolean hasValue(String key) {
        return parser.hasXPath(key);
    }

    /**
     * Allows a fast method for accessing a return value.  The return value is
     * the first of any number of parsed parameters.
     *
     * @return A string with the contents of the first parsed parameter.
     */
    public String getReturnValue() {
        // Reads the first parameter only, which after a call is the first child of the response
        // method element. An empty list or a null slot gives "".
        if (params.size() == 0) {
            return "";
        }

        TextBuffer s = (TextBuffer) params.elementAt(0);

        return (s != null) ? s.getContents() : "";
    }

    public String getEncodingUri() {
        return encodingUri;
    }

    /**
     * Sets the encodingStyle attribute value of the envelope.
     *
     * @param encodingStyle     The encoding style URI.
     *
     * @throws ProtocolException2
     */
    public void setEncodingUri(String encodingStyle) throws ProtocolException2 {
        encodingUri = (encodingStyle != null) ? encodingStyle : "";
    }

    public String getHeaderXml() {
        return headerXml;
    }

    /**
     * Sets the inner XML of the envelope header.
     *
     * @param innerXML                 The SoapHeader to apply.
     *
     * @throws ProtocolException2
     */
    public void setHeaderXml(String innerXML) throws ProtocolException2 {
        headerXml = ((innerXML != null) ? innerXML : "");
    }

    public String getRequestXml() {
        // Prefers the bytes received in the last transfer and falls back to post data when nothing
        // was received. Through parseXml, this makes extractParams parse the response after a
        // send, and otherwise the built request.
        byte[] buf = getTransferredData();

        if (buf.length == 0) {
            buf = getPostData();
        }

        return StringUtil.bytesToString(buf);
    }

    public void setRequestXml(String rawXML) throws ProtocolException2 {
        // A null value stores the shared empty body; anything else is stored as UTF-8 bytes.
        setPostData(((rawXML != null) ? StringCodec2.encodeUtf8(rawXML) : emptyBody));
    }

    public int getResultFormat() {
        return resultFormat;
    }

    public void setResultFormat(int param) throws ProtocolException2 {
        // The value is not checked. A value other than 0, 1 or 2 makes getResultString return "".
        resultFormat = param;
    }

    public Vector getElementChildren() {
        return parser.getElements();
    }

    public int getParamCount() {
        // Counts the children of the parser's current element, not the entries in params.
        return parser.getChildren().size();
    }

    public String getElementName() {
        return parser.getName();
    }

    public String getElementNamespace() {
        return parser.getElementNamespace();
    }

    public String getElementPrefix() {
        return parser.getPrefix();
    }

    public String getElementText() {
        return parser.getText();
    }

    public void setPath(String path) throws ProtocolException2 {
        // Moves the parser's current element, which the element getters and getResultString then
        // read.
        parser.selectPath(path);
    }

    public String getCurrentValue() {
        return parser.getCurrentValue();
    }

    public String getResultString() {
        String result = "";

        // Example: an element x with text a<b gives "a&lt;b" for format 0, "a<b" for format 1 and
        // "<x>a<b</x>" for format 2.
        switch (resultFormat) {
        case 0:
            result = escapeXml(parser.getText(), false);
            break;

        case 1:
            result = parser.getText();
            break;

        case 2:
            result = getElementXml();
            break;
        }

        return result;
    }

    public String getElementXml() {
        // The text is inserted without escaping. Example: name "sum" with text "5" gives
        // "<sum>5</sum>"; empty text gives "<sum/>".
        if (parser.getText().length() > 0) {
            return ("<" + parser.getName() + ">" + parser.getText() + "</" +
            parser.getName() + ">");
        } else {
            return ("<" + parser.getName() + "/>");
        }
    }

    public String getEnvelopeNamespace() {
        // Version 1 maps to the SOAP 1.2 namespace, and every other value maps to SOAP 1.1.
        switch (getSoapVersion()) {
        case 1:
            return "http://www.w3.org/2003/05/soap-envelope";

        default:
            return "http://schemas.xmlsoap.org/soap/envelope/";
        }
    }

    public String getSoapContentType() {
        switch (getSoapVersion()) {
        case 1:
            // SOAP 1.2 carries the action inside the content type, and addHeaders writes no
            // SOAPAction header for it.
            return "application/soap+xml; action=\"" + soapAction +
            "\";charset=UTF-8";

        default:
            return "text/xml;charset=UTF-8";
        }
    }

    @Override
    public void performAction(int action) throws ProtocolException2 {
        // Every action, including those started through the base class, is routed through invoke
        // and its busy check.
        invoke(action);
    }

    /**
     * Outputs data as escaped XML.
     *
     * @param data      Unformatted data.
     * @param allChars  Whether double quotes are escaped too.
     * @return The escaped text.
     */
    private static String escapeXml(String data, boolean allChars) {
        // Only <, > and & are always replaced. A double quote is replaced only when allChars is
        // true, and both callers here pass false, so quotes stay literal. Example: a<"b"& becomes
        // a&lt;"b"&amp;.
        StringBuffer text = new StringBuffer();

        for (int i = 0; i < data.length(); i++) {
            char currentChar = data.charAt(i);

            switch (currentChar) {
            case '<':
                text.append("&lt;");

                break;

            case '>':
                text.append("&gt;");

                break;

            case '&':
                text.append("&amp;");

                break;

            case '"':

                if (allChars) {
                    text.append("&quot;");
                } else {
                    text.append(currentChar);
                }

                break;

            // Whitespace is kept unchanged, the same as the default case.
            case ' ':
            case '\n':
            case '\r':
            case '\t':
                text.append(currentChar);

                break;

            default:
                text.append(currentChar);

                break;
            }
        }

        return text.toString();
    }

    private void invoke(int action) throws ProtocolException2 {
        // Disconnect skips the busy check and resetState, and returns before the finally block
        // that clears the flag.
        if (action == 0) {
            super.onDisconnect();

            return;
        }

        // The check and the set happen together under the lock, so two callers cannot both pass.
        // The losing caller gets code 168 and leaves the running action's state untouched.
        synchronized (lock) {
            if (currentAction != 0) {
                throw new ProtocolException2(168,
                    "Busy performing current operation.");
            }

            // Base state is reset before the action code is recorded, so each action starts from
            // cleared state.
            resetState();
            currentAction = action;
        }

        try {
	        switch (action) {
	        case 1:
	            // A full call builds the envelope, sends it with base action 2, and parses the
	            // reply only when parseResponse is true.
	            buildEnvelope();

	            try {
		            super.performAction(2);
	            } catch (EncodingException pe) {
	                // an XML error response is kept and parsed
	                if ((pe.getCode() == 151) &&
	                        (getReturnedContentType().indexOf("xml") >= 0)) {
	                    setPostData(getTransferredData());
	                    extractParams();
	                }
	
	                throw pe;
	            }
	            
	            if (parseResponse) {
	                extractParams();
	            }
	
	            break;
	
	        case 2:
	            // Reset clears the post data, the parsed document and the parameters before base
	            // action 4 runs.
	            setPostData(emptyBody);
	            parser.reset();
	            resizeParams(0);
	            super.performAction(4);
	
	            break;
	        
	        case 3:
                // Only fills the post data; nothing is sent.
                buildEnvelope();
            	break;
            	
	        case 4:
        		try {
	        		// Sends whatever post data is already set, without building, and clears it
	        		// once the send succeeds. The reply is not parsed here.
	        		super.performAction(2);
	            } catch (EncodingException pe) {
	                // an XML error response is kept and parsed
	                if ((pe.getCode() == 151) &&
	                        (getReturnedContentType().indexOf("xml") >= 0)) {
	                    setPostData(getTransferredData());
	                    extractParams();
	                }
	
	                throw pe;
	            }
	        	
	        	setPostData(emptyBody);
	        	break;

	        case 5:
	            // Parses whatever getRequestXml returns: the received bytes if there are any,
	            // otherwise the post data.
	            extractParams();
	
	            break;
            }
        } catch (EncodingException pe) {
            // This also catches the rethrow from the inner handlers. Post data therefore ends
            // empty after any EncodingException, while the parser keeps any response it already
            // parsed.
            setPostData(emptyBody);
            throw pe;
        } finally {
            // Runs on every path, so a thrown action never leaves the client busy. A pending
            // exception with code 201 is cleared first, and cleanup runs whenever any exception
            // was pending.
            synchronized (lock) {
                currentAction = 0;

                if (pendingException != null) {
                    if (pendingException.getCode() == 201) {
                        setException((Exception) null);
                    }

                    cleanup();
                }
            }
        }
    }

    /**
     * Adds the SOAPAction header for SOAP 1.1 requests.
     *
     * @param output            The Headers to include in the request.
     */
    @Override
    protected void addHeaders(StringBuffer output) {
        // Only SOAP 1.1 gets the header. An empty soapAction still writes "SOAPAction: " followed
        // by CRLF.
        if (getSoapVersion() == 0) {
            output.append("SOAPAction: " + soapAction + "\r\n");
        }
    }

    private String getEnvelopePrefix() {
        String prefix = "SOAP-ENV";
        String uri = getEnvelopeNamespace();

        // Looks for a namespace entry whose getPrefix equals the envelope URI, ignoring case, and
        // uses that entry's getUri as the prefix. This matches buildEnvelope, which writes getUri
        // after xmlns: and getPrefix as the value. Without a match, the prefix is "SOAP-ENV".
        for (int i = 0; i < getNamespaces().size(); i++) {
            XmlNamespace ns = (XmlNamespace) getNamespaces().get(i);

            if (uri.equalsIgnoreCase(ns.getPrefix())) {
                return ns.getUri();
            }
        }

        return prefix;
    }

    protected void buildEnvelope() throws ProtocolException2 {
        // Name and URI are both required, with codes 171 and 172, so the envelope always has a
        // namespaced method element.
        if (methodName.length() == 0) {
            throw new ProtocolException2(171,
                "No method name. Please specify a valid MethodName.");
        }

        if (methodUri.length() == 0) {
            throw new ProtocolException2(172,
                "No method URI. Please specify a valid MethodURI.");
        }

        // Only an empty content type is filled in, so one set earlier is kept even if the SOAP
        // version changes later.
        if (StringUtil.isNullOrEmpty(getContentType())) {
            setContentType(getSoapContentType());
        }

        String envPrefix = getEnvelopePrefix();
        String envUri = getEnvelopeNamespace();

        ByteArrayBuilder payload = new ByteArrayBuilder();
        payload.setEncoding("UTF8");
        payload.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        payload.append("<" + envPrefix + ":Envelope xmlns:" + envPrefix + "=\"" +
            envUri + "\"");

        if (encodingUri.length() > 0) {
            payload.append(" " + envPrefix + ":" + encodingPrefix + "=\"" +
                encodingUri + "\"");
        }

        XmlNamespace ns;

        for (int i = 0; i < parser.getNamespaceCount(); i++) {
            ns = parser.getNamespaceAt(i);

            // Entries matching the envelope URI are skipped, because the envelope namespace is
            // already declared on the Envelope element.
            if (!ns.matches(envUri)) {
                payload.append(" xmlns:" + ns.getUri() + "=\"" + ns.getPrefix() +
                    "\"");
            }
        }

        payload.append(">");

        if (headerXml.length() > 0) {
            // headerXml is inserted verbatim, so it must already be well-formed XML.
            payload.append("<" + envPrefix + ":Header>" + headerXml + "</" +
                envPrefix + ":Header>");
        }

        // Example: prefix "m", name "Add" and URI "urn:calc" open <m:Add xmlns:m="urn:calc">.
        payload.append("<" + envPrefix + ":Body>" + "<");

        if (methodPrefix.length() > 0) {
            payload.append(methodPrefix + ":");
        }

        payload.append(methodName);

        if (methodUri.length() > 0) {
            payload.append(" xmlns");

            if (methodPrefix.length() > 0) {
                payload.append(":" + methodPrefix);
            }

            payload.append("=\"" + methodUri + "\"");
        }

        // Raw attribute text is appended after the namespace declaration, with a separating space
        // added when it lacks one.
        if (methodAttributes != null && methodAttributes.length() > 0) {
            if (!methodAttributes.startsWith(" ")) {
                payload.append(" ");
            }

            payload.append(methodAttributes);
        }

        payload.append(">");

        TextBuffer param;
        String paramName;
        String paramAttrib;
        int checkLen;

        int len;
        int pos;

        for (int i = 0; i < params.size(); i++) {
            param = (TextBuffer) params.elementAt(i);

            // Null slots left by setSize are skipped, and a null name becomes an empty element
            // name.
            if (param == null) {
                continue;
            }

            paramName = param.getName();

            if (paramName == null) {
                paramName = "";
            }

            // The TextBuffer label is written as the element's attribute text.
            paramAttrib = param.getLabel();

            if (paramAttrib == null) {
                paramAttrib = "";
            } else if (paramAttrib.length() > 0) {
                // Parameter attributes are XML-escaped, quotes excepted, only in format 1.
                if (resultFormat == 1) {
                    paramAttrib = escapeXml(paramAttrib, false);
                }

                paramAttrib = (" " + paramAttrib);
            }

            payload.append("<" + paramName + paramAttrib + ">");

            len = param.getLength();

            if (len == 0) {
                payload.append("");
            } else if (resultFormat == 0) {
                payload.append(escapeXml(param.getContents(), false));
            } else {
	            // large values are written in 64K chunks
	            pos = 0;
	            checkLen = len;
	            while(checkLen > 0) {
	            	int bufferLen = ((checkLen > 65536) ?
	                        65536 : checkLen);
	            	
	                payload.append(param.getBytesRange(pos, bufferLen));
	                checkLen -= bufferLen;
	                pos += bufferLen;
	            }
            }

            payload.append("</" + paramName + ">");
        }

        // The closing tag repeats the same prefix decision as the opening tag, so the two stay
        // paired.
        if (methodPrefix.length() > 0) {
            payload.append("</" + methodPrefix + ":");
        } else {
            payload.append("</");
        }

        payload.append(methodName + ">" + "</" + envPrefix + ":Body>");

        payload.append("</" + envPrefix + ":Envelope>");

        // The finished envelope replaces the post data that a later send transmits.
        setPostData(payload.toByteArray());
    }

    protected void parseXml() throws ProtocolException2 {
        // Loading a document replaces the previous one and its path, which the element and fault
        // getters depend on.
        parser.setXml(getRequestXml());
    }

    protected void extractParams() throws ProtocolException2 {
        parseXml();

        // On a Fault, the parser is left on the Fault element and code 173 is thrown before params
        // is cleared, so the earlier parameters remain.
        if (parser.pathExists("/Envelope/Body/Fault")) {
            parser.selectPath("/Envelope/Body/Fault");
            throw new ProtocolException2(173,
                "SOAP Fault. See the FaultCode or FaultString property for details.");
        }

        resizeParams(0);

        // [1] selects the first child of Body, which is the method response element; its children
        // become the parameters.
        parser.selectPath("/Envelope/Body/[1]");

        // The count is read once, because the selectPath calls inside the loop move the current
        // element.
        int numChildren = parser.getChildren().size();

        for (int i = 0; i < numChildren; i++) {
            parser.selectPath("/Envelope/Body/[1]/[" + (i + 1) + "]");

		    boolean first = true;
            StringBuffer attributes = new StringBuffer();
            for (int j = 0; j < parser.getAttributes().size(); j++) {
                XmlAttribute attr = (XmlAttribute) parser.getAttributes().elementAt(j);
                if (!first) {
                    // Put a space between attributes
                    attributes.append(' ');
                }

                // Attributes are joined as name="value" separated by single spaces, with values
                // copied unescaped. Example: <r a="1" b="2">7</r> becomes the TextBuffer ("r",
                // "7", a="1" b="2").
                attributes.append(attr.getName()).append("=\"")
                        .append(attr.getValue()).append("\"");
                first = false;
            }

            params.add(new TextBuffer(parser.getName(), parser.getText(),
                    attributes.toString()));
        }
    }

    public String getFaultCode() {
        String faultCode = "";

        // The fault getters move the parser's current path as a side effect, so call setPath again
        // before using the element getters.
        switch (getSoapVersion()) {
        case 1:

            if (parser.pathExists("/Envelope/Body/Fault/Code/Value")) {
                parser.selectPath("/Envelope/Body/Fault/Code/Value");
                faultCode = parser.getText();

                // The path is relative to Code/Value, so it reaches Code/Subcode/Value. Example:
                // Sender with subcode Bad gives "Sender Bad".
                if (parser.pathExists("../Subcode/Value")) {
                    parser.selectPath("../Subcode/Value");
                    faultCode = faultCode + " " + parser.getText();
                }
            }

            break;

        default:

            if (parser.pathExists("/Envelope/Body/Fault/faultcode")) {
                parser.selectPath("/Envelope/Body/Fault/faultcode");
                faultCode = parser.getText();
            }

            break;
        }

        return faultCode;
    }

    public String getFaultString() {
        String faultString = "";

        switch (getSoapVersion()) {
        case 1:

            if (parser.pathExists("/Envelope/Body/Fault/Reason/Text")) {
                parser.selectPath("/Envelope/Body/Fault/Reason/Text");
                faultString = parser.getText();
            }

            break;

        default:

            if (parser.pathExists("/Envelope/Body/Fault/faultstring")) {
                parser.selectPath("/Envelope/Body/Fault/faultstring");
                faultString = parser.getText();
            }

            break;
        }

        return faultString;
    }

    public String getFaultActor() {
        String faultActor = "";

        switch (getSoapVersion()) {
        case 1:

            if (parser.pathExists("/Envelope/Body/Fault/Role")) {
                parser.selectPath("/Envelope/Body/Fault/Role");
                faultActor = parser.getText();
            }

            break;

        default:

            if (parser.pathExists("/Envelope/Body/Fault/faultactor")) {
                parser.selectPath("/Envelope/Body/Fault/faultactor");
                faultActor = parser.getText();
            }

            break;
        }

        return faultActor;
    }

    /**
     * These event overrides forward to the listener and do nothing without one. Only fireConnected
     * also calls the base method.
     */
    @Override
    public void fireDisconnected(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.writeStringItem(errorCode, errorMessage);
        }
    }

    @Override
    public void fireConnectionStatus(String version, int statusCode,
        String statusText, String oldVersion) {
        if (listener != null) {
            // oldVersion is dropped; only the first three values reach the listener.
            listener.writeNamedStringItem(version, statusCode, statusText);
        }
    }

    @Override
    public void notifyRequest(String request, boolean[] flags) {
        if (listener != null) {
            listener.writeBooleanArray(request, flags);
        }
    }

    @Override
    public void fireConnected(int errorCode, String result) {
        super.fireConnected(errorCode, result);

        if (listener != null) {
            listener.writeTaggedString(errorCode, result);
        }
    }

    @Override
    public void notifyHeaderLine(String headerName, String headerValue) {
        if (listener != null) {
            listener.writeNamedString(headerName, headerValue);
        }
    }

    @Override
    public void notifyCookie(String name, String value, String expires,
        String path, String domain, boolean discarded) {
        if (listener != null) {
            listener.writeEntry(name, value, expires, path, domain,
                discarded);
        }
    }

    @Override
    public void fireTransferStart(int byteCount) {
        // Only a byteCount of 1 is traced.
        if ((byteCount == 1) && (listener != null)) {
            listener.writeInt(byteCount);
        }
    }

    @Override
    public void onChunk(int operation, long totalSize, byte[] newChunk) {
        if ((operation == 1) && (listener != null)) {
            // Only operation 1 is traced. The base chunks entry converts totalSize into a
            // percentage, and the chunk bytes themselves are not forwarded.
            listener.writeLongItem(operation, totalSize, chunks[operation].updatePercent(totalSize));
        }
    }

    @Override
    public void onProgress(int operation) {
        if ((operation == 1) && (listener != null)) {
            listener.writeTag(operation);
        }
    }

    @Override
    public void onStatus(int statusKey, String statusMessage) {
        if (listener != null) {
            listener.writeTypedString(statusKey, statusMessage);
        }
    }
}
