package QualaRex;

public class ComponentFacade
        implements DuplexChannel {

    public final static int SCHEME_BASIC = 0;
    public final static int SCHEME_DIGEST = 1;
    public final static int SCHEME_PROPRIETARY = 2;
    public final static int SCHEME_NONE = 3;
    public final static int SCHEME_NTLM = 4;
    public final static int SCHEME_NEGOTIATE = 5;
    public final static int SCHEME_OAUTH = 6;
    public final static int DEPTH_UNSPECIFIED = 0;
    public final static int DEPTH_RESOURCE_ONLY = 1;
    public final static int DEPTH_IMMEDIATE_CHILDREN = 2;
    public final static int DEPTH_INFINITY = 3;
    public final static int CALENDAR_EVENT = 0;
    public final static int CALENDAR_TODO = 1;
    public final static int CALENDAR_JOURNAL = 2;
    public final static int CALENDAR_FREE_BUSY = 3;
    public final static int REDIRECT_NEVER = 0;
    public final static int REDIRECT_ALWAYS = 1;
    public final static int REDIRECT_SAME_SCHEME = 2;

    private DefaultParser engine = null;
    private AttributeVisitor listener = null;

    /**
     * Without a listener, every fireEvent method does nothing until setListener supplies one.
     */
    public ComponentFacade() {
        this(null);
    }

    public ComponentFacade(AttributeVisitor listener) {
        this.listener = listener;
        // The engine is built with this facade passed twice, and every default below is applied
        // while its initializing flag is true. Whatever the setters do differently during that
        // phase applies only to these calls.
        try {
            // Defaults are applied while the engine is flagged as initializing
            engine = new DefaultParser(this, this);
            engine.initializing = true;
            engine.setBusy(false);
            engine.setUser("");
            engine.setPassword("");
            engine.setAuthScheme(0);
            engine.setDomain("");
            engine.setRealm("");
            engine.setWorkstation("");
            engine.setCharset("");
            engine.setMode(0);
            engine.setLocalHost("");
            engine.setProxyHost("");
            engine.setRemoteHost("");
            engine.setFileName("");
            engine.setLocation("");
            engine.setCalendarType(0);
            engine.setRedirectMode(0);
            engine.setAccessToken("");
            engine.setClientSecret("");
            engine.setSslCertificate("");
            engine.setLastResponse("");
            engine.setTransferMode(0);
            engine.setRecipientCount(0);
            engine.setUserAgent("");
            engine.setReferer("");
            engine.setContentType("");
            // The default timeout is 60. The other defaults are empty strings or zero, and zero
            // selects SCHEME_BASIC, DEPTH_UNSPECIFIED, CALENDAR_EVENT and REDIRECT_NEVER.
            engine.setTimeout(60);
            engine.setCookieHeader("");
            engine.setSessionToken("");
            engine.setSessionId("");
            engine.setSessionPath("");
        } catch (CodedException2 e) {
        }
        // This runs after the catch, so the flag is cleared even if a default setter threw part
        // way through. In that case the remaining defaults are skipped silently, because the
        // exception is swallowed.
        engine.initializing = false;
    }

    /**
     * This may be null. The fireEvent methods check for null on each call, so events raised before
     * a listener is set are dropped rather than queued.
     */
    public void setListener(AttributeVisitor attributeVisitor) {
        this.listener = attributeVisitor;
    }

    /**
     * The indexed accessors on the alarm list all rely on Vector.elementAt. An index outside
     * 0..getEntryCount()-1 throws ArrayIndexOutOfBoundsException, and it is not wrapped in
     * SettingRuntimeException.
     */
    public void removeEntry(int ndx) {
        engine.getAlarms().removeElementAt(ndx);
    }

    public void clearEntries() {
        engine.getAlarms().clear();
    }

    public void addEntry() {
        engine.getAlarms().add(new AlarmComponent());
    }

    public void addEntry(String desc, int action) {
        engine.getAlarms().add(new AlarmComponent(desc, action));
    }

    public int getEntryCount() {
        return engine.getAlarms().size();
    }

    public int getEntryFlag(int ndx) {
        // The cast assumes every element is an AlarmComponent. Only the addEntry overloads add
        // elements here, and they add nothing else.
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getAction();
    }

    public void setEntryFlag(int ndx, int nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setAction(nv);
        } catch (CodedException2 e) {
            // The checked CodedException2 from the setter is rethrown unchecked. Callers of the
            // public setters therefore need no throws clause. Every wrapping setter below follows
            // this same pattern.
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryName(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getAttach();
    }

    public void setEntryName(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setAttach(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryValue(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getFormatType();
    }

    public void setEntryValue(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setFormatType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryLabel(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getDuration();
    }

    public void setEntryLabel(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setDuration(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryTag(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getDescription();
    }

    public void setEntryTag(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setDescription(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryNote(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getAttendee();
    }

    public void setEntryNote(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setAttendee(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getEntryCode(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getRepeat();
    }

    public void setEntryCode(int ndx, int nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setRepeat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryText(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getSummary();
    }

    public void setEntryText(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setSummary(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getEntryData(int ndx) {
        return ((AlarmComponent) engine.getAlarms().elementAt(ndx)).getTrigger();
    }

    public void setEntryData(int ndx, String nv) {
        try {
            ((AlarmComponent) engine.getAlarms().elementAt(ndx)).setTrigger(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getUser() {
        return engine.getUser();
    }

    public void setUser(String nv) {
        try {
            engine.setUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPassword() {
        return engine.getPassword();
    }

    public void setPassword(String nv) {
        try {
            engine.setPassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getAuthScheme() {
        return engine.getAuthScheme();
    }

    /**
     * This maps the stored int back to its name, using the SCHEME_ constants above. Any value
     * outside 0..6 raises an unchecked SettingRuntimeException instead of returning a name.
     */
    public String getAuthSchemeName() {
        try {
            int k = getAuthScheme();
            if (k == SCHEME_BASIC) {
                return "BASIC";
            }
            if (k == SCHEME_DIGEST) {
                return "DIGEST";
            }
            if (k == SCHEME_PROPRIETARY) {
                return "PROPRIETARY";
            }
            if (k == SCHEME_NONE) {
                return "NONE";
            }
            if (k == SCHEME_NTLM) {
                return "NTLM";
            }
            if (k == SCHEME_NEGOTIATE) {
                return "NEGOTIATE";
            }
            if (k == SCHEME_OAUTH) {
                return "OAUTH";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setAuthScheme(int authScheme) {
        try {
            engine.setAuthScheme(authScheme);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching ignores case, so "basic" and "Basic" both select SCHEME_BASIC. A null or unknown
     * name throws SettingRuntimeException and leaves the scheme unchanged.
     */
    public void setAuthSchemeName(String scheme) {
        try {
            if (scheme == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (scheme.equalsIgnoreCase("BASIC")) {
                setAuthScheme(SCHEME_BASIC);
            } else if (scheme.equalsIgnoreCase("DIGEST")) {
                setAuthScheme(SCHEME_DIGEST);
            } else if (scheme.equalsIgnoreCase("PROPRIETARY")) {
                setAuthScheme(SCHEME_PROPRIETARY);
            } else if (scheme.equalsIgnoreCase("NONE")) {
                setAuthScheme(SCHEME_NONE);
            } else if (scheme.equalsIgnoreCase("NTLM")) {
                setAuthScheme(SCHEME_NTLM);
            } else if (scheme.equalsIgnoreCase("NEGOTIATE")) {
                setAuthScheme(SCHEME_NEGOTIATE);
            } else if (scheme.equalsIgnoreCase("OAUTH")) {
                setAuthScheme(SCHEME_OAUTH);
            } else {
                throw new CodedException2("The Enum string value '" + scheme + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getDomain() {
        return engine.getDomain();
    }

    public void setDomain(String nv) {
        try {
            engine.setDomain(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRealm() {
        return engine.getRealm();
    }

    public void setRealm(String nv) {
        try {
            engine.setRealm(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getWorkstation() {
        return engine.getWorkstation();
    }

    public void setWorkstation(String nv) {
        try {
            engine.setWorkstation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public boolean isSecure() {
        return engine.isSecure();
    }

    public void setSecure(boolean nv) {
        try {
            engine.setSecure(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void removeHeader(int ndx) {
        engine.getHeaders().removeElementAt(ndx);
    }

    public void clearHeaders() {
        engine.getHeaders().clear();
    }

    public void addHeader() {
        engine.getHeaders().add(new Cookie3());
    }

    public void addHeader(String nv, String na) {
        engine.getHeaders().add(new Cookie3(nv, na));
    }

    public int getHeaderCount() {
        return engine.getHeaders().size();
    }

    public String getHeaderName(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).getDomain();
    }

    public String getHeaderValue(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).getExpires();
    }

    public String getHeaderPrefix(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).getName();
    }

    public void setHeaderValue(int ndx, String nv) {
        try {
            ((Cookie3) engine.getHeaders().elementAt(ndx)).setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getHeaderDescription(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).getPath();
    }

    public boolean isHeaderEnabled(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).isSecure();
    }

    public String getHeaderRaw(int ndx) {
        return ((Cookie3) engine.getHeaders().elementAt(ndx)).getValue();
    }

    public void setHeaderRaw(int ndx, String nv) {
        try {
            ((Cookie3) engine.getHeaders().elementAt(ndx)).setValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCharset() {
        return engine.getCharset();
    }

    public void setCharset(String nv) {
        try {
            engine.setCharset(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void removeCookie(int ndx) {
        engine.getCookies().removeElementAt(ndx);
    }

    public void clearCookies() {
        engine.getCookies().clear();
    }

    public void addCookie() {
        engine.getCookies().add(new CookieEntry());
    }

    public void addCookie(String nv, String na) {
        engine.getCookies().add(new CookieEntry(nv, na));
    }

    public void addCookie(String nv, String na, String np) {
        engine.getCookies().add(new CookieEntry(nv, na, np));
    }

    public int getCookieCount() {
        return engine.getCookies().size();
    }

    public String getCookieName(int ndx) {
        return ((CookieEntry) engine.getCookies().elementAt(ndx)).getName();
    }

    public void setCookieName(int ndx, String nv) {
        try {
            ((CookieEntry) engine.getCookies().elementAt(ndx)).setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCookiePath(int ndx) {
        return ((CookieEntry) engine.getCookies().elementAt(ndx)).getPath();
    }

    public void setCookiePath(int ndx, String nv) {
        try {
            ((CookieEntry) engine.getCookies().elementAt(ndx)).setPath(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCookieDomain(int ndx) {
        return ((CookieEntry) engine.getCookies().elementAt(ndx)).getDomain();
    }

    public void setCookieDomain(int ndx, String nv) {
        try {
            ((CookieEntry) engine.getCookies().elementAt(ndx)).setDomain(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getMode() {
        return engine.getMode();
    }

    /**
     * The mode int is read against the DEPTH_ constants. Valid values are 0..3, and anything else
     * throws.
     */
    public String getModeName() {
        try {
            int k = getMode();
            if (k == DEPTH_UNSPECIFIED) {
                return "UNSPECIFIED";
            }
            if (k == DEPTH_RESOURCE_ONLY) {
                return "RESOURCE_ONLY";
            }
            if (k == DEPTH_IMMEDIATE_CHILDREN) {
                return "IMMEDIATE_CHILDREN";
            }
            if (k == DEPTH_INFINITY) {
                return "INFINITY";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setMode(int nv) {
        try {
            engine.setMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Names are matched without regard to case. A null or unrecognized value throws before setMode
     * is reached.
     */
    public void setModeName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("UNSPECIFIED")) {
                setMode(DEPTH_UNSPECIFIED);
            } else if (nv.equalsIgnoreCase("RESOURCE_ONLY")) {
                setMode(DEPTH_RESOURCE_ONLY);
            } else if (nv.equalsIgnoreCase("IMMEDIATE_CHILDREN")) {
                setMode(DEPTH_IMMEDIATE_CHILDREN);
            } else if (nv.equalsIgnoreCase("INFINITY")) {
                setMode(DEPTH_INFINITY);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getLocalHost() {
        return engine.getLocalHost();
    }

    public void setLocalHost(String nv) {
        try {
            engine.setLocalHost(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyHost() {
        return engine.getProxyHost();
    }

    public void setProxyHost(String nv) {
        try {
            engine.setProxyHost(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRemoteHost() {
        return engine.getRemoteHost();
    }

    public void setRemoteHost(String nv) {
        try {
            engine.setRemoteHost(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFileName() {
        return engine.getFileName();
    }

    public void setFileName(String nv) {
        try {
            engine.setFileName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getLocation() {
        return engine.getLocation();
    }

    public void setLocation(String nv) {
        try {
            engine.setLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The value read and written here is the engine's calendar type. It uses the CALENDAR_
     * constants 0..3, which getCalendarType turns into names.
     */
    public int getRetryCount() {
        return engine.getCalendarType();
    }

    public String getCalendarType() {
        try {
            int k = getRetryCount();
            if (k == CALENDAR_EVENT) {
                return "EVENT";
            }
            if (k == CALENDAR_TODO) {
                return "TODO";
            }
            if (k == CALENDAR_JOURNAL) {
                return "JOURNAL";
            }
            if (k == CALENDAR_FREE_BUSY) {
                return "FREE_BUSY";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setRetryCount(int nv) {
        try {
            engine.setCalendarType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Names are case-insensitive, and the value is stored through setRetryCount. Null or unknown
     * names throw without changing the stored value.
     */
    public void setCalendarType(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("EVENT")) {
                setRetryCount(CALENDAR_EVENT);
            } else if (nv.equalsIgnoreCase("TODO")) {
                setRetryCount(CALENDAR_TODO);
            } else if (nv.equalsIgnoreCase("JOURNAL")) {
                setRetryCount(CALENDAR_JOURNAL);
            } else if (nv.equalsIgnoreCase("FREE_BUSY")) {
                setRetryCount(CALENDAR_FREE_BUSY);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A new ResetAction is handed to the engine. The proxy getters and setters below all call
     * engine.getProxy(), so they expect it to return an object.
     */
    public void addProxy() {
        try {
            engine.setProxy(new ResetAction());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getProxyPort() {
        return engine.getProxy().getType();
    }

    /**
     * The proxy type int has no named constants: 0 is NONE, 1 is TUNNEL, 2 is SOCKS4 and 3 is
     * SOCKS5. Other values throw.
     */
    public String getProxyType() {
        try {
            int k = getProxyPort();
            if (k == 0) {
                return "NONE";
            }
            if (k == 1) {
                return "TUNNEL";
            }
            if (k == 2) {
                return "SOCKS4";
            }
            if (k == 3) {
                return "SOCKS5";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setProxyPort(int nv) {
        try {
            engine.getProxy().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The name-to-number mapping must match the table in getProxyType. For example, "socks5"
     * stores 3, and reading it back gives "SOCKS5".
     */
    public void setProxyType(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("NONE")) {
                setProxyPort(0);
            } else if (nv.equalsIgnoreCase("TUNNEL")) {
                setProxyPort(1);
            } else if (nv.equalsIgnoreCase("SOCKS4")) {
                setProxyPort(2);
            } else if (nv.equalsIgnoreCase("SOCKS5")) {
                setProxyPort(3);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyUser() {
        return engine.getProxy().getUser();
    }

    public void setProxyUser(String nv) {
        try {
            engine.getProxy().setUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyPassword() {
        return engine.getProxy().getPassword();
    }

    public void setProxyPassword(String nv) {
        try {
            engine.getProxy().setPassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getProxyTimeout() {
        return engine.getProxy().getTimeout();
    }

    public void setProxyTimeout(int nv) {
        try {
            engine.getProxy().setTimeout(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getProxyServer() {
        return engine.getProxy().getServer();
    }

    public void setProxyServer(String nv) {
        try {
            engine.getProxy().setServer(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getRedirectMode() {
        return engine.getRedirectMode();
    }

    /**
     * Only 0..2 have names, matching the REDIRECT_ constants. Any other stored value throws.
     */
    public String getRedirectModeName() {
        try {
            int k = getRedirectMode();
            if (k == REDIRECT_NEVER) {
                return "NEVER";
            }
            if (k == REDIRECT_ALWAYS) {
                return "ALWAYS";
            }
            if (k == REDIRECT_SAME_SCHEME) {
                return "SAME_SCHEME";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setRedirectMode(int nv) {
        try {
            engine.setRedirectMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching is case-insensitive, and null is rejected before any comparison.
     */
    public void setRedirectModeName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("NEVER")) {
                setRedirectMode(REDIRECT_NEVER);
            } else if (nv.equalsIgnoreCase("ALWAYS")) {
                setRedirectMode(REDIRECT_ALWAYS);
            } else if (nv.equalsIgnoreCase("SAME_SCHEME")) {
                setRedirectMode(REDIRECT_SAME_SCHEME);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The filters list is read-only through this facade, because no add or remove methods are
     * exposed for it. Indexes must lie in 0..size-1.
     */
    public int getCookieJarSize() {
        return engine.getFilters().size();
    }

    public String getFilterName(int ndx) {
        return ((StringPair) engine.getFilters().elementAt(ndx)).getName();
    }

    public String getFilterValue(int ndx) {
        return ((StringPair) engine.getFilters().elementAt(ndx)).getValue();
    }

    public boolean isFollowing() {
        return engine.isFollowing();
    }

    public String getAccessToken() {
        return engine.getAccessToken();
    }

    public void setAccessToken(String nv) {
        try {
            engine.setAccessToken(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientId() {
        return engine.getClientId();
    }

    public void setClientId(String nv) {
        try {
            engine.setClientId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getClientSecret() {
        return engine.getClientSecret();
    }

    public void setClientSecret(String nv) {
        try {
            engine.setClientSecret(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A fresh ConnectionSettings is given to the engine. The certificate accessors below read and
     * write through engine.getConnectionSettings().
     */
    public void addFilter() {
        try {
            engine.setConnectionSettings(new ConnectionSettings());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCertificateName() {
        return engine.getConnectionSettings().getName();
    }

    public void setCertificateName(String nv) {
        try {
            engine.getConnectionSettings().setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCertificateAlias() {
        return engine.getConnectionSettings().getAlias();
    }

    public void setCertificatePassword(String nv) {
        try {
            engine.getConnectionSettings().setAlias(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCertificateSubject() {
        return engine.getConnectionSettings().getSubject();
    }

    public void setCertificateSubject(String nv) {
        try {
            engine.getConnectionSettings().setSubject(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getCertificateStoreType() {
        return engine.getConnectionSettings().getStoreType();
    }

    public void setCertificateStoreType(int nv) {
        try {
            engine.getConnectionSettings().setStoreType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCertificateStore() {
        return engine.getConnectionSettings().getStore();
    }

    public void setCertificateStore(String nv) {
        try {
            engine.getConnectionSettings().setStore(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSslCertificate() {
        return engine.getSslCertificate();
    }

    public void setSslCertificate(String nv) {
        try {
            engine.setSslCertificate(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSslProvider() {
        return engine.getSslProvider();
    }

    public void setSslProvider(String nv) {
        try {
            engine.setSslProvider(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getResourceCount() {
        return engine.getResources().size();
    }

    public String getResourceName(int ndx) {
        return ((TextValue) engine.getResources().elementAt(ndx)).getName();
    }

    public void setResourceName(int ndx, String nv) {
        try {
            ((TextValue) engine.getResources().elementAt(ndx)).setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getResourceValue(int ndx) {
        return ((TextValue) engine.getResources().elementAt(ndx)).getValue();
    }

    public void setResourceValue(int ndx, String nv) {
        try {
            ((TextValue) engine.getResources().elementAt(ndx)).setValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getLastResponse() {
        return engine.getLastResponse();
    }

    public void setLastResponse(String nv) {
        try {
            engine.setLastResponse(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getTransferMode() {
        return engine.getTransferMode();
    }

    public void setTransferMode(int nv) {
        try {
            engine.setTransferMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Each addAttachment overload hands a newly built ProxyConfig2 to setProxyConfig, and the
     * attachment accessors below work on engine.getProxyConfig().
     */
    public void addAttachment() {
        try {
            engine.setProxyConfig(new ProxyConfig2());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addAttachment(String nv, int nt) {
        try {
            engine.setProxyConfig(new ProxyConfig2(nv, nt));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addAttachment(String nv, int nt, String ns, String na) {
        try {
            engine.setProxyConfig(new ProxyConfig2(nv, nt, ns, na));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getAttachmentCount() {
        return engine.getProxyConfig().getType();
    }

    /**
     * Values 0..5 have names here, and 6 and above throw. The names for 0..5 match those of the
     * SCHEME_ constants.
     */
    public String getAttachmentType() {
        try {
            int k = getAttachmentCount();
            if (k == 0) {
                return "BASIC";
            }
            if (k == 1) {
                return "DIGEST";
            }
            if (k == 2) {
                return "PROPRIETARY";
            }
            if (k == 3) {
                return "NONE";
            }
            if (k == 4) {
                return "NTLM";
            }
            if (k == 5) {
                return "NEGOTIATE";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setAttachmentType(int nv) {
        try {
            engine.getProxyConfig().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * This accepts the six names listed in getAttachmentType, ignoring case. It does not accept
     * "OAUTH", so that name throws here.
     */
    public void setAttachmentTypeName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("BASIC")) {
                setAttachmentType(0);
            } else if (nv.equalsIgnoreCase("DIGEST")) {
                setAttachmentType(1);
            } else if (nv.equalsIgnoreCase("PROPRIETARY")) {
                setAttachmentType(2);
            } else if (nv.equalsIgnoreCase("NONE")) {
                setAttachmentType(3);
            } else if (nv.equalsIgnoreCase("NTLM")) {
                setAttachmentType(4);
            } else if (nv.equalsIgnoreCase("NEGOTIATE")) {
                setAttachmentType(5);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getAttachmentName() {
        return engine.getProxyConfig().getName();
    }

    public void setAttachmentName(String nv) {
        try {
            engine.getProxyConfig().setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getAttachmentSize() {
        return engine.getProxyConfig().getSize();
    }

    public void setAttachmentSize(int nv) {
        try {
            engine.getProxyConfig().setSize(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getAttachmentPath() {
        return engine.getProxyConfig().getPath();
    }

    public void setAttachmentPath(String nv) {
        try {
            engine.getProxyConfig().setPath(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getAttachmentEncoding() {
        return engine.getProxyConfig().getEncoding();
    }

    /**
     * Only 0..3 have names. Any other value throws.
     */
    public String getAttachmentEncodingName() {
        try {
            int k = getAttachmentEncoding();
            if (k == 0) {
                return "AUTOMATIC";
            }
            if (k == 1) {
                return "ALWAYS";
            }
            if (k == 2) {
                return "NEVER";
            }
            if (k == 3) {
                return "TUNNEL";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setAttachmentEncoding(int nv) {
        try {
            engine.getProxyConfig().setEncoding(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setAttachmentEncodingName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("AUTOMATIC")) {
                setAttachmentEncoding(0);
            } else if (nv.equalsIgnoreCase("ALWAYS")) {
                setAttachmentEncoding(1);
            } else if (nv.equalsIgnoreCase("NEVER")) {
                setAttachmentEncoding(2);
            } else if (nv.equalsIgnoreCase("TUNNEL")) {
                setAttachmentEncoding(3);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getAttachmentData() {
        return engine.getProxyConfig().getData();
    }

    public void setAttachmentData(String nv) {
        try {
            engine.getProxyConfig().setData(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addBody() {
        try {
            engine.setBody(new BodyConfig());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyText() {
        return engine.getBody().getText();
    }

    public void setBodyText(String nv) {
        try {
            engine.getBody().setText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyType() {
        return engine.getBody().getType();
    }

    public void setBodyType(String nv) {
        try {
            engine.getBody().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyCharset() {
        return engine.getBody().getCharset();
    }

    public void setBodyCharset(String nv) {
        try {
            engine.getBody().setCharset(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyEncoding() {
        return engine.getBody().getEncoding();
    }

    public void setBodyEncoding(String nv) {
        try {
            engine.getBody().setEncoding(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyFormat() {
        return engine.getBody().getFormat();
    }

    public void setBodyFormat(String nv) {
        try {
            engine.getBody().setFormat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addRecipient() {
        try {
            engine.setRecipient(new RecipientEntry());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientAddress() {
        return engine.getRecipient().getAddress();
    }

    public void setRecipientAddress(String nv) {
        try {
            engine.getRecipient().setAddress(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientName() {
        return engine.getRecipient().getName();
    }

    public void setRecipientName(String nv) {
        try {
            engine.getRecipient().setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientEmail() {
        return engine.getRecipient().getEmail();
    }

    public void setRecipientEmail(String nv) {
        try {
            engine.getRecipient().setEmail(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientType() {
        return engine.getRecipient().getType();
    }

    public void setRecipientType(String nv) {
        try {
            engine.getRecipient().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getRecipientKind() {
        return engine.getRecipient().getKind();
    }

    /**
     * Values 0..3 use the same names as CALENDAR_ 0..3, and 4 adds "ALL". The value 5 and above
     * throw.
     */
    public String getRecipientKindName() {
        try {
            int k = getRecipientKind();
            if (k == 0) {
                return "EVENT";
            }
            if (k == 1) {
                return "TODO";
            }
            if (k == 2) {
                return "JOURNAL";
            }
            if (k == 3) {
                return "FREE_BUSY";
            }
            if (k == 4) {
                return "ALL";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setRecipientKind(int nv) {
        try {
            engine.getRecipient().setKind(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The name table must stay aligned with getRecipientKindName, so that a set followed by a get
     * returns the same name in upper case.
     */
    public void setRecipientKindName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("EVENT")) {
                setRecipientKind(0);
            } else if (nv.equalsIgnoreCase("TODO")) {
                setRecipientKind(1);
            } else if (nv.equalsIgnoreCase("JOURNAL")) {
                setRecipientKind(2);
            } else if (nv.equalsIgnoreCase("FREE_BUSY")) {
                setRecipientKind(3);
            } else if (nv.equalsIgnoreCase("ALL")) {
                setRecipientKind(4);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientStatus() {
        return engine.getRecipient().getStatus();
    }

    public void setRecipientStatus(String nv) {
        try {
            engine.getRecipient().setStatus(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientDisplay() {
        return engine.getRecipient().getDisplay();
    }

    public void setRecipientDisplay(String nv) {
        try {
            engine.getRecipient().setDisplay(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientLabel() {
        return engine.getRecipient().getLabel();
    }

    public void setRecipientLabel(String nv) {
        try {
            engine.getRecipient().setLabel(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public boolean isRecipientActive() {
        return engine.getRecipient().isActive();
    }

    public void setRecipientActive(boolean nv) {
        try {
            engine.getRecipient().setActive(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientNote() {
        return engine.getRecipient().getNote();
    }

    public void setRecipientNote(String nv) {
        try {
            engine.getRecipient().setNote(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientAlias() {
        return engine.getRecipient().getAlias();
    }

    public void setRecipientAlias(String nv) {
        try {
            engine.getRecipient().setAlias(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getRecipientCount() {
        return engine.getRecipientCount();
    }

    public void setRecipientCount(int nv) {
        try {
            engine.setRecipientCount(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart() {
        try {
            engine.setPart(new CertificateRecord());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(String nv) {
        try {
            engine.setPart(new CertificateRecord(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The array is cloned before it is handed over, so later changes by the caller to their array
     * do not reach the stored record. Null is passed through as null.
     */
    public void addPart(byte[] nv) {
        try {
            engine.setPart(new CertificateRecord(nv == null ? null : (byte[]) nv.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(int nt, String na, String nx, String np) {
        try {
            engine.setPart(new CertificateRecord(nt, na, nx, np));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(int nt, String na, String nx, byte[] nd) {
        try {
            engine.setPart(new CertificateRecord(nt, na, nx, nd == null ? null : (byte[]) nd.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(int nt, byte[] nb, String na, String ns) {
        try {
            engine.setPart(new CertificateRecord(nt, nb == null ? null : (byte[]) nb.clone(), na, ns));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(int nt, byte[] nb, String ns, byte[] ng) {
        try {
            // Both byte arrays are cloned independently, and either one may be null.
            engine.setPart(new CertificateRecord(nt, nb == null ? null : (byte[]) nb.clone(), ns, ng == null ? null : (byte[]) ng.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartName() {
        return engine.getPart().getName();
    }

    public byte[] getPartData() {
        // The returned array comes straight from the record and is not cloned here.
        return engine.getPart().getData();
    }

    public void setPartData(byte[] nv) {
        try {
            engine.getPart().setData(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * StringUtil.copyRange selects num_bytes starting at index from default_data, so only that
     * slice is stored. For example, index 2 and num_bytes 3 on a 10-byte array take bytes 2, 3 and
     * 4.
     */
    public void setPartData(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getPart().setData(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setPartText(String nv) {
        try {
            // String.getBytes uses the platform default charset, so the stored bytes can differ
            // between machines for non-ASCII text. A null argument throws NullPointerException,
            // which is not wrapped.
            engine.getPart().setData(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartText() {
        return engine.getPart().getText();
    }

    public String getPartType() {
        return engine.getPart().getType();
    }

    public void setPartType(String nv) {
        try {
            engine.getPart().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartEncoding() {
        return engine.getPart().getEncoding();
    }

    public String getPartFileName() {
        return engine.getPart().getFileName();
    }

    public String getPartContentId() {
        return engine.getPart().getContentId();
    }

    public void setPartContentId(String nv) {
        try {
            engine.getPart().setContentId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartHeader() {
        return engine.getPart().getHeader();
    }

    public boolean isPartEncoded() {
        return engine.getPart().isEncoded();
    }

    public String getPartDisposition() {
        return engine.getPart().getDisposition();
    }

    public String getPartCharset() {
        return engine.getPart().getCharset();
    }

    public String getPartMimeType() {
        return engine.getPart().getMimeType();
    }

    public void setPartMimeType(String nv) {
        try {
            engine.getPart().setMimeType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getPartCount() {
        return engine.getPart().getCount();
    }

    public String getPartLabel() {
        return engine.getPart().getLabel();
    }

    public String getPartSource() {
        return engine.getPart().getSource();
    }

    public byte[] getPartBytes() {
        return engine.getPart().getBytes();
    }

    public void setPartBytes(byte[] nv) {
        try {
            engine.getPart().setBytes(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setPartBytesRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getPart().setBytes(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setPartBytesText(String nv) {
        try {
            engine.getPart().setBytes(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartEncodingName() {
        return engine.getPart().getEncodingName();
    }

    public void setPartEncodingName(String nv) {
        try {
            engine.getPart().setEncodingName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getPartFormat() {
        return engine.getPart().getFormat();
    }

    /**
     * Formats 0..17 have names, and anything else throws. getFieldFormatName and getBlobFormatName
     * use the same table, so a change must be made in all three places.
     */
    public String getPartFormatName() {
        try {
            int k = getPartFormat();
            if (k == 0) {
                return "USER";
            }
            if (k == 1) {
                return "MACHINE";
            }
            if (k == 2) {
                return "PFXFILE";
            }
            if (k == 3) {
                return "PFXBLOB";
            }
            if (k == 4) {
                return "JKSFILE";
            }
            if (k == 5) {
                return "JKSBLOB";
            }
            if (k == 6) {
                return "PEMKEY_FILE";
            }
            if (k == 7) {
                return "PEMKEY_BLOB";
            }
            if (k == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (k == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (k == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (k == 11) {
                return "P7BFILE";
            }
            if (k == 12) {
                return "P7BBLOB";
            }
            if (k == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (k == 14) {
                return "PPKFILE";
            }
            if (k == 15) {
                return "PPKBLOB";
            }
            if (k == 16) {
                return "XMLFILE";
            }
            if (k == 17) {
                return "XMLBLOB";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setPartFormat(int nv) {
        try {
            engine.getPart().setFormat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matching is case-insensitive over the 18 names in getPartFormatName. Null or unknown names
     * throw without calling setPartFormat.
     */
    public void setPartFormatName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("USER")) {
                setPartFormat(0);
            } else if (nv.equalsIgnoreCase("MACHINE")) {
                setPartFormat(1);
            } else if (nv.equalsIgnoreCase("PFXFILE")) {
                setPartFormat(2);
            } else if (nv.equalsIgnoreCase("PFXBLOB")) {
                setPartFormat(3);
            } else if (nv.equalsIgnoreCase("JKSFILE")) {
                setPartFormat(4);
            } else if (nv.equalsIgnoreCase("JKSBLOB")) {
                setPartFormat(5);
            } else if (nv.equalsIgnoreCase("PEMKEY_FILE")) {
                setPartFormat(6);
            } else if (nv.equalsIgnoreCase("PEMKEY_BLOB")) {
                setPartFormat(7);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setPartFormat(8);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setPartFormat(9);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setPartFormat(10);
            } else if (nv.equalsIgnoreCase("P7BFILE")) {
                setPartFormat(11);
            } else if (nv.equalsIgnoreCase("P7BBLOB")) {
                setPartFormat(12);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setPartFormat(13);
            } else if (nv.equalsIgnoreCase("PPKFILE")) {
                setPartFormat(14);
            } else if (nv.equalsIgnoreCase("PPKBLOB")) {
                setPartFormat(15);
            } else if (nv.equalsIgnoreCase("XMLFILE")) {
                setPartFormat(16);
            } else if (nv.equalsIgnoreCase("XMLBLOB")) {
                setPartFormat(17);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartMode() {
        return engine.getPart().getMode();
    }

    public void setPartModeName(String nv) {
        try {
            engine.getPart().setMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartSize() {
        return engine.getPart().getSize();
    }

    public String getPartUrl() {
        return engine.getPart().getUrl();
    }

    public String getPartPath() {
        return engine.getPart().getPath();
    }

    public String getPartLocation() {
        return engine.getPart().getLocation();
    }

    public void setPartLocation(String nv) {
        try {
            engine.getPart().setLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getPartIndex() {
        return engine.getPart().getIndex();
    }

    public void setPartIndex(int nv) {
        try {
            engine.getPart().setIndex(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartTitle() {
        return engine.getPart().getTitle();
    }

    /**
     * These overloads hand records to setField, not to setPart. The getField accessors below
     * therefore see a different record from the getPart accessors.
     */
    public void addEmptyPart() {
        try {
            engine.setField(new CertificateRecord());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartNamed(String nv) {
        try {
            engine.setField(new CertificateRecord(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The clone keeps the caller's array separate from the stored record, as it does in addPart.
     */
    public void addPartBytes(byte[] nv) {
        try {
            engine.setField(new CertificateRecord(nv == null ? null : (byte[]) nv.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, String na, String nx, String np) {
        try {
            engine.setField(new CertificateRecord(nt, na, nx, np));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, String na, String nx, byte[] nd) {
        try {
            engine.setField(new CertificateRecord(nt, na, nx, nd == null ? null : (byte[]) nd.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, byte[] nb, String na, String ns) {
        try {
            engine.setField(new CertificateRecord(nt, nb == null ? null : (byte[]) nb.clone(), na, ns));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, byte[] nb, String na, byte[] ng) {
        try {
            engine.setField(new CertificateRecord(nt, nb == null ? null : (byte[]) nb.clone(), na, ng == null ? null : (byte[]) ng.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldData() {
        return engine.getField().getName();
    }

    public byte[] getFieldBytes() {
        return engine.getField().getData();
    }

    public void setFieldBytes(byte[] nv) {
        try {
            engine.getField().setData(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldBytesRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getField().setData(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldText(String nv) {
        try {
            // This uses the default platform charset, and null input throws unwrapped, as in
            // setPartText.
            engine.getField().setData(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldValue() {
        return engine.getField().getText();
    }

    public String getFieldHeader() {
        return engine.getField().getType();
    }

    public void setFieldHeader(String nv) {
        try {
            engine.getField().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldEncoding() {
        return engine.getField().getEncoding();
    }

    public String getFieldDisposition() {
        return engine.getField().getFileName();
    }

    public String getFieldType() {
        return engine.getField().getContentId();
    }

    public void setFieldType(String nv) {
        try {
            engine.getField().setContentId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldName() {
        return engine.getField().getHeader();
    }

    public boolean isFieldEncoded() {
        return engine.getField().isEncoded();
    }

    public String getFieldCharset() {
        return engine.getField().getDisposition();
    }

    public String getFieldMode() {
        return engine.getField().getCharset();
    }

    public String getFieldFormat() {
        return engine.getField().getMimeType();
    }

    public void setFieldFormat(String nv) {
        try {
            engine.getField().setMimeType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldCount() {
        return engine.getField().getCount();
    }

    public String getFieldLabel() {
        return engine.getField().getLabel();
    }

    public String getFieldSource() {
        return engine.getField().getSource();
    }

    public byte[] getFieldRawBytes() {
        return engine.getField().getBytes();
    }

    public void setFieldRawBytes(byte[] nv) {
        try {
            engine.getField().setBytes(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldRawRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getField().setBytes(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldRawText(String nv) {
        try {
            engine.getField().setBytes(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldMime() {
        return engine.getField().getEncodingName();
    }

    public void setFieldMime(String nv) {
        try {
            engine.getField().setEncodingName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldIndex() {
        return engine.getField().getFormat();
    }

    /**
     * This is the same 0..17 table as getPartFormatName, applied to the field record.
     */
    public String getFieldFormatName() {
        try {
            int k = getFieldIndex();
            if (k == 0) {
                return "USER";
            }
            if (k == 1) {
                return "MACHINE";
            }
            if (k == 2) {
                return "PFXFILE";
            }
            if (k == 3) {
                return "PFXBLOB";
            }
            if (k == 4) {
                return "JKSFILE";
            }
            if (k == 5) {
                return "JKSBLOB";
            }
            if (k == 6) {
                return "PEMKEY_FILE";
            }
            if (k == 7) {
                return "PEMKEY_BLOB";
            }
            if (k == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (k == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (k == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (k == 11) {
                return "P7BFILE";
            }
            if (k == 12) {
                return "P7BBLOB";
            }
            if (k == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (k == 14) {
                return "PPKFILE";
            }
            if (k == 15) {
                return "PPKBLOB";
            }
            if (k == 16) {
                return "XMLFILE";
            }
            if (k == 17) {
                return "XMLBLOB";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldFormatIndex(int nv) {
        try {
            engine.getField().setFormat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The names must stay in step with getFieldFormatName.
     */
    public void setFieldFormatName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("USER")) {
                setFieldFormatIndex(0);
            } else if (nv.equalsIgnoreCase("MACHINE")) {
                setFieldFormatIndex(1);
            } else if (nv.equalsIgnoreCase("PFXFILE")) {
                setFieldFormatIndex(2);
            } else if (nv.equalsIgnoreCase("PFXBLOB")) {
                setFieldFormatIndex(3);
            } else if (nv.equalsIgnoreCase("JKSFILE")) {
                setFieldFormatIndex(4);
            } else if (nv.equalsIgnoreCase("JKSBLOB")) {
                setFieldFormatIndex(5);
            } else if (nv.equalsIgnoreCase("PEMKEY_FILE")) {
                setFieldFormatIndex(6);
            } else if (nv.equalsIgnoreCase("PEMKEY_BLOB")) {
                setFieldFormatIndex(7);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setFieldFormatIndex(8);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setFieldFormatIndex(9);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setFieldFormatIndex(10);
            } else if (nv.equalsIgnoreCase("P7BFILE")) {
                setFieldFormatIndex(11);
            } else if (nv.equalsIgnoreCase("P7BBLOB")) {
                setFieldFormatIndex(12);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setFieldFormatIndex(13);
            } else if (nv.equalsIgnoreCase("PPKFILE")) {
                setFieldFormatIndex(14);
            } else if (nv.equalsIgnoreCase("PPKBLOB")) {
                setFieldFormatIndex(15);
            } else if (nv.equalsIgnoreCase("XMLFILE")) {
                setFieldFormatIndex(16);
            } else if (nv.equalsIgnoreCase("XMLBLOB")) {
                setFieldFormatIndex(17);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldPath() {
        return engine.getField().getMode();
    }

    public void setFieldPath(String nv) {
        try {
            engine.getField().setMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldUrl() {
        return engine.getField().getSize();
    }

    public String getFieldLocation() {
        return engine.getField().getUrl();
    }

    public String getFieldTitle() {
        return engine.getField().getPath();
    }

    public String getFieldSize() {
        return engine.getField().getLocation();
    }

    public void setFieldSize(String nv) {
        try {
            engine.getField().setLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldOffset() {
        return engine.getField().getIndex();
    }

    public void setFieldOffset(int nv) {
        try {
            engine.getField().setIndex(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldNote() {
        return engine.getField().getTitle();
    }

    public String getBlobText() {
        return engine.getBlob().getName();
    }

    public byte[] getBlobBytes() {
        return engine.getBlob().getData();
    }

    public void setBlobBytes(byte[] nv) {
        try {
            // Cloning here protects the stored blob data from later changes to the caller's array.
            engine.getBlob().setData(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobBytesRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getBlob().setData(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobText(String nv) {
        try {
            // The text is converted with the default platform charset, and null throws
            // NullPointerException.
            engine.getBlob().setData(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobType() {
        return engine.getBlob().getText();
    }

    public String getBlobHeader() {
        return engine.getBlob().getType();
    }

    public void setBlobHeader(String nv) {
        try {
            engine.getBlob().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobEncoding() {
        return engine.getBlob().getEncoding();
    }

    public String getBlobDisposition() {
        return engine.getBlob().getFileName();
    }

    public String getBlobMime() {
        return engine.getBlob().getContentId();
    }

    public void setBlobMime(String nv) {
        try {
            engine.getBlob().setContentId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobName() {
        return engine.getBlob().getHeader();
    }

    public boolean isBlobEncoded() {
        return engine.getBlob().isEncoded();
    }

    public String getBlobCharset() {
        return engine.getBlob().getDisposition();
    }

    public String getBlobMode() {
        return engine.getBlob().getCharset();
    }

    public String getBlobFormat() {
        return engine.getBlob().getMimeType();
    }

    public void setBlobFormat(String nv) {
        try {
            engine.getBlob().setMimeType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobCount() {
        return engine.getBlob().getCount();
    }

    public String getBlobLabel() {
        return engine.getBlob().getLabel();
    }

    public String getBlobSource() {
        return engine.getBlob().getSource();
    }

    public byte[] getBlobRawBytes() {
        return engine.getBlob().getBytes();
    }

    public void setBlobRawBytes(byte[] nv) {
        try {
            engine.getBlob().setBytes(nv == null ? null : (byte[]) nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobRawRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getBlob().setBytes(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobRawText(String nv) {
        try {
            engine.getBlob().setBytes(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobVersion() {
        return engine.getBlob().getEncodingName();
    }

    public void setBlobVersion(String nv) {
        try {
            engine.getBlob().setEncodingName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobFormatIndex() {
        return engine.getBlob().getFormat();
    }

    /**
     * This is the same 0..17 format table, applied to the blob record.
     */
    public String getBlobFormatName() {
        try {
            int k = getBlobFormatIndex();
            if (k == 0) {
                return "USER";
            }
            if (k == 1) {
                return "MACHINE";
            }
            if (k == 2) {
                return "PFXFILE";
            }
            if (k == 3) {
                return "PFXBLOB";
            }
            if (k == 4) {
                return "JKSFILE";
            }
            if (k == 5) {
                return "JKSBLOB";
            }
            if (k == 6) {
                return "PEMKEY_FILE";
            }
            if (k == 7) {
                return "PEMKEY_BLOB";
            }
            if (k == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (k == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (k == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (k == 11) {
                return "P7BFILE";
            }
            if (k == 12) {
                return "P7BBLOB";
            }
            if (k == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (k == 14) {
                return "PPKFILE";
            }
            if (k == 15) {
                return "PPKBLOB";
            }
            if (k == 16) {
                return "XMLFILE";
            }
            if (k == 17) {
                return "XMLBLOB";
            }
            throw new CodedException2("The Enum value '" + k + "' is invalid.");
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobFormatIndex(int nv) {
        try {
            engine.getBlob().setFormat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The names must stay in step with getBlobFormatName.
     */
    public void setBlobFormatName(String nv) {
        try {
            if (nv == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (nv.equalsIgnoreCase("USER")) {
                setBlobFormatIndex(0);
            } else if (nv.equalsIgnoreCase("MACHINE")) {
                setBlobFormatIndex(1);
            } else if (nv.equalsIgnoreCase("PFXFILE")) {
                setBlobFormatIndex(2);
            } else if (nv.equalsIgnoreCase("PFXBLOB")) {
                setBlobFormatIndex(3);
            } else if (nv.equalsIgnoreCase("JKSFILE")) {
                setBlobFormatIndex(4);
            } else if (nv.equalsIgnoreCase("JKSBLOB")) {
                setBlobFormatIndex(5);
            } else if (nv.equalsIgnoreCase("PEMKEY_FILE")) {
                setBlobFormatIndex(6);
            } else if (nv.equalsIgnoreCase("PEMKEY_BLOB")) {
                setBlobFormatIndex(7);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setBlobFormatIndex(8);
            } else if (nv.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setBlobFormatIndex(9);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setBlobFormatIndex(10);
            } else if (nv.equalsIgnoreCase("P7BFILE")) {
                setBlobFormatIndex(11);
            } else if (nv.equalsIgnoreCase("P7BBLOB")) {
                setBlobFormatIndex(12);
            } else if (nv.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setBlobFormatIndex(13);
            } else if (nv.equalsIgnoreCase("PPKFILE")) {
                setBlobFormatIndex(14);
            } else if (nv.equalsIgnoreCase("PPKBLOB")) {
                setBlobFormatIndex(15);
            } else if (nv.equalsIgnoreCase("XMLFILE")) {
                setBlobFormatIndex(16);
            } else if (nv.equalsIgnoreCase("XMLBLOB")) {
                setBlobFormatIndex(17);
            } else {
                throw new CodedException2("The Enum string value '" + nv + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobPath() {
        return engine.getBlob().getMode();
    }

    public void setBlobPath(String nv) {
        try {
            engine.getBlob().setMode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobUrl() {
        return engine.getBlob().getSize();
    }

    public String getBlobLocation() {
        return engine.getBlob().getUrl();
    }

    public String getBlobTitle() {
        return engine.getBlob().getPath();
    }

    public String getBlobSize() {
        return engine.getBlob().getLocation();
    }

    public void setBlobSize(String nv) {
        try {
            engine.getBlob().setLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobOffset() {
        return engine.getBlob().getIndex();
    }

    public void setBlobOffset(int nv) {
        try {
            engine.getBlob().setIndex(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobNote() {
        return engine.getBlob().getTitle();
    }

    public String getUserAgent() {
        return engine.getUserAgent();
    }

    public void setUserAgent(String nv) {
        try {
            engine.setUserAgent(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getReferer() {
        return engine.getReferer();
    }

    public void setReferer(String nv) {
        try {
            engine.setReferer(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getAcceptHeader() {
        return engine.getAcceptHeader();
    }

    public String getContentType() {
        return engine.getContentType();
    }

    public void setContentType(String nv) {
        try {
            engine.setContentType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getTimeoutSeconds() {
        return engine.getTimeout();
    }

    public void setTimeoutSeconds(int nv) {
        try {
            engine.setTimeout(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getCookieHeader() {
        return engine.getCookieHeader();
    }

    public void setCookieHeader(String nv) {
        try {
            engine.setCookieHeader(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A new VTimeZone is handed to the engine. The getFieldKey and setFieldKey accessors all call
     * engine.getTimeZone().
     */
    public void addField() {
        try {
            engine.setTimeZone(new VTimeZone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKey() {
        return engine.getTimeZone().getKey();
    }

    public void setFieldKey(String nv) {
        try {
            engine.getTimeZone().setKey(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyValue() {
        return engine.getTimeZone().getValue();
    }

    public void setFieldKeyValue(String nv) {
        try {
            engine.getTimeZone().setValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyName() {
        return engine.getTimeZone().getName();
    }

    public void setFieldKeyName(String nv) {
        try {
            engine.getTimeZone().setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyText() {
        return engine.getTimeZone().getText();
    }

    public void setFieldKeyText(String nv) {
        try {
            engine.getTimeZone().setText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyLabel() {
        return engine.getTimeZone().getLabel();
    }

    public void setFieldKeyLabel(String nv) {
        try {
            engine.getTimeZone().setLabel(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyData() {
        return engine.getTimeZone().getData();
    }

    public void setFieldKeyData(String nv) {
        try {
            engine.getTimeZone().setData(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyNote() {
        return engine.getTimeZone().getNote();
    }

    public void setFieldKeyNote(String nv) {
        try {
            engine.getTimeZone().setNote(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyTag() {
        return engine.getTimeZone().getTag();
    }

    public void setFieldKeyTag(String nv) {
        try {
            engine.getTimeZone().setTag(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyCode() {
        return engine.getTimeZone().getCode();
    }

    public void setFieldKeyCode(String nv) {
        try {
            engine.getTimeZone().setCode(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyFlag() {
        return engine.getTimeZone().getFlag();
    }

    public void setFieldKeyFlag(String nv) {
        try {
            engine.getTimeZone().setFlag(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyRaw() {
        return engine.getTimeZone().getRaw();
    }

    public void setFieldKeyRaw(String nv) {
        try {
            engine.getTimeZone().setRaw(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyPrefix() {
        return engine.getTimeZone().getPrefix();
    }

    public void setFieldKeyPrefix(String nv) {
        try {
            engine.getTimeZone().setPrefix(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyDescription() {
        return engine.getTimeZone().getDescription();
    }

    public void setFieldKeyDescription(String nv) {
        try {
            engine.getTimeZone().setDescription(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSessionToken() {
        return engine.getSessionToken();
    }

    public void setSessionToken(String nv) {
        try {
            engine.setSessionToken(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSessionId() {
        return engine.getSessionId();
    }

    public void setSessionId(String nv) {
        try {
            engine.setSessionId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSessionTimeout() {
        return engine.getSessionTimeout();
    }

    public String getSessionPath() {
        return engine.getSessionPath();
    }

    public void setSessionPath(String nv) {
        try {
            engine.setSessionPath(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addSessionHeader(String nv, String na) {
        try {
            engine.addSessionHeader(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addSessionValue(String nv, String na) {
        try {
            engine.addSessionValue(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSessionValue(String nv) {
        try {
            return engine.getSessionValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionValue(String nv, String na) {
        try {
            engine.setSessionValue(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionKey(String nv) {
        try {
            engine.setSessionKey(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionExpiry(String nv) {
        try {
            engine.setSessionExpiry(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void resetSession() {
        try {
            engine.resetSession();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getSessionState() {
        try {
            return engine.getSessionState();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionState(String nv) {
        try {
            engine.setSessionState(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionScope(String nv) {
        try {
            engine.setSessionScope(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionRealm(String nv) {
        try {
            engine.setSessionRealm(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionDomain(String nv) {
        try {
            engine.setSessionDomain(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionUser(String nv) {
        try {
            engine.setSessionUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void connectSession() {
        try {
            engine.connectSession();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionKeyName(String nv) {
        try {
            engine.setSessionKeyName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionPair(String nv, String na) {
        try {
            engine.setSessionPair(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionSecret(String nv) {
        try {
            engine.setSessionSecret(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void startSession() {
        try {
            engine.startSession();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionAddress(String nv) {
        try {
            engine.setSessionAddress(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Unlike the other methods, this one tolerates a null engine, so it can run even if
     * construction stopped before the engine was assigned.
     */
    public void closeSession() {
        try {
            if (engine != null) {
                engine.closeSession();
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Every fireEvent method is a no-op while listener is null. Each one checks per call, so the
     * listener can be replaced between events.
     */
    public void fireEvent(int nt, String nv) {
        if (listener != null) {
            listener.writeIntText(nt, nv);
        }
    }

    public void fireEvent(String na, int nt, String nv) {
        if (listener != null) {
            listener.writeNamedInt(na, nt, nv);
        }
    }

    public void fireEventSecond(int nt, String na) {
        if (listener != null) {
            listener.writeIndexedText(nt, na);
        }
    }

    public void fireEventCode(int nt) {
        if (listener != null) {
            listener.writeIndex(nt);
        }
    }

    public void fireEventThird(int nt, String nv) {
        if (listener != null) {
            listener.writeIndexedValue(nt, nv);
        }
    }

    public void fireEventQuad(String na, String nv, String ns, String ne) {
        if (listener != null) {
            listener.writeQuad(na, nv, ns, ne);
        }
    }

    public void fireEventPair(String na, String ns) {
        if (listener != null) {
            listener.writePair(na, ns);
        }
    }

    public void fireEventNamed(String na, String nv) {
        if (listener != null) {
            listener.writeKeyValue(na, nv);
        }
    }

    /**
     * The flags array is passed to the listener as is, without a copy. A change the listener makes
     * to it is visible to the caller.
     */
    public void fireEventFlags(String na, boolean[] fields) {
        if (listener != null) {
            listener.writeFlags(na, fields);
        }
    }

    public void fireEventFull(String na, String ns, String ne, String nn, String ng, boolean nz) {
        if (listener != null) {
            listener.writeSixFields(na, ns, ne, nn, ng, nz);
        }
    }

    /**
     * The byte array and the flags array are both forwarded uncopied.
     */
    public void fireEventBytes(byte[] nv, String na, String ns, String ne, boolean[] fields) {
        if (listener != null) {
            listener.writeBytesFields(nv, na, ns, ne, fields);
        }
    }

    public void fireEventText(String nv) {
        if (listener != null) {
            listener.writeText(nv);
        }
    }

    public void fireEventIndex(int nt) {
        if (listener != null) {
            listener.writeTag(nt);
        }
    }

    public void fireEventTriple(String na, int nt, String nv) {
        if (listener != null) {
            listener.writeNamedIndex(na, nt, nv);
        }
    }

    public void fireEventLong(int nt, long nv, int na, byte[] ns) {
        if (listener != null) {
            listener.writeLongBlock(nt, nv, na, ns);
        }
    }
}
