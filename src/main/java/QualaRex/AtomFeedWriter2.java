/*
 * Serializes records as an OData Atom feed, or as one standalone Atom entry for key-based
 * requests, building XML in a StringBuffer that is flushed to an output stream. writeEnd must run
 * first: it reads settings from the input item (title, link, key, container, select list, HTTP
 * method) and builds a lower-cased property map from the operation's attribute definitions. Each
 * process call writes the feed header once and then appends one entry, flushing after every 151
 * entries. writeStart finishes the work: it writes the header if no record came, then either
 * closes the feed or emits the buffered single entry. Errors become an OData error document with a
 * 400 or 500 status and switch the writer into single-entry mode.
 */
package QualaRex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AtomFeedWriter2 implements RecordWriter2 {

    /**
     * Pattern given to DateFormatter.format for Edm.DateTime property values; it carries no zone
     * or fractional seconds.
     */
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    public final static String DATA_SERVICES_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    public final static String METADATA_NAMESPACE = DATA_SERVICES_NAMESPACE + "/metadata";

    /**
     * Attribute names read from the input item in writeEnd: the title becomes the feed title and
     * the link is trimmed into baseUrl.
     */
    private final static String TITLE_KEY   = "odata:title";
    private final static String LINK_KEY    = "odata:link";

    /**
     * Values returned by getEdmType and written as m:type; buildEntryXml compares against the
     * DateTime and Boolean ones with equals to reformat values.
     */
    public static String EDM_STRING     = "Edm.String";
    public static String EDM_DATE_TIME  = "Edm.DateTime";
    public static String EDM_INT32      = "Edm.Int32";
    public static String EDM_BOOLEAN    = "Edm.Boolean";
    public static String EDM_DOUBLE     = "Edm.Double";
    public static String EDM_DECIMAL    = "Edm.Decimal";

    /**
     * Status codes chosen by writeError, which only applies them when the current code is below
     * 400.
     */
    private static final int INTERNAL_ERROR_STATUS      = 500;
    private static final int BAD_REQUEST_STATUS         = 400;

    private static String INDENT                        = "  ";
    private static String INDENT2                       = INDENT + INDENT;
    private static String INDENT3                       = INDENT2 + INDENT;
    private static String INDENT4                       = INDENT3 + INDENT;
    private static String INDENT5                       = INDENT4 + INDENT;

    /**
     * Pending XML; flushOutput writes it out and empties it, so at most one chunk of entries is
     * held at a time.
     */
    protected StringBuffer output = new StringBuffer();
    /**
     * Set once the header has been attempted, so process and writeStart write the feed header at
     * most once.
     */
    private boolean writing = false;
    /**
     * singleEntryFound and multipleEntries track single-entry mode: a second record throws, and
     * multipleEntries makes writeError pick 500 over 400.
     */
    private boolean singleEntryFound = false;
    private boolean multipleEntries = false;

    /**
     * When set, takes precedence over context.responseStream in flushOutput.
     */
    public OutputStream stream = null;
    /**
     * Input item captured by writeEnd; writeFeedHeader reads atom:updated and odata:count from it,
     * so writeEnd has to run before any header is written.
     */
    protected AttributeItem properties = null;
    private String singleEntryXml = "";

    protected String baseUrl = "";
    protected String feedTitle = "";

    /**
     * True for a single-entry response (trace flag or after an error); it suppresses the feed
     * header and footer.
     */
    protected boolean formatAsEntry = false;
    private OperationInfo operation = null;
    private String httpMethod = null;
    /**
     * Maps lower-cased selected names to their original spelling; when empty, every mapped
     * property is written.
     */
    protected Hashtable selectFields = new Hashtable();

    private StringBuffer entryBuffer = new StringBuffer();
    private StringBuffer entryNamespaces = new StringBuffer();

    /**
     * Rebuilt by writeKey for each entry, then read by buildEntryXml and setLocationHeader, so
     * writeKey has to run first.
     */
    protected StringBuffer keyPredicate = new StringBuffer();
    String keyValue = "";
    /**
     * Keys are lower-cased property names; Hashtable enumeration order is unspecified, so
     * properties inside an entry need not follow the definition order.
     */
    protected Hashtable propertyMap = new Hashtable();
    private String keyName = null;
    /**
     * Entries appended since the last flush; reset to zero when appendEntry flushes.
     */
    protected int entryCountInChunk = 0;

    private String containerName = "";
    /**
     * Incremented before each entry is built, so the first record gets 1; used as the key when a
     * record has no key value.
     */
    protected int entryIndex = 0;

    /**
     * Pairs the display name (alias or name) with the declared data type for one property.
     */
    protected class PropertyInfo {
        public String name;
        public String type;

        public PropertyInfo(String name, String type) {
            this.name = name;
            this.type = type;
        }

    }

    /**
     * Writes the feed header and marks the writer as started; a header failure is turned into an
     * error document instead of propagating.
     */
    private void writeFeedEntry(RequestContext context, AttributeItem properties) throws FunctionException {
        writing = true;

        try {
            writeFeedHeader(context, properties);
        } catch (FunctionException ex) {
            writeError(context, ex);
        }
    }

    /**
     * Builds the key predicate from the key attribute or, failing that, the entry index. For key
     * "id" with value 42 and type "int" the result is "(42)"; with type "string" it is "('42')";
     * with no key on the third record it is "(3)".
     */
    protected void writeKey(AttributeItem properties) throws FunctionException {
        keyPredicate.setLength(0);
        keyPredicate.append("(");

        if (keyName != null && !FileUtil2.isEmpty(properties.getAttribute(keyName))) {
            keyValue = FileUtil2.escapeXml(properties.getAttribute(keyName));
        } else {
            keyValue = "" + entryIndex;
        }

        // The type lookup uses the lower-cased key name because propertyMap keys are lower-cased;
        // an unknown key yields "" and so an unquoted predicate.
        String type = keyName != null ? this.getPropertyType(keyName.toLowerCase()) : "";
        boolean isStringBasedKey = type.toLowerCase().equals("string");
        if (isStringBasedKey) {
            keyPredicate.append("'" + FileUtil2.escapeXml(keyValue) + "'");
        } else {
            keyPredicate.append(keyValue);
        }
        keyPredicate.append(")");
    }

    /**
     * Finishes output: if no record was processed, an empty feed header is written first, so an
     * empty result still produces a complete feed.
     */
    public void writeStart(RequestContext context) throws FunctionException {
        if (!this.writing && !this.formatAsEntry)
        {
            writeFeedEntry(context, null);
        }
        writeFeedFooter(context);
    }

    /**
     * Sets the HTTP status and then writes the OData error document; failures while setting the
     * code are ignored so the error body is still produced.
     */
    public void writeError(RequestContext context, FunctionException ex){
        SessionContext sc = RequestContext2.getContext();
        if (sc != null) {
            try{
                // Only codes below 400 are replaced, so an error status already set elsewhere is
                // kept.
                if (sc.getResponse().getCode() < BAD_REQUEST_STATUS) {
                    if (multipleEntries) {
                        sc.getResponse().setCode(INTERNAL_ERROR_STATUS, null);
                    } else {
                        sc.getResponse().setCode(BAD_REQUEST_STATUS, null);
                    }
                }
            } catch (Exception ignored){
            }
        }

        writeErrorXml(context, ex);
    }

    /**
     * Prepares the writer before any record is processed, reading flags, feed title, base URL,
     * key, container and selected fields, and building propertyMap.
     */
    public void writeEnd(RequestContext context) throws FunctionException {

        // set format output indicator
        if (FileUtil2.traceContains("FormatAsEntry", context.request))
            this.formatAsEntry = true;

        if (this.properties == null)
            this.properties = context.getInputItem();

        this.httpMethod = this.properties.getAttribute("data:httpmethod");

        // The operation comes from the top tag on the script stack when there is one, otherwise
        // from the operation named by _opname.
        if (context.script.tagStack.size() > 0) {
            ResourceEntry tag = (ResourceEntry)context.script.tagStack.peek();
            if (tag != null) {
                operation = tag.getPage();
            }
        } else {
            String opName = this.properties.getFirstValue("_opname", false);
            if (opName != null) {
                operation = (OperationInfo)context.script.operations.get(opName);
            }
        }

        // gather info
        if (this.properties != null && this.properties.getAttribute(TITLE_KEY) != null) {
            this.feedTitle = this.properties.getAttribute(TITLE_KEY);
            this.baseUrl = this.properties.getAttribute(LINK_KEY);

            if (this.baseUrl == null)
                this.baseUrl = "";

            // Cuts the link just after ".rsc" and adds a slash, e.g. "a/svc.rsc/Orders?x=1"
            // becomes "a/svc.rsc/"; links without ".rsc" stay as they are.
            int throwaway = this.baseUrl.indexOf(".rsc");

            if (throwaway > -1) {
                this.baseUrl = this.baseUrl.substring(0, throwaway + 4) + "/";
            }
        }

        // Namespaces are only prepared if single-entry mode is known at this point, because a
        // standalone entry needs its own declarations that a feed root would otherwise supply.
        if (this.formatAsEntry && this.entryNamespaces != null) {

            this.entryNamespaces.append(" xmlns:d=\"").append(AtomFeedWriter2.DATA_SERVICES_NAMESPACE).append("\"");
            this.entryNamespaces.append(" xmlns=\"").append(AtomFeedWriter2.ATOM_NAMESPACE).append("\"");
            this.entryNamespaces.append(" xmlns:m=\"").append(AtomFeedWriter2.METADATA_NAMESPACE).append("\"");
            this.entryNamespaces.append(" xmlns:info=\"").append("http://ns.vendor.example/ops/v2/").append("\"");
            this.entryNamespaces.append(" xml:base=\"").append(FileUtil2.escapeXml(this.baseUrl)).append("\"");
        }

        String selectCSV = this.properties.getFirstValue("odata:select", true);
        if (!FileUtil2.isEmpty(selectCSV)) {
            String[] selectArray = StringUtil.splitByComma(selectCSV, true);
            for (int i = 0; i < selectArray.length; i++)
                this.selectFields.put(selectArray[i].toLowerCase(), selectArray[i]);
        }

        // Each attribute definition contributes one property, keyed by the lower-cased alias or,
        // if that is empty, the name.
        if (this.operation != null) {
            for (int i = 0; i < this.operation.attributes.size(); i++) {

                MethodDefinition current = ((MethodDefinition)this.operation.attributes.get(i));
                String propertyName = current.alias;

                if (StringUtil.isNullOrEmpty(propertyName)) {
                    propertyName = current.name;
                }

                String propertyType = current.dataType;

                this.propertyMap.put(propertyName.toLowerCase(), new PropertyInfo(propertyName, propertyType));
            }
        }

        this.keyName = this.properties.getAttribute("odata:key");

        // Drops any prefix up to the first colon, e.g. "ns:id" becomes "id".
        if (this.keyName != null && this.keyName.indexOf(':') > -1){
            this.keyName = this.keyName.substring(this.keyName.indexOf(':') + 1);
        }

        this.containerName = this.properties.getAttribute("odata:container");
    }

    /**
     * Per-record entry point: writes the feed header on the first record in feed mode, then adds
     * this record's entry.
     */
    public void process(RequestContext context, AttributeItem properties) throws FunctionException {
        if (!this.writing && !this.formatAsEntry)
        {
            writeFeedEntry(context, properties);
        }
        appendEntry(context, properties);
    }

    /**
     * Maps a declared type, case-insensitively, to its Edm name. A null or "string" type gives
     * Edm.String; "int" or "integer" gives Edm.Int32; an unrecognised type such as "long" gives ""
     * so no m:type attribute is written.
     */
    protected String getEdmType(String propertyName) {

        String type = getPropertyType(propertyName);
        if (type != null && !type.toLowerCase().equals("string")) {
            if (type.toLowerCase().equals("datetime") || type.toLowerCase().equals("date")) {
                return AtomFeedWriter2.EDM_DATE_TIME;
            } else if (type.toLowerCase().equals("int") || type.toLowerCase().equals("integer")) {
                return AtomFeedWriter2.EDM_INT32;
            } else if (type.toLowerCase().equals("bool") || type.toLowerCase().equals("boolean")) {
                return AtomFeedWriter2.EDM_BOOLEAN;
            } else if (type.toLowerCase().equals("double")) {
                return AtomFeedWriter2.EDM_DOUBLE;
            } else if (type.toLowerCase().equals("decimal")) {
                return AtomFeedWriter2.EDM_DECIMAL;
            }
            return "";
        }

        return AtomFeedWriter2.EDM_STRING;
    }

    /**
     * Encodes the pending XML with StringCodec2 and writes it to the assigned stream or the
     * response stream; with neither available the text is discarded.
     */
    protected void flushOutput(RequestContext context) throws FunctionException {
        try {
            OutputStream out = null;
            OutputStream assignedStream = this.stream;
            byte[] ab = StringCodec2.toBytes(this.output.toString());

            out = assignedStream;

            if (out == null && context.responseStream != null) {
                out = context.responseStream;
            }

            if (out != null) {
                out.write(ab);
                out.flush();
            }

            // Reached only after a successful write; on failure the text stays buffered and the
            // wrapped exception is thrown.
            this.output.setLength(0);

        } catch (Exception e) {
            FunctionException exception = new FunctionException("rsb:ds_response",
                "Unable to write an ATOM feed to the response stream." +
                "The write failed because of the following error." +
                ErrorUtil.getDetails(e));
            throw exception;

        }
    }

    /**
     * For POST requests, points Location at the created entry (base URL + feed title + key
     * predicate, e.g. "svc.rsc/Orders(7)") and sets status 201.
     */
    protected void setLocationHeader(RequestContext context, String keyPredicate) throws FunctionException {
        if (this.httpMethod != null
            && this.httpMethod.equalsIgnoreCase("post")
            && context.getItem("_httpheaders") != null) {

            context.getItem("_httpheaders").setAttribute("Location", this.baseUrl + this.feedTitle + keyPredicate);

            context.getItem("_response").setAttribute("statuscode", "201");
        }
    }

    /**
     * Appends the error document after whatever is already buffered and flushes it; any failure
     * here is swallowed.
     */
    protected void writeErrorXml(RequestContext context, FunctionException ex) {
        try {
            context.getItem("_httpheaders").setAttribute("Content-Type", "application/xml;charset=utf-8");

            this.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            this.output.append("<error xmlns=\"").append(AtomFeedWriter2.METADATA_NAMESPACE).append("\">\r\n");
            this.output.append("<code>").append(FileUtil2.escapeXml(ex.getCode())).append( "</code>\r\n");
            this.output.append("<message>").append(FileUtil2.escapeXml(ex.getMessage())).append( "</message>\r\n");
            this.output.append("</error>");

            flushOutput(context);

            // later records are formatted as a single entry
            formatAsEntry = true;

        } catch (Exception e) {
        }
    }


    /**
     * Opens the feed element and writes title, id, updated, operation info, self link and optional
     * count; the element is closed later by writeFeedFooter.
     */
    protected void writeFeedHeader(RequestContext context, AttributeItem properties) throws FunctionException {

        this.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        this.output.append("<feed xmlns=\"").append(AtomFeedWriter2.ATOM_NAMESPACE).append("\" ");
        this.output.append("xml:base=\"").append(FileUtil2.escapeXml(this.baseUrl)).append("\" ");
        this.output.append("xmlns:m=\"").append(AtomFeedWriter2.METADATA_NAMESPACE).append("\" ");
        this.output.append("xmlns:info=\"").append("http://ns.vendor.example/ops/v2/").append("\" ");
        this.output.append("xmlns:d=\"").append(AtomFeedWriter2.DATA_SERVICES_NAMESPACE).append("\"");
        this.output.append(">\r\n");
        this.output.append(INDENT).append("<title type=\"text\">");
        this.output.append(FileUtil2.escapeXml(this.feedTitle));
        this.output.append("</title>\r\n");
        this.output.append(INDENT).append("<id>").append(FileUtil2.escapeXml(this.baseUrl)).append(FileUtil2.escapeXml(this.feedTitle)).append("/</id>\r\n");
        this.output.append(INDENT).append("<updated>");
        // The caller-supplied atom:updated value wins; otherwise the current timestamp is written.
        if (this.properties.getFirstValue("atom:updated", true) == null)
        {
            this.output.append(FileUtil2.currentIsoTimestamp());
        } else {
            this.output.append(FileUtil2.escapeXml(this.properties.getFirstValue("atom:updated", true)));
        }
        this.output.append("</updated>\r\n");

        if (this.operation != null) {
            this.output.append(this.operation.toInfoXml());
        }

        this.output.append(INDENT).append("<link rel=\"self\" title=\"").append(FileUtil2.escapeXml(this.feedTitle)).append("\" href=\"").append(FileUtil2.escapeXml(this.feedTitle)).append("\" />\r\n");

        String count = this.properties.getFirstValue("odata:count", true);
        if (!FileUtil2.isEmpty(count))
            this.output.append(INDENT).append("<m:count>").append(FileUtil2.escapeXml(count)).append("</m:count>");
    }

    /**
     * In feed mode the entry goes straight into output; in single-entry mode it is held in
     * singleEntryXml until the footer, and a second record raises an error.
     */
    protected void appendEntry(RequestContext context, AttributeItem properties) throws FunctionException {

        this.entryIndex++;

        // if formatting as an entry, there can only be one entry
        if (this.formatAsEntry) {
            if (this.singleEntryFound) {
                multipleEntries = true;
                FunctionException exception = new FunctionException("rsb:dataservices", "Multiple entries found for key-based query.");
                throw exception;
            } else {
                this.singleEntryXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
                this.singleEntryXml += buildEntryXml(context, properties);
                this.singleEntryFound = true;
            }
        } else {
            this.output.append(buildEntryXml(context, properties));

            this.entryCountInChunk++;

            // The check runs after the increment, so a flush happens on the 151st entry of each
            // chunk; the first chunk also carries the header.
            if (this.entryCountInChunk > 150)
            {
                flushOutput(context);
                this.entryCountInChunk = 0;
            }
        }
    }

    /**
     * In feed mode adds the optional next-page link, closes the feed and flushes; in single-entry
     * mode writes the held entry, or nothing if no record arrived.
     */
    protected void writeFeedFooter(RequestContext context) throws FunctionException {

        if (!this.formatAsEntry) {
            String nextUrl = context.getInputItem().getAttribute("odata:nexturl");

            if (nextUrl != null) {
                this.output.append("<link rel=\"next\" href=\"").append(FileUtil2.escapeXml(nextUrl)).append("\" />\r\n");
            }

            this.output.append("</feed>\r\n");

            flushOutput(context);
        } else if (this.singleEntryFound) {
            // output single entry
            this.output.append(this.singleEntryXml);

            flushOutput(context);
        }
    }

    /**
     * Renders one entry into the shared entryBuffer and returns a copy of its text; writeKey must
     * run first because title, id, edit link and Location all use the key predicate.
     */
    private String buildEntryXml(RequestContext context, AttributeItem properties) throws FunctionException {
        this.entryBuffer.setLength(0);
        writeKey(properties);

        if (this.formatAsEntry) {
            this.entryBuffer.append("<entry");
            this.entryBuffer.append(this.entryNamespaces.toString());
            this.entryBuffer.append(">\n");

            // Only standalone entries set the Location header, since a created record is returned
            // as a single entry.
            setLocationHeader(context, this.keyPredicate.toString());
        } else {
            this.entryBuffer.append("<entry>\n");
        }

        this.entryBuffer.append("<title>").append(this.keyValue).append("</title>");
        this.entryBuffer.append("<id>").append(FileUtil2.escapeXml(this.baseUrl)).append(FileUtil2.escapeXml(this.feedTitle)).append(this.keyPredicate.toString()).append("</id>");

        // The category term is built as "Internal" + container + "Schema." + feed title.
        if (this.containerName != null && this.containerName.length() > 0)
            this.entryBuffer.append("<category term=\"Internal").append(FileUtil2.escapeXml(this.containerName)).append("Schema.").append(FileUtil2.escapeXml(this.feedTitle)).append("\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\" />");

        // An edit link is only written when the record has its own key value, not when the index
        // fallback was used.
        if (this.keyName != null && !StringUtil.isNullOrEmpty(properties.getAttribute(this.keyName)))
            this.entryBuffer.append("<link rel=\"edit\" title=\"").append(FileUtil2.escapeXml(this.feedTitle)).append("\" href=\"").append(FileUtil2.escapeXml(this.feedTitle)).append(this.keyPredicate.toString()).append("\"/>");

        this.entryBuffer.append("<content type=\"application/xml\">\n")
            .append("\t\t<m:properties>\n");

        Enumeration enumer = this.propertyMap.keys();
        StringBuffer buffer = this.entryBuffer;

        while (enumer.hasMoreElements()) {
            String propKey = (String) enumer.nextElement();

            // Properties missing from a non-empty select list are skipped; both maps use
            // lower-case keys.
            if (this.selectFields.size() > 0 && !this.selectFields.containsKey(propKey))
                continue;

            // Record attributes are looked up by the lower-cased name, while the element uses the
            // original spelling from PropertyInfo.
            String value = properties.getAttribute(propKey);
            String type = getEdmType(propKey);
            String canonicalPropName = getPropertyName(propKey);

            buffer.append("<d:").append(canonicalPropName);

            // A typed null is written as m:null="true"; dates are reparsed and reformatted, and
            // booleans normalised to "true"/"false" with false as the default.
            if (!FileUtil2.isEmpty(type)) {
                buffer.append(" m:type=\"").append(type).append("\"");

                if (value == null) {
                    buffer.append(" m:null=\"true\"");
                } else if (type.equals(AtomFeedWriter2.EDM_DATE_TIME)) {
                    DateFormatter dt = DateFormatter.parse(value);
                    value = dt.format(AtomFeedWriter2.DATE_TIME_FORMAT);
                } else if (type.equals(AtomFeedWriter2.EDM_BOOLEAN)) {
                    value = StringUtil.parseBoolean(value, false) ?
                            "true" :
                            "false";
                }
            }

            // Null values become empty self-closing elements; other values are escaped before
            // being written.
            if (value == null) {
                buffer.append("/>");
            } else {
                buffer
                    .append(">")
                    .append(FileUtil2.escapeXml(value))
                    .append("</d:")
                    .append(canonicalPropName)
                    .append(">");
            }
        }

        this.entryBuffer.append("\t\t</m:properties>\n");
        this.entryBuffer.append("</content>\n");
        this.entryBuffer.append("</entry>");

        return this.entryBuffer.toString();
    }

    /**
     * Expects a lower-cased name, matching how propertyMap keys are stored; empty names return
     * false.
     */
    protected boolean containsProperty(String name) {
        if (FileUtil2.isEmpty(name))
            return false;

        return this.propertyMap.containsKey(name);
    }

    /**
     * Returns the display name for a lower-cased key, or "" when the name is empty or unknown.
     */
    protected String getPropertyName(String name) {
        if (!FileUtil2.isEmpty(name) && this.propertyMap.containsKey(name))
            return ((PropertyInfo)this.propertyMap.get(name)).name;
        else
            return "";
    }

    /**
     * Returns the declared data type for a lower-cased key, or "" when the name is empty or
     * unknown, which writeKey treats as a non-string key.
     */
    protected String getPropertyType(String name) {
        if (!FileUtil2.isEmpty(name) && this.propertyMap.containsKey(name))
            return ((PropertyInfo)this.propertyMap.get(name)).type;
        else
            return "";
    }
}
