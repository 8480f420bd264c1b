/*
 * Adapts an HttpEngine to a flat property interface. Each getter and setter reads or writes one
 * value on the engine or on an object it hands out: its header, parameter, cookie and file lists,
 * its firewall and proxy-settings objects, and three KeyInfo2 slots reached through getClientKey,
 * getServerKey and getTrustedKey. The wrapper keeps no request state of its own; its fields are
 * the engine, created once in the constructor, and an optional listener. Setters write to the
 * engine at once, so their values are in place when sendRequest calls execute, and response
 * getters read what the engine holds afterwards. The engine receives this wrapper at construction,
 * and the notify methods at the end pass its callbacks on to the listener while one is set.
 */
package QualaRex;

/**
 * Thin front over an HttpEngine client. Each AsnException the client raises comes back out as
 * SettingRuntimeException. These methods throw that without a throws clause, so callers only ever
 * see unchecked failures. Each enum-like property is a plain int with a Name getter and setter.
 * Those two methods must list the same numbers in the same order, because nothing else ties a
 * number to its name.
 */
public class HttpClientWrapper implements QualaRex.ProviderContract{

    /**
     * Auth types are stored and compared as these ints. getAuthTypeName and setAuthTypeName must
     * cover exactly 0 to 6.
     */
    public static final int AUTH_BASIC = 0;
    public static final int AUTH_DIGEST = 1;
    public static final int AUTH_PROPRIETARY = 2;
    public static final int AUTH_NONE = 3;
    public static final int AUTH_NTLM = 4;
    public static final int AUTH_NEGOTIATE = 5;
    public static final int AUTH_OAUTH = 6;

    /**
     * Form-encoding codes. getFormEncodingName and setFormEncodingName map exactly 0 to 2, so a
     * new code needs a case in both, and the constructor starts the engine at
     * ENCODING_URLENCODING.
     */
    public static final int ENCODING_URLENCODING = 0;
    public static final int ENCODING_MULTIPART_FORM_DATA = 1;
    public static final int ENCODING_QUERY_STRING = 2;

    /**
     * Redirect codes read and written by the RedirectPolicy methods. Both Name methods cover 0 to
     * 2, and the constructor starts the engine at REDIRECT_NEVER.
     */
    public static final int REDIRECT_NEVER = 0;
    public static final int REDIRECT_ALWAYS = 1;
    public static final int REDIRECT_SAME_SCHEME = 2;

    /**
     * The engine behind every property accessor. It is assigned only in the constructor and never
     * replaced, so each call reaches the same instance and the same header, parameter and cookie
     * collections.
     */
    private HttpEngine client = null;
    /**
     * Optional callback target that may be null at any time. Each notify method tests it before
     * forwarding, so engine events raised while it is null are dropped rather than queued.
     */
    private ClientListener2 listener = null;

    public HttpClientWrapper()
    {
        // Delegates with a null listener, so callbacks are dropped until setListener supplies one.
        this(null);
    }

    public HttpClientWrapper(ClientListener2 listener)
    {
        this.listener = listener;
        try
        {
            // The wrapper is handed to the engine as both constructor arguments; that reference is
            // what lets the engine reach the notify methods of this class.
            client = new HttpEngine(this, this);
            // validating is raised only around the default writes below. Lowering it sits after
            // the catch, so it goes back to false even when one of these setters fails.
            client.validating = true;
            client.setActive(false);
            // Defaults are written in this order. If one of them throws, the catch skips every
            // later one and the object is still built; a failure in setUrl, for example, would
            // leave cookie domain, timeout, body length, boundary and content type unset by this
            // constructor.
            client.setUser("");
            client.setPassword("");
            // AUTH_BASIC, ENCODING_URLENCODING and REDIRECT_NEVER are all 0, so the three
            // enum-like properties start at the first entry of their name tables.
            client.setAuthType(AUTH_BASIC);
            client.setFormEncoding(ENCODING_URLENCODING);
            client.setFollowRedirects(REDIRECT_NEVER);
            client.setUrl("");
            client.setCookieDomain("");
            // Timeout starts at 60 and the maximum body length at 0L; setTimeout and
            // setMaxBodyLength write these same engine values later.
            client.setTimeout(60);
            client.setMaxBodyLength(0L);
            client.setBoundary("");
            client.setContentType("");
        }
        catch(AsnException e)
        {
            // Nothing to do.
        }
        client.validating = false;
    }

    public void setListener(ClientListener2 listener_)
    {
        // Replaces the listener outright. Each notify method reads the field at call time, so the
        // new target gets the next callback, and passing null stops all forwarding.
        listener = listener_;
    }

    //Basic methods
    public String getUserName() {return client.getUser();   }

    /**
     * Writes the engine's user, which getUserName reads back through getUser; the constructor
     * starts it at "".
     */
    public void setUserName(String value)
    {
        try
        {
            client.setUser(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * No try block here: the engine getter is called directly and nothing is rewrapped.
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
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the raw stored int, which is not checked against 0 to 6; getAuthTypeName is the
     * variant that rejects unknown values.
     */
    public int getAuthType()
    {
        return client.getAuthType();
    }

    /**
     * Reverse of setAuthTypeName. A stored value outside 0 to 6 fails with SettingRuntimeException
     * instead of returning a placeholder name.
     */
    public String getAuthTypeName()
    {
        try
        {
            // Reads through getAuthType rather than the engine directly, so both getters always
            // report the same stored number.
            int temp = getAuthType();

            switch (temp)
            {
                case AUTH_BASIC: return "BASIC";
                case AUTH_DIGEST: return "DIGEST";
                case AUTH_PROPRIETARY: return "PROPRIETARY";
                case AUTH_NONE: return "NONE";
                case AUTH_NTLM: return "NTLM";
                case AUTH_NEGOTIATE: return "NEGOTIATE";
                case AUTH_OAUTH: return "OAUTH";
                // For a stored 7 this throws AsnException with the message "The Enum value '7' is
                // invalid.", which the catch below wraps.
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * No range check here; the int goes straight to the engine. If the engine keeps a value such
     * as 9, getAuthTypeName will later fail on it.
     */
    public void setAuthType(int value)
    {
        try
        {
            client.setAuthType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching ignores case, so "basic" stores AUTH_BASIC and getAuthTypeName then returns
     * "BASIC". A null or unknown name raises an AsnException, which the catch below rethrows as
     * SettingRuntimeException.
     */
    public void setAuthTypeName(String value)
    {
        try
        {
            if(value == null)
            {
                // The null check runs first so equalsIgnoreCase is never invoked on null; the
                // resulting AsnException is wrapped like an unknown name.
                throw new AsnException("The Enum string value can't be null.");
            }

            if(value.equalsIgnoreCase("BASIC"))
            {
                // setAuthType already wraps its own failures. An error from the client therefore
                // arrives here as SettingRuntimeException and passes the AsnException catch
                // untouched.
                setAuthType(AUTH_BASIC);
            }
            else if(value.equalsIgnoreCase("DIGEST"))
            {
                setAuthType(AUTH_DIGEST);
            }
            else if(value.equalsIgnoreCase("PROPRIETARY"))
            {
                setAuthType(AUTH_PROPRIETARY);
            }
            else if(value.equalsIgnoreCase("NONE"))
            {
                setAuthType(AUTH_NONE);
            }
            else if(value.equalsIgnoreCase("NTLM"))
            {
                setAuthType(AUTH_NTLM);
            }
            else if(value.equalsIgnoreCase("NEGOTIATE"))
            {
                setAuthType(AUTH_NEGOTIATE);
            }
            else if(value.equalsIgnoreCase("OAUTH"))
            {
                setAuthType(AUTH_OAUTH);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Debug-log flag read directly from the engine with no conversion.
     */
    public boolean isDebugLogEnabled()
    {
        return client.isDebugLogEnabled();
    }

    public void setDebugLogEnabled(boolean value)
    {
        try
        {
            client.setDebugLogEnabled(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getDomain()
    {
        // The engine-level domain, read through getDomain; it is a different value from
        // getCookieDomain and from the domain field of each Cookie3.
        return client.getDomain();
    }

    public void setDomain(String value)
    {
        try
        {
            // Any AsnException the engine raises for the domain value is wrapped before it reaches
            // the caller.
            client.setDomain(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    //////////////////////////////////////////////////////
    //Header-related property definitions.
    public void removeHeader(int i) {
        // Removes the header entry at position i. Index problems are not caught here and reach the
        // caller as the list's own exception, not as SettingRuntimeException.
        client.getHeaders().removeElementAt(i);
    }

    public void clearHeaders()
    {
        // Empties the header list, so every index handed out before the call becomes invalid.
        client.getHeaders().clear();
    }

    public void addHeader()
    {
        // Headers live in the engine as Cookie3 objects. This appends one built with the
        // no-argument constructor, whose fields can then be set through setHeaderValue and
        // setHeaderCharset at index getHeaderCount() - 1.
        client.getHeaders().add(new Cookie3());
    }

    public void addHeader(String name, String value)
    {
        // Stores the pair as the name and value of a new Cookie3 appended at the end of the header
        // list.
        client.getHeaders().add(new Cookie3(name, value));
    }

    public int getHeaderCount()
    {
        // Valid indices for the header accessors run from 0 to this count minus 1.
        return client.getHeaders().size();
    }

    public String getHeaderName(int i)
    {
        // Every header getter casts the entry to Cookie3; both addHeader overloads add only that
        // type, so the cast holds for entries added through this class.
        return ((Cookie3)client.getHeaders().elementAt(i)).getName();
    }

    public String getHeaderValue(int i)
    {
        return ((Cookie3)client.getHeaders().elementAt(i)).getValue();
    }

    public String getHeaderCharset(int i)
    {
        // The header charset is kept in the Cookie3 domain field; setHeaderCharset writes that
        // same field, so the two round-trip.
        return ((Cookie3)client.getHeaders().elementAt(i)).getDomain();
    }

    public void setHeaderCharset(int i, String value)
    {
        try {
            // A new Cookie3 is built from the old one with only the domain slot replaced by value,
            // then stored back at index i. The argument order is name, value, expires, domain,
            // path, secure, httpOnly, matching the getters used, so the other six fields are
            // carried over unchanged.
            Cookie3 h = (Cookie3)client.getHeaders().elementAt(i);
            client.getHeaders().setElementAt(new Cookie3(h.getName(), h.getValue(), h.getExpires(), value, h.getPath(), h.isSecure(), h.isHttpOnly()), i);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getHeaderEncoding(int i)
    {
        // Header encoding is the Cookie3 path field. Nothing in this class writes it after
        // creation; setHeaderCharset copies it forward as it was.
        return ((Cookie3)client.getHeaders().elementAt(i)).getPath();
    }

    public boolean isHeaderEnabled(int i)
    {
        // The enabled flag is the Cookie3 secure field, read without conversion.
        return ((Cookie3)client.getHeaders().elementAt(i)).isSecure();
    }

    public String getHeaderComment(int i)
    {
        // The header comment is the Cookie3 expires field, which setHeaderCharset also copies
        // forward unchanged.
        return ((Cookie3)client.getHeaders().elementAt(i)).getExpires();
    }

    /**
     * Unlike setHeaderCharset, this changes the existing Cookie3 in place through setValue instead
     * of replacing the entry.
     */
    public void setHeaderValue(int i, String value)
    {
        try {
            ((Cookie3)client.getHeaders().elementAt(i)).setValue(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    //HTTP form-related property definitions.
    public int getFormEncoding()
    {
        // Raw form-encoding code, not checked against 0 to 2.
        return client.getFormEncoding();
    }

    /**
     * Reverse of setFormEncodingName. A stored value outside 0 to 2 fails with
     * SettingRuntimeException.
     */
    public String getFormEncodingName()
    {
        try
        {
            // Reads through getFormEncoding, so the name always matches the number getFormEncoding
            // reports.
            int temp = getFormEncoding();
            switch (temp)
            {
                case ENCODING_URLENCODING: return "URLENCODING";
                case ENCODING_MULTIPART_FORM_DATA: return "MULTIPART_FORM_DATA";
                case ENCODING_QUERY_STRING: return "QUERY_STRING";
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The int goes to the engine without a range check; getFormEncodingName fails on anything
     * outside 0 to 2.
     */
    public void setFormEncoding(int value)
    {
        try
        {
            client.setFormEncoding(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching ignores case, so "multipart_form_data" stores 1, while "multipart" matches no
     * branch and ends as a wrapped AsnException.
     */
    public void setFormEncodingName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            if(value.equalsIgnoreCase("URLENCODING"))
            {
                setFormEncoding(ENCODING_URLENCODING);
            }
            else if(value.equalsIgnoreCase("MULTIPART_FORM_DATA"))
            {
                setFormEncoding(ENCODING_MULTIPART_FORM_DATA);
            }
            else if(value.equalsIgnoreCase("QUERY_STRING"))
            {
                setFormEncoding(ENCODING_QUERY_STRING);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void addEmptyFormPart()
    {
        try {
            // Replaces the engine's firewall object with a new FirewallSettings. Every proxy
            // accessor goes through getFirewall, so values set earlier with setProxyType,
            // setProxyHost, setProxyUser, setProxyPort or setProxyPassword stay on the discarded
            // object and reads return the new one's values.
            client.setFirewall(new FirewallSettings());
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    //////////////////////////////////////////////////////
    //Proxy property definitions.
    public int getProxyType()
    {
        // Proxy properties are stored on the firewall object, fetched afresh on each call, so they
        // follow any replacement made by addEmptyFormPart.
        return client.getFirewall().getType();
    }

    public String getProxyTypeName()
    {
        try
        {
            int temp = getProxyType();
            // The codes here are bare literals 0 to 3 with no named constants; setProxyTypeName
            // must keep the same names on the same numbers.
            switch (temp)
            {
                case 0: return "NONE";
                case 1: return "TUNNEL";
                case 2: return "SOCKS4";
                case 3: return "SOCKS5";
                // A stored 4, for example, throws "The Enum value '4' is invalid." wrapped in
                // SettingRuntimeException.
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setProxyType(int value)
    {
        try
        {
            // The raw int reaches the firewall with no range check in this class.
            client.getFirewall().setType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive, so "socks5" stores 3. A null or unknown name fails with
     * SettingRuntimeException.
     */
    public void setProxyTypeName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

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
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyHost()
    {
        // Host string read straight from the current firewall object.
        return client.getFirewall().getHost();
    }

    public void setProxyHost(String value)
    {
        try
        {
            client.getFirewall().setHost(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyUser()
    {
        return client.getFirewall().getUser();
    }

    public void setProxyUser(String value)
    {
        try
        {
            client.getFirewall().setUser(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public int getProxyPort()
    {
        // The port is a plain int passed through unchanged in both directions; this class checks
        // no range.
        return client.getFirewall().getPort();
    }

    public void setProxyPort(int value)
    {
        try
        {
            client.getFirewall().setPort(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyPassword()
    {
        // Read from the same firewall object that setProxyPassword writes.
        return client.getFirewall().getPassword();
    }

    public void setProxyPassword(String value)
    {
        try
        {
            client.getFirewall().setPassword(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    //HTTP redirection property definitions.
    public int getRedirectPolicy()
    {
        // Raw redirect code, not checked against 0 to 2.
        return client.getFollowRedirects();
    }

    /**
     * Reverse of setRedirectPolicyName. A stored value outside 0 to 2 fails with
     * SettingRuntimeException.
     */
    public String getRedirectPolicyName()
    {
        try
        {
            // Reads through getRedirectPolicy, so name and number come from the same stored value.
            int temp = getRedirectPolicy();
            switch (temp)
            {
                case REDIRECT_NEVER: return "NEVER";
                case REDIRECT_ALWAYS: return "ALWAYS";
                case REDIRECT_SAME_SCHEME: return "SAME_SCHEME";
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setRedirectPolicy(int value)
    {
        try
        {
            // The int reaches the engine's follow-redirects setting with no range check here.
            client.setFollowRedirects(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching ignores case, so "Same_Scheme" stores REDIRECT_SAME_SCHEME, which is 2.
     */
    public void setRedirectPolicyName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            if(value.equalsIgnoreCase("NEVER"))
            {
                setRedirectPolicy(REDIRECT_NEVER);
            }
            else if(value.equalsIgnoreCase("ALWAYS"))
            {
                setRedirectPolicy(REDIRECT_ALWAYS);
            }
            else if(value.equalsIgnoreCase("SAME_SCHEME"))
            {
                setRedirectPolicy(REDIRECT_SAME_SCHEME);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    //////////////////////////////////////////////////////
    //Request parameters.
    public void removeParam(int i)
    {
        // Removes the parameter at position i; an index problem is not caught and reaches the
        // caller unwrapped.
        client.getParameters().removeElementAt(i);
    }


    public void clearParams()
    {
        // Empties the parameter list, invalidating every index handed out earlier.
        client.getParameters().clear();
    }

    public void addParam()
    {
        // Appends a default NameValuePair5. Fill it in through setParamName and setParamValue at
        // index getParamCount() - 1.
        client.getParameters().add(new NameValuePair5());
    }

    public void addParam(String name, String value)
    {
        // Appends without looking for an existing name, so adding "a" twice leaves two separate
        // entries.
        client.getParameters().add(new NameValuePair5(name, value));
    }

    public int getParamCount()
    {
        // Valid indices for the parameter accessors run from 0 to this count minus 1.
        return client.getParameters().size();
    }

    public String getParamName(int i)
    {
        // Entries are cast to NameValuePair5, and both addParam overloads only ever add that type.
        // The index must lie in 0 to getParamCount() - 1.
        return ((NameValuePair5)client.getParameters().elementAt(i)).getName();
    }

    public void setParamName(int i, String value)
    {
        // Renames the entry in place; an AsnException from setName is wrapped, while index or cast
        // problems pass through unwrapped.
        try {
            ((NameValuePair5)client.getParameters().elementAt(i)).setName(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getParamValue(int i)
    {
        // Reads the value of the same NameValuePair5 that setParamValue changes in place.
        return ((NameValuePair5)client.getParameters().elementAt(i)).getValue();
    }

    public void setParamValue(int i, String value)
    {
        try {
            ((NameValuePair5)client.getParameters().elementAt(i)).setValue(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }


    public String getRequestCharset()
    {
        // Reads the engine charset that both setRequestCharset and setCharset write.
        return client.getCharset();
    }

    public void setRequestCharset(String value)
    {
        try
        {
            // Same engine call as setCharset, so either setter changes this one value.
            client.setCharset(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public boolean isAllowCookies()
    {
        // Returns false only when the engine's MaxHTTPCookies config reads exactly "0"; "20" gives
        // true, and so does null, because "0".equals(null) is false.
        return !"0".equals(client.config("MaxHTTPCookies"));
    }

    //Request URL.
    public String getUrl()
    {
        // Request URL as stored on the engine; the constructor starts it at "".
        return client.getUrl();
    }

    public void setUrl(String value)
    {
        try
        {
            client.setUrl(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    //The user-agent request header.
    public String getUserAgent()
    {
        return client.getUserAgent();
    }

    public void setUserAgent(String value)
    {
        try
        {
            // An AsnException from the engine for the agent string is wrapped like every other
            // setter's.
            client.setUserAgent(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getHost()
    {
        // Reads the engine's host name; this class does not derive it from the URL.
        return client.getHostName();
    }

    public void setHost(String value)
    {
        try
        {
            client.setHostName(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    //////////////////////////////////////////////////////
    //Cookie-related property definitions.

    public int getCookieCount()
    {
        // Valid indices for the per-cookie accessors run from 0 to this count minus 1.
        return client.getCookies().size();
    }

    public String getCookieName(int i)
    {
        // Cookie entries are read as Cookie3. The index must lie in 0 to getCookieCount() - 1,
        // and this class does not check it.
        return ((Cookie3)client.getCookies().elementAt(i)).getName();
    }

    public void setCookieName(int i, String value)
    {
        // Renames the Cookie3 in place; index and cast problems are not wrapped.
        try {
            ((Cookie3)client.getCookies().elementAt(i)).setName(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCookieValue(int i)
    {
        return ((Cookie3)client.getCookies().elementAt(i)).getValue();
    }

    public void setCookieValue(int i, String value)
    {
        // Changes the value of the existing Cookie3 in place through setValue.
        try {
            ((Cookie3)client.getCookies().elementAt(i)).setValue(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCookieDomain()
    {
        // Engine-wide cookie domain, separate from each Cookie3's own domain field, which only the
        // four-argument addCookie sets. The constructor starts it at "".
        return client.getCookieDomain();
    }

    public void setCookieDomain(String value)
    {
        try
        {
            client.setCookieDomain(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void addCookie()
    {
        try {
            // Any AsnException from adding the cookie is rethrown as SettingRuntimeException.
            client.getCookies().add(new Cookie3());
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addCookie(String name, int value)
    {
        try {
            // The int is turned to text with String.valueOf, so 42 is stored as "42" and -1 as
            // "-1".
            client.getCookies().add(new Cookie3(name, String.valueOf(value)));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addCookie(String name, int value, String expire, String domain)
    {
        try {
            // Path is "" and the secure and httpOnly flags are false; no overload here lets a
            // caller set them.
            client.getCookies().add(new Cookie3(name, String.valueOf(value), expire, domain, "", false, false));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getServerAuthType()
    {
        // Server auth type is the mode field of the proxy settings object, a separate value from
        // getAuthType.
        return client.getProxySettings().getMode();
    }

    public String getServerAuthTypeName()
    {
        try
        {
            int temp = getServerAuthType();
            // Reuses the AUTH_ constants but has no case for AUTH_OAUTH, so a stored 6 falls to
            // the default and fails wrapped.
            switch (temp)
            {
                case AUTH_BASIC: return "BASIC";
                case AUTH_DIGEST: return "DIGEST";
                case AUTH_PROPRIETARY: return "PROPRIETARY";
                case AUTH_NONE: return "NONE";
                case AUTH_NTLM: return "NTLM";
                case AUTH_NEGOTIATE: return "NEGOTIATE";
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerAuthType(int value)
    {
        try
        {
            // The int goes to the proxy settings mode with no range check, so this setter passes
            // on 6, which the ServerAuthType Name methods do not list.
            client.getProxySettings().setMode(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Same names and numbers as setAuthTypeName, minus OAUTH.
     */
    public void setServerAuthTypeName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            if(value.equalsIgnoreCase("BASIC"))
            {
                setServerAuthType(AUTH_BASIC);
            }
            else if(value.equalsIgnoreCase("DIGEST"))
            {
                setServerAuthType(AUTH_DIGEST);
            }
            else if(value.equalsIgnoreCase("PROPRIETARY"))
            {
                setServerAuthType(AUTH_PROPRIETARY);
            }
            else if(value.equalsIgnoreCase("NONE"))
            {
                setServerAuthType(AUTH_NONE);
            }
            else if(value.equalsIgnoreCase("NTLM"))
            {
                setServerAuthType(AUTH_NTLM);
            }
            else if(value.equalsIgnoreCase("NEGOTIATE"))
            {
                setServerAuthType(AUTH_NEGOTIATE);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerUser()
    {
        // Server user is the username field of the proxy settings object.
        return client.getProxySettings().getUsername();
    }

    public void setServerUser(String value)
    {
        try
        {
            client.getProxySettings().setUsername(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public int getServerAuthFlags()
    {
        // The flags live in the proxy settings port field; setServerAuthFlags writes that same
        // field.
        return client.getProxySettings().getPort();
    }

    public void setServerAuthFlags(int value)
    {
        try
        {
            client.getProxySettings().setPort(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerRealm()
    {
        // The realm is kept in the proxy settings host field, written by setServerRealm.
        return client.getProxySettings().getHost();
    }

    public void setServerRealm(String value)
    {
        try
        {
            client.getProxySettings().setHost(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public int getProxyUsageMode()
    {
        // Usage mode is the proxyType field of the proxy settings object, separate from
        // getProxyType, which reads the firewall.
        return client.getProxySettings().getProxyType();
    }

    public String getProxyUsageModeName()
    {
        try
        {
            int temp = getProxyUsageMode();
            // This table is independent of the redirect one: "NEVER" is 2 here but REDIRECT_NEVER
            // is 0, while "ALWAYS" is 1 in both.
            switch (temp)
            {
                case 0: return "AUTOMATIC";
                case 1: return "ALWAYS";
                case 2: return "NEVER";
                case 3: return "TUNNEL";
                default: throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setProxyUsageMode(int value)
    {
        try
        {
            client.getProxySettings().setProxyType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Must list the same names and numbers as getProxyUsageModeName; "tunnel" stores 3 here, while
     * setProxyTypeName stores 1 for the same word.
     */
    public void setProxyUsageModeName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            if(value.equalsIgnoreCase("AUTOMATIC"))
            {
                setProxyUsageMode(0);
            }
            else if(value.equalsIgnoreCase("ALWAYS"))
            {
                setProxyUsageMode(1);
            }
            else if(value.equalsIgnoreCase("NEVER"))
            {
                setProxyUsageMode(2);
            }
            else if(value.equalsIgnoreCase("TUNNEL"))
            {
                setProxyUsageMode(3);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerAuthMethod()
    {
        // The auth method is the password field of the proxy settings object; setServerAuthMethod
        // writes that field.
        return client.getProxySettings().getPassword();
    }

    public void setServerAuthMethod(String value)
    {
        try
        {
            client.getProxySettings().setPassword(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSslClientCertPath()
    {
        // A path string kept on the engine; this class only stores and returns it and opens no
        // file.
        return client.getSslClientCertPath();
    }

    public void setSslClientCertPath(String value)
    {
        try
        {
            client.setSslClientCertPath(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    //////////////////////////////////////////////////////
    //Certificate loading.
    public void clearCertificate()
    {
        try {
            // Installs an empty KeyInfo2 rather than null.
            client.setCertificate(new KeyInfo2());
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(String fileName)
    {
        try {
            // Each load builds a new KeyInfo2 and hands it to the client instead of
            // changing the current record.
            client.setCertificate(new KeyInfo2(fileName));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(byte[] data)
    {
        try {
            // The array is cloned before KeyInfo2 receives it, so later edits to the caller's
            // array do not reach the stored certificate; null passes through as null.
            client.setCertificate(new KeyInfo2(data != null ? data.clone() : null));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(int storeType, String storeName, String location, String subject)
    {
        try {
            // Every loadCertificate overload and clearCertificate fill the engine's certificate
            // slot through setCertificate. No getter in this class reads that slot, and the
            // getClientKey methods use the separate client-key slot.
            client.setCertificate(new KeyInfo2(storeType, storeName, location, subject));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(int encodingType, String certificateFile, String privateKeyFile, byte[] privateKeyData)
    {
        try {
            // Only the private key bytes are cloned; the certificate and private key file names
            // are passed as given.
            client.setCertificate(new KeyInfo2(encodingType, certificateFile, privateKeyFile, privateKeyData != null ? privateKeyData.clone() : null));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(int encodingType, byte[] certificateData, String privateKeyFile, String privateKeyData)
    {
        try {
            // The certificate bytes are cloned and the private key is passed as a string.
            client.setCertificate(new KeyInfo2(encodingType, certificateData != null ? certificateData.clone() : null, privateKeyFile, privateKeyData));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadCertificate(int encodingType, byte[] certificateData, String privateKeyFile, byte[] privateKeyData)
    {
        try {
            // Both arrays are cloned, and each null stays null.
            client.setCertificate(
                    new KeyInfo2(
                            encodingType,
                            certificateData != null ? certificateData.clone() : null,
                            privateKeyFile,
                            privateKeyData != null ? privateKeyData.clone() : null
                    )
            );
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyText()
    {
        // Reads the private key id, a different field from the bytes setClientKeyText writes.
        return client.getClientKey().getPrivateKeyId();
    }

    public byte[] getClientKeyBytes()
    {
        // The array is returned as KeyInfo2 gives it; this wrapper makes no copy, unlike
        // setClientKeyBytes.
        return client.getClientKey().getBytes();
    }

    public void setClientKeyBytes(byte[] value)
    {
        try
        {
            // The clone keeps later changes to the caller's array out of the stored key; null
            // passes through.
            client.getClientKey().setBytes(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyBytesRange(byte[] rawStringData, int offset, int len)
    {
        try
        {
            // The slice chosen by offset and len comes from StringCodec2.copyRange and is stored
            // with setBytes, the same field setClientKeyBytes fills.
            client.getClientKey().setBytes(StringCodec2.copyRange(rawStringData, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyText(String value)
    {
        try
        {
            // String.getBytes() without an argument uses the platform default charset, so
            // non-ASCII text can give different bytes on different JVMs. A null value throws
            // NullPointerException, which this catch does not wrap.
            client.getClientKey().setBytes(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyDataString()
    {
        // Reads the KeyInfo2 password, while setClientKeyDataString loads certificate bytes; the
        // two methods touch different fields.
        return client.getClientKey().getPassword();
    }

    public String getClientKeyPath()
    {
        // Store path is read-only here; no method in this class sets it.
        return client.getClientKey().getStorePath();
    }

    public void setClientKeyPassword(String value)
    {
        try
        {
            // Writes the store password. No getter in this class reads it back;
            // getClientKeyDataString reads getPassword instead.
            client.getClientKey().setStorePassword(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyAlias()
    {
        // Alias is read here and written by setClientKeyAlias on the same KeyInfo2 field.
        return client.getClientKey().getAlias();
    }

    public void setClientKeyAlias(String value)
    {
        try
        {
            client.getClientKey().setAlias(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyLabel()
    {
        // The label is the subject alternative names, and this class offers no setter for it.
        return client.getClientKey().getSubjectAltNames();
    }

    public void setClientKeyHash(String value)
    {
        try
        {
            // The hash is the signature algorithm, which getClientKeyHash reads back.
            client.getClientKey().setSignatureAlgorithm(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyFormat()
    {
        // Format is the key algorithm, exposed read-only.
        return client.getClientKey().getKeyAlgorithm();
    }

    public void setClientKeyDataString(String value)
    {
        try
        {
            // Same conversion as setClientKeyText, with the same default charset and null
            // behaviour, but the bytes are loaded as the certificate rather than set as the key.
            client.getClientKey().loadCertificate(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    public String getClientKeyStoreType()
    {
        // Text form of the store type; getClientKeyEncoding returns the int form.
        return client.getClientKey().getStoreTypeText();
    }

    public void setClientKeyComment(String value)
    {
        try
        {
            // The comment goes to the description field, read back by getClientKeyComment.
            client.getClientKey().setDescription(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public boolean isClientKeyPrivate()
    {
        // True when the current client key reports a private key.
        return client.getClientKey().hasPrivateKey();
    }

    public String getClientKeyProvider() {
        return client.getClientKey().getPrivateKeyAlgorithm();
    }

    public String getClientKeyTitle() {
        return client.getClientKey().getIssuerName();
    }

    public void setClientKeyEncoding(int value)
    {
        try
        {
            // The int becomes the store type with no range check; getClientKeyEncodingName then
            // fails on anything outside 0 to 17.
            client.getClientKey().setStoreType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyEncodingName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            // The eighteen names map to 0 to 17 in this order; SSHPUBLIC_KEY_FILE sits at 13 after
            // the P7B pair rather than next to SSHPUBLIC_KEY_BLOB at 10. "pfxblob" stores 3.
            if(value.equalsIgnoreCase("USER"))
            {
                setClientKeyEncoding(0);
            }
            else if(value.equalsIgnoreCase("MACHINE"))
            {
                setClientKeyEncoding(1);
            }
            else if(value.equalsIgnoreCase("PFXFILE"))
            {
                setClientKeyEncoding(2);
            }
            else if(value.equalsIgnoreCase("PFXBLOB"))
            {
                setClientKeyEncoding(3);
            }
            else if(value.equalsIgnoreCase("JKSFILE"))
            {
                setClientKeyEncoding(4);
            }
            else if(value.equalsIgnoreCase("JKSBLOB"))
            {
                setClientKeyEncoding(5);
            }
            else if(value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setClientKeyEncoding(6);
            }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setClientKeyEncoding(7);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setClientKeyEncoding(8);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setClientKeyEncoding(9);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setClientKeyEncoding(10);
            }
            else if(value.equalsIgnoreCase("P7BFILE"))
            {
                setClientKeyEncoding(11);
            }
            else if(value.equalsIgnoreCase("P7BBLOB"))
            {
                setClientKeyEncoding(12);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setClientKeyEncoding(13);
            }
            else if(value.equalsIgnoreCase("PPKFILE"))
            {
                setClientKeyEncoding(14);
            }
            else if(value.equalsIgnoreCase("PPKBLOB"))
            {
                setClientKeyEncoding(15);
            }
            else if(value.equalsIgnoreCase("XMLFILE"))
            {
                setClientKeyEncoding(16);
            }
            else if(value.equalsIgnoreCase("XMLBLOB"))
            {
                setClientKeyEncoding(17);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyFileName(String value)
    {
        try
        {
            // StringCodec2.toBytes turns the file name into keystore data bytes;
            // getClientKeyFileName reads them back through StringCodec2.fromBytes.
            client.getClientKey().setKeyStoreData(StringCodec2.toBytes(value));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyExpiry(String Value)
    {
        try
        {
            // The expiry string is passed to setNotAfter without any format check in this class.
            client.getClientKey().setNotAfter(Value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(String path) {
        try {
            // Builds a new KeyInfo2 from path and installs it as the client key instead of
            // changing the current one.
            client.setClientKey(new KeyInfo2(path));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyText(String value)
    {
        try
        {
            // Default-charset conversion as in setClientKeyText. A null value throws
            // NullPointerException rather than SettingRuntimeException.
            client.getServerKey().setBytes(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyPassword(String value)
    {
        try
        {
            // Writes the server key's store password; getServerKeyPassword reads getPassword
            // instead.
            client.getServerKey().setStorePassword(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyAlias(String value)
    {
        try
        {
            // Alias written here is what getServerKeyAlias returns.
            client.getServerKey().setAlias(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyHash(String value)
    {
        try
        {
            // Stored as the signature algorithm, read back by getServerKeyHash.
            client.getServerKey().setSignatureAlgorithm(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyDataString(String value)
    {
        try
        {
            // Goes to loadCertificate, not setBytes, with the same default-charset conversion and
            // null behaviour.
            client.getServerKey().loadCertificate(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyComment(String value)
    {
        try
        {
            // Description field, read back by getServerKeyComment.
            client.getServerKey().setDescription(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyEncodingName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            // Same eighteen names on the same numbers as setClientKeyEncodingName, but routed to
            // setServerKeyEncoding.
            if(value.equalsIgnoreCase("USER"))
            {
                setServerKeyEncoding(0);
            }
            else if(value.equalsIgnoreCase("MACHINE"))
            {
                setServerKeyEncoding(1);
            }
            else if(value.equalsIgnoreCase("PFXFILE"))
            {
                setServerKeyEncoding(2);
            }
            else if(value.equalsIgnoreCase("PFXBLOB"))
            {
                setServerKeyEncoding(3);
            }
            else if(value.equalsIgnoreCase("JKSFILE"))
            {
                setServerKeyEncoding(4);
            }
            else if(value.equalsIgnoreCase("JKSBLOB"))
            {
                setServerKeyEncoding(5);
            }
            else if(value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setServerKeyEncoding(6);
            }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setServerKeyEncoding(7);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setServerKeyEncoding(8);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setServerKeyEncoding(9);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setServerKeyEncoding(10);
            }
            else if(value.equalsIgnoreCase("P7BFILE"))
            {
                setServerKeyEncoding(11);
            }
            else if(value.equalsIgnoreCase("P7BBLOB"))
            {
                setServerKeyEncoding(12);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setServerKeyEncoding(13);
            }
            else if(value.equalsIgnoreCase("PPKFILE"))
            {
                setServerKeyEncoding(14);
            }
            else if(value.equalsIgnoreCase("PPKBLOB"))
            {
                setServerKeyEncoding(15);
            }
            else if(value.equalsIgnoreCase("XMLFILE"))
            {
                setServerKeyEncoding(16);
            }
            else if(value.equalsIgnoreCase("XMLBLOB"))
            {
                setServerKeyEncoding(17);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyFileName(String value)
    {
        try
        {
            // toBytes here pairs with the fromBytes call in getServerKeyFileName.
            client.getServerKey().setKeyStoreData(StringCodec2.toBytes(value));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyExpiry(String value)
    {
        try
        {
            // Expiry string goes to setNotAfter unchecked; getServerKeyExpiry reads it.
            client.getServerKey().setNotAfter(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyText(String value)
    {
        try
        {
            // Default-charset conversion as in setClientKeyText. A null value throws
            // NullPointerException rather than SettingRuntimeException.
            client.getTrustedKey().setBytes(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyPassword(String value)
    {
        try
        {
            // Store password for the trusted key; getTrustedKeyPassword reads getPassword rather
            // than this field.
            client.getTrustedKey().setStorePassword(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyAlias(String value)
    {
        try
        {
            // Alias written here is what getTrustedKeyAlias returns.
            client.getTrustedKey().setAlias(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyHash(String value)
    {
        try
        {
            // Signature algorithm field, read back by getTrustedKeyHash.
            client.getTrustedKey().setSignatureAlgorithm(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyDataString(String value)
    {
        try
        {
            // Goes to loadCertificate, not setBytes, with the same default-charset conversion and
            // null behaviour.
            client.getTrustedKey().loadCertificate(value.getBytes());
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    public void setTrustedKeyComment(String value)
    {
        try
        {
            // Description field, read back by getTrustedKeyComment.
            client.getTrustedKey().setDescription(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyEncodingName(String value)
    {
        try
        {
            if(value == null)
            {
                throw new AsnException("The Enum string value can't be null.");
            }

            // Same table as the client and server key setters, routed to setTrustedKeyEncoding;
            // "xmlblob" stores 17.
            if(value.equalsIgnoreCase("USER"))
            {
                setTrustedKeyEncoding(0);
            }
            else if(value.equalsIgnoreCase("MACHINE"))
            {
                setTrustedKeyEncoding(1);
            }
            else if(value.equalsIgnoreCase("PFXFILE"))
            {
                setTrustedKeyEncoding(2);
            }
            else if(value.equalsIgnoreCase("PFXBLOB"))
            {
                setTrustedKeyEncoding(3);
            }
            else if(value.equalsIgnoreCase("JKSFILE"))
            {
                setTrustedKeyEncoding(4);
            }
            else if(value.equalsIgnoreCase("JKSBLOB"))
            {
                setTrustedKeyEncoding(5);
            }
            else if(value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setTrustedKeyEncoding(6);
            }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setTrustedKeyEncoding(7);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setTrustedKeyEncoding(8);
            }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setTrustedKeyEncoding(9);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setTrustedKeyEncoding(10);
            }
            else if(value.equalsIgnoreCase("P7BFILE"))
            {
                setTrustedKeyEncoding(11);
            }
            else if(value.equalsIgnoreCase("P7BBLOB"))
            {
                setTrustedKeyEncoding(12);
            }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setTrustedKeyEncoding(13);
            }
            else if(value.equalsIgnoreCase("PPKFILE"))
            {
                setTrustedKeyEncoding(14);
            }
            else if(value.equalsIgnoreCase("PPKBLOB"))
            {
                setTrustedKeyEncoding(15);
            }
            else if(value.equalsIgnoreCase("XMLFILE"))
            {
                setTrustedKeyEncoding(16);
            }
            else if(value.equalsIgnoreCase("XMLBLOB"))
            {
                setTrustedKeyEncoding(17);
            }
            else throw new AsnException("The Enum string value '" + value + "' is invalid.");
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyFileName(String value)
    {
        try
        {
            // toBytes here pairs with fromBytes in getTrustedKeyFileName.
            client.getTrustedKey().setKeyStoreData(StringCodec2.toBytes(value));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyExpiry(String value)
    {
        try
        {
            // Expiry string goes to setNotAfter unchecked; getTrustedKeyExpiry reads it.
            client.getTrustedKey().setNotAfter(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    //The boundary mark of multipart content.
    public void setBoundary(String value)
    {
        try
        {
            // The constructor starts the boundary at ""; getBoundary reads what this writes.
            client.setBoundary(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyHash() {
        // Reads the signature algorithm field that setClientKeyHash writes.
        return client.getClientKey().getSignatureAlgorithm();
    }

    public int getClientKeyLength() {
        return client.getClientKey().getKeyLength();
    }

    public String getClientKeySerial() {
        return client.getClientKey().getSerialNumber();
    }

    public String getClientKeyThumbprint() {
        // Fingerprint of the current client key, exposed read-only.
        return client.getClientKey().getFingerprint();
    }

    public byte[] getClientKeyData() {
        // The encoded form is returned as KeyInfo2 gives it, with no copy in this wrapper.
        return client.getClientKey().getEncoded();

    }

    public void setClientKeyData(byte[] value)
    {
        try
        {
            // Cloned bytes are loaded as certificate data rather than set with setBytes;
            // getClientKeyData returns the encoded form afterwards.
            client.getClientKey().loadCertificate(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setClientKeyDataRange(byte[] rawBinary, int offset, int len)
    {
        try
        {
            // Loads the slice chosen by offset and len through StringCodec2.copyRange as
            // certificate data.
            client.getClientKey().loadCertificate(StringCodec2.copyRange(rawBinary, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyComment() {
        return client.getClientKey().getDescription();
    }

    public int getClientKeyEncoding() {
        // Raw store-type int, not checked against 0 to 17.
        return client.getClientKey().getStoreType();
    }

    /**
     * Reverse of setClientKeyEncodingName. A value outside 0 to 17 fails with
     * SettingRuntimeException.
     */
    public String getClientKeyEncodingName() {
        try {
            int temp = getClientKeyEncoding();
            switch (temp) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                default:
                    throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }


    public String getClientKeyFileName() {
        // Reverses setClientKeyFileName by decoding the keystore data with StringCodec2.fromBytes.
        return StringCodec2.fromBytes(client.getClientKey().getKeyStoreData());
    }

    public String getClientKeyIssuer() {
        return client.getClientKey().getIssuer();
    }

    public String getClientKeyOwner() {
        return client.getClientKey().getSubjectName();
    }

    public String getClientKeySubject() {
        return client.getClientKey().getSubject();
    }

    public String getClientKeyExpiry() {
        return client.getClientKey().getNotAfter();
    }

    public int getClientKeyVersion() {
        return client.getClientKey().getVersion();
    }

    public void setClientKeyVersion(int value) {
        try {
            // Version int goes to KeyInfo2 unchecked; getClientKeyVersion reads it.
            client.getClientKey().setVersion(value);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientKeyUsage() {
        return client.getClientKey().getKeyUsageText();
    }

    public void clearClientKey() {
        try {
            // Installs an empty KeyInfo2 in the client-key slot, the counterpart of
            // clearCertificate for the certificate slot.
            client.setClientKey(new KeyInfo2());
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(byte[] data) {
        try {
            // Cloned as in loadCertificate(byte[]), but the new KeyInfo2 replaces the client key.
            client.setClientKey(new KeyInfo2(data != null ? data.clone() : null));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(int storeType, String storeName, String location, String subject) {
        try {
            // Store-based source with all four arguments passed unchanged.
            client.setClientKey(new KeyInfo2(storeType, storeName, location, subject));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(int encodingType, String certificateFile, String privateKeyFile, byte[] privateKeyData) {
        try {
            // Only the private key bytes are cloned.
            client.setClientKey(new KeyInfo2(encodingType, certificateFile, privateKeyFile, privateKeyData != null ? privateKeyData.clone() : null));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(int encodingType, byte[] certificateData, String privateKeyFile, String privateKeyData) {
        try {
            // Certificate bytes cloned; private key passed as a string.
            client.setClientKey(new KeyInfo2(encodingType, certificateData != null ? certificateData.clone() : null, privateKeyFile, privateKeyData));
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void loadClientKey(int encodingType, byte[] certificateData, String privateKeyFile, byte[] privateKeyData) {
        try {
            // Both arrays cloned before the client key is replaced.
            client.setClientKey(
                    new KeyInfo2(
                            encodingType,
                            certificateData != null ? certificateData.clone() : null,
                            privateKeyFile,
                            privateKeyData != null ? privateKeyData.clone() : null
                    )
            );
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerKeyText() {
        // Reads the private key id, a different field from the bytes setServerKeyText writes.
        return client.getServerKey().getPrivateKeyId();
    }

    public byte[] getServerKeyBytes() {
        // Returned without a copy in this wrapper.
        return client.getServerKey().getBytes();
    }

    public void setServerKeyBytes(byte[] value)
    {
        try
        {
            // The clone keeps the caller's later edits out of the stored server key.
            client.getServerKey().setBytes(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyBytesRange(byte[] rawStringData, int offset, int len)
    {
        try
        {
            // Slice from StringCodec2.copyRange stored through setBytes.
            client.getServerKey().setBytes(StringCodec2.copyRange(rawStringData, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerKeyPassword() {
        // Reads getPassword, whereas setServerKeyPassword writes setStorePassword.
        return client.getServerKey().getPassword();
    }

    public String getServerKeyPath() {
        // Read-only store path; no setter here writes it.
        return client.getServerKey().getStorePath();
    }

    public String getServerKeyAlias() {
        return client.getServerKey().getAlias();
    }

    public String getServerKeyLabel() {
        return client.getServerKey().getSubjectAltNames();
    }

    public String getServerKeyFormat() {
        return client.getServerKey().getKeyAlgorithm();
    }

    public String getServerKeyStoreType() {
        return client.getServerKey().getStoreTypeText();
    }

    public boolean isServerKeyPrivate() {
        return client.getServerKey().hasPrivateKey();
    }

    public String getServerKeyProvider() {
        return client.getServerKey().getPrivateKeyAlgorithm();
    }

    public String getServerKeyTitle() {
        return client.getServerKey().getIssuerName();
    }

    public String getServerKeyHash() {
        return client.getServerKey().getSignatureAlgorithm();
    }

    public int getServerKeyLength() {
        return client.getServerKey().getKeyLength();
    }

    public String getServerKeySerial() {
        return client.getServerKey().getSerialNumber();
    }

    public String getServerKeyThumbprint() {
        return client.getServerKey().getFingerprint();
    }

    public byte[] getServerKeyData() {
        // Encoded form returned without a copy in this wrapper.
        return client.getServerKey().getEncoded();

    }

    public void setServerKeyData(byte[] value)
    {
        try
        {
            // Cloned bytes loaded as certificate data; getServerKeyData returns the encoded form.
            client.getServerKey().loadCertificate(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyDataRange(byte[] rawStringData, int offset, int len)
    {
        try
        {
            // Slice from StringCodec2.copyRange loaded as certificate data.
            client.getServerKey().loadCertificate(StringCodec2.copyRange(rawStringData, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    public String getServerKeyComment() {
        return client.getServerKey().getDescription();
    }

    public int getServerKeyEncoding() {
        return client.getServerKey().getStoreType();
    }

    public String getServerKeyEncodingName() {
        try {
            // Must match setServerKeyEncodingName entry for entry; a value outside 0 to 17 fails
            // wrapped.
            int temp = getServerKeyEncoding();
            switch (temp) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                default:
                    throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getServerKeyFileName() {
        // Decodes the keystore data written by setServerKeyFileName.
        return StringCodec2.fromBytes(client.getServerKey().getKeyStoreData());
    }

    public String getServerKeyIssuer() {
        return client.getServerKey().getIssuer();
    }

    public String getServerKeyOwner() {
        return client.getServerKey().getSubjectName();
    }

    public String getServerKeySubject() {
        return client.getServerKey().getSubject();
    }

    public String getServerKeyExpiry() {
        return client.getServerKey().getNotAfter();
    }

    public int getServerKeyVersion() {
        return client.getServerKey().getVersion();
    }

    public String getServerKeyUsage() {
        return client.getServerKey().getKeyUsageText();
    }

    public void setServerKeyEncoding(int value)
    {
        try
        {
            // No range check; getServerKeyEncodingName fails on values outside 0 to 17.
            client.getServerKey().setStoreType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setServerKeyVersion(int value)
    {
        try
        {
            // Version int passed unchecked; getServerKeyVersion reads it.
            client.getServerKey().setVersion(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getTrustedKeyText()
    {
        // Private key id, a different field from what setTrustedKeyText writes.
        return client.getTrustedKey().getPrivateKeyId();
    }

    public byte[] getTrustedKeyBytes()
    {
        // Returned without a copy in this wrapper.
        return client.getTrustedKey().getBytes();
    }

    public void setTrustedKeyBytes(byte[] value)
    {
        try
        {
            // The clone keeps the caller's later edits out of the trusted key.
            client.getTrustedKey().setBytes(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyBytesRange(byte[] rawStringData, int offset, int len)
    {
        try
        {
            // Slice from StringCodec2.copyRange stored through setBytes.
            client.getTrustedKey().setBytes(StringCodec2.copyRange(rawStringData, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getTrustedKeyPassword()
    {
        // Reads getPassword, whereas setTrustedKeyPassword writes setStorePassword.
        return client.getTrustedKey().getPassword();
    }

    public String getTrustedKeyPath()
    {
        return client.getTrustedKey().getStorePath();
    }

    public String getTrustedKeyAlias() {
        return client.getTrustedKey().getAlias();
    }

    public String getTrustedKeyLabel() {
        return client.getTrustedKey().getSubjectAltNames();
    }


    public String getTrustedKeyFormat() {
        return client.getTrustedKey().getKeyAlgorithm();
    }

    public String getTrustedKeyStoreType() {
        return client.getTrustedKey().getStoreTypeText();
    }

    public boolean isTrustedKeyPrivate() {
        return client.getTrustedKey().hasPrivateKey();
    }


    public String getTrustedKeyProvider() {
        return client.getTrustedKey().getPrivateKeyAlgorithm();
    }

    public String getTrustedKeyTitle() {
        return client.getTrustedKey().getIssuerName();
    }

    public String getTrustedKeyHash() {
        return client.getTrustedKey().getSignatureAlgorithm();
    }

    public int getTrustedKeyLength() {
        return client.getTrustedKey().getKeyLength();
    }

    public String getTrustedKeySerial() {
        return client.getTrustedKey().getSerialNumber();
    }

    public String getTrustedKeyThumbprint() {
        return client.getTrustedKey().getFingerprint();
    }

    public byte[] getTrustedKeyData() {
        return client.getTrustedKey().getEncoded();

    }

    public void setTrustedKeyData(byte[] value)
    {
        try
        {
            // Cloned bytes loaded as certificate data; getTrustedKeyData returns the encoded form.
            client.getTrustedKey().loadCertificate(value != null ? value.clone() : null);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyDataRange(byte[] rawStringData, int offset, int len)
    {
        try
        {
            // Slice from StringCodec2.copyRange loaded as certificate data.
            client.getTrustedKey().loadCertificate(StringCodec2.copyRange(rawStringData, offset, len));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getTrustedKeyComment() {
        return client.getTrustedKey().getDescription();
    }

    public int getTrustedKeyEncoding() {
        return client.getTrustedKey().getStoreType();
    }

    /**
     * Must match setTrustedKeyEncodingName entry for entry. A value outside 0 to 17 fails with
     * SettingRuntimeException.
     */
    public String getTrustedKeyEncodingName() {
        try {
            // Reads through getTrustedKeyEncoding, so name and number come from the same
            // store-type value.
            int temp = getTrustedKeyEncoding();
            switch (temp) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                default:
                    throw new AsnException("The Enum value '" + temp + "' is invalid.");
            }
        }
        catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getTrustedKeyFileName() {
        // Decodes the keystore data written by setTrustedKeyFileName.
        return StringCodec2.fromBytes(client.getTrustedKey().getKeyStoreData());
    }

    public String getTrustedKeyIssuer() {
        return client.getTrustedKey().getIssuer();
    }

    public String getTrustedKeyOwner() {
        return client.getTrustedKey().getSubjectName();
    }

    public String getTrustedKeySubject() {
        return client.getTrustedKey().getSubject();
    }

    public String getTrustedKeyExpiry() {
        return client.getTrustedKey().getNotAfter();
    }

    public int getTrustedKeyVersion() {
        return client.getTrustedKey().getVersion();
    }

    public void setTrustedKeyEncoding(int value)
    {
        try
        {
            // No range check; getTrustedKeyEncodingName fails on values outside 0 to 17.
            client.getTrustedKey().setStoreType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setTrustedKeyVersion(int value)
    {
        try
        {
            // Version int passed unchecked; getTrustedKeyVersion reads it.
            client.getTrustedKey().setVersion(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public String getTrustedKeyUsage() {
        return client.getTrustedKey().getKeyUsageText();
    }

    public String getLocalHost() {
        // Local address as reported by the engine; read-only here.
        return client.getLocalHost();
    }

    public int getLocalPort() {
        return client.getLocalPort();
    }

    public void setTimeout(int value)
    {
        try
        {
            // Overwrites the 60 the constructor set; the value is passed as given.
            client.setTimeout(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public byte[] getResponseBody() {
        {
            // Response bytes returned as the engine gives them, with no copy in this wrapper.
            return client.getResponseBytes();
        }
    }

    public long getContentLength() {
        // Content length is a long, read straight from the engine.
        return client.getContentLength();
    }

    public void setMaxBodyLength(long value)
    {
        try
        {
            // Overwrites the 0L the constructor set.
            client.setMaxBodyLength(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }


    public String getResponseText() {
        return client.getResponseText();
    }

    public String getResponseHeaderText() {
        // Header text comes from the engine's transferred headers.
        return client.getTransferredHeaders();
    }

    public String getBoundary() {
        return client.getBoundary();
    }

    public void setContentType(String value)
    {
        try
        {
            // Overwrites the "" the constructor set.
            client.setContentType(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void setContentTypeParam(String name, String value)
    {
        try
        {
            // Name and value go to the engine as one content-type parameter; any refusal is
            // wrapped.
            client.setContentTypeParam(name, value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void addMultipartField(String name, String data)
    {
        try
        {
            // The text is turned to bytes with StringCodec2.toBytes and appended to the engine's
            // file list as a FormDataPart.
            client.getFiles().add(new FormDataPart(name, StringCodec2.toBytes(data)));
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Unlike the other plain getters, this lookup can fail, and it does so with
     * SettingRuntimeException.
     */
    public String getResponseHeader(String name) {
        try {
            return client.getResponseHeader(name);
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void clearResponse() {
        try {
            // Engine failures while clearing the response are wrapped like setter failures.
            client.clearResponse();
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void resetConnection() {
        try {
            // Resets through the engine; an AsnException surfaces as SettingRuntimeException.
            client.resetConnection();
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void closeConnection() {
        try {
            // Maps to the engine's disconnect, with the same wrapping.
            client.disconnect();
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A failure in send reaches the caller as SettingRuntimeException wrapping the AsnException.
     * Nothing is retried here.
     */
    public void sendRequest() {
        try {
            // Runs the request with whatever configuration the setters have already written to the
            // engine.
            client.execute();
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setCharset(String value)
    {
        try
        {
            // Same engine call as setRequestCharset; the two are interchangeable.
            client.setCharset(value);
        }
        catch (AsnException e)
        {
            throw new SettingRuntimeException(e);
        }
    }

    public void flushConnection() {
        try {
            // release is called only when an engine exists; its failures are wrapped.
            if (client != null) client.release();
        } catch (AsnException e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void notifyLog(int logLevel_, String message_)
    {
        // Each notify method forwards its arguments unchanged to the matching listener method, and
        // does nothing while the listener is null.
        if(listener != null) listener.onLog(logLevel_, message_);
    }

    public void notifyEvent(String eventId_, int eventParam_, String message_)
    {
        if(listener != null) listener.onEvent(eventId_, eventParam_, message_);
    }

    public void notifyError(int errorCode_, String errorDescription_)
    {
        if(listener != null) listener.onError(errorCode_, errorDescription_);
    }

    public void notifyStatus(int statusCode_){
        if(listener != null)listener.onStatus(statusCode_);
    }

    public void notifyProgress(int progressCode_, String progressText_)
    {
        if(listener != null) listener.onProgress(progressCode_, progressText_);
    }

    public void notifyHeader(String header_, String value_)
    {
        if(listener != null) listener.onHeader(header_, value_);
    }

    public void notifyOption(String optionName_, boolean[] context_)
    {
        // context_ is passed by reference, so a value the listener stores into it is visible to
        // the caller after return.
        if(listener != null) listener.onOption(optionName_, context_);
    }

    public void notifyCredential(String authType_, String scheme_, String host_, String realm_, String customText_, boolean abort_)
    {
        // abort_ is a primitive passed by value, so the listener cannot change the caller's copy.
        if(listener != null) listener.onCredential(authType_, scheme_, host_, realm_, customText_, abort_);
    }

    public void notifyData(byte[] byteData_, String httpCode_, String httpStatus_, String contentType_, boolean[] done_)
    {
        // done_ is shared by reference, so the listener can set an element the caller then reads.
        if(listener != null) listener.onData(byteData_, httpCode_, httpStatus_, contentType_, done_);
    }

    public void notifyMessage(String data_)
    {
        if(listener != null) listener.onMessage(data_);
    }

    public void notifyCode(int errorCode_)
    {
        if(listener != null) listener.onCode(errorCode_);
    }

    public void notifyResult(String tag_, int resultCode_, String resultData_)
    {
        if(listener != null) listener.onResult(tag_, resultCode_, resultData_);
    }

    public void notifyTransfer(int direction_, long total_, int portion_, byte[] buffer_)
    {
        // buffer_ is the same array the caller holds, so the listener sees it without a copy.
        if(listener != null) listener.onTransfer(direction_, total_, portion_, buffer_);
    }
}
