/*
 * Performs one HTTP exchange per execute call, either by configuring an HttpClient4 from the
 * inherited request settings and sending it, or, when the config value __httptestfile names a
 * file, by replaying a scripted exchange from that file without touching the network. The object
 * also acts as the client's ResultWriter: execute hands itself to the client, so status, cookie,
 * blob and text events arrive through the write methods, update the status fields and
 * responseHeaders, and are forwarded to an optional listener set by setListener. Multipart bodies
 * share one time-based boundary created on demand; setHeader appends file parts to requestBytes,
 * which an upload in execute then sends after any form fields. Scripted replay picks one block of
 * the test file per call through a static counter shared by all instances.
 */
package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TestableHttpConnection extends HttpRequest implements ResultWriter {
    
    /**
     * Scheme codes handed to setAuthScheme and setProxyAuthScheme in execute; the NTLM and
     * Negotiate codes are also compared with the client's current scheme when the request is
     * logged.
     */
    public static final int BASIC_AUTH      = 0;
    public static final int DIGEST_AUTH     = 1;
    public static final int PROPRIETARY_AUTH = 2;
    public static final int NONE_AUTH       = 3;
    public static final int NTLM_AUTH       = 4;
    public static final int NEGOTIATE_AUTH  = 5;

    public static final int TUNNEL_AUTO   = 0;
    public static final int TUNNEL_ALWAYS = 1;
    public static final int TUNNEL_NEVER  = 2;

    /**
     * Sent as the client's UserAgent config on every live execute; setUserAgent2 replaces it for
     * later calls. The scripted replay path never reads it.
     */
    protected String userAgent2 = "Sample Provider Engine - www.provider.example - Accepts: gzip";
    
    /**
     * Bytes of the most recent blob passed to writeBlob; stays null until that callback runs and
     * is exposed by getFileContent.
     */
    private byte[] fileContent = null;
    /**
     * Decoded response text: set from the scripted ResponseLines in runTestFile, or decoded from
     * bodyBytes after a live request. execute clears it to null at the start of each live call,
     * and getResponseStream returns null while it is null.
     */
    private String responseBody = null;
    /**
     * Every message passed to writeText, in arrival order. Nothing in this class clears it, so
     * messages from several executes on one instance accumulate.
     */
    private Vector logMessages = new Vector();

    /**
     * Status line parts. writeCodeMessage, writeError and writeTableRef overwrite them from client
     * events; getStatusLine and getResponseText join them. runTestFile does not touch them, so
     * after a scripted replay they keep their previous values, 0 and empty text on a new object.
     */
    private String statusText = "";
    private int statusCode = 0;
    /**
     * HTTP version shown in the status line; only writeTableRef changes it. It is separate from
     * the inherited httpVersion that execute sends as the HTTPVersion config.
     */
    private String httpVersion2 = "1.1";

    /**
     * Optional downstream writer. Each write method forwards to it first when it is non-null, and
     * runTestFile feeds it the scripted body in chunks.
     */
    private ResultWriter listener5 = null;

    /**
     * Index of the next test-file block to replay. Being static, it is shared by every instance of
     * the class, so consecutive runTestFile calls from different objects step through the same
     * sequence until resetTestIndex sets it back to the first block.
     */
    private static int testIndex = 0;

    public TestableHttpConnection() {
        super();
    }
        
    public TestableHttpConnection(SchemaAccessor config) throws EngineException  {
        super(config);
    }

    public TestableHttpConnection(String url, SchemaAccessor config) throws EngineException  {
        super(url, config);
    }

    /**
     * Creates the multipart boundary: sessionId gets a marker string containing the current time
     * in milliseconds, and rawResponse gets the delimiter line, two dashes followed by that
     * boundary, encoded with charset. Every caller first checks sessionId for emptiness, so the
     * same boundary is reused by buildFormFields, setHeader and both multipart paths of execute.
     */
    private void initMultipartBoundary() throws ExceptionWrapper {
        // init multi-part form data
        sessionId = "####RSSBus.IHttpService." + new Date().getTime() + ".RSSBus.IHttpService####";
        rawResponse = StringUtil.getBytes("--" + sessionId, charset);
    }

    /**
     * Restarts scripted replay at the first block of the test file for every instance, because
     * testIndex is static.
     */
    public static void resetTestIndex() {
        testIndex = 0;
    }

    /**
     * Replays one scripted exchange. Directive lines hold '|' separated settings such as
     * RequestLines=a,b, ResponseHeaders=a,b and ResponseLines=a,b (1-based inclusive line ranges),
     * ValidateRequest, CaseInsensitive, ValidateUrl, ValidateHttpMethod and NextData=n, the
     * 1-based line of the next directive. The chosen block is checked against this.url,
     * this.method and data, then its header lines go into extraHeaders and its response lines
     * become responseBody and bodyBytes. Any mismatch or malformed range throws ExceptionWrapper.
     */
    public void runTestFile() throws FunctionException {
        
        String htmlTestDocument = StringUtil.readTextFile(config.getValue("__httptestfile"));
        int nextData;
        String lineSeperator = "\r\n";
        String[] allLines, arrayLines;
        String requestText = "", responseText = "";
        String validateRequest = "xml";
        int idx, p;
        int requestStart = -1, requestEnd = -1, headerStart = -1, headerEnd = -1, responseStart = -1, responseEnd = -1, jdx;
        boolean isCaseSensitive = true;
        String validateurl = null, validatemethod = null;

        // Chooses CRLF if any occurs, else LF, else an empty separator. With an empty separator
        // the directive loop below is skipped, so no ranges are read and the replay yields an
        // empty body without any validation.
        if (htmlTestDocument.indexOf(lineSeperator) > -1) {
            lineSeperator = "\r\n";
        } else {
            if (htmlTestDocument.indexOf("\n") > -1) {
                lineSeperator = "\n";
            } else {
                lineSeperator = "";
            }
        }

        allLines = StringUtil.splitByString(htmlTestDocument, lineSeperator);

        if (lineSeperator.length() > 0) {
            for (idx = 0, jdx = 0; ; idx = nextData - 1) {
                if (idx >= allLines.length) {
                    throw new ExceptionWrapper("The working line: " + idx + " is greater than file lines.");
                }

                // Only these three are reset per block. Ranges, ValidateRequest and
                // CaseInsensitive keep values from blocks visited earlier in the walk unless a
                // later block sets them again.
                nextData = -1;
                validateurl = null;
                validatemethod = null;

                // Tokens are trimmed and their keys matched without regard to case; unknown tokens
                // are ignored.
                arrayLines = StringUtil.splitByChar(allLines[idx], '|');

                for (p = 0; p < arrayLines.length; p++) {
                    arrayLines[p] = arrayLines[p].trim();
                    if (arrayLines[p].toLowerCase().startsWith("requestlines=")) {
                        arrayLines[p] = arrayLines[p].substring(13);
                        if (arrayLines[p].indexOf(",") > 0 && arrayLines[p].indexOf(",") < arrayLines[p].length()) {
                            requestStart = StringUtil.parseInt(arrayLines[p].substring(0, arrayLines[p].indexOf(",")));
                            requestEnd = StringUtil.parseInt(arrayLines[p].substring(arrayLines[p].indexOf(",") + 1));
                        }

                    } else if (arrayLines[p].toLowerCase().startsWith("responselines=")) {
                        // Same parsing as RequestLines after the 14-character key; these bounds
                        // select the scripted response body.
                        arrayLines[p] = arrayLines[p].substring(14);
                        if (arrayLines[p].indexOf(",") > 0 && arrayLines[p].indexOf(",") < arrayLines[p].length()) {
                            responseStart = StringUtil.parseInt(arrayLines[p].substring(0, arrayLines[p].indexOf(",")));
                            responseEnd = StringUtil.parseInt(arrayLines[p].substring(arrayLines[p].indexOf(",") + 1));
                        }

                    } else if (arrayLines[p].toLowerCase().startsWith("responseheaders=")) {
                        // Same parsing after the 16-character key; these bounds select lines of
                        // the form Name: Value that become response headers.
                        arrayLines[p] = arrayLines[p].substring(16);
                        if (arrayLines[p].indexOf(",") > 0 && arrayLines[p].indexOf(",") < arrayLines[p].length()) {
                            headerStart = StringUtil.parseInt(arrayLines[p].substring(0, arrayLines[p].indexOf(",")));
                            headerEnd = StringUtil.parseInt(arrayLines[p].substring(arrayLines[p].indexOf(",") + 1));
                        }


                    } else if (arrayLines[p].toLowerCase().startsWith("validaterequest=")) {
                        // Kept as written; it is lowercased only when compared with xml, json and
                        // text after the loop.
                        validateRequest = arrayLines[p].substring(16);

                    } else if (arrayLines[p].toLowerCase().equals("caseinsensitive")) {
                        // Makes element, prefix and attribute-name comparisons ignore case; values
                        // and text-mode requests are still compared exactly.
                        isCaseSensitive = false;

                    } else if (arrayLines[p].toLowerCase().startsWith("nextdata=")) {
                        // A block without NextData leaves nextData at -1, which ends the walk
                        // below.
                        nextData = StringUtil.parseInt(arrayLines[p].substring(9));

                    } else if (arrayLines[p].toLowerCase().startsWith("validateurl=")) {
                        validateurl = arrayLines[p].substring(12);
                    } else if (arrayLines[p].toLowerCase().startsWith("validatehttpmethod=")) {
                        validatemethod = arrayLines[p].substring(19);
                    }

                }

                // A block without NextData is final: it is used without advancing testIndex, so
                // every later call that reaches it replays it again.
                if (nextData == -1) {
                    break;
                }

                // The block whose position in the chain equals testIndex is used, and testIndex
                // advances so the next call replays the following block.
                if (jdx == testIndex) {
                    testIndex++;
                    break;
                } else {
                    jdx++;
                }

            }

        }

        // The URL must match exactly, including case; the method below is compared ignoring case.
        if (validateurl != null && !validateurl.equals(this.url)) {
            throw new ExceptionWrapper("The submitted url does not match the expected url.\r\nSubmitted " + url + ".\r\nExpected " + validateurl);
        }
        if (validatemethod != null && !validatemethod.equalsIgnoreCase(this.method)) {
            throw new ExceptionWrapper("The submitted method does not match the expected method. Submitted " + this.method + ". Expected " + validatemethod + ".");
        }

        // Remembers that a request range was given, so the submitted data is validated after the
        // response parts are gathered.
        int hasRequest = 0;
        if (requestEnd > -1 || requestStart > -1) {
            hasRequest = 1;
            // A range is accepted only when 1 <= start <= end <= line count; for RequestLines=3,5
            // in a 10-line file, indexes 2 to 4 are joined, each line followed by CRLF. Anything
            // else throws.
            if (requestEnd > requestStart - 1 && requestStart - 1 > -1 && requestEnd <= allLines.length) {
                for (idx = requestStart - 1; idx < requestEnd; idx++) {
                    requestText += allLines[idx] + "\r\n";
                }
            } else {
                throw new ExceptionWrapper("There is a problem with the test. Please make sure the RequestLines are set properly.");
            }
        }

        String headerName, headerValue, line;
        if (headerEnd > -1 || headerStart > -1) {
            // Uses the same bounds rule. Names are lowercased before going into extraHeaders, and
            // entries are added to whatever that table already holds because this path does not
            // reset it.
            if (headerEnd > headerStart - 1 && headerStart - 1 > -1 && headerEnd <= allLines.length) {
                for (idx = headerStart - 1; idx < headerEnd; idx++) {
                    line = allLines[idx];
                    try {
                        // Splits at the first ': '. A line without it makes substring get -1 and
                        // throw, which is reported as a malformed ResponseHeaders setting.
                        headerName = line.substring(0, line.indexOf(": "));
                        headerValue = line.substring(line.indexOf(": ") + 2);
                        extraHeaders.put(headerName.toLowerCase(), headerValue);
                    } catch (Exception exc) {
                        throw new ExceptionWrapper("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
                    }
                }
            } else {
                throw new ExceptionWrapper("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
            }
        }

        if (responseEnd > -1 || responseStart > -1) {

            // Same bounds rule as RequestLines; the joined lines, each ending in CRLF, become the
            // response body.
            if (responseEnd > responseStart - 1 && responseStart - 1 > -1 && responseEnd <= allLines.length) {
                for (idx = responseStart - 1; idx < responseEnd; idx++) {
                    responseText += allLines[idx] + "\r\n";
                }
            } else {
                throw new ExceptionWrapper("There is a problem with the test. Please make sure the ResponseLines are set properly.");
            }
        }
        if (hasRequest != 0) {

            // When a request range is set, empty submitted data fails before any comparison.
            if(StringUtil.isNullOrEmpty(data)) {
                throw new ExceptionWrapper("Component failed to submit postdata when postdata was expected.");
            }

            // XML and JSON are compared structurally node by node, text is compared whole; the
            // mode name is matched without regard to case.
            if (validateRequest.toLowerCase().equals("xml")) {
                XmlNode actualXmlNode = new XmlNode();
                XmlNode expectedXmlNode = new XmlNode();
                actualXmlNode.config("ResolveXPathOnSet=false");
                expectedXmlNode.config("ResolveXPathOnSet=false");
                actualXmlNode.setInput(data);
                expectedXmlNode.setInput(requestText);
                // Both cursors start at the same path so the recursive comparison below walks the
                // two trees in step.
                actualXmlNode.setXPath("/[1]");
                expectedXmlNode.setXPath("/[1]");
                this.compareXmlNodes(actualXmlNode, expectedXmlNode, isCaseSensitive);
            } else if (validateRequest.toLowerCase().equals("json")) {
                JsonNode actualJsonNode = new JsonNode();
                JsonNode expectedJsonNode = new JsonNode();

                actualJsonNode.setInput(data);
                expectedJsonNode.setInput(requestText);

                actualJsonNode.setXPath("/");
                expectedJsonNode.setXPath("/");
                this.compareJsonNodes(actualJsonNode, expectedJsonNode, isCaseSensitive);
            } else if (validateRequest.toLowerCase().equals("text")) {
                // Both sides are trimmed only at the ends; the comparison is case-sensitive even
                // with CaseInsensitive.
                if (!requestText.trim().equals(data.trim())) {
                    throw new ExceptionWrapper("The submitted request text does not match the expected request text.");
                }
            } else {
                throw new ExceptionWrapper("Unable to validate a request of type " + validateRequest + ". Only XML, JSON, and TEXT are currently supported.");
            }
        }

        // The body is set even without ResponseLines, as an empty string. bodyBytes are always
        // UTF-8 here, while getResponseStream re-encodes responseBody with charset.
        this.responseBody = responseText;
        this.bodyBytes = StringUtil.getUtf8Bytes(responseText);
        
        if(this.listener5 != null) {
            // Splits bodyBytes into pieces of at most markLen bytes. Example with 2500 bytes:
            // cursor moves 0 to 1024, 1024 to 2048, then 2048 to 2500, giving pieces of 1024, 1024
            // and 452 bytes. An empty body sends nothing.
            int cursor = 0, mark = 0, markLen = 1024, count = 0;

            // hand the body to the listener in chunks of at most markLen bytes
            while (cursor < bodyBytes.length) {
                mark = cursor;
                cursor += (cursor + markLen) < bodyBytes.length ? markLen : bodyBytes.length - cursor;
                byte[] cursorBuffer = new byte[cursor - mark];

                for (count = 0; count < cursorBuffer.length; count++) {
                    cursorBuffer[count] = bodyBytes[mark + count];
                }

                // Each piece goes straight to the listener, not through this object's writeRecord;
                // the second argument is the piece length.
                this.listener5.writeRecord(1, cursor - mark, 10, cursorBuffer);
            }
        }        
        
    }


    /**
     * Checks that the nodes at the two cursors' current paths match, then recurses into each
     * child. Name and prefix obey isCaseSensitive; child and attribute counts must be equal;
     * attributes are compared by position, so the same attributes in another order fail. The first
     * mismatch throws ExceptionWrapper naming the expected element.
     */
    private void compareXmlNodes(XmlNode actualXMLNode, XmlNode expectedXMLNode, boolean isCaseSensitive) throws FunctionException {

        if ((!isCaseSensitive && !expectedXMLNode.getName().toLowerCase().equals(actualXMLNode.getName().toLowerCase())) || (isCaseSensitive && !expectedXMLNode.getName().equals(actualXMLNode.getName()))) {
            throw new ExceptionWrapper("Element names do not match. Expected " + expectedXMLNode.getName() + " but found " + actualXMLNode.getName());
    }
        
        if ((!isCaseSensitive && !expectedXMLNode.getPrefix().toLowerCase().equals(actualXMLNode.getPrefix().toLowerCase())) || (isCaseSensitive && !expectedXMLNode.getPrefix().equals(actualXMLNode.getPrefix()))) {
            throw new ExceptionWrapper("Prefixes do not match. For element " + expectedXMLNode.getName() + " expected prefix " + expectedXMLNode.getPrefix() + " but found " + actualXMLNode.getPrefix());
        }

            if (expectedXMLNode.getChildCount() != actualXMLNode.getChildCount()) {
                throw new ExceptionWrapper("Children count does not match for element " + expectedXMLNode.getName() + ".");
        }
        
            if (expectedXMLNode.getAttributeCount() != actualXMLNode.getAttributeCount()) {
                throw new ExceptionWrapper("Attribute count does not match for element " + expectedXMLNode.getName() + ".");
        }
        
        // Attribute i of the expected element is compared only with attribute i of the actual one;
        // the counts already match, so indexes stay in range.
        for (int idx = 0; idx < expectedXMLNode.getAttributeCount(); idx++) {
                if ((isCaseSensitive && !expectedXMLNode.getAttributeName(idx).equals(actualXMLNode.getAttributeName(idx))) ||
                        (!isCaseSensitive && !expectedXMLNode.getAttributeName(idx).toLowerCase().equals(actualXMLNode.getAttributeName(idx).toLowerCase()))
                    ) {
                    throw new ExceptionWrapper("Attributes do not match for element " + expectedXMLNode.getName() + ". Expected attribute named " + expectedXMLNode.getAttributeName(idx) + " but instead found " + actualXMLNode.getAttributeName(idx) + ".");
            }
            if ((isCaseSensitive && !expectedXMLNode.getAttributePrefix(idx).equals(actualXMLNode.getAttributePrefix(idx))) ||
                    (!isCaseSensitive && !expectedXMLNode.getAttributePrefix(idx).toLowerCase().equals(actualXMLNode.getAttributePrefix(idx).toLowerCase()))
                ) {
                throw new ExceptionWrapper("Attribute prefixes do not match for element " + expectedXMLNode.getName() + " attribute " + expectedXMLNode.getAttributeName(idx) + ". Expected prefix " + expectedXMLNode.getAttributePrefix(idx) + " but instead found " + actualXMLNode.getAttributePrefix(idx) + ".");
            }
            // Attribute values are compared exactly whatever isCaseSensitive says.
            if (!expectedXMLNode.getAttributeValue(idx).equals(actualXMLNode.getAttributeValue(idx))) {
                throw new ExceptionWrapper("Attribute values do not match for element " + expectedXMLNode.getName() + " attribute " + expectedXMLNode.getAttributeName(idx) + ". Expected value " + expectedXMLNode.getAttributeValue(idx) + " but instead found " + actualXMLNode.getAttributeValue(idx) + ".");
        }
        
        }

        // an expected value of "*" matches any value
        if (!"*".equals(expectedXMLNode.getValue())) {
            // Element values other than the wildcard must match exactly, including case.
            if (!expectedXMLNode.getValue().equals(actualXMLNode.getValue())) {
                throw new ExceptionWrapper("Element values do not match. Expected element " + expectedXMLNode.getName() + " to have value " + expectedXMLNode.getValue() + ", but instead found " + actualXMLNode.getValue() + ".");
            }
        }


        String xpath;
        // The cursors are shared state: each child is visited by appending /[n] (1-based) to the
        // parent path, and the parent path is restored afterwards so the next sibling's path is
        // built from it. Both nodes take the expected node's path, keeping them aligned.
        for (int idx = 0; idx < expectedXMLNode.getChildCount(); idx++) {
            xpath = expectedXMLNode.getXPath();
            expectedXMLNode.setXPath(xpath + "/[" + (idx + 1) + "]");
            actualXMLNode.setXPath(xpath + "/[" + (idx + 1) + "]");

            compareXmlNodes(actualXMLNode, expectedXMLNode, isCaseSensitive);
            expectedXMLNode.setXPath(xpath);
            actualXMLNode.setXPath(xpath);
        }

    }


    /**
     * JSON counterpart of compareXmlNodes with no prefixes, attributes or wildcard: names obey
     * isCaseSensitive, child counts must be equal, values must match exactly, and children are
     * walked by position with the same path save and restore.
     */
    private void compareJsonNodes(JsonNode actualJSONNode, JsonNode expectedJSONNode, boolean isCaseSensitive) throws FunctionException {
        

        if ((!isCaseSensitive && !expectedJSONNode.getName().toLowerCase().equals(actualJSONNode.getName().toLowerCase())) || (isCaseSensitive && !expectedJSONNode.getName().equals(actualJSONNode.getName()))) {
            throw new ExceptionWrapper("Element names do not match. Expected " + expectedJSONNode.getName() + " but found " + actualJSONNode.getName());
        }

        if (expectedJSONNode.getChildCount() != actualJSONNode.getChildCount()) {
            throw new ExceptionWrapper("Children count does not match for element " + expectedJSONNode.getName() + ".");
        }

        if (!expectedJSONNode.getValue().equals(actualJSONNode.getValue())) {
            throw new ExceptionWrapper("Element values do not match. Expected element " + expectedJSONNode.getName() + " to have value " + expectedJSONNode.getValue() + ", but instead found " + actualJSONNode.getValue() + ".");
        }


        String xpath;
        for (int idx = 0; idx < expectedJSONNode.getChildCount(); idx++) {
            xpath = expectedJSONNode.getXPath();
            expectedJSONNode.setXPath(xpath + "/[" + (idx + 1) + "]");
            actualJSONNode.setXPath(xpath + "/[" + (idx + 1) + "]");

            compareJsonNodes(actualJSONNode, expectedJSONNode, isCaseSensitive);
            expectedJSONNode.setXPath(xpath);
            actualJSONNode.setXPath(xpath);
        }

    }


    /**
     * Sends the configured request through a new HttpClient4 and fills bodyBytes, responseBody and
     * extraHeaders from the reply, while client events arrive through the write methods. With a
     * test file configured it replays instead and returns without creating a client.
     */
    @Override
    protected void execute() throws FunctionException {
        
        //If there is a test file then process in the test file rather than
        //issuing an http reqwuest.
        if(!StringUtil.isNullOrEmpty(this.config.getValue("__httptestfile"))) {
            this.runTestFile();
            return;
        } 

        String headerValue;
        String headerName;
        int idx;
        Enumeration keys;

        // Passing this makes the object the client's ResultWriter, so status, cookie and blob
        // events land in the write methods below.
        HttpClient4 sub = new HttpClient4(this);
        // These settings go to the client before any caller-supplied internalConfigs. Entries in
        // internalConfigs are applied later, so they can override them.
        sub.config("OutBufferSize=0x10100");
        sub.config("InBufferSize=0x10100");
        sub.config("SynchronizeEvents=false");
        sub.config("SSLIncludeCertChain=True");
        // UsePlatformHTTP is read as a boolean with false given as the default.
        if (StringUtil.toBoolean(this.config.getValue("UsePlatformHTTP"), false)) {
            sub.config("UsePlatformHTTPClient=true");
        }
        if (this.useManagedSecurityApi) {
            sub.config("UseManagedSecurityAPI=true");
        }
        sub.setEnabled(true);
        sub.config("UserAgent=" + this.getUserAgent2());
        if (!StringUtil.isNullOrEmpty(this.recordToFile)) {
            // The file name is wrapped in double quotes in the config string, as are the
            // Authorization and Kerberos SPN values below.
            sub.config("RecordToFile=\"" + this.recordToFile + "\"");
        }
        if (!StringUtil.isNullOrEmpty(this.config.getValue("authorization"))) {
            sub.config("Authorization=\"" + this.config.getValue("authorization") + "\"");
        }
        if (this.internalConfigs != null && this.internalConfigs.length > 0) {
            for (idx = 0; idx < this.internalConfigs.length; idx++) {
                sub.config(this.internalConfigs[idx]);
            }
        }

        // Clears result state at the start of each live execute so headers and cookies from an
        // earlier request do not carry over.
        this.responseBody = null;
        this.responseHeaders = new Hashtable();
        this.extraHeaders = new Hashtable();
        sub.setUrl(this.url);

        if (!StringUtil.isNullOrEmpty(this.authScheme)) {
            if (this.authScheme.equalsIgnoreCase("basic")) {
                // An unrecognised scheme leaves the client's default in place.
                sub.setAuthScheme(BASIC_AUTH);
            } else if (this.authScheme.equalsIgnoreCase("digest")) {
                sub.setAuthScheme(DIGEST_AUTH);
            } else if (this.authScheme.equalsIgnoreCase("none")) {
                sub.setAuthScheme(NONE_AUTH);
            } else if (this.authScheme.equalsIgnoreCase("ntlm")) {
                sub.setAuthScheme(NTLM_AUTH);
            } else if (this.authScheme.equalsIgnoreCase("negotiate")) {
                sub.setAuthScheme(NEGOTIATE_AUTH);
                // KDC and realm are sent only with the negotiate scheme, while the SPN below is
                // sent whenever set, whatever the scheme.
                if (!StringUtil.isNullOrEmpty(this.kerberosKdc)) {
                    sub.config("KerberosKDC=" + this.kerberosKdc);
                }
                if (!StringUtil.isNullOrEmpty(this.kerberosRealm)) {
                    sub.config("KerberosRealm=" + this.kerberosRealm);
                }
            }
        }
        if (!StringUtil.isNullOrEmpty(this.kerberosSpn)) {
            sub.config("KerberosSPN=\"" + this.kerberosSpn + "\"");
        }

        // A POST with encType querystring is turned into a GET here: this.method itself becomes
        // "get", so the change persists on the object, and the form parameters move into the URL
        // query.
        if (this.method.equalsIgnoreCase("post") && !StringUtil.isNullOrEmpty(this.encType) && this.encType.equalsIgnoreCase("querystring")) {
            this.method = "get";
            sub.setUrl(this.url + "?" + this.toQueryString(this.formParams));
        }

        // Uses the inherited httpVersion, not httpVersion2, which is filled from writeTableRef.
        sub.config("HTTPVersion=" + this.httpVersion);

        // A non-null inputsource is opened and streamed as the upload body; a failure to open is
        // rethrown as ExceptionWrapper carrying only the original message.
        if (this.config.getValue("inputsource") != null) {
            InputStream stream;
            try {
                stream = StringUtil.openRead(this.config, this.config.getValue("inputsource"));
            } catch (Exception e) {
                throw new ExceptionWrapper(e.getMessage());
            }
            sub.setUploadStream(stream);
        }

        // Redirect following is set to 1 only when the managed security API is in use, otherwise
        // to 0.
        if (this.useManagedSecurityApi) {
            sub.setFollowRedirects(1);
        } else {
            sub.setFollowRedirects(0);
        }

        // Each cookie name and value pair is added to the client individually; values are cast to
        // String, so the table must hold strings.
        if (this.cookies != null && this.cookies.size() > 0) {
            keys = this.cookies.keys();
            while (keys.hasMoreElements()) {
                headerName = (String) keys.nextElement();
                sub.addCookie(headerName, (String) this.cookies.get(headerName));
            }
        }

        // Joins headers as Name: Value lines separated by CRLF; an empty or null value is written
        // as two double-quote characters. Example: {a=1, b=} gives a: 1, CRLF, b: "". Order
        // follows the Hashtable enumeration.
        if (this.headers != null && this.headers.size() > 0) {
            StringBuffer otherHeaders = new StringBuffer();
            keys = this.headers.keys();
            while (keys.hasMoreElements()) {
                headerName = (String) keys.nextElement();
                headerValue = (String) this.headers.get(headerName);
                otherHeaders.append(headerName);
                otherHeaders.append(": ");
                if (StringUtil.isNullOrEmpty(headerValue)) {
                    otherHeaders.append("\"\"");
                } else {
                    otherHeaders.append(headerValue);
                }
                otherHeaders.append("\r\n");
            }
            // Drops the final CRLF; the table is non-empty here, so the buffer holds at least one
            // line.
            sub.setOtherHeaders(otherHeaders.toString().substring(0, otherHeaders.length() - 2));
        }

        if (!StringUtil.isNullOrEmpty(this.config.getValue("from"))) {
            sub.setFrom(this.config.getValue("from"));
        }
        sub.setTimeout(this.timeout);
        if (!StringUtil.isNullOrEmpty(this.referer)) {
            sub.setReferer(this.referer);
        }
        if (!StringUtil.isNullOrEmpty(this.user)) {
            sub.setUser(this.user);
        }
        if (!StringUtil.isNullOrEmpty(this.password)) {
            sub.setPassword(this.password);
        }

        // Proxy settings apply only when proxy auto-detection is not "true".
        if (!StringUtil.isNullOrEmpty(this.proxyServer) && !this.proxyAuto.equals("true")) {
            // proxyAuto is compared with equals above, so it must be non-null whenever proxyServer
            // is set.
            sub.setProxy(this.proxyServer, this.proxyPort);
            String proxyScheme = this.getProxyAuthScheme();
            // Proxy schemes map like the server ones plus proprietary; unrecognised text leaves
            // the client default.
            if (!StringUtil.isNullOrEmpty(proxyScheme)) {
                if (proxyScheme.equalsIgnoreCase("basic")) {
                    sub.setProxyAuthScheme(BASIC_AUTH);
                } else if (proxyScheme.equalsIgnoreCase("digest")) {
                    sub.setProxyAuthScheme(DIGEST_AUTH);
                } else if (proxyScheme.equalsIgnoreCase("proprietary")) {
                    sub.setProxyAuthScheme(PROPRIETARY_AUTH);
                } else if (proxyScheme.equalsIgnoreCase("none")) {
                    sub.setProxyAuthScheme(NONE_AUTH);
                } else if (proxyScheme.equalsIgnoreCase("ntlm")) {
                    sub.setProxyAuthScheme(NTLM_AUTH);
                } else if (proxyScheme.equalsIgnoreCase("negotiate")) {
                    sub.setProxyAuthScheme(NEGOTIATE_AUTH);
                }
            }
            if (!StringUtil.isNullOrEmpty(this.proxyUser)) {
                sub.setProxyUser(this.proxyUser);
            }
            if (!StringUtil.isNullOrEmpty(this.proxyPassword)) {
                sub.setProxyPassword(this.proxyPassword);
            }
            String proxyAuthorization = this.proxyAuthToken;
            if (!StringUtil.isNullOrEmpty(proxyAuthorization)) {
                sub.config("ProxyAuthorization=" + proxyAuthorization);
            }
            String proxySsl = this.proxySslType;
            // Proxy SSL modes map to 0 auto, 1 always, 2 never and 3 tunnel; other text leaves the
            // client default. proxySslType must be non-null here.
            if (proxySsl.equalsIgnoreCase("auto")) {
                sub.setProxySsl(0);
            } else if (proxySsl.equalsIgnoreCase("always")) {
                sub.setProxySsl(1);
            } else if (proxySsl.equalsIgnoreCase("never")) {
                sub.setProxySsl(2);
            } else if (proxySsl.equalsIgnoreCase("tunnel")) {
                sub.setProxySsl(3);
            }
        }

        if (!StringUtil.isNullOrEmpty(this.getFirewallServer())) {
            // The firewall is reset before the new host, port and credentials are applied; the
            // password is set only when a user is set.
            sub.resetFirewall();
            sub.setFirewallHost(this.getFirewallServer());
            sub.setFirewallPort(this.getFirewallPort());
            String firewallUser = this.getFirewallUser();
            if (!StringUtil.isNullOrEmpty(firewallUser)) {
                sub.setFirewallUser(firewallUser);
                sub.setFirewallPassword(this.getFirewallPassword());
            }
            String firewallType = this.getFirewallType();
            // Firewall types map to 0 none, 1 tunnel, 2 socks4 and 3 socks5; other text leaves
            // whatever the reset left.
            if (firewallType.equalsIgnoreCase("none")) {
                sub.setFirewallType(0);
            } else if (firewallType.equalsIgnoreCase("tunnel")) {
                sub.setFirewallType(1);
            } else if (firewallType.equalsIgnoreCase("socks4")) {
                sub.setFirewallType(2);
            } else if (firewallType.equalsIgnoreCase("socks5")) {
                sub.setFirewallType(3);
            }
        }

        // PATCH, PUT and plain POST send these bytes of data encoded with charset, while the
        // multipart paths build their own body.
        byte[] rawMessageBytes = StringUtil.getBytes(data, charset);

        if (this.method.equalsIgnoreCase("patch")) {
            sub.setHttpMethod("PATCH");
            sub.setContentType(contentType);
            sub.setPostData(rawMessageBytes);
        } else if (this.method.equalsIgnoreCase("put")) {
            sub.setHttpMethod("PUT");
            sub.setContentType(contentType);
            sub.setPostData(rawMessageBytes);
        } else if (this.method.equalsIgnoreCase("post")) {
            //We need to set the contentType first.
            sub.setContentType(contentType);

            if (this.encType.equalsIgnoreCase("querystring")) {
                sub.setUrl(this.url + "?" + this.toQueryString(this.formParams));
                sub.setHttpMethod("GET");
            } else if (this.encType.equalsIgnoreCase("multipartformdata")) {
                // Both multipart paths create the boundary lazily, as buildFormFields and
                // setHeader do, so all parts share one delimiter.
                if (StringUtil.isNullOrEmpty(sessionId)) {
                    initMultipartBoundary();
                }

                sub.setHttpMethod("POST");
                sub.setContentType("multipart/form-data; boundary=\"" + sessionId + "\"");

                byte[] finalResponse;
                byte[] validateBytes;
                byte[] uriVal = new byte[]{10};
                int pos = uriVal.length;
                // Layout: a leading LF, the delimiter line, an LF, then the form fields. With a
                // 10-byte delimiter the first buffer is 12 bytes: LF at 0, delimiter at 1 to 10,
                // LF at 11; form field bytes are appended from 12.
                finalResponse = this.copyBytesResized(uriVal, uriVal.length + this.rawResponse.length + 1);
                this.copyBytesInto(this.rawResponse, finalResponse, pos);
                finalResponse[finalResponse.length - 1] = 10;
                validateBytes = StringUtil.getBytes(this.buildFormFields(this.formParams), charset);
                pos = finalResponse.length;
                finalResponse = this.copyBytesResized(finalResponse, finalResponse.length + validateBytes.length);
                this.copyBytesInto(validateBytes, finalResponse, pos);
                sub.setPostData(finalResponse);
            } else {
                sub.setHttpMethod("POST");

                // Plain POST sends data when present, otherwise the form parameters URL-encoded as
                // a query string.
                if (rawMessageBytes == null || rawMessageBytes.length == 0) {
                    rawMessageBytes = StringUtil.getBytes(this.toQueryString(this.formParams), charset);
                }

                // contentType was set above, so this default applies only when the caller left it
                // empty.
                if (StringUtil.isNullOrEmpty(sub.getContentType())) {
                    sub.setContentType("application/x-www-form-urlencoded");
                }

                sub.setPostData(rawMessageBytes);
            }
        } else if (this.method.equalsIgnoreCase("get")) {
            sub.setHttpMethod("GET");
        } else if (this.method.equalsIgnoreCase("delete")) {
            sub.setHttpMethod("DELETE");
        } else if (this.method.equalsIgnoreCase("upload")) {
            if (StringUtil.isNullOrEmpty(sessionId)) {
                initMultipartBoundary();
            }

            sub.setHttpMethod("POST");
            sub.setContentType("multipart/form-data; boundary=\"" + sessionId + "\"");
            // Upload body layout: boundary line, LF, then the form fields (only when there are
            // any), then the file parts collected by setHeader in requestBytes.
            byte[] finalResponse = this.copyBytesResized(new byte[] {}, this.rawResponse.length + 1);
            this.copyBytesInto(this.rawResponse, finalResponse, 0);
            finalResponse[this.rawResponse.length] = 10;

            if (this.formParams != null && this.formParams.size() > 0) {
                int cursor = finalResponse.length;
                byte[] validateBytes = StringUtil.getBytes(this.buildFormFields(this.formParams), charset);
                finalResponse = this.copyBytesResized(finalResponse, finalResponse.length + validateBytes.length);
                this.copyBytesInto(validateBytes, finalResponse, cursor);
            }

            // requestBytes holds the file parts appended by setHeader, each already ending with a
            // delimiter line and LF.
            if (requestBytes != null && requestBytes.length > 0) {

                int goTo = finalResponse.length;
                finalResponse = this.copyBytesResized(finalResponse, finalResponse.length + requestBytes.length);
                this.copyBytesInto(requestBytes, finalResponse, goTo);

            }

            sub.setPostData(finalResponse);

        }

        try {
            sub.setTransferLimit(0L);

            if (!StringUtil.isNullOrEmpty(logFile)) {
                FileLogger.forFile(logFile).log(2, "[Request] {0} {1}", new String[] {this.method.toUpperCase(), sub.getUrl()});
            }

            // get, head and put use their own client calls; every other method, including post,
            // patch, delete and upload, goes through sub.post with the verb chosen above by
            // setHttpMethod left on the client.
            if (this.method.equalsIgnoreCase("get")) {
                sub.get(sub.getUrl());
            } else if (this.method.equalsIgnoreCase("head")) {
                sub.head(sub.getUrl());
            } else if (this.method.equalsIgnoreCase("put")) {
                sub.put(sub.getUrl());
            } else {
                sub.post(sub.getUrl());
            }

            // bodyBytes keeps the raw reply bytes; responseBody is decoded from them below.
            this.bodyBytes = sub.getTransferredData();


            // Header lines are split at the first ': '; lines without it are skipped. Names are
            // lowercased, and a repeated header keeps only its last value.
            String[] headers = StringUtil.splitByString(sub.getTransferredHeaders(), "\r\n");

            String key, value;
            for (int i = 0; i < headers.length; i++) {
                key = headers[i];
                if (key.indexOf(": ") > -1) {
                    value = key.substring(key.indexOf(": ") + 2);
                    key = key.substring(0, key.indexOf(": "));
                    // Don't handle cookies here; they are collected in writeColumn.
                    if (!key.equalsIgnoreCase("Set-Cookie")) {
                        extraHeaders.put(key.toLowerCase(), value);
                    }
                }
            }


            // getStatusMessage returns the stored content-type header and getCharset pulls its
            // charset parameter. Example: text/html; charset=UTF-8 gives UTF-8 for decoding; with
            // no parameter, or a name that makes decoding throw, the text is decoded with charset.
            String ct = this.getCharset(this.getStatusMessage());
            if (!StringUtil.isNullOrEmpty(ct)) {

                try {

                    responseBody = StringUtil.bytesToString(this.bodyBytes, ct);
                } catch (Exception ex) {

                    responseBody = StringUtil.bytesToString(this.bodyBytes, charset);
                }
            } else {

                responseBody = StringUtil.bytesToString(this.bodyBytes, charset);
            }
        } catch (Exception e) {
            // On failure responseBody still gets whatever the client transferred, decoded with
            // charset, before the error is rethrown.
            responseBody = StringUtil.bytesToString(sub.getTransferredData(), this.charset);

            //Add the exception to the top-level stack.
            throw new ExceptionWrapper(e);
        } finally {
            // Runs whether or not the request failed, so the log file records each attempt.
            if (!StringUtil.isNullOrEmpty(logFile)) {
                FileLogger.forFile(logFile).log(2, "[Response] {0}", new String[] {sub.getStatusLine()});

                StringBuilder rawMessage = new StringBuilder();
                if (!StringUtil.isNullOrEmpty(connectionId)) {
                    rawMessage.append("\t[Connection: ").append(connectionId).append("]\t");
                }
                rawMessage.append("[Request]\r\n[HTTP Headers]\r\n");

                rawMessage.append("HTTP Auth Scheme: ").append(sub.getAuthScheme());
                rawMessage.append("\r\nUser: ").append(sub.getUser());
                // Every password character is replaced with '*', so only its length appears in the
                // log.
                rawMessage.append("\r\nPassword: ").append(StringUtil.replaceAllRegex(sub.getPassword(), ".", "*"));
                rawMessage.append("\r\n");
                // NTLM with neither user nor password notes that cached credentials were used, and
                // adds a second note when the status recorded by the callbacks is 401.
                if (sub.getAuthScheme() == NTLM_AUTH) {
                    if (StringUtil.isNullOrEmpty(sub.getUser()) && StringUtil.isNullOrEmpty(sub.getPassword())) {
                        rawMessage.append("NTLM: User and password were not specified, using credentials from the credential cache.\r\n");
                        if (this.statusCode == 401) {
                            rawMessage.append("NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.\r\n");
                        }
                    }
                }
                if (sub.getAuthScheme() == NEGOTIATE_AUTH) {
                    String krbLevel = sub.config("KerberosLog");
                    rawMessage.append(krbLevel);
                }

                rawMessage.append(sub.config("SentHeaders"));

                // Request and response bodies are logged only in strict mode or at verbosity 4 and
                // above; headers are logged always.
                if (this.strictMode || this.verbosity >= 4) {
                    byte[] rawBytes = sub.getPostData();
                    if (rawBytes != null) {
                        rawMessage.append(StringUtil.bytesToUtf8String(rawBytes));
                    }
                }

                rawMessage.append("\r\n");
                FileLogger.forFile(logFile).log(3, rawMessage.toString());

                rawMessage.setLength(0);

                if (!StringUtil.isNullOrEmpty(connectionId)) {
                    rawMessage.append("\t[Connection: " + connectionId + "]\t");
                }
                rawMessage.append("[Response]\r\n[HTTP Headers]\r\n");
                rawMessage.append(sub.getStatusLine()).append("\r\n");
                rawMessage.append(sub.getTransferredHeaders());
                if (this.strictMode || this.verbosity >= 4) {
                    byte[] rawBytes = sub.getTransferredData();
                    if (rawBytes != null) {
                        rawMessage.append(StringUtil.bytesToUtf8String(rawBytes));
                    }

                }
                FileLogger.forFile(logFile).log(3, rawMessage.toString());
            }

            // The client is released in every case, after the logging that still reads from it.
            sub.dispose();

        }
    }
    

    /**
     * Returns the trimmed charset parameter of a content-type value, or an empty string when the
     * value is null, empty or has no usable charset. Parameters are split on ';' and the first
     * that starts with charset, ignoring case, and splits on '=' into exactly two parts wins;
     * charset= alone is skipped because split drops the trailing empty part.
     */
    public String getCharset(String contentType) {

        String retValue = "";

        if (contentType != null && contentType != "") {
            String[] parts = contentType.split(";");

            for (int i = 0; i < parts.length; i++) {
                String p = parts[i].trim();
                if (p.toLowerCase().startsWith("charset")) {
                    String[] subP = p.split("=");
                    if (subP.length == 2) {
                        retValue = subP[1].trim();
                        break;
                    }

                }
            }
        }
        return retValue;
    }


    /**
     * Joins the callback fields into a status line, for example HTTP/1.1 404 Not Found after
     * writeTableRef("1.1", 404, "Not Found").
     */
    @Override
    public String getResponseText() {
        final int MAX_WIDTH = 999;

        StringBuffer restbuff = new StringBuffer();

        restbuff.append("HTTP/");

        restbuff.append(this.httpVersion2);

        restbuff.append(" ");

        restbuff.append(this.statusCode);

        restbuff.append(" ");

        restbuff.append(this.statusText);

        return restbuff.toString();
    }

    /**
     * Same layout as getResponseText, built from httpVersion2, statusCode and statusText.
     */
    @Override
    public String getStatusLine() {
        final int MAX_WIDTH = 999;

        StringBuffer restbuff = new StringBuffer();

        restbuff.append("HTTP/");

        restbuff.append(this.httpVersion2);

        restbuff.append(" ");

        restbuff.append(this.statusCode);

        restbuff.append(" ");

        restbuff.append(this.statusText);

        return restbuff.toString();
    }

    @Override
    public int getStatusCode() {

        return this.statusCode;
    }

    /**
     * Despite the name, returns the content-type value stored in extraHeaders, or null when that
     * entry is missing or not a String; execute uses it to choose the decoding charset.
     */
    @Override
    public String getStatusMessage() {

        String retValue = null;

        Object respCode = extraHeaders.get("content-type");

        if (respCode instanceof String) {
            retValue = (String)respCode;
        }
        return retValue;
    }

    @Override
    public String getResponse() {
        return this.responseBody;
    }

    @Override
    public byte[] getResponseBytes() {
        return this.bodyBytes;
    }

    /**
     * Re-encodes responseBody with charset instead of using bodyBytes; returns null when no body
     * has been set.
     */
    @Override
    public ByteArrayInputStream getResponseStream() throws FunctionException {
        ByteArrayInputStream bais = null;

        if (this.responseBody != null) {
            bais = new ByteArrayInputStream(StringUtil.getBytes(this.responseBody, charset));
        }

        return bais;
    }

    public Vector getLogMessages() {
        return logMessages;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    /**
     * Builds one multipart part per entry: a Content-Disposition line naming the key, a blank
     * line, the URL-encoded value, an LF, the delimiter line and an LF. Lines end in LF only,
     * entry order follows the Hashtable enumeration, and every value must be a String.
     */
    private String buildFormFields(Hashtable ht) throws FunctionException {
        StringBuffer sb = new StringBuffer();
        Enumeration keys = ht.keys();
        String key;
        String lineFeed = "\n";
        String header;

        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            header = "Content-Disposition: form-data; name=\"" + key + "\"" + lineFeed + lineFeed;

            // Ensures rawResponse holds a delimiter before it is appended.
            if (StringUtil.isNullOrEmpty(this.sessionId)) {
                this.initMultipartBoundary();
            }

            sb.append(header);
            sb.append(StringUtil.urlEncode((String)ht.get(key)));

            sb.append('\n');
            sb.append(StringUtil.bytesToString(this.rawResponse, charset));
            sb.append('\n');

        }
        return sb.toString();
    }
 

    /**
     * Appends one file part to requestBytes: a Content-Disposition header with uri as field name
     * and val as file name, an octet-stream Content-Type and a blank line, then the file's bytes,
     * then LF, the delimiter line and LF. requestBytes must be non-null before the first call, and
     * calls must come before execute, whose upload path sends the accumulated parts.
     */
    @Override
    public void setHeader(String uri, String val) throws FunctionException {
        String loc = val;
        String header = "Content-Disposition: form-data; name=\"" + uri + "\"; filename=\"" + loc + "\"" + "\n" + "Content-Type: application/octet-stream" + "\n\n";

        int pos = requestBytes.length;

        if (StringUtil.isNullOrEmpty(this.sessionId)) {
            this.initMultipartBoundary();
        }

        byte[] headerBytes = StringUtil.getBytes(header, charset);
        requestBytes = copyBytesResized(requestBytes, requestBytes.length + headerBytes.length);
        copyBytesInto(headerBytes, requestBytes, pos);

        byte[] fileBytes = new byte[] {};
        try {
            // val serves both as the file name in the header and as the location read through
            // config.
            fileBytes = StringUtil.readBytes(config, loc);
        } catch (Throwable th) {
            // an unreadable file is sent as an empty part
        }
        pos = requestBytes.length;
        requestBytes = copyBytesResized(requestBytes, requestBytes.length + fileBytes.length);
        copyBytesInto(fileBytes, requestBytes, pos);

        pos = requestBytes.length;
        // Grows the buffer by the delimiter length plus two for the LF on each side. Example: with
        // 12 bytes so far and a 10-byte delimiter, LF goes at 12, the delimiter at 13 to 22 and LF
        // at 23, for 24 bytes.
        requestBytes = copyBytesResized(requestBytes, requestBytes.length + this.rawResponse.length + 2);
        requestBytes[pos] = 10;
        copyBytesInto(this.rawResponse, requestBytes, pos + 1);
        requestBytes[rawResponse.length + pos + 1] = 10;
    }

    //----------------------------- PASSTHROUGHS FOR ResultWriter --------------------------------
    public void writeCodeMessage(int code, String message) {
        if(this.listener5 != null) {
            this.listener5.writeCodeMessage(code, message);
        }
        // The status is recorded after forwarding, so getStatusCode and getStatusLine reflect the
        // latest code message.
        this.statusCode = code;
        this.statusText = message;
    }

    public void writeHost(String host, int port, String dscr) {
        if(this.listener5 != null) {
            this.listener5.writeHost(host, port, dscr);
        }
    }

    public void writeWarning(int code, String message) {
        if(this.listener5 != null) {
            this.listener5.writeWarning(code, message);
        }
    }

    public void writeCode(int type) {
        if(this.listener5 != null) {
            this.listener5.writeCode(type);
        }
    }

    public void writeError(int code, String message) {
        if(this.listener5 != null) {
            this.listener5.writeError(code, message);
        }

        // Errors also replace the status code and text, except when the StringUtil platform check
        // returns true, in which case only the listener sees them.
        if (!StringUtil.isGoogleAppEngine()) {
            this.statusCode = code;
            this.statusText = message;
        } 
     }

    public void writeFieldPair(String name, String value) {
        if(this.listener5 != null) {
            this.listener5.writeFieldPair(name, value);
        }
    }

    public void writeFlags(String id, boolean[] error) {
        if(this.listener5 != null) {
            this.listener5.writeFlags(id, error);
        }

        // With the managed security API in use, error[0] is forced true and both header tables are
        // emptied after the listener has seen the call; error must then have at least one element.
        if(this.useManagedSecurityApi) {
            error[0] = true;
            extraHeaders.clear();
            responseHeaders.clear();
        }
    }

    public void writeColumn(String key, String value, String format, String limit, String offset, boolean isSigned) {
        if(this.listener5 != null) {
            this.listener5.writeColumn(key, value, format, limit, offset, isSigned);
        }
        // Builds a Set-Cookie style value stored under key in responseHeaders: format becomes
        // expires, limit domain, offset path, and isSigned adds secure. Example: value id=7 with
        // limit d and offset / gives id=7; domain=d; path=/.
        String cookieHeaderValue = value;

        if (!StringUtil.isNullOrEmpty(format)) {
            cookieHeaderValue += "; expires=" + format;
        }
        if (!StringUtil.isNullOrEmpty(limit)) {
            cookieHeaderValue += "; domain=" + limit;
        }
        if (!StringUtil.isNullOrEmpty(offset)) {
            cookieHeaderValue += "; path=" + offset;
        }
        if (isSigned) {
            cookieHeaderValue += "; secure";
        }

        // The first value for a key is stored as a String; a second turns the entry into a Vector
        // holding both, and later ones are appended, so readers must handle both types.
        if (responseHeaders.containsKey(key)) {
            if (responseHeaders.get(key) instanceof Vector) {
                ((Vector)(responseHeaders.get(key))).add(cookieHeaderValue);
            } else {
                Vector vect = new Vector();
                vect.add((String)responseHeaders.get(key));
                vect.add(cookieHeaderValue);
                responseHeaders.remove(key);
                responseHeaders.put(key, vect);
            }
        } else {
            responseHeaders.put(key, cookieHeaderValue);
        }
    }

    public void writeTableRef(String identifier, int code, String message) {
        if(this.listener5 != null) {
            this.listener5.writeTableRef(identifier, code, message);
        }
        // identifier becomes the version shown in the status line, for example 1.1 in HTTP/1.1 200
        // OK.
        this.httpVersion2 = identifier;
        this.statusCode = code;
        this.statusText = message;
    }

    public void writeCount(int count) {
        if(this.listener5 != null) {
            this.listener5.writeCount(count);
        }
    }

    public void writeRecord(int code, long messageCode, int cursor, byte[] message) {
        // Only forwards; this object keeps nothing from records, and execute takes the body from
        // the client afterwards.
        if(this.listener5 != null) {
            this.listener5.writeRecord(code, messageCode, cursor, message);
        }
     }

    public void writeText(String message) {
        if(this.listener5 != null) {
            this.listener5.writeText(message);
        }
        // Stored after forwarding; getLogMessages returns this same Vector, not a copy.
        logMessages.add(message);
    }

    public void writeBlob(byte[] message, String date, String format, String sender, boolean[] encoded) {
        // encoded[0] is replaced by ContentUtil.verify's answer before the listener sees it; if
        // verify throws, the flag keeps its incoming value. encoded must have at least one
        // element.
        try {
            encoded[0] = ContentUtil.verify(config, message, encoded[0]);
        } catch (Throwable th) {
            // keep the flag as it was when the check fails
        }

        if(this.listener5 != null) {
            this.listener5.writeBlob(message, date, format, sender, encoded);
        }

        // The blob bytes become fileContent, while format and date overwrite the inherited
        // userAgent and accept fields.
        this.fileContent = message;
        this.userAgent = format;
        this.accept = date;
    }

    /**
     * Returns a new array of newSize holding the first min(newSize, buffer.length) bytes of
     * buffer, with any extra room zero. Example: [1,2,3] resized to 5 gives [1,2,3,0,0], to 2
     * gives [1,2]. Every multipart buffer grows through this, one allocation per append.
     */
    public byte[] copyBytesResized(byte[] buffer, int newSize) {
        byte[] finalBytes = new byte[newSize];

        int mark = newSize < buffer.length ? newSize : buffer.length;

        for (int i = 0; i < mark; i++) {
            finalBytes[i] = buffer[i];
        }

        return finalBytes;
    }

    /**
     * Copies source into target from offset, truncating to the room left. Example: target length
     * 5, offset 3 and a 4-byte source copy only the first 2 bytes. Callers resize target first so
     * the whole source fits.
     */
    public void copyBytesInto(byte[] source, byte[] target, int offset) {
        int maxSource = 0;

        if ((target.length - offset) < source.length) {
            maxSource = (target.length - offset);
        } else {
            maxSource = source.length;
        }

        for (int i = 0; i < maxSource; i++) {
            target[offset + i] = source[i];
        }
    }

    public String getUserAgent2() {
        return this.userAgent2;
    }

    public void setUserAgent2(String ua) {
        this.userAgent2 = ua;
    }

    /**
     * Registers the writer that every write method and runTestFile forward to; null stops
     * forwarding.
     */
    @Override
    public void setListener(ResultWriter listener) {
        this.listener5 = listener;
    }
}
