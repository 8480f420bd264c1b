/*
 * Runs one call element: the constructor turns the element's attributes into expressions and
 * rejects bad combinations up front. Each handle call then runs setup, writes the formatter
 * header, and either replays a cached feed or invokes the resolved operation. process is the
 * per-row entry point, registered as the context callback. It counts rows, filters them by page
 * and sends them to processRows, which runs the element's child handlers with the row pushed as
 * input and output. Per-call state lives in fields that setup resets. handle's finally pops
 * exactly what setup pushed, restores the old item bindings and auth token, and then raises any
 * pending exception.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public  class RsbCallProcessor implements Handler3, Callback3,
        ResponseHandler3 {

    /**
     * Page length used when a page is requested but pagesize is missing or not positive.
     */
    protected static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Magic attribute holding the separator for the current row: empty on the first row, then ","
     * or the sep expression.
     */
    private static final String SEPARATOR_KEY = "_separator";

    /**
     * Copied from the element's offset and applied with context.setMode at the start of each call.
     */
    protected int mode = 1;
    protected String metaCacheKey = null;
    protected String outputCacheKey = null;
    /**
     * CatchBlock children collected by handle(ElementNode) and tried in the order they were
     * registered.
     */
    protected Vector errorHandlers;
    protected ResponseHandler3 postProcessor = null;
    protected boolean headerWritten = false;
    /**
     * When true, each row's output item is passed to context.cacheItem after the child handlers
     * run.
     */
    private boolean cacheEnabled = false;
    protected FinallyElement finallyScript = null;
    protected String feedType = null;
    public String feedName = null;
    /**
     * Set once the feedName row has been sent through process. Until then, process only snapshots
     * rows into savedFeed.
     */
    protected boolean feedSaved = false;
    protected boolean streamed = false;
    /**
     * Paging uses 1-based rows. Page p of length L keeps rows (p-1)*L+1 through p*L, so page 2 of
     * 10 keeps rows 11 to 20.
     */
    protected int pageNumber = 1;
    protected int pageLength = -1;
    protected boolean paged = false;
    /**
     * Counts every callback, including null rows and rows outside the page. It also supplies the
     * _index value.
     */
    protected int rowCount = 0;
    /**
     * Comma-separated list set as the output item's values during setup.
     */
    private String ignorePrefix;
    protected OutputStream outputStream = null;
    protected FeedFormatter formatter = null;
    protected RsbFirstNode headerWriter = null;
    protected LastElement epilogHandler = null;
    /**
     * Decides after the call whether the last-element handler (rows were seen) or the else handler
     * (no rows) runs.
     */
    protected boolean itemsProcessed;
    /**
     * These four flags record which pushes setup actually made, so the finally block in handle
     * pops only those.
     */
    protected boolean contextPushed;
    protected boolean inputPushed;
    protected boolean metaPushed;
    protected boolean outputPushed;
    /**
     * Index 0 holds a snapshot of the meta item; the following entries are snapshots of each
     * output row.
     */
    protected Vector savedFeed = null;
    protected String feedCacheUrl = null;
    protected ElementNode config;
    protected Expression formatExpr = null;
    private Expression separatorExpr = null;
    private Expression proxyHostExpr = null;
    private Expression proxyPortExpr = null;
    private Expression proxyUserExpr = null;
    private Expression proxyPasswordExpr = null;
    private Expression proxyAuthTypeExpr = null;
    private Expression proxySslTypeExpr = null;
    private String savedHttpAuth = null;
    /**
     * Reused for every call. A non-null operation marks it as pushed, so handle's finally pops it.
     */
    private HttpCallOptions authContext = new HttpCallOptions();
    protected Expression metaKeyExpr;
    protected Expression itemKeyExpr;
    public Expression operationExpr;
    protected Expression returnExpr;
    protected Expression userExpr;
    protected Expression authTokenExpr;
    protected Expression passwordExpr;
    protected Expression httpMethodExpr;
    protected Expression authTypeExpr = null;
    protected Expression headersExpr;
    protected Expression pageSizeExpr;
    protected Expression pageExpr;
    protected Expression inputItemExpr;
    public String outputKeyName = "_out";
    public String metaKeyName = "_meta";
    public ResponseHandler2 operation = null;
    protected String operationName = null;
    protected AttributeItem inputReference;
    protected AttributeItem outputContext;
    protected AttributeItem metaContext;
    /**
     * Items that were stored under the out and meta keys before the call. handle puts them back
     * when it ends.
     */
    protected AttributeItem outputBinding;
    protected AttributeItem metaBinding;
    /**
     * Exception that no catch block handled. It is raised after cleanup, or at the end of the
     * current row.
     */
    protected FunctionException pendingException = null;
    /**
     * Holds _op, _index, _separator and the feed name. It is added as a child of the output item,
     * so scripts can read these values.
     */
    protected AttributeItem magicAttributes = new AttributeItem("rsb:call magicattrs");

    /**
     * Method RsbCallProcessor
     *
     *
     */
    public RsbCallProcessor() {
    }

    /**
     * Method RsbCallProcessor
     *
     *
     * @param config
     * @throws SourceLocatedException
     */
    public RsbCallProcessor(ElementNode config) throws SourceLocatedException {
        this.itemsProcessed = false;
        this.config = config;
        mode = config.offset;
        int i = 0;
        errorHandlers = new Vector();
        // Defaults to the _meta name, so a meta binding is made even when the element has no meta
        // attribute.
        metaKeyExpr = new Expression(metaKeyName, config);
        Enumeration attributes = config.attributes.elements();
        while (attributes.hasMoreElements()) {
            XmlAttributeNode attrib = (XmlAttributeNode) attributes.nextElement();
            String name = attrib.getName();
            String value = attrib.getValue();
            // Attributes with empty values are ignored entirely, so they cannot trigger the
            // unknown-keyword error.
            if (FileUtil2.isEmpty(value)) {
                // do nothing
            } else if (name.toLowerCase().startsWith("op")) {
                // Any name that starts with op in any case, such as op or operation, is taken as
                // the operation. This test runs before all the others.
                operationExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("in") || name.equalsIgnoreCase("input")) {
                inputItemExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("out") || name.equalsIgnoreCase("output")) {
                itemKeyExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("meta")) {
                metaKeyExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("return") || name.equalsIgnoreCase("diff")) {
                returnExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("format")) {
                formatExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("cache") || name.equalsIgnoreCase("save")) {
                // The cache/save name must be a plain item name. Indexed or wildcard forms are
                // rejected, and only the item part is kept as the feed type.
                ColumnDefinition info = FileUtil2.parseName(value);
                if (info == null || info.indexed || info.wildcard) {
                    throw new SourceLocatedException("rsb:call", "Invalid attribute name in feed parameter of rsb:call. Name used :" + value, config);
                }
                feedType = info.itemName;
            } else if (name.equalsIgnoreCase("page")) {
                pageExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("ignoreprefix")) {
                ignorePrefix = value;
            } else if (name.equalsIgnoreCase("user")) {
                userExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("authtoken")) {
                authTokenExpr = new Expression(value, config);            	
            } else if (name.equalsIgnoreCase("httpMethod")) {
                httpMethodExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("password")) {
                passwordExpr = new Expression(value, config);
            } else if (name.startsWith("sep")) {
                // Unlike most keywords, this prefix is matched case-sensitively, so separator
                // matches and Separator would fall through to the unknown-keyword error.
                separatorExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("http_headers")) {
                headersExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("authtype")) {
                authTypeExpr = new Expression(value, config);
                // Static values are checked here. Dynamic values can only be checked by setup once
                // they are evaluated.
                if (authTypeExpr.isDynamic() || value.equalsIgnoreCase("basic")) {
                } else if (value.equalsIgnoreCase("digest")) {
                } else {
                    throw new SourceLocatedException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", config);
                }
            } else if (name.equalsIgnoreCase("pagesize")) {
                pageSizeExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("item")) {
                // item sets both the input source and the output key to one expression. It is
                // refused if in or out was already given.
                if (inputItemExpr != null || itemKeyExpr != null) {
                    throw new SourceLocatedException("rsb:call", "Either parameters in & out or parameter item can be specified, not both.", config);
                }
                // use item as a source and key
                inputItemExpr = new Expression(value, config);
                itemKeyExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("proxyHost")) {
                proxyHostExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("proxyPort")) {
                proxyPortExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("proxyuser")) {
                proxyUserExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("proxyPassword")) {
                proxyPasswordExpr = new Expression(value, config);
            } else if (name.equalsIgnoreCase("proxyAuthType")) {
                proxyAuthTypeExpr = new Expression(value, config);
                if (proxyAuthTypeExpr.isDynamic() || value.equalsIgnoreCase("basic")) {
                } else if (value.equalsIgnoreCase("digest")) {
                } else {
                    throw new SourceLocatedException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", config);
                }
            } else if (name.equalsIgnoreCase("proxySSLType")) {
                proxySslTypeExpr = new Expression(value, config);
                String svalue = value.toLowerCase();
                if (proxySslTypeExpr.isDynamic() || svalue.startsWith("auto")) {
                } else if (svalue.startsWith("always")) {
                } else if (svalue.startsWith("never")) {
                } else if (svalue.startsWith("tunnel")) {
                } else {
                    throw new SourceLocatedException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", config);
                }
            } else {
                // Any attribute not matched above aborts construction.
                throw new SourceLocatedException("rsb:call", "Unknown keyword parameter " + name + ".", config);
            }
            i++;
        }
        if (operation == null && operationExpr == null) {
            throw new SourceLocatedException("rsb:call", "The parameter op must be specified.", config);
        }
        // An HTTP method needs an input item to send.
        if (httpMethodExpr != null && inputItemExpr == null) {
            throw new SourceLocatedException("http:method", "Input item (parameter in) must be specified when HttpMethod parameter is used. ", config);
        }
        // User, password and auth type are all or nothing. Giving one or two of them is rejected.
        if (userExpr != null || passwordExpr != null || authTypeExpr != null) {
            if (userExpr == null || passwordExpr == null || authTypeExpr == null) {
                throw new SourceLocatedException("http:auth", "All the parameters 'user', 'password' and 'auth' are required for http authentication.", config);
            }
        }
        // The same all-or-nothing rule applies to the three proxy credentials.
        if (proxyUserExpr != null || proxyPasswordExpr != null || proxyAuthTypeExpr != null) {
            if (proxyUserExpr == null || proxyPasswordExpr == null || proxyAuthTypeExpr == null) {
                throw new SourceLocatedException("proxy:auth", "All the parameters 'proxyuser', 'password' and 'proxyauth' are required for proxy authentication.", config);
            }
        }
    }

    /**
     * Method saveFeedState
     *
     *
     * @param context
     * @throws FunctionException
     */
    protected void saveFeedState(RequestContext context) throws FunctionException {
        // Relies on setup having created savedFeed, which it does whenever feedType is set or
        // paging is on.
        if ((feedType != null || (paged && !streamed)) && (!feedSaved)) {
            // The first snapshot of a call also records the meta item, at index 0.
            if (savedFeed.size() == 0) {
                AttributeItem a = new AttributeItem("rsb:call saved feed - meta");
                // capture meta information
                a.assignFrom(context.getMetaItem(), false);
                savedFeed.add(0, a);
            }
            try {
                AttributeItem a = new AttributeItem("rsb:call saved_feed");
                // If copying a row fails, that row is left out of the saved feed without an error.
                a.assignFrom(context.getOutputItem(), false);
                savedFeed.add(a);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Method setCacheEnabled
     *
     *
     * @param enabled
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /**
     * Method isCacheEnabled
     *
     *
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Method attachConfig
     *
     *
     * @param config
     */
    public void attachConfig(ElementNode config) {
        // The added element becomes a child of the stored config. If its userData is a handler,
        // processRows runs it for every row.
        this.config.appendChild(config);
    }

    /**
     * Method writeFormattedOutput
     *
     *
     * @param context
     * @throws FunctionException
     */
    protected void writeFormattedOutput(RequestContext context) throws FunctionException {
        // Without both a formatter and an output stream nothing is written. The same guard applies
        // to the footer and rows.
        if (formatter == null || outputStream == null) {
            return;
        }
        AttributeItem meta = context.getMetaItem();
        // The operation name is exposed on the meta item only while the header is built. The
        // finally block clears it again.
        meta.setValueRaw("operation", magicAttributes.getFirstValue("_op", true));
        try {
            String value = null;
            Arguments args = new Arguments(context.getMetaItem());
            value = formatter.getHeader(args, null);
            if (!FileUtil2.isEmpty(value)) {
                outputStream.write(StringCodec2.toBytes(value));
            }
        } catch (IOException ex) {
            throw new FunctionException("rsb:call", "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ExceptionText.describe(ex));
        } finally {
            meta.putValues("operation", (Vector) null);
        }
    }

    /**
     * Method writeFeedFooter
     *
     *
     * @throws FunctionException
     */
    protected void writeFeedFooter() throws FunctionException {
        if (formatter == null || outputStream == null) {
            return;
        }
        try {
            String value = formatter.getFooter();
            if (!FileUtil2.isEmpty(value)) {
                outputStream.write(StringCodec2.toBytes(value));
            }
        } catch (IOException ex) {
            throw new FunctionException("rsb:call", "Unable to write feed formatter output to template stream.");
        }
    }

    /**
     * Method handle
     *
     *
     * @param context
     * @throws FunctionException
     */
    public void handle(RequestContext context) throws FunctionException {
        try {
            // setup must run first, because it resolves the operation and pushes every context the
            // later steps use.
            setup(context);

            writeFormattedOutput(context);

            try {
                // With a return attribute, rows are replayed from a cached feed file and the
                // operation is not invoked.
                if (returnExpr != null) {
                    processReturnValues(context);
                } else {
                    if (paged) {
                        prepareOperation(context);
                    }
                    if (!streamed) {
                        operation.writeResponse(context, false);
                    }
                }
            } catch (BreakMisuseException e) {
                // suppress exception
            } catch (FunctionException e) {
                if (!(e instanceof BreakMisuseException)) {
                    // Handed to the catch blocks. If none of them handles it, it becomes pending
                    // and is raised in the finally block below.
                    handleError(context, e);
                }
            } catch (Exception e) {
                // Any other exception is wrapped with the operation name, for example "Operation
                // list failed with the error: ...", or with no name if _op is unset.
                String opname = magicAttributes.getFirstValue("_op", true);
                String opnameText = opname == null ? "" : opname + " ";
                throw new SourceLocatedException("rsb:call", "Operation " + opnameText + "failed with the error: " + ExceptionText.describe(e), config);
            }
            // The footer is still written after an error has been passed to the catch blocks.
            writeFeedFooter();
            // success
            try {
                if (pendingException == null) {
                    // Nothing here runs when an error is pending. Otherwise the last-element
                    // handler runs if rows were seen, and the else handler runs if none were.
                    if (itemsProcessed && epilogHandler != null) {
                        epilogHandler.handle(context);
                    }
                    if (!itemsProcessed && postProcessor != null) {
                        postProcessor.handle(context);
                    }
                }
            } catch (FunctionException e) {
                handleError(context, e);
            }
            if ((feedType != null || (paged && !streamed)) && pendingException == null) {
                registerFeed(context);
            }
            // Publishes the feed's cache URL under feedName and marks the feed saved. It then
            // sends the output item through process once more as a final row, which also counts
            // toward rowCount.
            if (feedName != null) {
                magicAttributes.setAttribute(feedName, feedCacheUrl);
                feedSaved = true;
                process(context, outputContext);
            }
        } finally {
            // Each pop runs only when the matching push happened in setup, so a setup that fails
            // early leaves the stacks balanced.
            if (contextPushed) {
                context.popCallback();
            }
            if (inputPushed) {
                context.popInput();
            }
            if (outputPushed) {
                context.popOutput();
            }
            if (outputCacheKey != null) {
                context.getItems().remove(outputCacheKey);
            }
            if (metaCacheKey != null) {
                context.getItems().remove(metaCacheKey);
            }
            if (metaPushed) {
                context.popMeta();
            }
            // Restores the auth token that setup saved, undoing any authtoken override.
            context.settings.authToken = savedHttpAuth;
            if (authContext.operation != null) {
                context.popCallOptions(authContext);
            }
            // Puts the original items back under the out and meta keys, replacing the call
            // contexts that setup stored there.
            if (itemKeyExpr != null && outputBinding != null) {
                String key = itemKeyExpr.evaluate(context);
                key = FileUtil2.normalizeItemName(key);
                context.getItems().put(key, outputBinding);
            }
            if (metaKeyExpr != null && metaBinding != null) {
                String key = metaKeyExpr.evaluate(context);
                key = FileUtil2.normalizeItemName(key);
                context.getItems().put(key, metaBinding);
            }
            if (pendingException != null) {
                // Raised only after all cleanup, so callers always see the context restored.
                throw pendingException;
            }
        }
    }

    /**
     * Method process
     *
     *
     * @param context
     * @param result
     * @throws FunctionException
     */
    public void process(RequestContext context, AttributeItem result) throws FunctionException {
        rowCount++;
        itemsProcessed = true;
        // With page 2 and length 10, rows 1 to 10 and 21 and above return here, and rows 11 to 20
        // go on.
        if (paged && (rowCount <= (pageNumber - 1) * pageLength || rowCount > (pageNumber) * pageLength)) {
            return;
        }
        if (result == null) {
            return;
        }
        // Until the feed is saved, rows are only snapshotted and the child handlers do not run.
        if (feedName != null && !feedSaved) {
            saveFeedState(context);
            return;
        }
        processRows(context, result);
    }

    /**
     * Method processRows
     *
     *
     * @param context
     * @param record
     * @throws FunctionException
     */
    protected void processRows(RequestContext context, AttributeItem record) throws FunctionException {
        magicAttributes.setAttribute("_index", "" + rowCount);
        try {
            // The first row gets an empty separator and later rows get "," or the sep value, so
            // joined output has no leading separator.
            String value = ",";
            if (separatorExpr != null) {
                value = separatorExpr.evaluate(context);
            }
            context.pushInput(record);
            context.pushOutput(record);
            if (!headerWritten) {
                // The header handler runs only for the first row that reaches here, and that row
                // is already pushed.
                if (headerWriter != null) {
                    headerWriter.handle(context);
                }
                value = "";
            }
            headerWritten = true;
            magicAttributes.setValueRaw(SEPARATOR_KEY, value);
            // run the handler of every child element for this record
            Enumeration children = this.config.getChildren().elements();
            while (children.hasMoreElements()) {
                ElementNode node = (ElementNode) children.nextElement();
                ResponseHandler3 handler = (ResponseHandler3) node.userData;
                if (handler != null) {
                    handler.handle(context);
                }
            }

            if (cacheEnabled) {
                context.cacheItem(context.getOutputItem());
            }
            if (formatter != null && outputStream != null) {
                writeFormattedRow(record);
            }
            saveFeedState(context);
        } catch (ContinueException c) {
        } catch (FunctionException e) {
            handleError(context, e);
        } finally {
            try {
                // The finally script runs for every row, even after an error. The inner finally
                // still resets the row and pops the stacks if that script throws.
                if (finallyScript != null) {
                    finallyScript.handle(context);
                }
            } finally {
                // Clears all attributes of the row after use, then pops input and output, which
                // were pushed at the start of this row.
                record.resetAttribute("*");
                context.popInput();
                context.popOutput();
                // Clears a pending exception and throws it, so it leaves this row here instead of
                // being raised again later.
                if (pendingException != null) {
                    FunctionException pending = pendingException;
                    pendingException = null;
                    throw pending;
                }
            }
        }
    }

    /**
     * Method writeFormattedRow
     *
     *
     * @param row
     * @throws FunctionException
     */
    protected void writeFormattedRow(AttributeItem row) throws FunctionException {
        if (formatter == null || outputStream == null) {
            return;
        }
        try {
            String value = null;
            // The formatter works on a copy of the row, and the copy's text is written as bytes.
            AttributeItem copy = AttributeItem.copyItem(row, false);
            Arguments args = new Arguments(copy);
            value = formatter.formatItem(args);
            if (!FileUtil2.isEmpty(value)) {
                outputStream.write(StringCodec2.toBytes(value));
            }
        } catch (IOException ex) {
            throw new FunctionException("rsb:call", "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ExceptionText.describe(ex));
        }
    }

    /**
     * Method handleError
     *
     *
     * @param context
     * @param fe
     */
    protected void handleError(RequestContext context, FunctionException fe) {
        boolean handled = false;
        try {
            // Handlers are tried in order. The first one that reports handled stops the search.
            for (int i = 0; i < errorHandlers.size(); i++) {
                CatchBlock handler = (CatchBlock) errorHandlers.elementAt(i);
                handler.setException(fe);
                handler.handle(context);
                handled = handler.isHandled();
                if (handled) {
                    break;
                }
            }
        } catch (FunctionException h) {
            pendingException = h;
        }
        // With no handlers, or none reporting handled, the original exception becomes pending.
        if (!handled) {
            pendingException = fe;
        }
    }

    /**
     * Method setup
     *
     *
     * @param context
     * @throws FunctionException
     */
    protected void setup(RequestContext context) throws FunctionException {
        // Resets all per-call state, because one instance serves every call of the element.
        context.beginCall();
        context.setMode(mode);
        headerWritten = false;
        itemsProcessed = false;
        pendingException = null;
        rowCount = 0;
        paged = false;
        outputPushed = false;
        inputPushed = false;
        metaPushed = false;

        contextPushed = false;
        String op = operationExpr.evaluate(context);
        try {
            magicAttributes.setValueRaw("_op", op);
            // The operation is resolved from the owner's resources. A failure is rethrown with the
            // element's source location.
            operation = FileUtil2.resolveResource(context, config.owner.resources, op);
        } catch (FunctionException e) {
            throw new SourceLocatedException("rsb:call", "Unable to load the operation " + op + ".", config);
        }
        // A feed name without a cache attribute uses the feed type "feed".
        if (feedName != null && feedType == null) {
            feedType = "feed";
        }
        authContext.operation = operationExpr.evaluate(context);
        // save the http authentication information and restore it automatically
        savedHttpAuth = context.settings.authToken;
        if (userExpr != null) {
            authContext.user = userExpr.evaluate(context);
        }
        if (passwordExpr != null) {
            authContext.password = passwordExpr.evaluate(context);
        }
        if (this.authTokenExpr != null) {
        	authContext.authToken = authTokenExpr.evaluate(context);
        	context.settings.authToken = authContext.authToken; // to perform live http authentication
        }
        if (httpMethodExpr != null) {
            authContext.httpMethod = httpMethodExpr.evaluate(context);
        }
        if (authTypeExpr != null) {
            String value = authTypeExpr.evaluate(context);
            // Dynamic auth types are checked here: basic maps to 0 and digest to 1. Anything else
            // throws.
            if (value.equalsIgnoreCase("basic")) {
                authContext.authScheme = 0;
            } else if (value.equalsIgnoreCase("digest")) {
                authContext.authScheme = 1;
            } else {
                throw new SourceLocatedException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", config);
            }
        }
        if (headersExpr != null) {
            authContext.headers = headersExpr.evaluate(context);
        }
        if (proxyHostExpr != null) {
            authContext.proxyHost = proxyHostExpr.evaluate(context);
        }
        if (proxyPortExpr != null) {
            authContext.proxyPort = FileUtil2.parseIntSafe(proxyPortExpr.evaluate(context));
        }
        if (proxyUserExpr != null) {
            authContext.proxyUser = proxyUserExpr.evaluate(context);
        }
        if (proxyPasswordExpr != null) {
            authContext.proxyPassword = proxyPasswordExpr.evaluate(context);
        }
        if (proxyAuthTypeExpr != null) {
            String value = proxyAuthTypeExpr.evaluate(context);
            if (value.equalsIgnoreCase("basic")) {
                authContext.proxyAuthScheme = 0;
            } else if (value.equalsIgnoreCase("digest")) {
                authContext.proxyAuthScheme = 1;
            } else {
                throw new SourceLocatedException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", config);
            }
        }
        if (proxySslTypeExpr != null) {
            String value = proxySslTypeExpr.evaluate(context);
            value = value.toLowerCase();
            // Matching is by prefix on the lowercased value, so automatic gives 0, always 1, never
            // 2 and tunnel 3.
            if (value.startsWith("auto")) {
                authContext.proxySslType = 0;
            } else if (value.startsWith("always")) {
                authContext.proxySslType = 1;
            } else if (value.startsWith("never")) {
                authContext.proxySslType = 2;
            } else if (value.startsWith("tunnel")) {
                authContext.proxySslType = 3;
            } else {
                throw new SourceLocatedException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", config);
            }
        }

        context.pushCallOptions(authContext);
        // A page value that is not an integer disables this paging branch. A positive page gets
        // the default length or a positive pagesize.
        if (pageExpr != null) {
            String value = pageExpr.evaluate(context);
            if (FileUtil2.isInteger(value)) {
                pageNumber = FileUtil2.parseIntSafe(value);
                if (pageNumber > 0) {
                    pageLength = DEFAULT_PAGE_SIZE;
                    if (pageSizeExpr != null) {
                        int n = FileUtil2.parseIntSafe(pageSizeExpr.evaluate(context));
                        if (n > 0) {
                            pageLength = n;
                        }
                    }
                }
                paged = true;
            }
        }
        // When pagesize is present, this block sets the page again: the page defaults to 1 and the
        // length to 10. For example, pagesize 25 alone keeps rows 1 to 25.
        if (pageSizeExpr != null) {
            String value;
            if (pageExpr != null) {
                value = pageExpr.evaluate(context);
            } else {
                value = "1";
            }
            if (FileUtil2.isInteger(value)) {
                pageNumber = FileUtil2.parseIntSafe(value);
            } else {
                pageNumber = 1;
            }
            int n = FileUtil2.parseIntSafe(pageSizeExpr.evaluate(context));
            if (n > 0) {
                pageLength = n;
            } else {
                pageLength = DEFAULT_PAGE_SIZE;
            }
            paged = true;
        }
        if (formatExpr != null) {
            formatter = context.getFormatter(formatExpr.evaluate(context));
        }
        context.pushCallback(this);
        contextPushed = true;
        outputStream = context.getOutputStream();
        outputCacheKey = context.getItemKey(outputKeyName);
        outputContext = context.getItem(outputCacheKey);
        // ignoreprefix tokens become the output item's values, and only when at least one token is
        // present.
        if (ignorePrefix != null) {
            Vector v = FileUtil2.splitTokens(ignorePrefix, ",");
            if (v.size() > 0) {
                outputContext.setValues(v);
            }
        }
        // Each call starts the output item with only the magic attributes as children. The
        // parameter item is added at the end of setup.
        outputContext.clearChildren();
        outputContext.addChild(magicAttributes);

        metaCacheKey = context.getItemKey(metaKeyName);
        metaContext = context.getItem(metaCacheKey);

        if (inputItemExpr != null) {
            String v = inputItemExpr.evaluate(context);
            v = v.toLowerCase();
            // Names are lowercased before the lookup. Every named item must exist or setup fails.
            Vector names = FileUtil2.splitTokens(v, null);

            // consolidate the values of all input items into one reference item
            inputReference = new AttributeItem("rsb:call input_reference");
            // Copies every value of each named input item into one merged reference item, going
            // from the last name to the first.
            for (int j = names.size() - 1; j >= 0; j--) {
                String incname = (String) names.elementAt(j);
                AttributeItem original = context.findItem(incname);
                if (original == null) {
                    throw new SourceLocatedException("rsb:call", "Item " + inputItemExpr.evaluate(context) + " used as an input item does not exist.", config);
                }

                Vector itemv = original.searchItems("*", true);
                for (int k = 0; k < itemv.size(); k++) {
                    String itemKey = (String) (itemv.elementAt(k));
                    Vector itemVal = original.lookupValues(itemKey, true);
                    inputReference.putValues(itemKey, itemVal);
                }
            }
        }

        // The old item under the out key becomes a child of the output context, and the output
        // context takes its place under that key until handle's finally restores it.
        if (itemKeyExpr != null) {
            String key = itemKeyExpr.evaluate(context);
            key = FileUtil2.normalizeItemName(key);
            outputBinding = context.getItem(key);
            outputContext.addChild(outputBinding);
            context.getItems().put(key, outputContext);
        }

        // metaKeyExpr is always set by the constructor, so this meta binding runs on every call.
        if (metaKeyExpr != null) {
            String key = metaKeyExpr.evaluate(context);
            key = FileUtil2.normalizeItemName(key);
            metaBinding = context.getItem(key);
            metaContext.addChild(metaBinding);
            context.getItems().put(key, metaContext);
        }

        if (feedType != null || paged) {
            savedFeed = new Vector();
            // The cache URL is built as type/operation plus the request query. For example, feed,
            // list and a=1 give feed/list?a=1, which is then encoded after the in-memory cache
            // prefix.
            feedCacheUrl = feedType + "/" + operationExpr.evaluate(context);
            String query = FileUtil2.toQueryString(context.getParameterItem());
            if (!query.equals("")) {
                int n = feedCacheUrl.indexOf('?');
                // Uses & when the operation part already has a ?, and ? otherwise.
                feedCacheUrl += (n == -1) ? "?" : "&";
                feedCacheUrl += query;
            }
            feedCacheUrl = "rsbcache://local/mem/" + FileUtil2.encodeString(feedCacheUrl);
        }

        if (inputReference != null) {
            context.pushInput(inputReference);
            inputPushed = true;
        }
        if (outputContext != null) {
            context.pushOutput(outputContext);
            outputPushed = true;
        }
        if (metaContext != null) {
            context.pushMeta(metaContext);
            metaPushed = true;
        }

        // The request parameters are added after the pushes, so the output item can also resolve
        // parameter values.
        outputContext.addChild(context.getParameterItem());
    }

    /**
     * Method prepareOperation
     *
     *
     * @param context
     */
    protected void prepareOperation(RequestContext context) {
    }

    /**
     * Method processReturnValues
     *
     *
     * @param context
     * @throws FunctionException
     */
    protected void processReturnValues(RequestContext context) throws FunctionException {
        // Opens the return file as a read-only cache keyed by the canonical base path and the
        // operation. The file path is resolved against the context.
        FeedCache cache = new FeedCache(FileUtil2.canonicalizePath(config.owner.basePath), operationExpr.evaluate(context));
        cache.updateMode = FeedCache.MODE_NONE;
        cache.cacheMode = FeedCache.MODE_READ;
        cache.cacheFile = FileUtil2.resolveContextPath(context, returnExpr.evaluate(context));
        cache.appendQuery = true;
        cache.update(context);
        // Item 0 is skipped. Each later item is copied into the output item, emitted, and cleared
        // before the next one.
        for (int i = 1; i < cache.getItemCount(); i++) {
            outputContext.assignFrom(cache.getItem(i), false);
            context.emitItem(outputContext);
            outputContext.resetAttribute("*");
        }
    }

    /**
     * Method handle
     *
     *
     * @param child
     * @throws SourceLocatedException
     */
    public void handle(ElementNode child) throws SourceLocatedException {
        // Special children are removed from config so processRows does not run them per row. A
        // later else, first or last replaces an earlier one, while a second finally is refused.
        if (child.userData instanceof CatchBlock) {
            config.removeChild(child);
            this.errorHandlers.addElement(child.userData);
        } else if (child.userData instanceof ElseTag) {
            this.config.removeChild(child);
            postProcessor = (ElseTag) child.userData;
        } else if (child.userData instanceof RsbFirstNode) {
            this.config.removeChild(child);
            headerWriter = (RsbFirstNode) child.userData;
        } else if (child.userData instanceof LastElement) {
            config.removeChild(child);
            epilogHandler = (LastElement) child.userData;
        } else if (child.userData instanceof FinallyElement) {
            if (finallyScript != null) {
                throw new SourceLocatedException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.", config);
            }
            finallyScript = (FinallyElement) child.userData;
            config.removeChild(child);
        }
    }

    /**
     * Method registerFeed
     *
     *
     * @param context
     */
    protected void registerFeed(RequestContext context) {
        if (feedType != null) {
            ColumnDefinition info = FileUtil2.parseName(feedType);
            // The feed's attribute name is set to its cache URL in _feeds, and the saved rows are
            // stored in feedStore under that same URL.
            context.getItem("_feeds").trySetValue(info.attributeName, feedCacheUrl);
            context.feedStore.put(feedCacheUrl, savedFeed);
        }
        if (paged && !streamed) {
        }
    }
}
