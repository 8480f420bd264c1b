/*
 * Sends an HTTP request whose query string is built from mapped properties and, in row mode, turns
 * the response into rows. Both execute methods open a new TestableHttpConnection, apply the
 * timeout, proxy and header settings, append the non-empty mapped parameters to url, and send.
 * executeWithRows then parses the response with ResponseRowParser, writes each row's mapped
 * columns back into properties and emits one row per result. The properties accessor is shared: it
 * supplies settings and parameter values and receives the results, so it must be set before either
 * execute method runs.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//远程请求http任务
public class HttpRequestTask{

    /**
     * Maps a property name to the query parameter name it is sent as; values are read from
     * properties at send time.
     */
    protected Hashtable paramNames = new Hashtable();
    /**
     * Maps a column of each parsed result row to the property it is written to; when empty,
     * executeWithRows sends but parses nothing.
     */
    protected Hashtable responseNames = new Hashtable();
    protected String wildcard = "*";

    protected String url = null;
    protected String rowPath = null;

    protected SchemaAccessor properties = null;

    protected byte[] body = null;

    private Exception error = null;
    /**
     * Copied into every new connection; headerText keeps the same pairs as CRLF-terminated lines.
     */
    private Hashtable headers = new Hashtable();

    private String userAgent = "";
    private String headerText = "";
    private boolean autoRedirect = true;
    private boolean verifySsl = true;

    protected boolean pending = false;
    /**
     * Counts rows emitted by the current executeWithRows run and is reset to 0 before sending.
     */
    protected int iteration = 0;

    TestableHttpConnection connection = null;
    ResponseRowParser responseParser = null;

    protected void resetError() throws FunctionException {
        this.error = null;
    }

    /**
     * Pairs with a null or empty name or value are dropped; a repeated name replaces its map entry
     * but is appended to headerText again.
     */
    public void addHeader(String name, String value) {
        if (!StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(value)) {
            this.headerText = this.headerText + name + ": " + value + "\r\n";
            this.headers.put(name, value);
        }
    }

    //执行http请求
    protected void executeWithRows() throws EngineException {
        this.error = null;
        // A fresh connection per call, so a previous request's settings don't carry over.
        this.connection = new TestableHttpConnection(this.properties);
        this.connection.setTimeout(StringUtil.parseInt(this.properties.get("timeout"), 100));
        if (!StringUtil.isNullOrEmpty(this.properties.get("proxy_server"))) {
            this.connection.setProxyServer(this.properties.get("proxy_server"));
            // Proxy settings apply only when proxy_server is non-empty, with 8080 as the port
            // fallback.
            this.connection.setProxyPort(StringUtil.parseInt(this.properties.get("proxy_port"), 8080));
            this.connection.setProxyUser(this.properties.get("proxy_user"));
            this.connection.setProxyPassword(this.properties.get("proxy_password"));
        }
        this.connection.getHeaders().putAll(this.headers);

        // Hashtable key order is unspecified, so parameter order in the query varies; empty or
        // missing values are left out rather than sent empty.
        Enumeration paramEnum = this.paramNames.keys();
        String query = null;

        while(paramEnum.hasMoreElements()) {
            String col = (String)paramEnum.nextElement();
            String queryParam = (String)this.paramNames.get(col);
            String paramValue = this.properties.get(col);
            if (!StringUtil.isNullOrEmpty(paramValue)) {
                if (query == null) {
                    query = queryParam + "=" + StringUtil.urlEncode(paramValue);
                } else {
                    query = query + "&" + queryParam + "=" + StringUtil.urlEncode(paramValue);
                }
            }
        }

        String requestUrl = this.url;
        if (query != null) {
            // A url of /p with query q=x gives /p?q=x, while /p?a=1 gives /p?a=1&q=x.
            requestUrl = this.url + (this.url.indexOf("?") == -1 ? "?" + query : "&" + query);
        }

        this.iteration = 0;
        this.connection.setUrl(requestUrl);
        this.connection.send();
        // A null response counts as failure; the message shows the url property, not requestUrl
        // with its query.
        if (this.connection.getResponse() == null) {
            throw new FunctionException("xml:http_request_failed", "Unable to do a " + this.properties.get("method") + " on " + this.properties.get("url"));
        }

        if (this.responseNames.keys().hasMoreElements()) {
            this.responseParser = new ResponseRowParser(this.properties, this.connection.getResponse());
            Vector xpathResults = this.responseParser.parseRows(this.rowPath);
            int resultSize = xpathResults.size();

            for(int ct = 0; ct < resultSize; ++ct) {
                Hashtable results = (Hashtable)xpathResults.get(ct);
                Enumeration keys = this.responseNames.keys();

                while(keys.hasMoreElements()) {
                    String colName = (String)keys.nextElement();
                    String mappedTo = (String)this.responseNames.get(colName);
                    // A missing column clears a plain target to "" so the previous row's value
                    // doesn't linger; names ending in '#' are left as they are.
                    if (results.get(colName) == null) {
                        if (!mappedTo.endsWith("#")) {
                            this.properties.put(mappedTo, "");
                        }
                    } else if (results.get(colName) instanceof String) {
                        this.properties.put(mappedTo, (String)results.get(colName));
                    } else {
                        // Multiple values go to an array-style name ending in '#'
                        if (!mappedTo.endsWith("#")) {
                            mappedTo = mappedTo + "#";
                        }

                        // Each element is put under the same name in turn; whether repeated puts
                        // add or replace is up to SchemaAccessor.
                        Vector result = (Vector)results.get(colName);

                        for(int i = 0; i < result.size(); ++i) {
                            this.properties.put(mappedTo, "" + result.get(i));
                        }
                    }
                }

                // The row is emitted only after every mapping for it is written, then the counter
                // advances.
                this.flushRow();
                ++this.iteration;
            }
        }
    }

    /**
     * Builds and sends the request exactly as executeWithRows does but parses nothing, emits no
     * row and leaves iteration unchanged; the response stays on connection for the caller.
     */
    protected void executeSingle() throws EngineException {
        this.error = null;
        this.connection = new TestableHttpConnection(this.properties);
        this.connection.setTimeout(StringUtil.parseInt(this.properties.get("timeout"), 100));
        if (!StringUtil.isNullOrEmpty(this.properties.get("proxy_server"))) {
            this.connection.setProxyServer(this.properties.get("proxy_server"));
            this.connection.setProxyPort(StringUtil.parseInt(this.properties.get("proxy_port"), 8080));
            this.connection.setProxyUser(this.properties.get("proxy_user"));
            this.connection.setProxyPassword(this.properties.get("proxy_password"));
        }
        this.connection.getHeaders().putAll(this.headers);

        Enumeration enu = this.paramNames.keys();
        String query = null;

        while(enu.hasMoreElements()) {
            String col = (String)enu.nextElement();
            String queryParam = (String)this.paramNames.get(col);
            String paramValue = this.properties.get(col);
            if (!StringUtil.isNullOrEmpty(paramValue)) {
                if (query == null) {
                    query = queryParam + "=" + StringUtil.urlEncode(paramValue);
                } else {
                    query = query + "&" + queryParam + "=" + StringUtil.urlEncode(paramValue);
                }
            }
        }

        String requestUrl = this.url;
        if (query != null) {
            requestUrl = this.url + (this.url.indexOf("?") == -1 ? "?" + query : "&" + query);
        }

        this.connection.setUrl(requestUrl);
        this.connection.send();
        if (this.connection.getResponse() == null) {
            throw new FunctionException("xml:http_request_failed", "Unable to do a " + this.properties.get("method") + " on " + this.properties.get("url"));
        }
    }

    protected void flushRow() throws FunctionException {
        // Hands the values currently set in properties to emitRow as one output row.
        this.properties.emitRow();
    }

    protected void setProperty(String name, String value) throws FunctionException {
        this.properties.put(name, value);
    }
}
