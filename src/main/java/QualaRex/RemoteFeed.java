/*
 * Fetches a feed over HTTP and parses it for the current request. writeResponse joins baseUrl and
 * the location and picks the per-URL connect settings. It then configures a fresh NodeBinding with
 * credentials, headers, a timeout and a proxy or firewall, and issues either a GET or a form POST
 * built from the current item. When the response names a charset, the body is converted to UTF-8;
 * it then goes to a FeedParser, whose error code becomes a FunctionException. The object registers
 * itself as both listeners of the binding; most callbacks are empty, and the delivery callbacks
 * only set a flag.
 */
package QualaRex;

/** RemoteFeed gets a feed from a remote server.<p>
	*/
public class RemoteFeed implements TransferListener, CallbackSink, ResponseHandler2
{
    /**
     * Replaced on each writeResponse call, as is response.
     */
    private NodeBinding connection;
    private String path = "";
    private FeedParser response = null;
	private String baseUrl = "";

	public RemoteFeed(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

    /**
     * Sends the item's attributes as an encoded query string, turned into bytes by ByteEncoding.
     */
    private void writeBody(AttributeItem transferList) throws ErrorUtil, FunctionException
    {
        String content = FileUtil2.buildEncodedQuery(transferList);
        connection.setPostData(ByteEncoding.encode(content));
    }

    /**
     * Applies the server-level proxy settings. Any autoDetect value other than exactly "false"
     * turns on detection and skips every other field, so "FALSE" still enables it.
     */
    private void applyServerAuth(TraceLog server, NodeBinding transfer) throws ErrorUtil
    {
        ProxyConfig2 auth = new ProxyConfig2();

        if (server.autoDetect!=null && !server.autoDetect.equals("false"))
        {
            auth.setAutoDetect(true);
        }
        else
        {
            if (server.host!=null)
                auth.setHost(server.host);
            if (server.user!=null)
                auth.setUsername(server.user);
            if (server.password!=null)
                auth.setPassword(server.password);
            if (server.port!=null)
            {
                // A port that parses to 0 leaves the proxy's own port unchanged.
                int port = FileUtil2.parseIntSafe(server.port);
                if (port!=0)
                    auth.setPort(port);
            }

            if (server.authScheme!=null)
            {
                // Names are matched without regard to case and digits must match exactly, so
                // "ntlm" or "4" both give mode 4. An unknown value sets no mode.
                if (server.authScheme.toLowerCase().equals("basic") || server.authScheme.equals("0"))
                    auth.setMode(0);
                else if (server.authScheme.toLowerCase().equals("digest") || server.authScheme.equals("1"))
                    auth.setMode(1);
                else if (server.authScheme.toLowerCase().equals("ntlm") || server.authScheme.equals("4"))
                    auth.setMode(4);
            }
            if (server.sslMode!=null)
            {
                // "auto" is only a prefix match, so "automatic" selects type 0; the other names
                // must match in full.
                if (server.sslMode.toLowerCase().startsWith("auto") || server.sslMode.equals("0"))
                    auth.setProxyType(0);
                else if (server.sslMode.toLowerCase().equals("always") || server.sslMode.equals("1"))
                    auth.setProxyType(1);
                else if (server.sslMode.toLowerCase().equals("never") || server.sslMode.equals("2"))
                    auth.setProxyType(2);
                else if (server.sslMode.toLowerCase().equals("tunnel") || server.sslMode.equals("3"))
                    auth.setProxyType(3);
            }
        }

        transfer.setProxy(auth);
    }

    /**
     * Uses the same autoDetect rule as applyServerAuth but fills in firewall settings. It is
     * reached only when the configured proxy type is not http.
     */
    private void applyProxy(TraceLog server, NodeBinding transfer) throws ErrorUtil
    {
        FirewallSettings proxy = new FirewallSettings();

        if (server.autoDetect!=null && !server.autoDetect.equals("false"))
        {
            proxy.setAutoDetect(true);
        }
        else
        {
            if (server.host!=null)
                proxy.setHost(server.host);
            if (server.user!=null)
                proxy.setUser(server.user);
            if (server.password!=null)
                proxy.setPassword(server.password);
            if (server.port!=null)
            {
                int port = FileUtil2.parseIntSafe(server.port);
                if (port!=0)
                    proxy.setPort(port);
            }
            if (server.proxyType!=null)
            {
                // An unrecognised type, such as "socks6", leaves the firewall type unset.
                if (server.proxyType.toLowerCase().equals("tunnel") || server.proxyType.equals("1"))
                    proxy.setType(1);
                else if (server.proxyType.toLowerCase().equals("socks4") || server.proxyType.equals("2"))
                    proxy.setType(2);
                else if (server.proxyType.toLowerCase().equals("socks5") || server.proxyType.equals("3"))
                    proxy.setType(3);
            }
        }

        transfer.setFirewall(proxy);
    }

    public void setLocation(String path)
    {
        this.path = path;
    }

    public void writeResponse(RequestContext server, boolean blocking) throws FunctionException
    {
        // The parts are simply concatenated: a base ending in "feeds" and the location "/a.rss"
        // give "feeds/a.rss", and no slash is added.
        String url = baseUrl + path;

        try
        {
            // Settings are keyed by the URL without its query; the entry under the empty key
            // serves as the fallback.
            ConnectSettings connect = (ConnectSettings)server.connections.get(FileUtil2.stripQuery(url));
            if (connect==null)
                connect = (ConnectSettings)server.connections.get("");
    
            connection = new NodeBinding(this, this);
            connection.setTransferLimit(-1L);
            
            if (connect!=null)
            {
                String opts = "";
                // The Authorization header comes first, and otherHeaders are appended after it
                // unchanged.
                if (connect.authorization!=null)
                    opts = HttpHeaders.AUTHORIZATION+": "+connect.authorization;
    
                if (connect.user!=null)
                    connection.setUser(connect.user);
                if (connect.password!=null)
                    connection.setPassword(connect.password);
                // -1 marks an unset scheme, so the binding keeps its default.
                if (connect.authScheme!=-1)
                    connection.setAuthScheme(connect.authScheme);
                if (connect.httpMethod!=null)
                    connection.setHttpMethod(connect.httpMethod);
                if (connect.otherHeaders!=null)
                    opts += connect.otherHeaders;
    
                connection.setOtherHeaders(opts);

                // Any timeout of 0 or more is applied, while -1 leaves the default.
                if (connect.timeout>-1)
                    connection.setSocketTimeout(connect.timeout);

                if (connect.proxyServer!=null)
                {
                    ProxyConfig2 auth = new ProxyConfig2();

                    auth.setHost(connect.proxyServer);

                    auth.setPort(FileUtil2.parseIntSafe(connect.proxyPort));

                    // With no proxy auth scheme, mode 3 is used and no proxy credentials are
                    // passed.
                    if (connect.proxyAuthScheme==-1)
                        auth.setMode(3);
                    else
                    {
                        auth.setMode(connect.proxyAuthScheme);
                        auth.setUsername(connect.proxyUser);
                        auth.setPassword(connect.proxyPassword);
                    }

                    // proxySsl is parsed as the numeric proxy type.
                    auth.setProxyType(FileUtil2.parseIntSafe(connect.proxySsl));

                    connection.setProxy(auth);
                }
            }

            connection.config("useragent=FeedClient - http://www.vendor.example");
            connection.setFollowRedirects(1);
            
            // apply either firewall or proxy settings here:
            String scheme = server.serverSettings.proxyType;
            // Any proxy type other than http goes through the firewall settings; http or no type
            // goes through the proxy settings unless the connect entry names its own proxy.
            if (scheme!=null && !scheme.equalsIgnoreCase("http"))
                applyProxy(server.serverSettings, connection);
            else if (connect==null || connect.proxyServer==null)
                applyServerAuth(server.serverSettings, connection);
    
            response = new FeedParser(server);

            //
            // Without a connect node, or with GET as its method, the feed
            // is fetched with a plain GET.
            //
            AttributeItem list = server.getCurrentItem();
            // Any method other than GET, compared without regard to case, sends the current item
            // as a form body. A missing connect entry or a missing method means GET.
            if (connect!=null && connect.httpMethod!=null && !"get".equals(connect.httpMethod.toLowerCase()))
            {
                writeBody(list);
                connection.setHttpMethod(connect.httpMethod);
                connection.setContentType("application/x-www-form-urlencoded");
                connection.post(url);
            }
            else
            {
                connection.get(url);
            }

            connection.charsetConverter.setTargetCharset("UTF-8");
    
            // A response with a reported charset is converted to UTF-8 text and parsed as text;
            // otherwise the raw bytes go straight to the parser.
            if (!connection.charsetConverter.getSourceCharset().equals(""))
            {
                response.parseText(connection.charsetConverter.convert(connection.getTransferredData()));
            }
            else
            {
                response.parse(connection.getTransferredData());
            }

            if (response.getErrorCode()!=null)
            {
                // Parser errors keep their own code. The catch below does not touch this
                // exception, since it handles only ErrorUtil.
                throw new FunctionException(response.getErrorCode(), response.getErrorMessage());
            }
        }
        catch (ErrorUtil error)
        {
			// Transport and configuration errors are rewrapped with the requested URL in the
			// message.
			throw new FunctionException("rsb:remote_feed_call", "Failed to get the feed '"+url+"' because of the following error. "+error.getMessage());
        }
    }

    public OperationInfo readResponse(RequestContext server) throws FunctionException
    {
        // Remote calls provide no operation info, so this always throws.
        throw new FunctionException("info_not_available", "Info is not available for remote calls.");
    }
    

    /** Does nothing.
    */
    public void onHeader(String name, String value)
    {}
    /** Does nothing.
    */
    public void onEvent(String text, int result, String description)
    {}
    /** Does nothing.
    */
    public void onLog(int result, String description)
    {}
    /** Does nothing.
    */
    public void onStatus(int result)
    {}
    /** Does nothing.
    */
    public void onWarning(int result, String description)
    {}
    /** Does nothing.
    */
    public void onInfo(int result, String description)
    {}
    /** Does nothing.
    */
    public void onPrompt(String text, boolean[] yesNo)
    {}
    /** Does nothing.
    */
    public void onAuthRequest(String host, String realm, String type, String username, String password, boolean canCache)
    {
    }

    /** Marks the data as delivered.
    */
    public void onDeliver(byte[] bytes, String item, String sender, String recipient, boolean[] delivered)
    {
        // Needs a non-null array of at least one element; the data itself is not kept here.
        delivered[0] = true;
    }

    /** Does nothing.
    */
    public void reportFailure(String errorCode)
    {}
    /** Does nothing.
    */
    public void onProgress(int bytesTransferred)
    {}
    /** Does nothing.
    */
    public void onResponse(String message, int code, String value)
    {}
    /** Does nothing.
    */
    public void onData(int code, long balance, int type, byte[] value)
    {}

    // TransferListener: the same events as the CallbackSink ones above under their names

    /** Does nothing.
    */
    public void onStatus(String text, int code, String response)
    {}
    /** Does nothing.
    */
    public void onCode(int percentCompleted, String message)
    {}

    public void onData(byte[] data, String fileName, String fileDate, String kind, boolean[] truncated)
    {
        // Maps the TransferListener call onto onDeliver, so truncated[0] ends up true for each
        // block.
        onDeliver(data, fileName, fileDate, kind, truncated);
    }

    public void onMessage(String message)
    {
        // Routed to reportFailure, which ignores it.
        reportFailure(message);
    }
}
