/*
 * Represents one rsb:script section of a parsed template and runs it for a request. During
 * parsing, the constructor reads the element's attributes, and handle(ElementNode) takes in each
 * child tag. Catch blocks, rsb:info, cache, restrictions and finally tags are detached from the
 * tree and stored, while nested sections and includes stay in it. At request time
 * handle(RequestContext) does several things in turn. It checks the restrictions, filters by HTTP
 * method and operation, answers info requests and consults the cache. It then builds inputs and
 * either runs the child nodes in order or joins the script text and passes it to the connector's
 * execute. A section with no rsb:info whose only child node is another section hands handle,
 * getCache and getPage to that child.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles an rsb:script section: access checks, inputs, caching and running
 * its children or script.
 */

public class ResourceEntry implements Handler3, Deprecatable {

    private static int modeFive;

    private static int stepCount;

    private static int modeFour;

    private static int modeOne;

    /**
     * Only addCondition reads this value: restrictions whose mode equals it (0) are kept, and all
     * others are dropped.
     */
    private static int modeZero;

    private static int modeTwo;

    static {
        stepCount = 3;
        modeOne = 1;
        modeZero = 0;
        modeFive = 5;
        modeFour = 4;
        modeTwo = 2;
    }

    /**
     * Sets the same defaults a parsed section starts with: operation "*" matches every file,
     * autoInput is on, and no node is attached.
     */
    public ResourceEntry() {
        this.cache = null;
        this.errorHandlers = new Vector<>();
        this.params = new Hashtable<>();
        autoInput = true;
        operation = "*";
        this.scriptName = null;
        children = new Vector<>();
        language = null;
        conditions = new Vector<>();
        this.method = null;
        this.page = null;
        finallyHandler = null;
    }

    /**
     * Reads the element's attributes into the section's settings; any attribute other than method,
     * lang*, js, python* and operation stops parsing with an error located at the node.
     */
    public ResourceEntry(ElementNode object) throws SourceLocatedException {
        this.cache = null;
        this.errorHandlers = new Vector<>();
        this.params = new Hashtable<>();
        autoInput = true;
        operation = "*";
        this.scriptName = null;
        children = new Vector<>();
        language = null;
        conditions = new Vector<>();
        this.method = null;
        this.page = null;
        finallyHandler = null;
        node = object;
        // A nested section is only allowed directly under another section: the parent tag is
        // parsed first, and then its userData must be a ResourceEntry. A node without a parent
        // skips the check.
        if (node.getParent() != null) {
            TemplateUtil.parseTag(node.getParent());
            if (!(node.getParent().userData instanceof ResourceEntry))
                throw new SourceLocatedException("rsb:script",
                        "rsb:script can not be used here.", node);
        }
        int i = 0;
        for (Enumeration attrs = node.attributes.elements(); attrs
                .hasMoreElements();) {
            XmlAttribute attribute = (XmlAttribute) attrs.nextElement();
            String name = attribute.getName();
            String value = attribute.getValue();
            // Only this name is matched case-insensitively, and its value is lowercased, e.g.
            // method="GET" is stored as "get", the form handle later compares with
            // data:httpmethod; the other names are case-sensitive.
            if (name.equalsIgnoreCase("method"))
                method = value.toLowerCase();
            else if (name.startsWith("lang"))
                language = value;
            else if (name.equals("js")) {
                scriptName = value;
                language = "js";
            } else if (name.startsWith("python")) {
                scriptName = value;
                language = name;
            } else {
                if (!name.equalsIgnoreCase("operation"))
                    throw new SourceLocatedException("rsb:set",
                            "Unknown attribute \"" + name + "\".", node);
                operation = value;
            }
            i++;
        }
        // if cache is defined
        if (cache != null) {
            // hand it down to the children that have none
            int j;
            for (j = 0; j < children.size(); j++) {
                ResourceEntry child = (ResourceEntry) children
                        .elementAt(j);
                if (child.cache == null)
                    child.cache = cache;
            }
            // with children present, the cache belongs to them
            if (j > 0) {
                cache = null;
            }
        }
    }

    /**
     * Adds a template tag as a condition when its mode is 0.
     * 
     * @param templatetag
     *            The AuthorizationRestriction instance to be added as a condition.
     */
    public void addCondition(AuthorizationRestriction templatetag) {
        // Restrictions in any other mode are silently ignored, yet handle(ElementNode) still
        // detaches them from the tree.
        if (templatetag.mode == modeZero)
            conditions.addElement(templatetag);
    }

    /**
     * Handles the main logic for this tag. This includes checking access,
     * preparing the inputs and running its children or the script. Info
     * requests are answered by the page instead.
     * 
     * @exception FunctionException
     *                May occur while executing the script part(thrown inside).
     */
    public void handle(RequestContext connectorhost) throws FunctionException {
        // A section with no rsb:info of its own whose only child node is another section acts as a
        // pass-through and hands the whole request to that child.
        Vector childNodes = node.getChildren();
        if ((page == null) && (childNodes.size() == 1)
                && ((((ElementNode) childNodes.elementAt(0)).userData) instanceof ResourceEntry)) {
            ((ResourceEntry) ((ElementNode) childNodes.elementAt(0)).userData)
                    .handle(connectorhost);
            return;
        }
        // Without rsb:info, a default page named after the file is created once and kept, and
        // automatic input building is switched off for good, so only sections that declared
        // rsb:info get their inputs built below.
        if (page == null) {
            page = new OperationInfo(FileUtil2
                    .getFileName(node.owner.fileName));
            page.showMeta = true;
            autoInput = false;
        }
        if ((page.title == null) || (page.title.equals("")))
            page.title = FileUtil2.getFileName(node.owner.fileName);

        // The first page registered for a file name wins; later sections with the same file name
        // leave the existing entry in place.
        if (connectorhost.state.formatters.get(
                FileUtil2.getFileName(node.owner.fileName)) == null)
            connectorhost.state.formatters.put(
                    FileUtil2.getFileName(node.owner.fileName), page);
        connectorhost.reset();
        connectorhost.setOffset(node.offset);
        boolean allowed = true;
        boolean allGlobal = true;
        // With no conditions, access is open; otherwise one condition that authorizes the request
        // is enough. authUser keeps the last non-empty user hint from conditions that failed
        // before a match and is appended to the denial messages.
        if (conditions.size() > 0)
            allowed = false;
        String authUser = "";
        String authDomain = "";
        for (Enumeration condEnum = conditions.elements(); condEnum
                .hasMoreElements();) {
            AuthorizationRestriction templatetag = (AuthorizationRestriction) condEnum.nextElement();
            if (templatetag.isAuthorized(connectorhost)) {
                allowed = true;
                break;
            }
            if (!FileUtil2.isEmpty(templatetag.getAuthUser()))
                authUser = templatetag.getAuthUser();
            if (!FileUtil2.isEmpty(templatetag.getAuthDomain()))
                authDomain = templatetag.getAuthDomain();
        }

        // allGlobal stays true when there are no conditions or every condition is global; a single
        // non-global one clears it.
        for (Enumeration globalEnum = conditions.elements(); globalEnum
                .hasMoreElements();) {
            AuthorizationRestriction condition = (AuthorizationRestriction) globalEnum.nextElement();
            if (condition.global == false) {
                allGlobal = false;
                break;
            }
        }

        SessionContext projectresolver = RequestContext2.getContext();
        if (!allowed) {

            // With a response present, a request where getPath() is non-null and isSecure() holds
            // gets a located error naming that path. Otherwise a 401 is written and flushed, and
            // the error is thrown wrapped in a ParameterException. Without a session context or
            // response, only the located error is thrown.
            if ((projectresolver != null)
                    && (projectresolver.getResponse() != null)) {

                if ((projectresolver.getPath() != null)
                        && (projectresolver.isSecure())) {

                    throw new SourceLocatedException(
                            "rsb:restrict",
                            "User ["
                                    + (projectresolver == null ? "No User"
                                            : projectresolver.getPath())
                                    + "] is not allowed to access to this resource. "
                                    + authUser, node);

                }
                projectresolver.getResponse().setCode(401,
                        "Access denied. " + authUser);

                projectresolver.getResponse().flush();

                throw new ParameterException(
                        new SourceLocatedException(
                                "rsb:restrict",
                                "Authentication is required for access to this resource. "
                                        + authUser, node));
            }
            throw new SourceLocatedException("rsb:restrict",
                    "This user is not allowed access to the requested resource."
                            + authUser, node);
        }
        // Reached only after access was granted. When some condition is non-global and the
        // script's file name equals the file-name part of the server name (both lowercased), a 401
        // is written and flushed, yet processing carries on.
        if (!allGlobal) {
            String reason = "";
            if ((projectresolver != null)
                    && (projectresolver.getSettings() != null)) {
                String hostName = FileUtil2.getFileName(
                        projectresolver.getServerName())
                        .toLowerCase();
                if (FileUtil2.getFileName(
                        node.owner.fileName.toLowerCase()).equals(hostName)) {
                    projectresolver.getResponse().setCode(
                            401, "Access denied");

                    projectresolver.getResponse().flush();
                }
            }
        }
        String httpMethod = connectorhost.getParams().getAttribute(
                "data:httpmethod");
        // A section bound to an HTTP method does nothing for other methods, and a missing value on
        // either side means no filtering. The comparison is exact, so a request value "GET" does
        // not match a stored "get".
        if ((method != null) && (httpMethod != null) && (!method.equals(httpMethod)))
            return;
        String methods = "";
        // Builds a comma list of the child sections' methods for the page, skipping unset ones;
        // children with get, none and post give "get, post".
        for (int i = 0; i < children.size(); i++) {
            ResourceEntry child = (ResourceEntry) children
                    .elementAt(i);
            if ((child.method != null)
                    && (!child.method.equals(""))) {
                if (!methods.equals(""))
                    methods += ", ";
                methods += child.method;
            }
        }

        page.setMethods(methods);
        // Outside a connector parent, a section whose operation is not "*" runs only when the
        // owning file name equals the operation exactly.
        if ((node.getParent() != null)
                && (!node.getParent().getPrefix().equals("rsb:connector"))) {
            if ((!operation.equals("*"))
                    && (!node.owner.fileName.equals(operation)))
                return;
        }
        // Info requests write the page's description and return without running anything; the mode
        // is cleared before returning.
        if ((connectorhost.state.mode != null)
                && (connectorhost.state.mode
                        .equals("info"))) {
            if (page != null)
                page.writeResponse(connectorhost);
            else {
                String format = connectorhost.state.format;
                if ((format != null)
                        && ((format.equals("iqy")) || (format.equals("wsdl")))) {
                    OperationInfo formatterusage = new OperationInfo(
                            "rsbscript");
                    formatterusage.writeResponse(connectorhost);
                } else
                    throw new SourceLocatedException("rsb:script",
                            "Info is not available for the called operation.",
                            node);
            }
            connectorhost.state.mode = null;
            return;
        }
        try {
            // A cache hit returns at once: no input is built, nothing runs and onCacheError is not
            // called, but the finally handler still runs because the return is inside the try.
            if (cache != null) {
                cache.handle(connectorhost);
                if (cache.isCached())
                    return;
            }
            if (autoInput) {
                AttributeItem input = null;
                // .rsd and .rsc files build their input through buildInfoItem. All other files,
                // including a null file name, use buildResultItem.
                if ((node.owner.fileName == null)
                        || ((!node.owner.fileName.endsWith(".rsd")) && (!node.owner.fileName.endsWith(".rsc"))))
                    input = page.buildResultItem(connectorhost
                            .getInputs(), connectorhost);
                else
                    input = page.buildInfoItem(connectorhost
                            .getInputs(), connectorhost);
                // The built input goes under the request's _input element. Before that, the page's
                // namespace prefixes are paired by index with namespaceUris and copied onto the
                // request params.
                AttributeItem inputElement = connectorhost.getNamedElement("_input");
                AttributeItem requestParams = connectorhost.getParams();
                int i = 0;
                for (; (i >= 0)
                        && (i < page.namespacePrefixes.size()); i++) {
                    String prefix = (String) page.namespacePrefixes.elementAt(i);
                    String uri = (String) page.namespaceUris.elementAt(i);
                    requestParams.putExtraAttribute(prefix, uri);
                }
                // When the request settings ask for it, earlier inputs are cleared first;
                // otherwise the new input is added after any existing ones.
                if (connectorhost.getRequestSettings().resetInputs) {
                    inputElement.resetAttribute(null);
                    inputElement.clearChildren();
                }
                inputElement.addChild(input);
            }
            // Without a language, the child nodes run in document order. Tags absorbed during
            // parsing were removed from the tree, so they are not run here, and nodes with null
            // userData are skipped.
            if (language == null)
                try {
                    Enumeration enumeration = node.getChildren().elements();
                    while (enumeration.hasMoreElements()) {
                        ResponseHandler3 deprecatable = (ResponseHandler3) ((ElementNode) enumeration
                                .nextElement()).userData;
                        if (deprecatable != null)
                            deprecatable.handle(connectorhost);
                    }
                } catch (BreakMisuseException breakmisuseexception) {
                } catch (FunctionException exception) {
                    // A break escaping the children quietly ends the remaining ones. Function
                    // errors go to the catch blocks, and any other exception is first wrapped as a
                    // "system" FunctionException, so the catch blocks always receive that type.
                    handleError(exception, connectorhost);
                } catch (Exception ex) {
                    handleError(new FunctionException("system",
                            ExceptionText.describe(ex)),
                            connectorhost);
                }
            else {
                // The function name is the language plus "Execute" unless it already contains a
                // dot: "js" calls "jsExecute", while "lib.run" is called as is.
                String function = language;
                if (language.indexOf('.') == -1)
                    function = language + "Execute";
                StringBuffer script = new StringBuffer();
                // Included script text for this language comes first, from the outermost enclosing
                // section inward, followed by the section's own script.
                appendScript(script, language);
                Vector scriptNodes = node.getChildren();
                // A js or python* attribute value is used as the body; otherwise the literal text
                // of the PrintTag children is used. Setting literal changes each tag for any later
                // use too.
                if ((scriptName != null) && (!scriptName.equals("")))
                    script.append(scriptName);
                else {
                    Enumeration nodes = scriptNodes.elements();
                    while (nodes.hasMoreElements()) {
                        ElementNode childNode = (ElementNode) nodes
                                .nextElement();
                        if ((childNode.userData) instanceof PrintTag) {
                            PrintTag printtag = (PrintTag) childNode.userData;
                            printtag.literal = true;
                            script.append(printtag.getValue(null));
                        }
                    }

                }
                // The script text, the current script file and the page's root prefix are passed
                // as raw values, with the request params attached as a child, to the connector's
                // execute under the chosen function name.
                AttributeItem scriptParams = new AttributeItem();
                scriptParams.setValueRaw("rsb:script", script
                        .toString());
                scriptParams.setValueRaw("_rsbfile",
                        connectorhost.state.scriptFile);
                if (page != null)
                    scriptParams.setValueRaw("rsb:defaultprefix", page
                            .getRootPrefix());
                scriptParams.addChild(connectorhost.getParams());
                connectorhost.execute(function, null, null, null,
                        scriptParams);
            }
            // Reaching this point means the run succeeded, which the cache learns from a null
            // exception.
            if (cache != null)
                cache.onCacheError(connectorhost, null);
        } catch (Exception e) {
            // Failures reach the cache with the exception. FunctionExceptions, including those
            // rethrown by handleError, pass through unchanged, while others are wrapped with their
            // message and stack trace.
            if (cache != null)
                cache.onCacheError(connectorhost, e);
            if ((e instanceof FunctionException))
                throw (FunctionException) e;
            throw new FunctionException("rsb:script", e
                    .getMessage(), FileUtil2
                    .getStackTraceString(e));
        } finally {
            // Runs after every path that entered the try, including cache hits and failures, but
            // not after the earlier returns for method, operation or info mode.
            if (finallyHandler != null)
                finallyHandler.handle(connectorhost);
        }
    }

    /**
     * Appends the included script text for the given language, starting with
     * the enclosing rsb:script sections.
     * 
     * @param buffer
     *            instance of StringBuffer, output buffer
     * @param lang
     *            the name of the language
     */
    private void appendScript(StringBuffer buffer, String lang) {
        // Recursion reaches the outermost enclosing section first, so its text leads: a parent
        // holding "a" and this section holding "b" for the same language yield "ab".
        if (node.getParent() != null) {
            ElementNode parent = node.getParent();
            if ((parent.userData != null)
                    && ((parent.userData) instanceof ResourceEntry))
                ((ResourceEntry) parent.userData).appendScript(
                        buffer, lang);
        }
        // A section with no included script for the language adds nothing.
        if (params.get(lang) != null)
            buffer.append((String) params.get(lang));
    }

    /**
     * Returns cache.
     * 
     * @return CacheDirective2
     */
    public CacheDirective2 getCache() {
        // Follows the same pass-through rule as handle: with no cache of its own and a single
        // child section, the child's cache is returned.
        Vector childNodes = node.getChildren();
        if ((cache == null) && (childNodes.size() == 1)
                && ((((ElementNode) childNodes.elementAt(0)).userData) instanceof ResourceEntry))
            return ((ResourceEntry) ((ElementNode) childNodes.elementAt(0)).userData)
                    .getCache();
        return cache;
    }

    /**
     * Returns page(formatterUsage).
     * 
     * @return OperationInfo
     */
    public OperationInfo getPage() {
        // Unlike handle, this never creates a default page, so it returns null when no rsb:info
        // was seen and handle has not yet run. The method list is rebuilt and stored on the page
        // on each call.
        Vector childNodes = node.getChildren();
        if ((page == null) && (childNodes.size() == 1)
                && ((((ElementNode) childNodes.elementAt(0)).userData) instanceof ResourceEntry))
            return ((ResourceEntry) ((ElementNode) childNodes.elementAt(0)).userData)
                    .getPage();
        String methods = "";
        for (int i = 0; i < children.size(); i++) {
            ResourceEntry child = (ResourceEntry) children
                    .elementAt(i);
            if ((child.method != null)
                    && (!child.method.equals(""))) {
                if (!methods.equals(""))
                    methods += ", ";
                methods += child.method;
            }
        }

        if (page != null)
            page.setMethods(methods);
        return page;
    }

    /**
     * Returns the file name of the owning document.
     * 
     * @return String
     */
    public String getFileName() {
        // The same value handle uses for page titles, formatter keys and the operation check.
        return node.owner.fileName;
    }

    /**
     * Handles exceptions with registered catch blocks.
     * 
     * @exception FunctionException
     *                A generic exception that may be thrown.
     */
    private void handleError(FunctionException exception,
            RequestContext connectorhost) throws FunctionException {
        // Catch blocks are tried in registration order; each is given the exception and run, and
        // the first that reports it handled ends the search. If none does, the original exception
        // is rethrown unchanged.
        boolean handled = false;

        // Check for registered catch blocks
        for (int i = 0; i < errorHandlers.size(); i++) {
            CatchBlock catchblock = (CatchBlock) errorHandlers.elementAt(i);
            catchblock.setException(exception);
            catchblock.handle(connectorhost);
            if (catchblock.isHandled()) {
                handled = true;
                break;
            }
        }
        // Throw given exception as no catch block claims to handle it.
        if (!handled)
            throw exception;
    }

    /**
     * Called for a child tag during parsing. Absorbed tags are detached from this node's tree so
     * that the child loop in handle does not run them; nested sections and includes stay in the
     * tree.
     */
    public void handle(ElementNode node) throws SourceLocatedException {
        if ((node.userData instanceof CatchBlock)) {
            this.node.removeChild(node);
            errorHandlers.addElement(node.userData);
        } else if ((node.userData instanceof InfoElement)) {
            // Only one rsb:info, one rsb:cache and one rsb:finally are allowed per section; a
            // second one fails with an error at this section's node.
            if (page != null)
                throw new SourceLocatedException("rsb:script",
                        "rsb:info can not be repeated within a rsb:script section.",
                        this.node);
            page = ((InfoElement) node.userData)
                    .getContent();
            this.node.removeChild(node);
        } else if ((node.userData instanceof ResourceEntry)) {
            ResourceEntry resourceentry = (ResourceEntry) node.userData;
            // Nested sections stay as child nodes too, so they run in the child loop and also feed
            // the method list.
            children.addElement(resourceentry);
        } else if ((node.userData instanceof CacheDirective2)) {
            if (cache != null)
                throw new SourceLocatedException("rsb:script",
                        "rsb:cache can not be repeated within a rsb:script section.",
                        this.node);

            cache = (CacheDirective2) node.userData;
            this.node.removeChild(node);
        } else if (node.userData instanceof AuthorizationRestriction) {
            addCondition(((AuthorizationRestriction) node.userData));
            this.node.removeChild(node);
        } else if (node.userData instanceof FinallyElement) {
            if (finallyHandler != null)
                throw new SourceLocatedException("rsb:script",
                        "rsb:finally can not be repeated within a rsb:script section.",
                        this.node);
            finallyHandler = (FinallyElement) node.userData;
            this.node.removeChild(node);
        } else if (node.userData instanceof IncludeTag) {
            // Include content accumulates per language in params, so two js includes with "x" and
            // "y" give "xy". Includes without a language or content are ignored.
            IncludeTag includetag = (IncludeTag) node.userData;
            // language the included script is written in
            String lang = includetag.getLanguage();
            if (lang != null) {
                String content = includetag.readContent();
                if (content != null)
                    if (params.containsKey(lang))
                        // append to the script already collected for this language
                        params.put(lang, ((String) params.get(lang)) + content);
                    else
                        params.put(lang, content);
            }
        }
    }

    /**
     * Set from the single rsb:cache child; consulted before running and told the outcome
     * afterwards.
     */
    private CacheDirective2 cache;
    /**
     * Holds only mode-0 restrictions; when it is empty, access is unrestricted.
     */
    private Vector conditions;
    private FinallyElement finallyHandler;
    public String language;
    public Vector children;
    private String method;
    /**
     * Comes from rsb:info, or handle creates it on first use when none was given.
     */
    private OperationInfo page;
    private ElementNode node;
    public String operation;
    /**
     * Included script text keyed by language name, read by appendScript.
     */
    private Hashtable params;
    /**
     * Catch blocks in registration order, consulted by handleError.
     */
    private Vector errorHandlers;
    /**
     * Starts true; handle clears it when it has to create a default page.
     */
    private boolean autoInput;
    private String scriptName;

}
