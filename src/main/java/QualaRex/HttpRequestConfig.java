package QualaRex;

//
// Configuration settings used to make HTTP requests.
//
public class HttpRequestConfig implements RequestSettings
{
	/**
	 * AUTH_ values are the codes passed to setAuthType and setAuthScheme; their order must match
	 * the name switches below, which turn 0 into "BASIC" up to 6 into "OAUTH".
	 */
	public static final int AUTH_BASIC = 0;
	public static final int AUTH_DIGEST = 1;
	public static final int AUTH_PROPRIETARY = 2;
	public static final int AUTH_NONE = 3;
	public static final int AUTH_NTLM = 4;
	public static final int AUTH_NEGOTIATE = 5;
	public static final int AUTH_OAUTH = 6;
	/**
	 * Encoding codes share the values 0..2 with the redirect codes; they are told apart only by
	 * the setter they are given to, so passing one family to the other's setter is not caught
	 * here.
	 */
	public static final int URL_ENCODING = 0;
	public static final int MULTIPART_FORM_DATA = 1;
	public static final int QUERY_STRING = 2;
	/**
	 * Redirect codes 0..2, translated to and from "NEVER", "ALWAYS" and "SAME_SCHEME" by the
	 * RedirectModeName accessors.
	 */
	public static final int REDIRECT_NEVER = 0;
	public static final int REDIRECT_ALWAYS = 1;
	public static final int REDIRECT_SAME_SCHEME = 2;
	
	
	/**
	 * Every property below reads from or writes to this client, so the class holds no settings of
	 * its own.
	 */
	private HttpEngine client = null;
	/**
	 * May stay null; every notify method checks for null before forwarding, so events are then
	 * dropped.
	 */
	private EventSink2 listener = null;
	
	
	/**
	 * Builds a config with no listener, so all events are dropped until setListener is called.
	 */
	public HttpRequestConfig() {
		this(null);
	}
	
	
	/**
	 * The instance passes itself twice to the client, so the client's callbacks come back through
	 * the notify methods below.
	 */
	public HttpRequestConfig(EventSink2 listener) 
	{
		this.listener = listener;
		try {
			client = new HttpEngine(this, this);
			// Events are held back while defaults are written, so the listener gets no
			// notifications for the setup calls.
			client.validating = true;
			client.setActive(false);
			client.setUser("");
			client.setPassword("");
			client.setAuthType(HttpRequestConfig.AUTH_BASIC);
			// URL_ENCODING (0) is the default form encoding.
			client.setFormEncoding(HttpRequestConfig.URL_ENCODING);
			client.setFollowRedirects(HttpRequestConfig.REDIRECT_NEVER);
			client.setContentType("");
			client.setBody("");
			client.setTimeout(60);
			// A maximum body size of 0 is the default named in the getMaxBodySize comment.
			client.setMaxBodyLength(0);
			client.setCookieDomain("");
			client.setEncoding("");	
		}
		catch(EncodingException e) { /* ignore */ }
		// Runs even after a caught failure, so events are never left held back after construction.
		client.validating = false;
	}


	/**
	 * Replaces the listener for all later events; passing null turns forwarding off.
	 */
	public void setListener(EventSink2 listener)
	{
		this.listener = listener;
	}
	
	
	//******************************************************
	// HttpRequestConfig property accessors
	//******************************************************
    
	/**
	 * The user name sent to the server for authentication. 
	 * The Username is used along with the Password property value.
	 * 
	 * @property
	 * 
	 * @type string
	 */
	public String getUserName()
	{
		return client.getUser();
	}


	/**
	 * Each setter wraps the client's checked EncodingException in WrappedException, so callers
	 * never need a throws clause.
	 */
	public void setUserName(String value)
	{
		try {
			client.setUser(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	
	/**
	 * The password sent to the server for authentication. 
	 * The Password is used along with the UserName property value.
	 * 
	 * @property
	 * 
	 * @type string
	 */
 	public String getPassword()
	{
		return client.getPassword();
	}



	public void setPassword(String value)
	{
		try
		{
			client.setPassword(value);
		}
		catch(EncodingException e)
		{
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * The authorization type used with the server; one of the
	 * AUTH_ constants. Default: AUTH_BASIC.
	 *
	 * @property
	 * 
	 * @type int
	 */
 	public int getAuthType()
	{
		return client.getAuthType();
	}


	/**
	 * Maps the numeric auth type to its name; a code outside 0..6 raises WrappedException rather
	 * than returning null.
	 */
	public String getAuthTypeName()
	{
		try {
			int value = getAuthType();
   			switch(value)
			{
				case HttpRequestConfig.AUTH_BASIC:	return "BASIC";
				case HttpRequestConfig.AUTH_DIGEST:	return "DIGEST";
				case HttpRequestConfig.AUTH_PROPRIETARY:	return "PROPRIETARY";
				case HttpRequestConfig.AUTH_NONE:	return "NONE";
				case HttpRequestConfig.AUTH_NTLM:	return "NTLM";
				case HttpRequestConfig.AUTH_NEGOTIATE:	return "NEGOTIATE";
				case HttpRequestConfig.AUTH_OAUTH:	return "OAUTH";
				default: throw new EncodingException("The Enum value '" 
					+ Integer.toString(value) + "' is invalid.");
			}
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	public void setAuthType(int value)
	{
		try {
			client.setAuthType(value);  
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * Matching ignores case, so "basic" and "BASIC" both select AUTH_BASIC; null and unknown names
	 * raise WrappedException.
	 */
	public void setAuthTypeName(String value)
	{
		try {
    			if(value == null) throw new EncodingException("The Enum string value can't " 
				+ "be null.");
            if(value.equalsIgnoreCase("BASIC"))
			{
				setAuthType(HttpRequestConfig.AUTH_BASIC);
			}
			else if(value.equalsIgnoreCase("DIGEST"))
			{
				setAuthType(HttpRequestConfig.AUTH_DIGEST);
			}
			else if(value.equalsIgnoreCase("PROPRIETARY"))
			{
				setAuthType(HttpRequestConfig.AUTH_PROPRIETARY);
			}
			else if(value.equalsIgnoreCase("NONE"))
			{
				setAuthType(HttpRequestConfig.AUTH_NONE);
			}
			else if(value.equalsIgnoreCase("NTLM"))
			{
				setAuthType(HttpRequestConfig.AUTH_NTLM);
			}
			else if(value.equalsIgnoreCase("NEGOTIATE"))
			{
				setAuthType(HttpRequestConfig.AUTH_NEGOTIATE);
			}
			else if(value.equalsIgnoreCase("OAUTH"))
			{
				setAuthType(HttpRequestConfig.AUTH_OAUTH);
			}
			else
				throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * Whether to preemptively send authentication credentials to the server 
	 * with the first request.
	 * 
	 * @property
	 * 
 	 * @type boolean
	 */
 	public boolean isPreAuthenticate()
	{
		return client.isAuthEnabled();
	}
	


	public void setPreAuthenticate(boolean value)
	{
		try {
			client.setAuthEnabled(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * The identification string that accompanies the HTTP request
	 * sent to the server.
	 * 
	 * @property
	 * 
 	 * @type string
 	*/
 	public String getUserAgent()
	{
		return client.getUserAgent();
	}
	


	public void setUserAgent(String value)
	{
		try {
			client.setUserAgent(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * Remove HTTP header from HTTP headers collection.
	 * 
	 * @param index Index into the headers collection.
	 * 
	 * @return No return value.
	 * 
	 */
	public void removeHeader(int index)
	{
		// The index is zero based; an index outside 0..count-1 throws from the collection itself
		// rather than being ignored.
		client.getHeaders().removeElementAt(index);
	}
	
	
	public void clearHeaders()
	{
		client.getHeaders().clear();
	}


	/**
	 * Add an empty HTTP header to the headers collection.
	 */	
	public void addHeader()
	{
		// Headers are stored as Cookie3 entries, which is why the header getters below cast to
		// Cookie3.
		client.getHeaders().add(new Cookie3());
	}


	/**
	 * Add a HTTP header to the headers collection.
	 * 
	 * @param name header name
	 * 
	 * @param value header value
	 * 
	 * @return No return value. 
	 * 
	 */
	public void addHeader(String name, String value)
	{
		client.getHeaders().add(new Cookie3(name, value));

	}
	


	/**
	 * Get the HTTP header count. 
	 * 
	 * @return Returns the HTTP Header count.
	 * 
	 */	
	public int getHeaderCount()
	{
		return client.getHeaders().size();
	}
	

	
	/**
	 * The DOMAIN to which the cookie should be sent.
	 * 
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the HTTP header DOMAIN.
	 * 
	 */
	public String getHeaderDomain(int index)
	{
		// Header elements are cast to Cookie3; an element of another type added to the collection
		// elsewhere would raise ClassCastException here.
		return ((Cookie3)(client.getHeaders().elementAt(index))).getDomain();
	}
	


	/**
	 * The Expires property is a string which contains the date/time when the
	 * cookie should expire.
	 * 
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the HTTP header EXPIRES.
	 * 
	 */
	public String getHeaderExpires(int index)
	{
		return ((Cookie3)(client.getHeaders().elementAt(index))).getExpires();
	}
	

	
	/**
	 * The name of the HTTP header.
	 *  
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the HTTP header name.
	 */
	public String getHeaderName(int index)
	{
		return ((Cookie3)(client.getHeaders().elementAt(index))).
					getName();
	}


	public void setHeaderName(int index, String value)
	{
		try
		{
			((Cookie3)(client.getHeaders().elementAt(index))).
				setName(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * The PATH on the server to which the cookie should be sent.
	 * 
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the HTTP header PATH.
	 * 
	 */
	public String getHeaderPath(int index)
	{
		return ((Cookie3)(client.getHeaders().elementAt(index))).
			getPath();
	}
	

	
	/**
	 * The SECURE state of the header at the given index.
	 * 
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the headers SECURE state.
	 * 
	 */
	public boolean isHeaderSecure(int index)
	{
		return ((Cookie3)(client.getHeaders().elementAt(index))).
			isSecure();
	}
	


	/**
	 * The value of the header at the given index.
	 * 
	 * @param index Index into the Headers collection.
	 * 
	 * @return Returns the HTTP header value.
	 * 
	 */
	public String getHeaderValue(int index)
	{
		return ((Cookie3)(client.getHeaders().elementAt(index))).
			getValue();
	}
	

	
	public void setHeaderValue(int index, String value)
	{
		try {
			((Cookie3)(client.getHeaders().elementAt(index))).
				setValue(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * The way in which parameters are encoded: URL_ENCODING,
	 * MULTIPART_FORM_DATA or QUERY_STRING.
	 * 
	 * @property
	 * 
	 * @type int
	 *
	 * default: URL_ENCODING
 	 */
 	public int getHttpVersion()
	{
		return client.getFormEncoding();
	}


	/**
	 * URL_ENCODING maps to "URLENCODING" with no underscore, unlike the other two names;
	 * setHttpVersionName accepts only that spelling.
	 */
	public String getHttpVersionName()
	{
		try {
			int value = getHttpVersion();
 			switch(value)
			{
				case HttpRequestConfig.URL_ENCODING:	return "URLENCODING";
				case HttpRequestConfig.MULTIPART_FORM_DATA:	return "MULTIPART_FORM_DATA";
				case HttpRequestConfig.QUERY_STRING:	return "QUERY_STRING";
				default: throw new EncodingException("The Enum value '" 
					+ Integer.toString(value) + "' is invalid.");
			}
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	public void setHttpVersion(int value)
	{
		try
		{
			client.setFormEncoding(value);
		}
		catch(EncodingException e) { throw new WrappedException(e); }
	}
	


	public void setHttpVersionName(String value)
	{
		try {
			if(value == null) throw new EncodingException("The Enum string value can't " 
				+ "be null.");
				
	        if(value.equalsIgnoreCase("URLENCODING"))
			{
				setHttpVersion(HttpRequestConfig.URL_ENCODING);
			}
			else if(value.equalsIgnoreCase("MULTIPART_FORM_DATA"))
			{
				setHttpVersion(HttpRequestConfig.MULTIPART_FORM_DATA);
			}
			else if(value.equalsIgnoreCase("QUERY_STRING"))
			{
				setHttpVersion(HttpRequestConfig.QUERY_STRING);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	

	
	/**
	 * Resets the proxy settings
	 * 
	 * 
	 * @return No return value.
	 */
	public void resetFirewall()
	{
		try {
			// Swaps in a fresh FirewallSettings, so proxy type, host, port, user and password all
			// go back to that object's defaults together.
			client.setFirewall(new FirewallSettings());
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * The type of firewall being used: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5.
	 * 
	 * @property
	 * 
	 * @type int
	 */
	public int getProxyType()
	{
		return client.getFirewall().getType();
	}


	/**
	 * Proxy type codes are the bare numbers 0..3 from the getProxyType comment; there are no named
	 * constants for them, so this switch and setProxyTypeName must be kept in step by hand.
	 */
	public String getProxyTypeName()
	{
		try {
			int value = getProxyType();
   			switch(value)
			{
				case 0:	return "NONE";
				case 1:	return "TUNNEL";
				case 2:	return "SOCKS4";
				case 3:	return "SOCKS5";
				default: throw new EncodingException("The Enum value '" 
					+ Integer.toString(value) + "' is invalid.");
			}
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	public void setProxyType(int value)
	{
		try {
			// Changes the firewall object currently held by the client; after resetFirewall it
			// applies to the new object.
			client.getFirewall().setType(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	public void setProxyTypeName(String value)
	{
		try {
   			if(value == null) throw new EncodingException("The Enum string value can't " 
				+ "be null.");
				
	        if(value.equalsIgnoreCase("NONE"))
			{
				setProxyType(0);
			}
			else if(value.equalsIgnoreCase("TUNNEL"))
			{
				setProxyType(1);
			}
			else if(value.equalsIgnoreCase("SOCKS4"))
			{
				setProxyType(2);
			}
			else if(value.equalsIgnoreCase("SOCKS5"))
			{
				setProxyType(3);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	

	
	/**
	 * The host name or address of the proxy through which request should be
	 * routed.
	 * 
	 * @property
	 * 
	 * @type string
	 */
	public String getProxyHost()
	{
		return client.getFirewall().getHost();
	}
	


	public void setProxyHost(String value)
	{
		try {
			client.getFirewall().setHost(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The password used to authenticate with the proxy.
	 * Used together with the proxy user.
	 * 
	 * @property
	 * 
	 * @type string
	 * 
	 */
	public String getProxyPassword()
	{
		return client.getFirewall().getPassword();
	}
	


	public void setProxyPassword(String value)
	{
		try {
			client.getFirewall().setPassword(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The port on which the proxy is listening for requests.
	 * 
	 * @property 
	 * 
	 * @type int
	 */	
	public int getProxyPort()
	{
		return client.getFirewall().getPort();
	}
	


	public void setProxyPort(int value)
	{
		try {
			client.getFirewall().setPort(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The user name used to authenticate with the proxy.
	 * Used together with the proxy password.
	 * 
	 * @property
	 * 
	 * @type string	
	 */
	public String getProxyUser()
	{
		return client.getFirewall().getUser();
	}
	


	public void setProxyUser(String value)
	{
		try {
			client.getFirewall().setUser(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * How redirects are followed: REDIRECT_NEVER, REDIRECT_ALWAYS
	 * or REDIRECT_SAME_SCHEME.
	 * Default: REDIRECT_NEVER
	 * 
	 * @property
	 * 
	 * @type int
	 */
	public int getRedirectMode()
	{
		return client.getFollowRedirects();
	}


	public String getRedirectModeName()
	{
		try {
			int value = getRedirectMode();
   			switch(value)
			{
				case HttpRequestConfig.REDIRECT_NEVER:	return "NEVER";
				case HttpRequestConfig.REDIRECT_ALWAYS:	return "ALWAYS";
				case HttpRequestConfig.REDIRECT_SAME_SCHEME:	return "SAME_SCHEME";
				default: throw new EncodingException("The Enum value '" 
					+ Integer.toString(value) + "' is invalid.");
			}
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	public void setRedirectMode(int value)
	{
		try {
			client.setFollowRedirects(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	public void setRedirectModeName(String value)
	{
			try {
			if(value == null) throw new EncodingException("The Enum string value can't " 
				+ "be null.");
			
   			if(value.equalsIgnoreCase("NEVER"))
			{
				setRedirectMode(HttpRequestConfig.REDIRECT_NEVER);
			}
			else if(value.equalsIgnoreCase("ALWAYS"))
			{
				setRedirectMode(HttpRequestConfig.REDIRECT_ALWAYS);
			}
			else if(value.equalsIgnoreCase("SAME_SCHEME"))
			{
				setRedirectMode(HttpRequestConfig.REDIRECT_SAME_SCHEME);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	


	/**
	 * Remove a parameter from the parameter list.
	 * 
	 * @param index This indicates the index of the parameter to remove.
	 * 
	 * @return no return value.  
	 */
	public void removeFormParameter(int index)
	{
		client.getParameters().removeElementAt(index);
	}
	


	public void clearFormParameterList()
	{
		client.getParameters().clear();
	}
	


	/**
	 * Add an empty parameter to the parameter list.
	 */
	public void addFormParameter()
	{
		client.getParameters().add(new NameValuePair5());
	}


	/**
	 * Add a parameter with the given name and value to the parameter list.
	 */	
	public void addFormParameter(String name, String value)
	{
		client.getParameters().add(new NameValuePair5(name, value));
	}



	/**
	 * Returns the total number of parameters in the parameter list.
	 * 
	 * @return NameValuePair5 collection count.  
	 */
	public int getFormParameterCount()
	{
		return client.getParameters().size();
	}
	

	
	/**
	 * The parameter name.
	 * 
	 * @param index The parameter number (zero based) you wish to return; you should first check the 
	 * FormParameterCount property value before indexing on the collection. 
	 * 
	 * @return Returns the parameter name.
	 */
	public String getFormParameterName(int index)
	{
		return ((NameValuePair5)(client.getParameters().elementAt(index))).
			getName();
	}
	


	public void setFormParameterName(int index, String value)
	{
		try
		{
			((NameValuePair5)(client.getParameters().elementAt(index))).
				setName(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**	
	 * Returns the parameter value.
	 * 
	 * @param index The parameter number (zero based) you wish to return; 
	 * 			you should first check the FormParameterCount property 
	 * 			value before indexing on the collection. 
	 * 
	 * @return Returns the parameter value. 
	 */
	public String getFormParameterValue(int index)
	{
		return ((NameValuePair5)(client.getParameters().elementAt(index))).
			getValue();
	}
	


	public void setFormParameterValue(int index, String value)
	{
		try
		{
			((NameValuePair5)(client.getParameters().elementAt(index))).
				setValue(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * The character encoding that will be sent with the HTTP 
	 * request sent to the server.
	 * 
	 * @return String value
 	*/
 	public String getCharset()
	{
		return client.getCharset();
	}
	


	public void setCharset(String value)
	{
		try
		{
			client.setCharset(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * Whether to maintain the connection with the remote host after 
	 * a request is sent.
	 */		
	public boolean isKeepAlive()
	{
		return client.isKeepAlive();
	}
	

	
	/**
	 * The type of data being sent to the server.
	 * 
	 * @property
	 * 
	 * default: ""
	 */
	public String getContentType()
	{
		return client.getContentType();
	}
	


	public void setContentType(String value)
	{
		try
		{
			client.setContentType(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The URL that the request is sent to.
	 * 
	 * @return String value
 	 */
	public String getUrl()
	{
		return client.getUrl();
	}
	
	
	public void setUrl(String value)
	{
		try
		{
			client.setUrl(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * Browser accept-header.
	 * 
	 * @return string value
 	 */
	public String getAcceptHeader()
	{
		return client.getAccept();
	}
	


	public void setAcceptHeader(String value)
	{
		try
		{
			client.setAccept(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The total number of cookies in the list.
	 * 
	 * @property
	 * 
	 * @type int
	 */
 	public int getCookieCount()
	{
		return client.getCookies().size();
	}
	
	

	/**
	 * The name for the cookie.
	 * 
	 * @param index The zero-based index into the cookie collection.
	 * 	
	 * @return name value
	 */
	public String getCookieName(int index)
	{
		// Cookies are stored as Cookie3, as headers are.
		return ((Cookie3)(client.getCookies().elementAt(index))).
			getName();
	}
	


	public void setCookieName(int index, String value)
	{
		try
		{
			((Cookie3)(client.getCookies().elementAt(index))).
				setName(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The value for the cookie.
	 * 
	 * @param index The zero-based index into the cookie collection.
	 * 	
	 * @return value; string value
	 */
	public String getCookieValue(int index)
	{
		return ((Cookie3)(client.getCookies().elementAt(index))).
			getValue();
	}
	


	public void setCookieValue(int index, String value)
	{
		try
		{
			((Cookie3)(client.getCookies().elementAt(index))).
				setValue(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * The body contents of the request.
	 * 
	 * @property
	 * 
	 * @type string
	 * 
	 * default: ""
	 */
	public String getBody()
	{
		return client.getBody();
	}
	


	public void setBody(String value)
	{
		try {
			client.setBody(value);
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
		}
	}
	


	/**
	 * Adds a connection with default settings to the client.
	 * 
	 * @return No return value.
	 */
	public void addConnection()
	{
		try {
			client.setProxySettings(new ProxyConfig2());
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	
	/**
	 * Adds a connection to the client.
	 * 
	 * @param serverName The Connection server name.
	 * 
	 * @param port The Connection port address.
	 * 
	 * @return No return value.
	 */
	public void addConnection(String serverName, int port)
	{
		try {
			client.setProxySettings(new ProxyConfig2(serverName, port));
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	

	
	/**
	 * Adds a connection with credentials to the client.
	 *  
	 * @param serverName The Connection server name.
	 * 
	 * @param port The Connection port address.
	 * 
	 * @param userName The Connection user name.
	 * 
	 * @param passwordName The Connection password.
	 * 
	 * @return No return value.
	 */
	public void addConnection(String serverName, int port, String userName,
		String passwordName)
	{
		try {
			client.setProxySettings(new ProxyConfig2(serverName, port, 
				userName, passwordName));
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * The authentication scheme of the NTLM settings; one of the
	 * AUTH_ constants from AUTH_BASIC to AUTH_NEGOTIATE.
	 * 
	 * @property
	 * 
	 * @type int
	 */
 	public int getAuthScheme()
	{
		return client.getProxySettings().getMode();
	}
	


	/**
	 * Accepts AUTH_BASIC through AUTH_NEGOTIATE only; AUTH_OAUTH (6) is deliberately absent here
	 * and raises WrappedException.
	 */
	public String getAuthSchemeName()
	{
		try {
			int value = getAuthScheme();
			switch(value)
			{
				case HttpRequestConfig.AUTH_BASIC:	return "BASIC";
				case HttpRequestConfig.AUTH_DIGEST:	return "DIGEST";
				case HttpRequestConfig.AUTH_PROPRIETARY:	return "PROPRIETARY";
				case HttpRequestConfig.AUTH_NONE:	return "NONE";
				case HttpRequestConfig.AUTH_NTLM:	return "NTLM";
				case HttpRequestConfig.AUTH_NEGOTIATE:	return "NEGOTIATE";
				default: throw new EncodingException("The Enum value '" + String.valueOf(value) + "' is invalid.");
			}
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	


	public void setAuthScheme(int value)
	{
		try {
			client.getProxySettings().setMode(value);
		
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The accepted names are those of setAuthTypeName without "OAUTH".
	 */
	public void setAuthSchemeName(String value)
	{
		try {
			if(value == null) throw new EncodingException("The Enum string value can't " 
				+ "be null.");
   			if(value.equalsIgnoreCase("BASIC"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_BASIC);
			}
			else if(value.equalsIgnoreCase("DIGEST"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_DIGEST);
			}
			else if(value.equalsIgnoreCase("PROPRIETARY"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_PROPRIETARY);
			}
			else if(value.equalsIgnoreCase("NONE"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_NONE);
			}
			else if(value.equalsIgnoreCase("NTLM"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_NTLM);
			}
			else if(value.equalsIgnoreCase("NEGOTIATE"))
			{
				setAuthScheme(HttpRequestConfig.AUTH_NEGOTIATE);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	


	/**
	 * The NTLM domain.
	 * 
	 * @property
	 * 
	 * @type string
	 */
 	public String getNtlmDomain()
	{
		return client.getProxySettings().getUsername();
	}
	


	public void setNtlmDomain(String value)
	{
		try {
			client.getProxySettings().setUsername(value);
		
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The identity of the workstation (or client computer) information.
	 * 
	 * @property
	 * 
	 * @type int
	 */	
 	public int getNtlmWorkstation()
	{
		return client.getProxySettings().getPort();
	}
	


	public void setNtlmWorkstation(int value)
	{
		try {
			client.getProxySettings().setPort(value);
		
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	



	/**	
	 * The NTLM host.
	 * 
	 * @property
	 * 
	 * @type string	
	 */
 	public String getNtlmHost()
	{
		return client.getProxySettings().getHost();
	}
	


	public void setNtlmHost(String value)
	{
		try {
			client.getProxySettings().setHost(value);
		
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


 	/**
	 * The NTLM password.
	 * @type string	
	 */
	public String getNtlmPassword()
	{
		return client.getProxySettings().getPassword();
	}
	


	public void setNtlmPassword(String value)
	{
		try {
			client.getProxySettings().setPassword(value);
		
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	


	/**
	 * The URI of the referral document.
	 * 
	 * @property
	 * 
	 * @type string
	 */
	public String getReferer()
	{
		return client.getReferer();
	}


	public void setReferer(String value)
	{
		try {
			client.setReferer(value);
		}
		catch(EncodingException e) { 
			throw new WrappedException(e);
 		}
	}
	



	/**
	 *  Returns cookie domain.
	 *  
	 *  @return cookie domain; The DOMAIN to which the cookie should be sent.
	 */
	public String getCookieDomain()
	{
		return client.getCookieDomain();
	}
	
	
	/**
	 * The maximum time (in seconds) to wait for a response. Default: 60.
	 *   
	 * @return int value
	 */
	public int getTimeout()
	{
		return client.getTimeout();
	}
	


	public void setTimeout(int value)
	{
        try {
            client.setTimeout(value);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }
	


	/**
	 *  This property is used to directly retrieve the bytes 
	 *  of the response body of a request.
	 *  
	 *  @return Response body bytes.
	 */
	public byte[] getBodyBytes()
	{
		return client.getResponseBytes();
	}
	


	/**
	 * The maximum size of the body content that will be downloaded or saved.
	 * 
	 * @property
	 * 
	 * @type int64
	 * 
	 * default: 0
	 */
	public long getMaxBodySize()
	{
		return client.getMaxBodyLength();
	}
	


	public void setMaxBodySize(long value)
	{
		try {
			client.setMaxBodyLength(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * Returns the body text.
	 * 
	 * @return Body text.
	 */
	public String getBodyText()
	{
		return client.getResponseText();
	}
	


	/**
	 *  The Content-Encoding header of the ResponseHeaders.
	 *  
	 *  @return The Content-Encoding header of the ResponseHeaders.
	 */
	public String getContentEncoding()
	{
		return client.getResponseHeader("Content-Encoding");
	}


	
	/**
	 * The DOMAIN to which the cookie should be sent.
	 */
	public void setCookieDomain(String value)
	{
		try {
			client.setCookieDomain(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	
	public String getEncoding()
	{
		return client.getEncoding();
	}
	
	
	public void setEncoding(String value)
	{
		try {
			client.setEncoding(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	
	
	public void setHeader(String name, String value)
	{
		try
		{
			client.setHeader(name, value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	
	
	public void addEntry(String name, String value)
	{
		try
		{
			// setHeader adds a header line to the client's other headers; addEntry adds one to the
			// header list.
			client.getHeaders().add(new Cookie3(name, value));
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * Returns cookie value associated with this name from the 
	 * cookies collection.
	 * 
	 * @param cookieName The name of the cookie to return the value of.
	 * 
	 * @return cookie value
	 */
	public String getCookieByName(String cookieName)
	{
		try {
			return client.findCookie(cookieName);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}

	
	
	/**
	 * Clears the cookies collection.
	 *
	 * @param: No parameters.
	 *
	 * @return: No return value.
	 */
	public void clearCookies()
	{
		try {
			client.getCookies().clear();
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	/**
	 * Clears the form parameters.
	 * 
	 * @param: No parameters.
	 * 
	 * @return: No return value.
	 */
	public void clearFormParameters()
	{
		try {
			client.getParameters().clear();
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	
	
	/**
 	 * Resets the authentication information
 	 * 
	 * @return No return value.
	 */
	public void resetAuthentication()
	{
		try {
			client.resetAuthentication();
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}
	



	/**
	 * Resets the proxy.
	 */
	public void resetProxy()
	{
		try {
			client.setProxySettings(new ProxyConfig2());
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}

	public void setExtraInfo(String value)
	{
		try {
			client.config(value);
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}


	public void close()
	{
		try
		{
			// The null check lets close run even if construction of the client failed.
			if(client != null)
				client.disconnect();
		}
		catch(EncodingException e) {
			throw new WrappedException(e);
		}
	}

	

	/**
	 * Forwards a status update to the listener, if any.
	 * 
	 * @param status An integer value indicating the status code.
	 * @param description A plain string describing the status.
	 */	
	public void notifyStatus(int status, String description)
	{
		if(listener != null) {
			listener.onStatus(status, description);
		}
	}

	
	/**
	 * Forwards a message to the listener, if any.
	 * 
	 * @param message The message text.
	 * @param status An integer value belonging to the message. 
	 * @param description A plain string describing the message.
	 */
	public void notifyMessage(String message, int status, String description)
	{
		if(listener != null) {
			listener.onHeader(message, status, description);
		}
	}

	/**
	 * Forwards a warning to the listener, if any.
	 * 
	 * @param warning The warning text.
	 * @param status An integer value belonging to the warning. 
	 * @param description A plain string describing the warning.
	 */
	public void notifyWarning(String warning, int status, String description)
	{
		if(listener != null) {
			listener.onNamedCode(warning, status, description);
		}
	}


	/**
	 * Forwarded without changes; does nothing when no listener is set.
	 */
	public void setHeaderIndexed(int index)
	{
		if(listener != null) {
			listener.onCodeOnly(index);
		}
	}


	/**
	 * Forwards an index and a text to the listener, if any.
	 * 
 	 * @param index The index number.
	 * @param type The text belonging to the index.
	 */
	public void notifyIntText(int index, String type)
	{
		if(listener != null) {
			listener.onCode(index, type);
		}
	}
	
	
	/**	
	 * Forwards an integer code to the listener, if any.
	 * 
	 * @param code The integer value.
	 */
	public void notifyCode(int code)
	{
	    if(listener != null) {
			listener.onEnd(code);
		}
	}

	
	/**	
	 * Forwards an integer code and a description to the listener, if any.
	 * 
	 * @param code The integer value.
	 * @param description The description text.
	 */	
	public void notifyShortText(int code, String description)
	{
	    if(listener != null) {
			listener.onError(code, description);
		}
	}
	

	/**
	 * Forwards a key and value pair to the listener, if any.
	 * 
	 * @param key The key text.
	 * @param value The value text.
	 */
	public void notifyPair(String key, String value)
	{
	    if(listener != null) {
			listener.onPair(key, value);
		}
	}
	

	
	/**
	 * Forwards a string and a series of flags to the listener, if any.
	 * 
	 * @param bitsString The plain text string of the flags.
	 * @param bits A boolean array containing the flags.
	 */
	public void notifyFlags(String bitsString, boolean bits[])
	{
	    if(listener != null) {
			listener.onFlags(bitsString, bits);
		}
	}

	
	/**
	 * Forwards authentication details to the listener, if any.
	 * 
	 * @param authHeader The authorization header field.
	 * @param bstrAuthType The requested authorization type.
	 * @param bstrRealm The authorization realm.
	 * @param bstrDomain The authorization domain.
	 * @param bstrNonce The server nonce.
	 * @param bStale Indicates whether the last authentication was stale.
	 */
	public void notifyAuth(String authHeader, String bstrAuthType, String bstrRealm,
		String bstrDomain, String bstrNonce, boolean bStale)
	{
	    if(listener != null) {
			listener.onAuth(authHeader, bstrAuthType, bstrRealm, bstrDomain, bstrNonce, bStale);
		}
	}

	
	/**
	 * Forwards a chunk of content data to the listener, if any.
	 * 
	 * @param dSize The size of this body chunk received.
	 * @param dTotal The total bytes of the body received so far.
	 * @param dExpected The expected total bytes of the body.
	 * @param chunk The body chunk received.
	 */
	public void notifyData(int dSize, long dTotal, int dExpected,
		byte[] chunk)
	{
	    // dTotal is a long while dSize and dExpected are int, so the running total can pass the
	    // int range even when each chunk does not.
	    if(listener != null) {
			listener.onBinary(dSize, dTotal, dExpected, chunk);
		}
	}

}
