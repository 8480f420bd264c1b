/*
 * Keeps the whole configuration of an HTTP request in protected fields, filled by setters or in
 * one pass by loadConfig reading named values from a SchemaAccessor. Each verb helper stores the
 * method (and optionally the url), calls the subclass's execute and then returns getResponse, so
 * execute works from the fields as they stand at call time. Headers, cookies and form parameters
 * build up in Hashtables until reset replaces them. getRequestBody prefers data over the form
 * parameters.
 */
package QualaRex;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base for HTTP requests configured from a SchemaAccessor. Subclasses supply execute() and the
 * response accessors; the verb helpers here only set the method and url first.
 */
abstract class HttpRequest implements HttpConnector {
    protected String url;
    /**
     * Maps a header name to one value with no ordering. Being a Hashtable, a null name or value
     * passed to put throws NullPointerException.
     */
    protected Hashtable headers;
    /**
     * Parallel to headerValues index for index, in config order. Only loadConfig fills these
     * arrays, so they can keep duplicate names that headers collapses, and addHeader leaves them
     * untouched.
     */
    protected String[] headerNames;
    protected String[] headerValues;
    protected SchemaAccessor config;
    /**
     * Stays null unless the config has at least one internalconfig value.
     */
    protected String[] internalConfigs;
    protected String user;
    protected String password;
    protected String authScheme;
    protected String kerberosSpn;
    protected String kerberosRealm;
    protected String kerberosKdc;
    protected String proxyServer;
    /**
     * Kept as a string. loadConfig lower-cases it, and only the exact value "true" skips reading
     * the explicit proxy settings.
     */
    protected String proxyAuto;
    /**
     * -1 until loadConfig reads proxy_port for a non-empty, non-auto proxy server, or setProxyPort
     * is called.
     */
    protected int proxyPort;
    protected String proxyUser;
    protected String proxyPassword;
    protected String proxyAuthToken;
    protected String proxyAuthScheme;
    protected String proxySslType;
    protected String firewallServer;
    /**
     * -1 until a non-empty firewall server makes loadConfig read firewall_port.
     */
    protected int firewallPort;
    protected String firewallUser;
    protected String firewallPassword;
    protected String firewallType;
    protected Hashtable cookies;
    /**
     * Default 60; loadConfig replaces it only when the config's timeout value is non-empty.
     */
    protected int timeout;
    protected String contentType;
    protected String data;
    protected String ifModifiedSince;
    /**
     * The verb helpers set this to a lower-case name; send leaves whatever is here, which may
     * still be null.
     */
    protected String method;
    protected String requestBody;
    protected byte[] bodyBytes;
    protected boolean followRedirects;
    protected Hashtable responseHeaders;
    protected Hashtable extraHeaders;
    protected byte[] requestBytes;
    protected byte[] responseBytes;
    /**
     * Becomes the body only while data is null or empty; see getRequestBody.
     */
    protected Hashtable formParams;
    protected String sessionId;
    protected byte[] rawResponse;
    protected String httpVersion;
    /**
     * Defaults to "URL", and loadConfig restores that default when the config value is empty.
     */
    protected String encType;
    protected String recordToFile;
    protected boolean strictMode;
    protected String charset;
    protected String referer;
    protected String userAgent;
    protected String accept;
    protected String cookieHeader;
    protected ResultWriter listener;
    protected String logFile;
    protected int verbosity;
    protected String connectionId;
    protected String proxyBypass;
    protected boolean useManagedSecurityApi;

    /**
     * config stays null and loadConfig is not run, so every setting beyond these defaults must
     * come from setters.
     */
    public HttpRequest() {
        this.url = null;
        this.headers = new Hashtable();
        this.headerNames = null;
        this.headerValues = null;
        this.internalConfigs = null;
        this.user = null;
        this.password = null;
        this.authScheme = "";
        this.kerberosSpn = "";
        this.kerberosRealm = "";
        this.kerberosKdc = "";
        this.proxyServer = null;
        this.proxyAuto = "false";
        this.proxyPort = -1;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.proxyAuthToken = null;
        this.proxyAuthScheme = null;
        this.proxySslType = "auto";
        this.firewallServer = null;
        this.firewallPort = -1;
        this.firewallUser = null;
        this.firewallPassword = null;
        this.firewallType = null;
        this.cookies = new Hashtable();
        this.timeout = 60;
        this.contentType = null;
        this.data = null;
        this.ifModifiedSince = null;
        this.method = null;
        this.requestBody = null;
        this.bodyBytes = null;
        this.followRedirects = true;
        this.responseHeaders = new Hashtable();
        this.extraHeaders = new Hashtable();
        this.requestBytes = new byte[0];
        this.responseBytes = new byte[0];
        this.formParams = new Hashtable();
        this.sessionId = null;
        this.rawResponse = null;
        this.httpVersion = "1.1";
        this.encType = "URL";
        this.recordToFile = null;
        this.strictMode = true;
        this.charset = "utf-8";
        this.referer = null;
        this.userAgent = "";
        this.accept = "";
        this.cookieHeader = null;
        this.listener = null;
        this.logFile = null;
        this.verbosity = 1;
        this.connectionId = null;
        this.proxyBypass = null;
        this.useManagedSecurityApi = false;
    }

    /**
     * The defaults are set before loadConfig because it keeps several of them (timeout, proxyAuto,
     * encType, charset, referer, followRedirects, httpVersion) when the config value is empty.
     */
    public HttpRequest(final SchemaAccessor ctx) throws EngineException {
        this.url = null;
        this.headers = new Hashtable();
        this.headerNames = null;
        this.headerValues = null;
        this.internalConfigs = null;
        this.user = null;
        this.password = null;
        this.authScheme = "";
        this.kerberosSpn = "";
        this.kerberosRealm = "";
        this.kerberosKdc = "";
        this.proxyServer = null;
        this.proxyAuto = "false";
        this.proxyPort = -1;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.proxyAuthToken = null;
        this.proxyAuthScheme = null;
        this.proxySslType = "auto";
        this.firewallServer = null;
        this.firewallPort = -1;
        this.firewallUser = null;
        this.firewallPassword = null;
        this.firewallType = null;
        this.cookies = new Hashtable();
        this.timeout = 60;
        this.contentType = null;
        this.data = null;
        this.ifModifiedSince = null;
        this.method = null;
        this.requestBody = null;
        this.bodyBytes = null;
        this.followRedirects = true;
        this.responseHeaders = new Hashtable();
        this.extraHeaders = new Hashtable();
        this.requestBytes = new byte[0];
        this.responseBytes = new byte[0];
        this.formParams = new Hashtable();
        this.sessionId = null;
        this.rawResponse = null;
        this.httpVersion = "1.1";
        this.encType = "URL";
        this.recordToFile = null;
        this.strictMode = true;
        this.charset = "utf-8";
        this.referer = null;
        this.userAgent = "";
        this.accept = "";
        this.cookieHeader = null;
        this.listener = null;
        this.logFile = null;
        this.verbosity = 1;
        this.connectionId = null;
        this.proxyBypass = null;
        this.useManagedSecurityApi = false;
        this.config = ctx;
        this.loadConfig(ctx);
    }

    public HttpRequest(final String url, final SchemaAccessor ctx) throws EngineException {
        this.url = null;
        this.headers = new Hashtable();
        this.headerNames = null;
        this.headerValues = null;
        this.internalConfigs = null;
        this.user = null;
        this.password = null;
        this.authScheme = "";
        this.kerberosSpn = "";
        this.kerberosRealm = "";
        this.kerberosKdc = "";
        this.proxyServer = null;
        this.proxyAuto = "false";
        this.proxyPort = -1;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.proxyAuthToken = null;
        this.proxyAuthScheme = null;
        this.proxySslType = "auto";
        this.firewallServer = null;
        this.firewallPort = -1;
        this.firewallUser = null;
        this.firewallPassword = null;
        this.firewallType = null;
        this.cookies = new Hashtable();
        this.timeout = 60;
        this.contentType = null;
        this.data = null;
        this.ifModifiedSince = null;
        this.method = null;
        this.requestBody = null;
        this.bodyBytes = null;
        this.followRedirects = true;
        this.responseHeaders = new Hashtable();
        this.extraHeaders = new Hashtable();
        this.requestBytes = new byte[0];
        this.responseBytes = new byte[0];
        this.formParams = new Hashtable();
        this.sessionId = null;
        this.rawResponse = null;
        this.httpVersion = "1.1";
        this.encType = "URL";
        this.recordToFile = null;
        this.strictMode = true;
        this.charset = "utf-8";
        this.referer = null;
        this.userAgent = "";
        this.accept = "";
        this.cookieHeader = null;
        this.listener = null;
        this.logFile = null;
        this.verbosity = 1;
        this.connectionId = null;
        this.proxyBypass = null;
        this.useManagedSecurityApi = false;
        this.config = ctx;
        this.loadConfig(ctx);
        // Assigning after loadConfig lets the argument replace any url from the config. The prefix
        // check in loadConfig applies only to the config's value, not to this argument.
        this.url = url;
    }

    /**
     * Joins key=value pairs with &. Only the value goes through StringUtil.urlEncode; keys are
     * copied raw. Pairs follow the Hashtable's enumeration order, not insertion order, so {a=1,
     * b=2} may give "a=1&b=2" or "b=2&a=1". An empty table yields "", and a non-String value fails
     * the cast.
     */
    protected String toQueryString(final Hashtable params) {
        final StringBuffer b = new StringBuffer();
        final Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            final String k = (String) keys.nextElement();
            if (b.length() > 0) {
                b.append("&");
            }
            b.append(k);
            b.append("=");
            b.append(StringUtil.urlEncode((String) params.get(k)));
        }
        return b.toString();
    }

    /**
     * Reads every setting from ctx in one pass and may run more than once. Some fields are
     * overwritten unconditionally, others change only for non-empty config values, and cookies and
     * headers are added to the existing tables rather than replacing them. It throws on a bad url
     * prefix, mismatched header name and value counts, or an unknown httpversion.
     */
    protected void loadConfig(final SchemaAccessor ctx) throws EngineException {
        this.config = ctx;
        this.url = ctx.getValue("url");
        if (this.url != null && !this.url.toLowerCase().startsWith("http://") && !this.url.toLowerCase().startsWith("https://")) {
            throw ErrorFactory.createException("HttpException", "The url must begin with http:// or https://", new Object[0]);
        }
        this.user = ctx.getValue("user");
        this.password = ctx.getValue("password");
        // These overwrite the constructor defaults with whatever getValue returns, even when the
        // config has no entry.
        this.authScheme = ctx.getValue("authscheme");
        this.kerberosSpn = ctx.getValue("kerberosspn");
        this.kerberosRealm = ctx.getValue("kerberosrealm");
        this.kerberosKdc = ctx.getValue("kerberoskdc");
        // A name such as "cookie:sid" becomes a cookie named "sid", because "cookie:" is seven
        // characters long.
        final String[] cookieKeys = this.config.getParameters().findNames("cookie:*");
        if (cookieKeys != null) {
            for (int i = 0; i < cookieKeys.length; ++i) {
                final String key = cookieKeys[i];
                // strip the "cookie:" prefix
                this.cookies.put(key.substring(7), this.config.getValue(key));
            }
        }
        // The count from ctx only decides whether this step runs. The array is sized by the
        // parameter count from getParameters and filled by index.
        final int internalCount = ctx.getValueCount("internalconfig");
        if (internalCount > 0) {
            final int size = this.config.getParameters().getCount("internalconfig");
            this.internalConfigs = new String[size];
            for (int j = 0; j < size; ++j) {
                this.internalConfigs[j] = ctx.getValueAt("internalconfig", j);
            }
        }
        this.recordToFile = ctx.getValue("recordtofile");
        // Names and values are paired by index, so their counts must match. For example, two
        // header:name entries with one header:value throw before either array or the headers table
        // is touched.
        final int headerNameCount = ctx.getValueCount("header:name");
        if (headerNameCount > 0) {
            final int nameCount = this.config.getParameters().getCount("header:name");
            final int valueCount = ctx.getValueCount("header:value");
            if (nameCount != valueCount) {
                throw new CsvException("Mismatch between header:name and header:value parameters");
            }
            this.headerNames = new String[nameCount];
            this.headerValues = new String[valueCount];
            for (int p = 0; p < nameCount; ++p) {
                final String name = ctx.getValueAt("header:name", p);
                final String value = ctx.getValueAt("header:value", p);
                this.headerNames[p] = name;
                this.headerValues[p] = value;
                // A repeated name keeps both entries in the arrays but only the later value in
                // headers.
                this.headers.put(name, value);
            }
        }
        if (!StringUtil.isNullOrEmpty(ctx.getValue("timeout"))) {
            this.timeout = StringUtil.getIntProperty(ctx, "timeout", "http");
        }
        this.proxyServer = ctx.getValue("proxy_server");
        this.proxyAuto = ctx.getValue("proxy_auto");
        // An empty or missing proxy_auto becomes "false"; any other value is lower-cased so that
        // "TRUE" matches the check below.
        if (StringUtil.isNullOrEmpty(this.proxyAuto)) {
            this.proxyAuto = "false";
        }
        else {
            this.proxyAuto = this.proxyAuto.toLowerCase();
        }
        // The proxy port, credentials, token, scheme and SSL type are read only for a non-empty
        // server with auto off. Otherwise they keep their earlier values.
        if (!StringUtil.isNullOrEmpty(this.proxyServer) && !this.proxyAuto.equals("true")) {
            this.proxyPort = StringUtil.getIntProperty(ctx, "proxy_port", "http");
            this.proxyUser = ctx.getValue("proxy_user");
            this.proxyPassword = ctx.getValue("proxy_password");
            this.proxyAuthToken = ctx.getValue("proxy_authtoken");
            this.proxyAuthScheme = ctx.getValue("proxy_authscheme");
            final String sslType = ctx.getValue("proxy_ssltype");
            // proxySslType keeps "auto" unless the config supplies a value.
            if (sslType != null) {
                this.proxySslType = sslType;
            }
        }
        final String fwServer = ctx.getValue("firewall_server");
        // The server is stored even when empty. Port, user, password and type are read only when
        // it is non-empty; otherwise they keep their earlier values.
        this.setFirewallServer(fwServer);
        if (!StringUtil.isNullOrEmpty(fwServer)) {
            this.setFirewallPort(StringUtil.getIntProperty(ctx, "firewall_port", "http"));
            this.setFirewallUser(ctx.getValue("firewall_user"));
            this.setFirewallPassword(ctx.getValue("firewall_password"));
            this.setFirewallType(ctx.getValue("firewall_type"));
        }
        this.method = ctx.getValue("method");
        // Defaults to true when the value is empty; otherwise BooleanParser decides.
        if (StringUtil.isNullOrEmpty(ctx.getValue("followredirects"))) {
            this.followRedirects = true;
        }
        else {
            this.followRedirects = BooleanParser.toBoolean(ctx.getValue("followredirects"));
        }
        this.ifModifiedSince = ctx.getValue("ifmodifiedsince");
        this.contentType = ctx.getValue("contenttype");
        this.loadData(ctx.getValue("data"));
        // An unknown version throws here, so encType, referer, charset and the logging settings
        // below are not loaded in that case.
        this.setHttpVersion(ctx.getValue("httpversion"));
        this.encType = ctx.getValue("enctype");
        if (StringUtil.isNullOrEmpty(this.encType)) {
            this.encType = "URL";
        }
        final String ref = ctx.getValue("referer");
        if (!StringUtil.isNullOrEmpty(ref)) {
            this.referer = ref;
        }
        final String cs = ctx.getValue("charset");
        if (!StringUtil.isNullOrEmpty(cs)) {
            this.charset = cs;
        }
        // logfile and connectionid are read only when verbosity is present, and parseInt is given
        // 1 as its default for verbosity.
        if (!StringUtil.isNullOrEmpty(ctx.getValue("verbosity"))) {
            this.logFile = ctx.getValue("logfile");
            this.verbosity = StringUtil.parseInt(ctx.getValue("verbosity"), 1);
            this.connectionId = ctx.getValue("connectionid");
        }
        // Parsed with false as the default. This key is looked up in mixed case, unlike the
        // lower-case keys above.
        this.useManagedSecurityApi = StringUtil.parseBoolean(ctx.getValue("UseManagedSecurityAPI"), false);
    }

    /**
     * Every verb helper and send call this and then getResponse right away, so the response must
     * be ready when this returns.
     */
    protected abstract void execute() throws EngineException;

    public void setStrictMode(final boolean strict) {
        this.strictMode = strict;
    }

    public void setRecordToFile(final String filename) {
        this.recordToFile = filename;
    }

    public void setLogFile(final String filename) {
        this.logFile = filename;
    }

    public void setVerbosity(final int verbosity) {
        this.verbosity = verbosity;
    }

    /**
     * A repeated key replaces the earlier value. A null key or value makes Hashtable.put throw
     * NullPointerException.
     */
    public void addFormParam(final String key, final String value) {
        this.formParams.put(key, value);
    }

    public void setListener(final ResultWriter listener) {
        this.listener = listener;
    }

    public abstract void setHeader(final String name, final String value) throws EngineException;

    /**
     * Writes only the headers table; headerNames and headerValues are not updated. A repeated name
     * replaces the earlier value.
     */
    public void addHeader(final String name, final String value) {
        this.headers.put(name, value);
    }

    /**
     * Reuses the current url. The overloads taking a url replace it first, and that change stays
     * for later calls.
     */
    public String get() throws EngineException {
        this.method = "get";
        this.execute();
        return this.getResponse();
    }

    public String get(final String url) throws EngineException {
        this.url = url;
        this.method = "get";
        this.execute();
        return this.getResponse();
    }

    public String post() throws EngineException {
        this.method = "post";
        this.execute();
        return this.getResponse();
    }

    public String post(final String url) throws EngineException {
        this.url = url;
        this.method = "post";
        this.execute();
        return this.getResponse();
    }

    public String put() throws EngineException {
        this.method = "put";
        this.execute();
        return this.getResponse();
    }

    public String put(final String url) throws EngineException {
        this.url = url;
        this.method = "put";
        this.execute();
        return this.getResponse();
    }

    public String patch() throws EngineException {
        this.method = "patch";
        this.execute();
        return this.getResponse();
    }

    public String patch(final String url) throws EngineException {
        this.url = url;
        this.method = "patch";
        this.execute();
        return this.getResponse();
    }

    public String delete() throws EngineException {
        this.method = "delete";
        this.execute();
        return this.getResponse();
    }

    public String delete(final String url) throws EngineException {
        this.url = url;
        this.method = "delete";
        this.execute();
        return this.getResponse();
    }

    public String head() throws EngineException {
        this.method = "head";
        this.execute();
        return this.getResponse();
    }

    public String head(final String url) throws EngineException {
        this.url = url;
        this.method = "head";
        this.execute();
        return this.getResponse();
    }

    /**
     * Stores "upload" as the method in the same way as the HTTP verbs; what it means is left to
     * execute.
     */
    public String upload() throws EngineException {
        this.method = "upload";
        this.execute();
        return this.getResponse();
    }

    /**
     * Runs with the method as currently set, from the config or an earlier call, and changes
     * neither method nor url.
     */
    public String send() throws EngineException {
        this.execute();
        return this.getResponse();
    }

    public String upload(final String url) throws EngineException {
        this.url = url;
        this.method = "upload";
        this.execute();
        return this.getResponse();
    }

    /**
     * Replaces headers, cookies and form parameters with new tables and clears the header arrays
     * and data. url, method, credentials, proxy, firewall, timeout and response fields are kept.
     * Tables obtained earlier from getHeaders or getCookies keep their old contents.
     */
    public void reset() {
        this.headers = new Hashtable();
        this.headerNames = null;
        this.headerValues = null;
        this.cookies = new Hashtable();
        this.data = null;
        this.formParams = new Hashtable();
    }

    public abstract String getResponseText();

    public abstract String getStatusLine();

    public abstract int getStatusCode();

    public abstract String getStatusMessage();

    public abstract String getResponse();

    public abstract byte[] getResponseBytes();

    public abstract ByteArrayInputStream getResponseStream() throws EngineException;

    /**
     * Returns the stored table itself, so changes made by the caller affect this request.
     */
    public Hashtable getResponseHeaders() {
        return this.responseHeaders;
    }

    public void setResponseHeaders(final Hashtable responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setExtraHeaders(final Hashtable extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public Hashtable getExtraHeaders() {
        return this.extraHeaders;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAccept() {
        return this.accept;
    }

    public void setAccept(final String accept) {
        this.accept = accept;
    }

    public String getHttpVersion() {
        return this.httpVersion;
    }

    /**
     * Normalises the version to "1.0" or "1.1". null gives "1.1", "1" or "1.0" give "1.0", and
     * "1.1" stays. Anything else, such as "2", throws and leaves the field unchanged.
     */
    public void setHttpVersion(final String version) throws EngineException {
        if (version == null) {
            this.httpVersion = "1.1";
        }
        else if (version.equals("1.0") || version.equals("1")) {
            this.httpVersion = "1.0";
        }
        else {
            if (!version.equals("1.1")) {
                throw new CsvException("Unknown HTTP Protocol version: " + version);
            }
            this.httpVersion = "1.1";
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Stores the caller's table itself, so later changes on either side show in both. headerNames
     * and headerValues are not updated.
     */
    public void setHeaders(final Hashtable headers) {
        this.headers = headers;
    }

    public Hashtable getHeaders() {
        return this.headers;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getAuthScheme() {
        return this.authScheme;
    }

    public void setAuthScheme(final String authScheme) {
        this.authScheme = authScheme;
    }

    public String getKerberosSpn() {
        return this.kerberosSpn;
    }

    public void setKerberosSpn(final String kerberosSpn) {
        this.kerberosSpn = kerberosSpn;
    }

    public String getProxyServer() {
        return this.proxyServer;
    }

    public void setProxyServer(final String proxyServer) {
        this.proxyServer = proxyServer;
    }

    public String getProxyAuto() {
        return this.proxyAuto;
    }

    public void setProxyAuto(final String proxyAuto) {
        this.proxyAuto = proxyAuto;
    }

    public void setProxyPort(final int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public void setProxyUser(final String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyUser() {
        return this.proxyUser;
    }

    public void setProxyPassword(final String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyPassword() {
        return this.proxyPassword;
    }

    public void setProxyAuthScheme(final String proxyAuthScheme) {
        this.proxyAuthScheme = proxyAuthScheme;
    }

    public String getProxyAuthScheme() {
        return this.proxyAuthScheme;
    }

    public void setProxyAuthToken(final String proxyAuthToken) {
        this.proxyAuthToken = proxyAuthToken;
    }

    public String getProxyAuthToken() {
        return this.proxyAuthToken;
    }

    public void setProxySslType(final String proxySslType) {
        this.proxySslType = proxySslType;
    }

    public String getProxySslType() {
        return this.proxySslType;
    }

    public void setFirewallServer(final String firewallServer) {
        this.firewallServer = firewallServer;
    }

    public String getFirewallServer() {
        return this.firewallServer;
    }

    public void setFirewallPort(final int firewallPort) {
        this.firewallPort = firewallPort;
    }

    public int getFirewallPort() {
        return this.firewallPort;
    }

    public void setFirewallUser(final String firewallUser) {
        this.firewallUser = firewallUser;
    }

    public String getFirewallUser() {
        return this.firewallUser;
    }

    public void setFirewallPassword(final String firewallPassword) {
        this.firewallPassword = firewallPassword;
    }

    public String getFirewallPassword() {
        return this.firewallPassword;
    }

    public String getFirewallType() {
        return this.firewallType;
    }

    public void setFirewallType(final String firewallType) {
        this.firewallType = firewallType;
    }

    public String getCookieHeader() {
        return this.cookieHeader;
    }

    public void setCookieHeader(final String cookieHeader) {
        this.cookieHeader = cookieHeader;
    }

    public Hashtable getCookies() {
        return this.cookies;
    }

    /**
     * Stores the caller's table itself rather than a copy.
     */
    public void setCookies(final Hashtable cookies) {
        this.cookies = cookies;
    }

    /**
     * A repeated name replaces the earlier value. A null name or value throws NullPointerException
     * from Hashtable.put.
     */
    public void addCookie(final String name, final String value) {
        this.cookies.put(name, value);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    public String getData() {
        return this.data;
    }

    public void setData(final String data) throws EngineException {
        this.loadData(data);
    }

    /**
     * For example, with data null and formParams {q=1} this returns "q=1". With data "x", the form
     * parameters are ignored and "x" is returned.
     */
    public String getRequestBody() {
        // without explicit data, the form parameters are sent URL-encoded
        if ((this.data == null || this.data.equals("")) && this.formParams.size() > 0) {
            return this.toQueryString(this.formParams);
        }
        return this.data;
    }

    public void loadData(final String data) throws EngineException {
        if (!StringUtil.isNullOrEmpty(data)) {
            if (data.startsWith("file://")) {
                this.data = StringUtil.readTextFile(data.substring("file://".length()));
            }
            else {
                this.data = data;
            }
        }
    }

    public void setIfModifiedSince(final String ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }

    public String getIfModifiedSinceValue() {
        return this.ifModifiedSince;
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    public void setFollowRedirects(final boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setReferer(final String referer) {
        this.referer = referer;
    }

    public String getCharset() {
        return this.charset;
    }

    public void setCharset(final String charset) {
        this.charset = charset;
    }

    /**
     * loadConfig does not read a bypass value, so this field stays null unless this setter is
     * called.
     */
    public void setProxyBypass(final String proxyBypass) {
        this.proxyBypass = proxyBypass;
    }
}
