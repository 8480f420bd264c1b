/*
 * Exposes one calendar store as a flat set of getters, setters and action calls, and relays
 * notifications to one optional listener. Every property and action goes to the single
 * CalDavCalendar built in the constructor. Some go to it directly, some to a sub-object it holds
 * (firewall, connection, server, credential, mailbox, session), and some to one of its lists by
 * position. Integer codes for authentication, depth, item type, redirect, proxy, server
 * authentication and item filter each have a name form that converts both ways. ProtocolException2
 * failures are rethrown wrapped in RuntimeProtocolException, so callers need no throws clause.
 */
package QualaRex;

/**
 * The methods from addCodeMessage to the end pass their arguments to the listener; most of the
 * others read, change or act on the store.
 */
public class CalDavClient implements LogSink7 {
    /**
     * Authentication codes 0 to 6, converted to and from names by getAuthTypeName and
     * setAuthTypeName; the constructor leaves the store at 0, which reads back as BASIC.
     */
    public static final int AUTH_BASIC = 0;
    public static final int AUTH_DIGEST = 1;
    public static final int AUTH_PROPRIETARY = 2;
    public static final int AUTH_NONE = 3;
    public static final int AUTH_NTLM = 4;
    public static final int AUTH_NEGOTIATE = 5;
    public static final int AUTH_OAUTH = 6;

    /**
     * Depth codes 0 to 3 for getDepthName and setDepthName; the constructor default of 0 reads
     * back as UNSPECIFIED.
     */
    public static final int DEPTH_UNSPECIFIED = 0;
    public static final int DEPTH_RESOURCE_ONLY = 1;
    public static final int DEPTH_IMMEDIATE_CHILDREN = 2;
    public static final int DEPTH_INFINITY = 3;

    /**
     * Item type codes 0 to 3 for getItemTypeName and setItemTypeName; the item filter methods use
     * the same four numbers plus 4 for ALL.
     */
    public static final int ITEM_EVENT = 0;
    public static final int ITEM_TODO = 1;
    public static final int ITEM_JOURNAL = 2;
    public static final int ITEM_FREE_BUSY = 3;

    /**
     * Redirect codes 0 to 2 for getRedirectName and setRedirectName; the constructor default of 0
     * reads back as NEVER.
     */
    public static final int REDIRECT_NEVER = 0;
    public static final int REDIRECT_ALWAYS = 1;
    public static final int REDIRECT_SAME_SCHEME = 2;

    /**
     * Assigned only in the constructor; every accessor below dereferences it directly, and only
     * close checks it for null first.
     */
    private CalDavCalendar store = null;
    /**
     * Null means no receiver: each relay method at the end tests it and drops the call, so
     * notifications sent while it is null are lost rather than kept for later.
     */
    private OutputEventHandler listener = null;

    /**
     * With no listener, notifications from the store are dropped until setListener supplies one.
     */
    public CalDavClient() {
        this(null);
    }

    /**
     * The listener is stored before the store is created, so it is already in place while the
     * defaults below are applied.
     */
    public CalDavClient(OutputEventHandler listener) {
        this.listener = listener;
        try {
            // This client is handed to the store in both constructor argument positions.
            store = new CalDavCalendar(this, this);
            // defaults are applied while the store is flagged as initializing
            store.initializing = true;
            // String properties start empty and numeric codes at 0, so authentication, depth, item
            // type and redirect begin as BASIC, UNSPECIFIED, EVENT and NEVER respectively.
            store.setFlag(false);
            store.setAttendees("");
            store.setDomain("");
            store.setAuthType(0);
            store.setCategories("");
            store.setClassification("");
            store.setCompleted("");
            store.setCreated("");
            store.setDepth(0);
            store.setDescription("");
            store.setDisplayName("");
            store.setDuration("");
            store.setDtEnd("");
            store.setEtag("");
            store.setEventType(0);
            store.setRedirect(0);
            store.setLastModified("");
            store.setLocation("");
            store.setOrganizer("");
            store.setTemplate("");
            store.setPriority(0);
            store.setSequence(0);
            store.setDtStart("");
            store.setStatus("");
            store.setSummary("");
            // The one nonzero default; getRetryCount reads this value back, so a fresh client
            // reports 60.
            store.setTimeout(60);
            store.setDtStamp("");
            store.setTransp("");
            store.setUid("");
            store.setSessionQuery("");
        } catch (ProtocolException2 e) {
        }
        // A ProtocolException2 from any setter above lands in the empty catch and skips the
        // setters after it, so those properties keep whatever the store held; this line still runs
        // and clears the flag either way.
        store.initializing = false;
    }

    /**
     * Takes effect for the next relayed call; passing null silences all later notifications.
     */
    public void setListener(OutputEventHandler listener) {
        this.listener = listener;
    }

    /**
     * Removes the alarm at position from the store's own list, so the change is seen by the store
     * at once; position is not range-checked here.
     */
    public void removeEntry(int position) {
        store.getAlarms().removeElementAt(position);
    }

    /**
     * Empties the store's alarm list, after which getEntryCount returns 0.
     */
    public void clearEntries() {
        store.getAlarms().clear();
    }

    /**
     * Appends a default Alarm; with two alarms present, the new one is reached at position 2.
     */
    public void addEntry() {
        store.getAlarms().add(new Alarm());
    }

    /**
     * Passes both arguments to the Alarm constructor; not to be confused with the two-string
     * addEntry near the end, which notifies the listener instead.
     */
    public void addNamedEntry(String entry, int active) {
        store.getAlarms().add(new Alarm(entry, active));
    }

    /**
     * Size of the alarm list, so valid positions for the accessors below run from 0 to this value
     * minus one.
     */
    public int getEntryCount() {
        return store.getAlarms().size();
    }

    /**
     * Casts the element to Alarm, which holds for every element added through addEntry or
     * addNamedEntry; returns the alarm's action.
     */
    public int getLevel(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getAction();
    }

    /**
     * Writes the alarm's action; any ProtocolException2 from the alarm's setter surfaces as
     * RuntimeProtocolException, the pattern every positional setter below follows.
     */
    public void setLevel(int position, int action) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setAction(action);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's attachment; setName writes the same field.
     */
    public String getName(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getAttachment();
    }

    public void setName(int position, String attachment) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setAttachment(attachment);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's format type; setValue writes the same field.
     */
    public String getValue(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getFormatType();
    }

    public void setValue(int position, String formatType) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setFormatType(formatType);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's duration; setUrl writes the same field.
     */
    public String getUrl(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getDuration();
    }

    public void setUrl(int position, String duration) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setDuration(duration);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's description; setLogin writes the same field.
     */
    public String getLogin(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getDescription();
    }

    public void setLogin(int position, String description) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setDescription(description);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's attendee; setHost writes the same field.
     */
    public String getHost(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getAttendee();
    }

    public void setHost(int position, String attendee) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setAttendee(attendee);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's repeat count; setPort writes the same field.
     */
    public int getPort(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getRepeat();
    }

    public void setPort(int position, int repeat) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setRepeat(repeat);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's summary; setPath writes the same field.
     */
    public String getPath(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getSummary();
    }

    public void setPath(int position, String summary) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setSummary(summary);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the alarm's trigger, not a description; setDescription(int, String) writes the trigger
     * too.
     */
    public String getDescription(int position) {
        return ((Alarm) store.getAlarms().elementAt(position)).getTrigger();
    }

    public void setDescription(int position, String trigger) {
        try {
            ((Alarm) store.getAlarms().elementAt(position)).setTrigger(trigger);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's attendees value; setUsername writes it.
     */
    public String getUsername() {
        return store.getAttendees();
    }

    /**
     * The constructor starts this at the empty string.
     */
    public void setUsername(String attendees) {
        try {
            store.setAttendees(attendees);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's domain; setDomain writes it.
     */
    public String getDomain() {
        return store.getDomain();
    }

    public void setDomain(String authorization) {
        try {
            store.setDomain(authorization);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the raw code; getAuthTypeName turns it into one of the names checked in
     * setAuthTypeName.
     */
    public int getAuthType() {
        return store.getAuthType();
    }

    /**
     * Maps the stored code to its name, for example 4 to NTLM; a code outside 0 to 6 reaches the
     * default branch and is thrown wrapped.
     */
    public String getAuthTypeName() {
        try {
            int code = getAuthType();
            switch (code) {
                case AUTH_BASIC:
                    return "BASIC";
                case AUTH_DIGEST:
                    return "DIGEST";
                case AUTH_PROPRIETARY:
                    return "PROPRIETARY";
                case AUTH_NONE:
                    return "NONE";
                case AUTH_NTLM:
                    return "NTLM";
                case AUTH_NEGOTIATE:
                    return "NEGOTIATE";
                case AUTH_OAUTH:
                    return "OAUTH";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Passes the code straight to the store; whether a code outside 0 to 6 is refused depends on
     * the store.
     */
    public void setAuthType(int authType) {
        try {
            store.setAuthType(authType);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Matches ignoring case, so "ntlm" and "NTLM" both store 4; a null or unknown name throws
     * before the store is touched.
     */
    public void setAuthTypeName(String authType) {
        try {
            if (authType == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (authType.equalsIgnoreCase("BASIC")) {
                    // Store failures arrive already wrapped, because setAuthType does its own
                    // wrapping.
                    setAuthType(AUTH_BASIC);
                } else if (authType.equalsIgnoreCase("DIGEST")) {
                    setAuthType(AUTH_DIGEST);
                } else if (authType.equalsIgnoreCase("PROPRIETARY")) {
                    setAuthType(AUTH_PROPRIETARY);
                } else if (authType.equalsIgnoreCase("NONE")) {
                    setAuthType(AUTH_NONE);
                } else if (authType.equalsIgnoreCase("NTLM")) {
                    setAuthType(AUTH_NTLM);
                } else if (authType.equalsIgnoreCase("NEGOTIATE")) {
                    setAuthType(AUTH_NEGOTIATE);
                } else if (authType.equalsIgnoreCase("OAUTH")) {
                    setAuthType(AUTH_OAUTH);
                } else {
                    throw new ProtocolException2("The Enum string value '" + authType + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's categories; setRealm writes them.
     */
    public String getRealm() {
        return store.getCategories();
    }

    public void setRealm(String categories) {
        try {
            store.setCategories(categories);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's classification; setWorkstation writes it.
     */
    public String getWorkstation() {
        return store.getClassification();
    }

    public void setWorkstation(String classification) {
        try {
            store.setClassification(classification);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's completed value; setAccountName writes it.
     */
    public String getAccountName() {
        return store.getCompleted();
    }

    public void setAccountName(String completed) {
        try {
            store.setCompleted(completed);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's enabled flag; setEnabled writes it.
     */
    public boolean isEnabled() {
        return store.isEnabled();
    }

    public void setEnabled(boolean value) {
        try {
            store.setEnabled(value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Removes the Cookie2 at position from the store's cookie list; position is not range-checked
     * here.
     */
    public void removeRule(int position) {
        store.getCookies().removeElementAt(position);
    }

    /**
     * Empties the store's cookie list, after which getRuleCount returns 0.
     */
    public void clearRules() {
        store.getCookies().clear();
    }

    /**
     * Appends a default Cookie2, reached afterwards at position getRuleCount() minus one.
     */
    public void addRule() {
        store.getCookies().add(new Cookie2());
    }

    /**
     * Passes pattern and label to the Cookie2 constructor in that order.
     */
    public void addRuleWithLabel(String pattern, String label) {
        store.getCookies().add(new Cookie2(pattern, label));
    }

    /**
     * Size of the cookie list, the bound for every positional rule accessor.
     */
    public int getRuleCount() {
        return store.getCookies().size();
    }

    /**
     * Reads the cookie's domain.
     */
    public String getRulePattern(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).getDomain();
    }

    /**
     * Reads the cookie's expiry; setRuleLabel writes the cookie's value instead, which
     * getRuleReplacement reads.
     */
    public String getRuleLabel(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).getExpires();
    }

    /**
     * Reads the cookie's name, the field setRuleReplacement writes.
     */
    public String getRuleAction(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).getName();
    }

    /**
     * Writes the cookie's name, so a value set here is read back through getRuleAction, not
     * getRuleReplacement.
     */
    public void setRuleReplacement(int position, String action) {
        try {
            ((Cookie2) store.getCookies().elementAt(position)).setName(action);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the cookie's path.
     */
    public String getRuleTarget(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).getPath();
    }

    /**
     * Reads the cookie's secure flag.
     */
    public boolean isRuleEnabled(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).isSecure();
    }

    /**
     * Reads the cookie's value, the field setRuleLabel writes.
     */
    public String getRuleReplacement(int position) {
        return ((Cookie2) store.getCookies().elementAt(position)).getValue();
    }

    /**
     * Writes the cookie's value; getRuleReplacement reads it back.
     */
    public void setRuleLabel(int position, String value) {
        try {
            ((Cookie2) store.getCookies().elementAt(position)).setValue(value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's created value; setFolderPath writes it.
     */
    public String getFolderPath() {
        return store.getCreated();
    }

    public void setFolderPath(String created) {
        try {
            store.setCreated(created);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Removes the StringTriple at position from the store's mapping list; position is not
     * range-checked here.
     */
    public void removeMapping(int position) {
        store.getMappings().removeElementAt(position);
    }

    /**
     * Empties the store's mapping list, after which getMappingCount returns 0.
     */
    public void clearMappings() {
        store.getMappings().clear();
    }

    /**
     * Appends a default StringTriple; the pair and triple forms below pass their arguments to the
     * matching StringTriple constructors.
     */
    public void addMapping() {
        store.getMappings().add(new StringTriple());
    }

    public void addMappingPair(String authority, String alias) {
        store.getMappings().add(new StringTriple(authority, alias));
    }

    public void addMappingTriple(String authority, String alias, String certificate) {
        store.getMappings().add(new StringTriple(authority, alias, certificate));
    }

    /**
     * Size of the mapping list, the bound for every positional mapping accessor.
     */
    public int getMappingCount() {
        return store.getMappings().size();
    }

    /**
     * Reads the triple's third value; setMappingAlias writes the same slot.
     */
    public String getMappingAlias(int position) {
        return ((StringTriple) store.getMappings().elementAt(position)).getThird();
    }

    public void setMappingAlias(int position, String third) {
        try {
            ((StringTriple) store.getMappings().elementAt(position)).setThird(third);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the triple's first value; setMappingSource writes the same slot.
     */
    public String getMappingSource(int position) {
        return ((StringTriple) store.getMappings().elementAt(position)).getFirst();
    }

    public void setMappingSource(int position, String authority) {
        try {
            ((StringTriple) store.getMappings().elementAt(position)).setFirst(authority);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the triple's second value; setMappingDestination writes the same slot.
     */
    public String getMappingDestination(int position) {
        return ((StringTriple) store.getMappings().elementAt(position)).getSecond();
    }

    public void setMappingDestination(int position, String certificate) {
        try {
            ((StringTriple) store.getMappings().elementAt(position)).setSecond(certificate);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the raw depth code that getDepthName turns into a name.
     */
    public int getDepth() {
        return store.getDepth();
    }

    /**
     * Maps 0 to 3 to their names, for example 2 to IMMEDIATE_CHILDREN; any other stored code is
     * thrown wrapped.
     */
    public String getDepthName() {
        try {
            int code = getDepth();
            switch (code) {
                case DEPTH_UNSPECIFIED:
                    return "UNSPECIFIED";
                case DEPTH_RESOURCE_ONLY:
                    return "RESOURCE_ONLY";
                case DEPTH_IMMEDIATE_CHILDREN:
                    return "IMMEDIATE_CHILDREN";
                case DEPTH_INFINITY:
                    return "INFINITY";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setDepth(int searchDepth) {
        try {
            store.setDepth(searchDepth);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive, so "infinity" stores 3; null or an unknown name throws before the store is
     * touched.
     */
    public void setDepthName(String searchDepth) {
        try {
            if (searchDepth == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (searchDepth.equalsIgnoreCase("UNSPECIFIED")) {
                    setDepth(DEPTH_UNSPECIFIED);
                } else if (searchDepth.equalsIgnoreCase("RESOURCE_ONLY")) {
                    setDepth(DEPTH_RESOURCE_ONLY);
                } else if (searchDepth.equalsIgnoreCase("IMMEDIATE_CHILDREN")) {
                    setDepth(DEPTH_IMMEDIATE_CHILDREN);
                } else if (searchDepth.equalsIgnoreCase("INFINITY")) {
                    setDepth(DEPTH_INFINITY);
                } else {
                    throw new ProtocolException2("The Enum string value '" + searchDepth + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's description; setSearchBase writes it.
     */
    public String getSearchBase() {
        return store.getDescription();
    }

    public void setSearchBase(String description) {
        try {
            store.setDescription(description);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's display name; setBindDn writes it.
     */
    public String getBindDn() {
        return store.getDisplayName();
    }

    public void setBindDn(String displayName) {
        try {
            store.setDisplayName(displayName);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's duration; setCharset writes it.
     */
    public String getCharset() {
        return store.getDuration();
    }

    public void setCharset(String duration) {
        try {
            store.setDuration(duration);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's end time value; setLocale writes it.
     */
    public String getLocale() {
        return store.getDtEnd();
    }

    public void setLocale(String dtEnd) {
        try {
            store.setDtEnd(dtEnd);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's etag; setTimeZone writes it.
     */
    public String getTimeZone() {
        return store.getEtag();
    }

    public void setTimeZone(String etag) {
        try {
            store.setEtag(etag);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the store's event type code; this is separate from the mailbox filter read by
     * getItemFilter.
     */
    public int getItemType() {
        return store.getEventType();
    }

    public String getItemTypeName() {
        try {
            int code = getItemType();
            switch (code) {
                case ITEM_EVENT:
                    return "EVENT";
                case ITEM_TODO:
                    return "TODO";
                case ITEM_JOURNAL:
                    return "JOURNAL";
                case ITEM_FREE_BUSY:
                    return "FREE_BUSY";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setItemType(int eventType) {
        try {
            store.setEventType(eventType);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive; "ALL" is rejected here, because only the item filter names include it.
     */
    public void setItemTypeName(String eventType) {
        try {
            if (eventType == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (eventType.equalsIgnoreCase("EVENT")) {
                    setItemType(ITEM_EVENT);
                } else if (eventType.equalsIgnoreCase("TODO")) {
                    setItemType(ITEM_TODO);
                } else if (eventType.equalsIgnoreCase("JOURNAL")) {
                    setItemType(ITEM_JOURNAL);
                } else if (eventType.equalsIgnoreCase("FREE_BUSY")) {
                    setItemType(ITEM_FREE_BUSY);
                } else {
                    throw new ProtocolException2("The Enum string value '" + eventType + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Gives the store a new FirewallSettings; the proxy accessors below fetch the firewall on
     * every call, so they act on whatever object the store holds afterwards.
     */
    public void resetProxy() {
        try {
            store.setFirewall(new FirewallSettings());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the type from the store's current firewall object.
     */
    public int getProxyType() {
        return store.getFirewall().getType();
    }

    /**
     * Proxy codes have no named constants in this class: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5; any
     * other code is thrown wrapped.
     */
    public String getProxyTypeName() {
        try {
            int code = getProxyType();
            switch (code) {
                case 0:
                    return "NONE";
                case 1:
                    return "TUNNEL";
                case 2:
                    return "SOCKS4";
                case 3:
                    return "SOCKS5";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setProxyType(int type) {
        try {
            store.getFirewall().setType(type);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive inverse of getProxyTypeName, so "socks5" stores 3.
     */
    public void setProxyTypeName(String type) {
        try {
            if (type == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (type.equalsIgnoreCase("NONE")) {
                    setProxyType(0);
                } else if (type.equalsIgnoreCase("TUNNEL")) {
                    setProxyType(1);
                } else if (type.equalsIgnoreCase("SOCKS4")) {
                    setProxyType(2);
                } else if (type.equalsIgnoreCase("SOCKS5")) {
                    setProxyType(3);
                } else {
                    throw new ProtocolException2("The Enum string value '" + type + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the host from the current firewall object; setProxyHost writes it.
     */
    public String getProxyHost() {
        return store.getFirewall().getHost();
    }

    public void setProxyHost(String host) {
        try {
            store.getFirewall().setHost(host);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the user from the current firewall object; setProxyUser writes it.
     */
    public String getProxyUser() {
        return store.getFirewall().getUser();
    }

    public void setProxyUser(String user) {
        try {
            store.getFirewall().setUser(user);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the port from the current firewall object; setProxyPort writes it.
     */
    public int getProxyPort() {
        return store.getFirewall().getPort();
    }

    public void setProxyPort(int port) {
        try {
            store.getFirewall().setPort(port);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the password from the current firewall object; setProxyPassword writes it.
     */
    public String getProxyPassword() {
        return store.getFirewall().getPassword();
    }

    public void setProxyPassword(String password) {
        try {
            store.getFirewall().setPassword(password);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the raw redirect code that getRedirectName turns into a name.
     */
    public int getRedirect() {
        return store.getRedirect();
    }

    /**
     * Maps 0 to 2 to NEVER, ALWAYS and SAME_SCHEME; any other stored code is thrown wrapped.
     */
    public String getRedirectName() {
        try {
            int code = getRedirect();
            switch (code) {
                case REDIRECT_NEVER:
                    return "NEVER";
                case REDIRECT_ALWAYS:
                    return "ALWAYS";
                case REDIRECT_SAME_SCHEME:
                    return "SAME_SCHEME";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setRedirect(int status) {
        try {
            store.setRedirect(status);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive, so "same_scheme" stores 2; null or an unknown name throws before the store
     * is touched.
     */
    public void setRedirectName(String status) {
        try {
            if (status == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (status.equalsIgnoreCase("NEVER")) {
                    setRedirect(REDIRECT_NEVER);
                } else if (status.equalsIgnoreCase("ALWAYS")) {
                    setRedirect(REDIRECT_ALWAYS);
                } else if (status.equalsIgnoreCase("SAME_SCHEME")) {
                    setRedirect(REDIRECT_SAME_SCHEME);
                } else {
                    throw new ProtocolException2("The Enum string value '" + status + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Size of the store's free-busy period list; this class has no way to add or remove entries
     * there.
     */
    public int getOptionCount() {
        return store.getFreeBusyPeriods().size();
    }

    /**
     * Casts the element to Pair and returns its second value, while getOptionValue returns the
     * first.
     */
    public String getOptionName(int position) {
        return ((Pair) store.getFreeBusyPeriods().elementAt(position)).getSecond();
    }

    public String getOptionValue(int position) {
        return ((Pair) store.getFreeBusyPeriods().elementAt(position)).getFirst();
    }

    /**
     * Read-only here; no setter exists in this class.
     */
    public boolean isAllowAnonymous() {
        return store.isAllowAnonymous();
    }

    /**
     * Reads the store's last-modified value; setEncoding writes it.
     */
    public String getEncoding() {
        return store.getLastModified();
    }

    public void setEncoding(String lastModified) {
        try {
            store.setLastModified(lastModified);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads and writes the store's subject directly.
     */
    public String getSubject() {
        return store.getSubject();
    }

    public void setSubject(String subject) {
        try {
            store.setSubject(subject);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads and writes the store's location; the constructor starts it empty.
     */
    public String getLocation() {
        return store.getLocation();
    }

    public void setLocation(String location) {
        try {
            store.setLocation(location);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Gives the store a new ProxySettings2; the sort accessors below fetch the connection on every
     * call, so they act on whatever object the store holds afterwards.
     */
    public void resetFilter() {
        try {
            store.setConnection(new ProxySettings2());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the connection's token; setSortField writes it.
     */
    public String getSortField() {
        return store.getConnection().getToken();
    }

    public void setSortField(String field) {
        try {
            store.getConnection().setToken(field);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the connection's password; setSortOrder writes it.
     */
    public String getSortOrder() {
        return store.getConnection().getPassword();
    }

    public void setSortOrder(String order) {
        try {
            store.getConnection().setPassword(order);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the connection's user; setSortKey writes it.
     */
    public String getSortKey() {
        return store.getConnection().getUser();
    }

    public void setSortKey(String key) {
        try {
            store.getConnection().setUser(key);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the connection's port; setSortLimit writes it.
     */
    public int getSortLimit() {
        return store.getConnection().getPort();
    }

    public void setSortLimit(int limit) {
        try {
            store.getConnection().setPort(limit);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the connection's host; setSortTag writes it.
     */
    public String getSortTag() {
        return store.getConnection().getHost();
    }

    public void setSortTag(String tag) {
        try {
            store.getConnection().setHost(tag);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's organizer; setBodyEncoding writes it.
     */
    public String getBodyEncoding() {
        return store.getOrganizer();
    }

    public void setBodyEncoding(String organizer) {
        try {
            store.setOrganizer(organizer);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads and writes the store's callback URL.
     */
    public String getCallbackUrl() {
        return store.getCallbackUrl();
    }

    public void setCallbackUrl(String sequence) {
        try {
            store.setCallbackUrl(sequence);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Size of the store's header list; this class has no way to add or remove headers, so the
     * positional accessors only change existing entries.
     */
    public int getHeaderCount() {
        return store.getHeaders().size();
    }

    /**
     * Casts the element to NameValuePair5 and returns its name; setHeaderKey writes the same
     * field.
     */
    public String getHeaderKey(int position) {
        return ((NameValuePair5) store.getHeaders().elementAt(position)).getName();
    }

    public void setHeaderKey(int position, String name) {
        try {
            ((NameValuePair5) store.getHeaders().elementAt(position)).setName(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the header's value; setHeaderValue writes the same field.
     */
    public String getHeaderValue(int position) {
        return ((NameValuePair5) store.getHeaders().elementAt(position)).getValue();
    }

    public void setHeaderValue(int position, String value) {
        try {
            ((NameValuePair5) store.getHeaders().elementAt(position)).setValue(value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads and writes the store's template; the constructor starts it empty.
     */
    public String getTemplate() {
        return store.getTemplate();
    }

    public void setTemplate(String authorization) {
        try {
            store.setTemplate(authorization);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's priority; setMaxResults writes it.
     */
    public int getMaxResults() {
        return store.getPriority();
    }

    public void setMaxResults(int priority) {
        try {
            store.setPriority(priority);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Hands a new default ConnectionSettings4 to setServer; the server accessors below fetch the
     * server on every call.
     */
    public void addServer() {
        try {
            store.setServer(new ConnectionSettings4());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Same as addServer, but the new object is built from host and port.
     */
    public void addServerNamed(String host, int port) {
        try {
            store.setServer(new ConnectionSettings4(host, port));
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Same as addServer, but the new object is built from all four arguments.
     */
    public void addServerFull(String host, int port, String user, String proxyServer) {
        try {
            store.setServer(new ConnectionSettings4(host, port, user, proxyServer));
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the auth scheme code of the store's current server object.
     */
    public int getServerAuthType() {
        return store.getServer().getAuthScheme();
    }

    /**
     * Covers codes 0 to 5 only; 6, AUTH_OAUTH at client level, is thrown wrapped here.
     */
    public String getServerAuthTypeName() {
        try {
            int code = getServerAuthType();
            switch (code) {
                case 0:
                    return "BASIC";
                case 1:
                    return "DIGEST";
                case 2:
                    return "PROPRIETARY";
                case 3:
                    return "NONE";
                case 4:
                    return "NTLM";
                case 5:
                    return "NEGOTIATE";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setServerAuthType(int authScheme) {
        try {
            store.getServer().setAuthScheme(authScheme);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive inverse of getServerAuthTypeName; "OAUTH" is rejected even though
     * setAuthTypeName accepts it.
     */
    public void setServerAuthTypeName(String authScheme) {
        try {
            if (authScheme == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (authScheme.equalsIgnoreCase("BASIC")) {
                    setServerAuthType(0);
                } else if (authScheme.equalsIgnoreCase("DIGEST")) {
                    setServerAuthType(1);
                } else if (authScheme.equalsIgnoreCase("PROPRIETARY")) {
                    setServerAuthType(2);
                } else if (authScheme.equalsIgnoreCase("NONE")) {
                    setServerAuthType(3);
                } else if (authScheme.equalsIgnoreCase("NTLM")) {
                    setServerAuthType(4);
                } else if (authScheme.equalsIgnoreCase("NEGOTIATE")) {
                    setServerAuthType(5);
                } else {
                    throw new ProtocolException2("The Enum string value '" + authScheme + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the server object's password; setServerUser writes that field.
     */
    public String getServerUser() {
        return store.getServer().getPassword();
    }

    public void setServerUser(String password) {
        try {
            store.getServer().setPassword(password);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the server object's port; setServerPort writes it.
     */
    public int getServerPort() {
        return store.getServer().getPort();
    }

    public void setServerPort(int port) {
        try {
            store.getServer().setPort(port);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the server object's proxy server; setServerPassword writes that field.
     */
    public String getServerPassword() {
        return store.getServer().getProxyServer();
    }

    public void setServerPassword(String proxyServer) {
        try {
            store.getServer().setProxyServer(proxyServer);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the server object's user; setServerDomain writes that field.
     */
    public String getServerDomain() {
        return store.getServer().getUser();
    }

    public void setServerDomain(String user) {
        try {
            store.getServer().setUser(user);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Hands a new StringRecord to the store; the five credential accessors below act on whatever
     * getCredential returns afterwards.
     */
    public void addCredential() {
        try {
            store.setCredential(new StringRecord());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the record's first value; setCredentialName writes it.
     */
    public String getCredentialName() {
        return store.getCredential().getFirst();
    }

    public void setCredentialName(String first) {
        try {
            store.getCredential().setFirst(first);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the record's second value; setCredentialSecret writes it.
     */
    public String getCredentialSecret() {
        return store.getCredential().getSecond();
    }

    public void setCredentialSecret(String second) {
        try {
            store.getCredential().setSecond(second);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the record's third value; setCredentialRealm writes it.
     */
    public String getCredentialRealm() {
        return store.getCredential().getThird();
    }

    public void setCredentialRealm(String third) {
        try {
            store.getCredential().setThird(third);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the record's fourth value; setCredentialToken writes it.
     */
    public String getCredentialToken() {
        return store.getCredential().getFourth();
    }

    public void setCredentialToken(String fourth) {
        try {
            store.getCredential().setFourth(fourth);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the record's fifth value; setCredentialScope writes it.
     */
    public String getCredentialScope() {
        return store.getCredential().getFifth();
    }

    public void setCredentialScope(String fifth) {
        try {
            store.getCredential().setFifth(fifth);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Hands a new Mailbox to the store; the mailbox accessors below act on whatever getMailbox
     * returns afterwards.
     */
    public void addMailbox() {
        try {
            store.setMailbox(new Mailbox());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's alarm end; setMailboxName writes it.
     */
    public String getMailboxName() {
        return store.getMailbox().getAlarmEnd();
    }

    public void setMailboxName(String name) {
        try {
            store.getMailbox().setAlarmEnd(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's alarm start; setMailboxPath writes it.
     */
    public String getMailboxPath() {
        return store.getMailbox().getAlarmStart();
    }

    public void setMailboxPath(String path) {
        try {
            store.getMailbox().setAlarmStart(path);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads and writes the mailbox's uid, separate from the store-level uid used by
     * getSessionRefresh.
     */
    public String getMailboxUid() {
        return store.getMailbox().getUid();
    }

    public void setMailboxUid(String uid) {
        try {
            store.getMailbox().setUid(uid);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's end value; setMailboxSize writes it.
     */
    public String getMailboxSize() {
        return store.getMailbox().getEnd();
    }

    public void setMailboxSize(String size) {
        try {
            store.getMailbox().setEnd(size);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's filter type, not the store's event type that getItemType returns.
     */
    public int getItemFilter() {
        return store.getMailbox().getFilterType();
    }

    /**
     * Uses the item type names plus 4 for ALL; any code outside 0 to 4 is thrown wrapped.
     */
    public String getItemFilterName() {
        try {
            int code = getItemFilter();
            switch (code) {
                case 0:
                    return "EVENT";
                case 1:
                    return "TODO";
                case 2:
                    return "JOURNAL";
                case 3:
                    return "FREE_BUSY";
                case 4:
                    return "ALL";
                default:
                    throw new ProtocolException2("The Enum value '" + code + "' is invalid.");
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setItemFilter(int filter) {
        try {
            store.getMailbox().setFilterType(filter);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Case-insensitive, so "all" stores 4; null or an unknown name throws before the mailbox is
     * touched.
     */
    public void setItemFilterName(String filter) {
        try {
            if (filter == null) {
                throw new ProtocolException2("The Enum string value can't be null.");
            } else {
                if (filter.equalsIgnoreCase("EVENT")) {
                    setItemFilter(0);
                } else if (filter.equalsIgnoreCase("TODO")) {
                    setItemFilter(1);
                } else if (filter.equalsIgnoreCase("JOURNAL")) {
                    setItemFilter(2);
                } else if (filter.equalsIgnoreCase("FREE_BUSY")) {
                    setItemFilter(3);
                } else if (filter.equalsIgnoreCase("ALL")) {
                    setItemFilter(4);
                } else {
                    throw new ProtocolException2("The Enum string value '" + filter + "' is invalid.");
                }
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's property filters; setMailboxTag writes them.
     */
    public String getMailboxTag() {
        return store.getMailbox().getPropertyFilters();
    }

    public void setMailboxTag(String tag) {
        try {
            store.getMailbox().setPropertyFilters(tag);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's recurrence end; setMailboxSender writes it.
     */
    public String getMailboxSender() {
        return store.getMailbox().getRecurEnd();
    }

    public void setMailboxSender(String sender) {
        try {
            store.getMailbox().setRecurEnd(sender);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's recurrence start; setMailboxRecipient writes it.
     */
    public String getMailboxRecipient() {
        return store.getMailbox().getRecurStart();
    }

    public void setMailboxRecipient(String recipient) {
        try {
            store.getMailbox().setRecurStart(recipient);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's return-data flag; setMailboxSearchable writes it.
     */
    public boolean isMailboxSearchable() {
        return store.getMailbox().returnsData();
    }

    public void setMailboxSearchable(boolean searchable) {
        try {
            store.getMailbox().setReturnData(searchable);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's start value; setMailboxSubject writes it.
     */
    public String getMailboxSubject() {
        return store.getMailbox().getStart();
    }

    public void setMailboxSubject(String subject) {
        try {
            store.getMailbox().setStart(subject);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the mailbox's extra XML; setMailboxMessage writes it.
     */
    public String getMailboxMessage() {
        return store.getMailbox().getExtraXml();
    }

    public void setMailboxMessage(String message) {
        try {
            store.getMailbox().setExtraXml(message);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's sequence; setMaxItems writes it, and the constructor starts it at 0.
     */
    public int getMaxItems() {
        return store.getSequence();
    }

    public void setMaxItems(int sequence) {
        try {
            store.setSequence(sequence);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's start time value; setPrincipal writes it.
     */
    public String getPrincipal() {
        return store.getDtStart();
    }

    public void setPrincipal(String dtStart) {
        try {
            store.setDtStart(dtStart);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's status; setSearchPath writes it.
     */
    public String getSearchPath() {
        return store.getStatus();
    }

    public void setSearchPath(String status) {
        try {
            store.setStatus(status);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Read-only here; no matching setter exists in this class.
     */
    public String getCookieName() {
        return store.getCookieName();
    }

    /**
     * Reads the store's summary; setCookieDomain writes it.
     */
    public String getCookieDomain() {
        return store.getSummary();
    }

    public void setCookieDomain(String summary) {
        try {
            store.setSummary(summary);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's timeout; setRetryCount writes it, and the constructor starts it at 60.
     */
    public int getRetryCount() {
        return store.getTimeout();
    }

    public void setRetryCount(int timeout) {
        try {
            store.setTimeout(timeout);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store's timestamp value; setUserAgent writes it.
     */
    public String getUserAgent() {
        return store.getDtStamp();
    }

    public void setUserAgent(String dtStamp) {
        try {
            store.setDtStamp(dtStamp);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Hands a new Session to the store; the session accessors below, up to getSessionLabel, act on
     * whatever getSession returns afterwards.
     */
    public void addSession() {
        try {
            store.setSession(new Session());
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's daylight name; setSessionId writes it.
     */
    public String getSessionId() {
        return store.getSession().getDaylightName();
    }

    public void setSessionId(String id) {
        try {
            store.getSession().setDaylightName(id);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's daylight offset-from value; setSessionToken writes it.
     */
    public String getSessionToken() {
        return store.getSession().getDaylightOffsetFrom();
    }

    public void setSessionToken(String token) {
        try {
            store.getSession().setDaylightOffsetFrom(token);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's daylight offset-to value; setSessionUser writes it.
     */
    public String getSessionUser() {
        return store.getSession().getDaylightOffsetTo();
    }

    public void setSessionUser(String user) {
        try {
            store.getSession().setDaylightOffsetTo(user);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's daylight rule; setSessionNonce writes it.
     */
    public String getSessionNonce() {
        return store.getSession().getDaylightRule();
    }

    public void setSessionNonce(String nonce) {
        try {
            store.getSession().setDaylightRule(nonce);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's daylight start; setSessionKey writes it.
     */
    public String getSessionKey() {
        return store.getSession().getDaylightStart();
    }

    public void setSessionKey(String key) {
        try {
            store.getSession().setDaylightStart(key);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session object's last-modified value, not the store-level one behind getEncoding.
     */
    public String getSessionSecret() {
        return store.getSession().getLastModified();
    }

    public void setSessionSecret(String secret) {
        try {
            store.getSession().setLastModified(secret);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's standard name; setSessionTicket writes it.
     */
    public String getSessionTicket() {
        return store.getSession().getStandardName();
    }

    public void setSessionTicket(String ticket) {
        try {
            store.getSession().setStandardName(ticket);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's standard offset-from value; setSessionCookie writes it.
     */
    public String getSessionCookie() {
        return store.getSession().getStandardOffsetFrom();
    }

    public void setSessionCookie(String cookie) {
        try {
            store.getSession().setStandardOffsetFrom(cookie);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's standard offset-to value; setSessionHost writes it.
     */
    public String getSessionHost() {
        return store.getSession().getStandardOffsetTo();
    }

    public void setSessionHost(String host) {
        try {
            store.getSession().setStandardOffsetTo(host);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's standard rule; setSessionExpiry writes it.
     */
    public String getSessionExpiry() {
        return store.getSession().getStandardRule();
    }

    public void setSessionExpiry(String expiry) {
        try {
            store.getSession().setStandardRule(expiry);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's standard start; setSessionScope writes it.
     */
    public String getSessionScope() {
        return store.getSession().getStandardStart();
    }

    public void setSessionScope(String scope) {
        try {
            store.getSession().setStandardStart(scope);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's time zone id; setSessionName writes it.
     */
    public String getSessionName() {
        return store.getSession().getTzId();
    }

    public void setSessionName(String name) {
        try {
            store.getSession().setTzId(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the session's time zone URL; setSessionLabel writes it.
     */
    public String getSessionLabel() {
        return store.getSession().getTzUrl();
    }

    public void setSessionLabel(String label) {
        try {
            store.getSession().setTzUrl(label);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Unlike the accessors above, this reads the store's transp value, not a session field, so it
     * works without addSession.
     */
    public String getSessionTag() {
        return store.getTransp();
    }

    public void setSessionTag(String transp) {
        try {
            store.setTransp(transp);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Reads the store-level uid; setSessionRefresh writes it.
     */
    public String getSessionRefresh() {
        return store.getUid();
    }

    public void setSessionRefresh(String uid) {
        try {
            store.setUid(uid);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Read-only store URL; no setter exists in this class.
     */
    public String getSessionLimit() {
        return store.getUrl();
    }

    /**
     * Reads and writes the store's session query, which the constructor starts empty.
     */
    public String getSessionQuery() {
        return store.getSessionQuery();
    }

    public void setSessionQuery(String authorization) {
        try {
            store.setSessionQuery(authorization);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Passes the name and value to the store unchanged, as do the other property calls below.
     */
    public void setProperty(String name, String value) {
        try {
            store.setProperty(name, value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Forwards to addCustomProperty; getCustomProperty reads by name through the store's own
     * lookup.
     */
    public void setExtraProperty(String name, String value) {
        try {
            store.addCustomProperty(name, value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public String getCustomProperty(String name) {
        try {
            return store.getCustomProperty(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setDefaultProperty(String name, String value) {
        try {
            store.setDefaultProperty(name, value);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Runs the store's createCalendar with the given name.
     */
    public void setLegacyOption(String name) {
        try {
            store.createCalendar(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setAlternateOption(String name) {
        try {
            store.setAlternateOption(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls the store's reset; the store object itself stays the same instance.
     */
    public void resetStore() {
        try {
            store.reset();
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the text produced by exportCalendar.
     */
    public String getLastSync() {
        try {
            return store.exportCalendar();
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls getCalendar and discards its return value.
     */
    public void setLocalPath(String fileName) {
        try {
            store.getCalendar(fileName);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls sendOptions with the given argument.
     */
    public void setRemotePath(String alias) {
        try {
            store.sendOptions(alias);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls queryCalendar with the given name.
     */
    public void setRemoteName(String name) {
        try {
            store.queryCalendar(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls queryFreeBusy with the given argument.
     */
    public void setRemoteHost(String alias) {
        try {
            store.queryFreeBusy(alias);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Hands the argument to setCalendarText.
     */
    public void setRemoteKey(String certificate) {
        try {
            store.setCalendarText(certificate);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Forwards to the store's clearCache.
     */
    public void clearCache() {
        try {
            store.clearCache();
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setCacheDir(String name) {
        try {
            store.setCacheDir(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setCacheEntry(String entry, String name) {
        try {
            store.setCacheEntry(entry, name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Calls putCalendar with the given name.
     */
    public void setCacheKey(String name) {
        try {
            store.putCalendar(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Forwards to the store's clearSessionData.
     */
    public void clearSessionData() {
        try {
            store.clearSessionData();
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setCacheLocation(String name) {
        try {
            store.setCacheLocation(name);
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * The only method that checks store for null before use.
     */
    public void close() {
        try {
            if (store != null) {
                store.close();
            }
        } catch (ProtocolException2 e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Relays to onMessage; every relay below drops the call when listener is null.
     */
    public void addCodeMessage(int code, String message) {
        if (listener != null) {
            listener.onMessage(code, message);
        }
    }

    /**
     * Relays to onNamedMessage.
     */
    public void addNamedCode(String name, int code, String message) {
        if (listener != null) {
            listener.onNamedMessage(name, code, message);
        }
    }

    /**
     * Relays to onWarning.
     */
    public void setCodeMessage(int code, String message) {
        if (listener != null) {
            listener.onWarning(code, message);
        }
    }

    /**
     * Relays to the listener's onCode, while this class's own onCode relays to onCount.
     */
    public void clearCode(int code) {
        if (listener != null) {
            listener.onCode(code);
        }
    }

    /**
     * Relays to onError.
     */
    public void replaceCodeMessage(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Relays to onElement; same name as the no-argument addEntry, which appends an alarm instead.
     */
    public void addEntry(String entryType, String entry, String value, String extra) {
        if (listener != null) {
            listener.onElement(entryType, entry, value, extra);
        }
    }

    /**
     * Relays to onAttribute; it does not touch the alarm list.
     */
    public void addEntry(String name, String value) {
        if (listener != null) {
            listener.onAttribute(name, value);
        }
    }

    /**
     * Relays to onValue.
     */
    public void setEntry(String name, String value) {
        if (listener != null) {
            listener.onValue(name, value);
        }
    }

    /**
     * Relays the flags array to onFlags unchanged.
     */
    public void addFlagged(String entryType, boolean[] flags) {
        if (listener != null) {
            listener.onFlags(entryType, flags);
        }
    }

    /**
     * Relays all six arguments to onDetail in the same order.
     */
    public void addFullEntry(String entryType, String entry, String value, String extra, String hash,
                             boolean active) {
        if (listener != null) {
            listener.onDetail(entryType, entry, value, extra, hash, active);
        }
    }

    /**
     * Relays to the listener's onCount, not to its onCode.
     */
    public void onCode(int code) {
        if (listener != null) {
            listener.onCount(code);
        }
    }

    /**
     * Relays to onIndexedValue.
     */
    public void setNamedCode(String name, int code, String message) {
        if (listener != null) {
            listener.onIndexedValue(name, code, message);
        }
    }

    /**
     * Relays the operation, both counts and the data array to onBinary unchanged.
     */
    public void onData(int operation, long totalBytes, int bytesProcessed, byte[] data) {
        if (listener != null) {
            listener.onBinary(operation, totalBytes, bytesProcessed, data);
        }
    }
}
