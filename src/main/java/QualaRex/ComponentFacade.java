/*
 * Exposes one flat set of named properties over a DefaultParser engine, which the constructor
 * builds with this object passed for both of its arguments and then seeds with defaults. Each
 * accessor forwards to one of three targets: an engine property, an element of one of the engine's
 * indexed lists, or a sub-object the engine holds. The add methods put a newly built sub-object
 * into the engine, and the accessors after them work on it. Integer-coded settings also have name
 * accessors that translate through case-insensitive if-chains. Checked CodedException2 failures
 * come out as SettingRuntimeException, and the fireEvent methods pass events to an optional
 * AttributeVisitor.
 */
package QualaRex;

/**
 * Public names are not the engine names they reach: getUser reads attendees, getPassword reads
 * domain, and getDomain reads categories. The forwarding call inside each method, not the public
 * name, tells what a property holds and which other accessors share that storage.
 */
public class ComponentFacade
        implements DuplexChannel {

    /**
     * Codes for getAuthScheme and setAuthScheme. getAuthSchemeName and setAuthSchemeName translate
     * exactly these seven values, 0 to 6, and a stored value outside that range makes
     * getAuthSchemeName throw.
     */
    public final static int SCHEME_BASIC = 0;
    public final static int SCHEME_DIGEST = 1;
    public final static int SCHEME_PROPRIETARY = 2;
    public final static int SCHEME_NONE = 3;
    public final static int SCHEME_NTLM = 4;
    public final static int SCHEME_NEGOTIATE = 5;
    public final static int SCHEME_OAUTH = 6;
    /**
     * Codes for getMode and setMode, which reach the engine's depth property. Only 0 to 3 have
     * names in getModeName and setModeName.
     */
    public final static int DEPTH_UNSPECIFIED = 0;
    public final static int DEPTH_RESOURCE_ONLY = 1;
    public final static int DEPTH_IMMEDIATE_CHILDREN = 2;
    public final static int DEPTH_INFINITY = 3;
    /**
     * Codes for the engine event type that getRetryCount and setRetryCount reach. getCalendarType
     * and setCalendarType name only these four values.
     */
    public final static int CALENDAR_EVENT = 0;
    public final static int CALENDAR_TODO = 1;
    public final static int CALENDAR_JOURNAL = 2;
    public final static int CALENDAR_FREE_BUSY = 3;
    /**
     * Codes for getRedirectMode and setRedirectMode. Only 0 to 2 have names in the two redirect
     * name accessors.
     */
    public final static int REDIRECT_NEVER = 0;
    public final static int REDIRECT_ALWAYS = 1;
    public final static int REDIRECT_SAME_SCHEME = 2;

    /**
     * The single engine behind every accessor. It is assigned only in the constructor, so every
     * method here works on the same engine state. closeSession is the only method that tests it
     * for null.
     */
    private DefaultParser engine = null;
    /**
     * Receiver for the fireEvent methods. Null means events are dropped. It is set by the
     * one-argument constructor or by setListener.
     */
    private AttributeVisitor listener = null;

    /**
     * Same as passing a null listener, so fireEvent calls do nothing until setListener supplies a
     * receiver.
     */
    public ComponentFacade() {
        this(null);
    }

    /**
     * Builds the engine with this facade as both constructor arguments, then writes a default into
     * each scalar engine property listed below. The defaults are empty strings and zero, except a
     * timeout of 60. The zeros match SCHEME_BASIC, DEPTH_UNSPECIFIED, CALENDAR_EVENT and
     * REDIRECT_NEVER in the constants above.
     */
    public ComponentFacade(AttributeVisitor listener) {
        this.listener = listener;
        try {
            // Defaults are applied while the engine is flagged as initializing
            engine = new DefaultParser(this, this);
            // The flag is raised before the first setter and lowered only after the try block. It
            // is therefore cleared whether the default sequence finishes or stops early.
            engine.initializing = true;
            engine.setFlag(false);
            engine.setAttendees("");
            engine.setDomain("");
            engine.setAuthType(0);
            engine.setCategories("");
            engine.setClassification("");
            engine.setCompleted("");
            engine.setCreated("");
            engine.setDepth(0);
            engine.setDescription("");
            engine.setDisplayName("");
            engine.setDuration("");
            engine.setDtEnd("");
            engine.setEtag("");
            engine.setEventType(0);
            engine.setRedirect(0);
            engine.setLastModified("");
            engine.setLocation("");
            engine.setOrganizer("");
            engine.setTemplate("");
            engine.setPriority(0);
            engine.setSequence(0);
            engine.setDtStart("");
            engine.setStatus("");
            engine.setSummary("");
            // The only default that is neither zero nor empty. It seeds the value
            // getTimeoutSeconds and setTimeoutSeconds reach with 60.
            engine.setTimeout(60);
            engine.setDtStamp("");
            engine.setTransp("");
            engine.setUid("");
            engine.setSessionQuery("");
        } catch (CodedException2 e) {
        }
        // A CodedException2 from any default setter lands in the empty catch above. That skips the
        // setter calls after it in the list and throws nothing to the caller, and construction
        // continues here.
        engine.initializing = false;
    }

    /**
     * Replaces the receiver for all later fireEvent calls. Passing null turns event forwarding
     * off.
     */
    public void setListener(AttributeVisitor attributeVisitor) {
        this.listener = attributeVisitor;
    }

    /**
     * Removes the alarm at ndx from the engine's alarm list. Entries after it move down one
     * position, so an index a caller held for a later entry now points one entry further on.
     */
    public void removeEntry(int ndx) {
        engine.getAlarms().removeElementAt(ndx);
    }

    /**
     * Empties the alarm list. After this, every index-based entry accessor has no valid ndx until
     * addEntry adds an alarm again.
     */
    public void clearEntries() {
        engine.getAlarms().clear();
    }

    /**
     * Appends an Alarm built with its no-argument constructor. Right after the call, its index is
     * getEntryCount() minus one.
     */
    public void addEntry() {
        engine.getAlarms().add(new Alarm());
    }

    /**
     * Appends an Alarm built from desc and action. Example: on an empty list, addEntry("x", 2)
     * puts the alarm at index 0, and getEntryFlag(0) then reads that alarm's action.
     */
    public void addEntry(String desc, int action) {
        engine.getAlarms().add(new Alarm(desc, action));
    }

    /**
     * Size of the engine's alarm list. It bounds the valid ndx for every entry accessor to 0
     * through count minus one.
     */
    public int getEntryCount() {
        return engine.getAlarms().size();
    }

    public int getEntryFlag(int ndx) {
        // The cast assumes every element is an Alarm. Only the addEntry overloads add
        // elements here, and they add nothing else.
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getAction();
    }

    /**
     * Writes the alarm's action. A CodedException2 from Alarm.setAction is rethrown as
     * SettingRuntimeException. That type must be unchecked, since this method declares no throws
     * clause.
     */
    public void setEntryFlag(int ndx, int nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setAction(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the attachment of the alarm at ndx. Getters in this group do no wrapping, so an
     * out-of-range ndx fails straight from the list lookup.
     */
    public String getEntryName(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getAttachment();
    }

    /**
     * Writes the alarm's attachment, the member getEntryName reads. Only CodedException2 is
     * converted; any other exception passes through unchanged.
     */
    public void setEntryName(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setAttachment(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryValue and setEntryValue both reach the alarm's format type.
     */
    public String getEntryValue(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getFormatType();
    }

    public void setEntryValue(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setFormatType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryLabel and setEntryLabel both reach the alarm's duration string.
     */
    public String getEntryLabel(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getDuration();
    }

    public void setEntryLabel(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setDuration(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryTag and setEntryTag both reach the alarm's description.
     */
    public String getEntryTag(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getDescription();
    }

    public void setEntryTag(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setDescription(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryNote and setEntryNote both reach the alarm's attendee.
     */
    public String getEntryNote(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getAttendee();
    }

    public void setEntryNote(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setAttendee(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryCode and setEntryCode reach the alarm's repeat value as an int. No range check is
     * made here.
     */
    public int getEntryCode(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getRepeat();
    }

    public void setEntryCode(int ndx, int nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setRepeat(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryText and setEntryText both reach the alarm's summary.
     */
    public String getEntryText(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getSummary();
    }

    public void setEntryText(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setSummary(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getEntryData and setEntryData both reach the alarm's trigger string.
     */
    public String getEntryData(int ndx) {
        return ((Alarm) engine.getAlarms().elementAt(ndx)).getTrigger();
    }

    public void setEntryData(int ndx, String nv) {
        try {
            ((Alarm) engine.getAlarms().elementAt(ndx)).setTrigger(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getUser and setUser reach the engine's attendees value, which the constructor seeds with an
     * empty string.
     */
    public String getUser() {
        return engine.getAttendees();
    }

    public void setUser(String nv) {
        try {
            engine.setAttendees(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getPassword and setPassword reach the engine's domain property. The public getDomain below
     * reaches categories instead, so these two public names don't share storage.
     */
    public String getPassword() {
        return engine.getDomain();
    }

    public void setPassword(String nv) {
        try {
            engine.setDomain(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the raw code with no range check. Only getAuthSchemeName rejects values outside 0 to
     * 6.
     */
    public int getAuthScheme() {
        return engine.getAuthType();
    }

    /**
     * Tests the stored code against the SCHEME_ constants in order. Example: a stored 4 fails the
     * first four tests and returns "NTLM". A stored 7 matches none, so the CodedException2 thrown
     * below is caught by this same try and rethrown as SettingRuntimeException.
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

    /**
     * Passes the code to the engine as given, so accepting or refusing a value such as 9 is left
     * to the engine. The name-based setter below only ever passes 0 to 6.
     */
    public void setAuthScheme(int authScheme) {
        try {
            engine.setAuthType(authScheme);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Matches names without regard to case, so "ntlm" and "Ntlm" both store SCHEME_NTLM, which is
     * 4. A null or unknown name throws CodedException2 inside the try, and the caller receives it
     * as SettingRuntimeException.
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

    /**
     * getDomain and setDomain reach the engine's categories property, seeded empty by the
     * constructor.
     */
    public String getDomain() {
        return engine.getCategories();
    }

    public void setDomain(String nv) {
        try {
            engine.setCategories(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRealm and setRealm reach the engine's classification property.
     */
    public String getRealm() {
        return engine.getClassification();
    }

    public void setRealm(String nv) {
        try {
            engine.setClassification(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getWorkstation and setWorkstation reach the engine's completed property.
     */
    public String getWorkstation() {
        return engine.getCompleted();
    }

    public void setWorkstation(String nv) {
        try {
            engine.setCompleted(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * isSecure and setSecure reach the engine's enabled flag. The constructor's default list has
     * no setEnabled call, so its starting value is whatever the engine holds.
     */
    public boolean isSecure() {
        return engine.isEnabled();
    }

    public void setSecure(boolean nv) {
        try {
            engine.setEnabled(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The "header" methods work on the engine's cookie list, whose elements are cast to Cookie2.
     * Removing one shifts the index of each later element down by one.
     */
    public void removeHeader(int ndx) {
        engine.getCookies().removeElementAt(ndx);
    }

    public void clearHeaders() {
        engine.getCookies().clear();
    }

    /**
     * Appends a Cookie2 made with no arguments. The new element sits at index getHeaderCount()
     * minus one.
     */
    public void addHeader() {
        engine.getCookies().add(new Cookie2());
    }

    /**
     * Appends a Cookie2 built from nv and na, passed to its constructor in that order.
     */
    public void addHeader(String nv, String na) {
        engine.getCookies().add(new Cookie2(nv, na));
    }

    /**
     * Bounds the ndx accepted by every header accessor to 0 through count minus one.
     */
    public int getHeaderCount() {
        return engine.getCookies().size();
    }

    /**
     * getHeaderName reads the cookie's domain. The header accessors below each reach a single
     * Cookie2 member.
     */
    public String getHeaderName(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).getDomain();
    }

    /**
     * Reads the cookie's expires value.
     */
    public String getHeaderValue(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).getExpires();
    }

    /**
     * Reads the cookie's name.
     */
    public String getHeaderPrefix(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).getName();
    }

    /**
     * The value goes to Cookie2.setName. getHeaderPrefix is the accessor that reads that member.
     */
    public void setHeaderValue(int ndx, String nv) {
        try {
            ((Cookie2) engine.getCookies().elementAt(ndx)).setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the cookie's path.
     */
    public String getHeaderDescription(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).getPath();
    }

    /**
     * Reads the cookie's secure flag. This class has no setter for it.
     */
    public boolean isHeaderEnabled(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).isSecure();
    }

    /**
     * getHeaderRaw and setHeaderRaw both reach the cookie's value.
     */
    public String getHeaderRaw(int ndx) {
        return ((Cookie2) engine.getCookies().elementAt(ndx)).getValue();
    }

    public void setHeaderRaw(int ndx, String nv) {
        try {
            ((Cookie2) engine.getCookies().elementAt(ndx)).setValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getCharset and setCharset reach the engine's created property.
     */
    public String getCharset() {
        return engine.getCreated();
    }

    public void setCharset(String nv) {
        try {
            engine.setCreated(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The "cookie" methods work on the engine's mappings list of StringTriple elements, not on the
     * cookie list that the header methods use.
     */
    public void removeCookie(int ndx) {
        engine.getMappings().removeElementAt(ndx);
    }

    public void clearCookies() {
        engine.getMappings().clear();
    }

    /**
     * Appends an empty StringTriple. The two- and three-argument overloads below pass their
     * strings to the matching StringTriple constructors in the order given.
     */
    public void addCookie() {
        engine.getMappings().add(new StringTriple());
    }

    public void addCookie(String nv, String na) {
        engine.getMappings().add(new StringTriple(nv, na));
    }

    public void addCookie(String nv, String na, String np) {
        engine.getMappings().add(new StringTriple(nv, na, np));
    }

    /**
     * Bounds the ndx accepted by the cookie accessors to 0 through count minus one.
     */
    public int getCookieCount() {
        return engine.getMappings().size();
    }

    /**
     * The cookie name, path and domain reach the triple's third, first and second slots in that
     * order, so the public order does not follow the slot order.
     */
    public String getCookieName(int ndx) {
        return ((StringTriple) engine.getMappings().elementAt(ndx)).getThird();
    }

    public void setCookieName(int ndx, String nv) {
        try {
            ((StringTriple) engine.getMappings().elementAt(ndx)).setThird(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the triple's first slot.
     */
    public String getCookiePath(int ndx) {
        return ((StringTriple) engine.getMappings().elementAt(ndx)).getFirst();
    }

    public void setCookiePath(int ndx, String nv) {
        try {
            ((StringTriple) engine.getMappings().elementAt(ndx)).setFirst(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the triple's second slot.
     */
    public String getCookieDomain(int ndx) {
        return ((StringTriple) engine.getMappings().elementAt(ndx)).getSecond();
    }

    public void setCookieDomain(int ndx, String nv) {
        try {
            ((StringTriple) engine.getMappings().elementAt(ndx)).setSecond(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the engine's depth, the value the DEPTH_ constants describe.
     */
    public int getMode() {
        return engine.getDepth();
    }

    /**
     * Example: a stored 2 returns "IMMEDIATE_CHILDREN". A value outside 0 to 3 throws
     * CodedException2, which is caught here and rethrown as SettingRuntimeException.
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

    /**
     * Passes any int to the engine. Only setModeName limits its input to the four DEPTH_ codes.
     */
    public void setMode(int nv) {
        try {
            engine.setDepth(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "infinity" stores DEPTH_INFINITY, which is 3. A null or unknown name is
     * rejected through SettingRuntimeException.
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

    /**
     * getLocalHost and setLocalHost reach the engine's description property.
     */
    public String getLocalHost() {
        return engine.getDescription();
    }

    public void setLocalHost(String nv) {
        try {
            engine.setDescription(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getProxyHost and setProxyHost reach the engine's display name, not the firewall object that
     * the other proxy accessors use.
     */
    public String getProxyHost() {
        return engine.getDisplayName();
    }

    public void setProxyHost(String nv) {
        try {
            engine.setDisplayName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRemoteHost and setRemoteHost reach the engine's duration string.
     */
    public String getRemoteHost() {
        return engine.getDuration();
    }

    public void setRemoteHost(String nv) {
        try {
            engine.setDuration(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFileName and setFileName reach the engine's dtEnd property.
     */
    public String getFileName() {
        return engine.getDtEnd();
    }

    public void setFileName(String nv) {
        try {
            engine.setDtEnd(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getLocation and setLocation reach the engine's etag. The engine's own location property is
     * reached through getClientSecret instead.
     */
    public String getLocation() {
        return engine.getEtag();
    }

    public void setLocation(String nv) {
        try {
            engine.setEtag(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getRetryCount() {
        return engine.getEventType();
    }

    /**
     * Tests the stored code against the four CALENDAR_ constants. Any other value throws
     * CodedException2, which leaves this method as SettingRuntimeException.
     */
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

    /**
     * Stores any int as the engine's event type. setCalendarType is the way to limit input to the
     * named codes.
     */
    public void setRetryCount(int nv) {
        try {
            engine.setEventType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "free_busy" stores CALENDAR_FREE_BUSY, which is 3. A null or unknown name
     * is rejected through SettingRuntimeException.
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
     * A new FirewallSettings is handed to the engine. The proxy getters and setters below all call
     * engine.getFirewall(), so they expect it to return an object.
     */
    public void addProxy() {
        try {
            engine.setFirewall(new FirewallSettings());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the firewall object's type code, whose names are listed in getProxyType.
     */
    public int getProxyPort() {
        return engine.getFirewall().getType();
    }

    /**
     * The firewall type names come from literals rather than named constants, and this method and
     * setProxyType hold the only copy of that table in this class: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3
     * SOCKS5.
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

    /**
     * Writes the firewall type code without a range check.
     */
    public void setProxyPort(int nv) {
        try {
            engine.getFirewall().setType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "socks5" stores 3. A null or unknown name is rejected through
     * SettingRuntimeException.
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

    /**
     * getProxyUser and setProxyUser reach the firewall's host.
     */
    public String getProxyUser() {
        return engine.getFirewall().getHost();
    }

    public void setProxyUser(String nv) {
        try {
            engine.getFirewall().setHost(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads and writes the firewall's password.
     */
    public String getProxyPassword() {
        return engine.getFirewall().getPassword();
    }

    public void setProxyPassword(String nv) {
        try {
            engine.getFirewall().setPassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getProxyTimeout and setProxyTimeout reach the firewall's port as an int.
     */
    public int getProxyTimeout() {
        return engine.getFirewall().getPort();
    }

    public void setProxyTimeout(int nv) {
        try {
            engine.getFirewall().setPort(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getProxyServer and setProxyServer reach the firewall's user.
     */
    public String getProxyServer() {
        return engine.getFirewall().getUser();
    }

    public void setProxyServer(String nv) {
        try {
            engine.getFirewall().setUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the engine's redirect code, seeded to REDIRECT_NEVER by the constructor's zero
     * default.
     */
    public int getRedirectMode() {
        return engine.getRedirect();
    }

    /**
     * A stored 2 returns "SAME_SCHEME". Values outside 0 to 2 throw CodedException2, which is
     * rethrown as SettingRuntimeException.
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

    /**
     * Passes any int to the engine. Only setRedirectModeName limits its input to the REDIRECT_
     * codes.
     */
    public void setRedirectMode(int nv) {
        try {
            engine.setRedirect(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "always" stores REDIRECT_ALWAYS, which is 1. A null or unknown name is
     * rejected through SettingRuntimeException.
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
     * Counts the engine's free-busy periods. This class only reads that list and has no method
     * that adds to it or removes from it.
     */
    public int getCookieJarSize() {
        return engine.getFreeBusyPeriods().size();
    }

    /**
     * Elements are cast to Pair. getFilterName reads the pair's second member and getFilterValue
     * its first, with ndx in 0 to count minus one.
     */
    public String getFilterName(int ndx) {
        return ((Pair) engine.getFreeBusyPeriods().elementAt(ndx)).getSecond();
    }

    public String getFilterValue(int ndx) {
        return ((Pair) engine.getFreeBusyPeriods().elementAt(ndx)).getFirst();
    }

    /**
     * isFollowing reads the engine's allow-anonymous flag. This class has no setter for it.
     */
    public boolean isFollowing() {
        return engine.isAllowAnonymous();
    }

    /**
     * getAccessToken and setAccessToken reach the engine's lastModified property.
     */
    public String getAccessToken() {
        return engine.getLastModified();
    }

    public void setAccessToken(String nv) {
        try {
            engine.setLastModified(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getClientId and setClientId reach the engine's subject.
     */
    public String getClientId() {
        return engine.getSubject();
    }

    public void setClientId(String nv) {
        try {
            engine.setSubject(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getClientSecret and setClientSecret reach the engine's location property.
     */
    public String getClientSecret() {
        return engine.getLocation();
    }

    public void setClientSecret(String nv) {
        try {
            engine.setLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A fresh ProxySettings2 is given to the engine. The certificate accessors below read and
     * write through engine.getConnection().
     */
    public void addFilter() {
        try {
            engine.setConnection(new ProxySettings2());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Certificate accessors read through the connection object that addFilter last installed.
     * getCertificateName and setCertificateName reach its token.
     */
    public String getCertificateName() {
        return engine.getConnection().getToken();
    }

    public void setCertificateName(String nv) {
        try {
            engine.getConnection().setToken(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getCertificateAlias and setCertificatePassword both reach the connection's password. No
     * setCertificateAlias exists.
     */
    public String getCertificateAlias() {
        return engine.getConnection().getPassword();
    }

    public void setCertificatePassword(String nv) {
        try {
            engine.getConnection().setPassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getCertificateSubject and setCertificateSubject reach the connection's user.
     */
    public String getCertificateSubject() {
        return engine.getConnection().getUser();
    }

    public void setCertificateSubject(String nv) {
        try {
            engine.getConnection().setUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The store type is the connection's port as an int. No name table is kept for it.
     */
    public int getCertificateStoreType() {
        return engine.getConnection().getPort();
    }

    public void setCertificateStoreType(int nv) {
        try {
            engine.getConnection().setPort(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getCertificateStore and setCertificateStore reach the connection's host.
     */
    public String getCertificateStore() {
        return engine.getConnection().getHost();
    }

    public void setCertificateStore(String nv) {
        try {
            engine.getConnection().setHost(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getSslCertificate and setSslCertificate reach the engine's organizer.
     */
    public String getSslCertificate() {
        return engine.getOrganizer();
    }

    public void setSslCertificate(String nv) {
        try {
            engine.setOrganizer(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getSslProvider and setSslProvider reach the engine's callback URL.
     */
    public String getSslProvider() {
        return engine.getCallbackUrl();
    }

    public void setSslProvider(String nv) {
        try {
            engine.setCallbackUrl(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The "resource" methods work on the engine's header list, cast to NameValuePair5. They read
     * and edit existing elements only, and this class never adds to or removes from that list.
     */
    public int getResourceCount() {
        return engine.getHeaders().size();
    }

    public String getResourceName(int ndx) {
        return ((NameValuePair5) engine.getHeaders().elementAt(ndx)).getName();
    }

    public void setResourceName(int ndx, String nv) {
        try {
            ((NameValuePair5) engine.getHeaders().elementAt(ndx)).setName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getResourceValue(int ndx) {
        return ((NameValuePair5) engine.getHeaders().elementAt(ndx)).getValue();
    }

    public void setResourceValue(int ndx, String nv) {
        try {
            ((NameValuePair5) engine.getHeaders().elementAt(ndx)).setValue(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getLastResponse and setLastResponse reach the engine's template.
     */
    public String getLastResponse() {
        return engine.getTemplate();
    }

    public void setLastResponse(String nv) {
        try {
            engine.setTemplate(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getTransferMode and setTransferMode reach the engine's priority as an int.
     */
    public int getTransferMode() {
        return engine.getPriority();
    }

    public void setTransferMode(int nv) {
        try {
            engine.setPriority(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Each addAttachment overload hands a newly built ConnectionSettings4 to setServer, and the
     * attachment accessors below work on engine.getServer().
     */
    public void addAttachment() {
        try {
            engine.setServer(new ConnectionSettings4());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Builds the server object from nv and nt. Like every add method that sets a sub-object, it
     * replaces the engine's object, and the new object starts with only what its constructor sets.
     */
    public void addAttachment(String nv, int nt) {
        try {
            engine.setServer(new ConnectionSettings4(nv, nt));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Four-argument form. The values go to the ConnectionSettings4 constructor in the order given.
     */
    public void addAttachment(String nv, int nt, String ns, String na) {
        try {
            engine.setServer(new ConnectionSettings4(nv, nt, ns, na));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the server object's auth scheme code. getAttachmentType names it.
     */
    public int getAttachmentCount() {
        return engine.getServer().getAuthScheme();
    }

    /**
     * Uses 0 to 5 with the same names and order as SCHEME_BASIC through SCHEME_NEGOTIATE. No OAUTH
     * entry exists here, so a stored 6 throws, and the caller sees SettingRuntimeException.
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

    /**
     * Writes the server's auth scheme without a range check.
     */
    public void setAttachmentType(int nv) {
        try {
            engine.getServer().setAuthScheme(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "negotiate" stores 5, while "oauth" falls to the invalid-name branch.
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

    /**
     * getAttachmentName and setAttachmentName reach the server's password.
     */
    public String getAttachmentName() {
        return engine.getServer().getPassword();
    }

    public void setAttachmentName(String nv) {
        try {
            engine.getServer().setPassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getAttachmentSize and setAttachmentSize reach the server's port.
     */
    public int getAttachmentSize() {
        return engine.getServer().getPort();
    }

    public void setAttachmentSize(int nv) {
        try {
            engine.getServer().setPort(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getAttachmentPath and setAttachmentPath reach the server's proxy server.
     */
    public String getAttachmentPath() {
        return engine.getServer().getProxyServer();
    }

    public void setAttachmentPath(String nv) {
        try {
            engine.getServer().setProxyServer(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the server's proxy port code, which getAttachmentEncodingName names.
     */
    public int getAttachmentEncoding() {
        return engine.getServer().getProxyPort();
    }

    /**
     * Table for the server's proxy port code: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL. Any other
     * value throws CodedException2, which is rethrown as SettingRuntimeException.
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
            engine.getServer().setProxyPort(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "tunnel" stores 3. A null or unknown name is rejected through
     * SettingRuntimeException.
     */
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

    /**
     * getAttachmentData and setAttachmentData reach the server's user.
     */
    public String getAttachmentData() {
        return engine.getServer().getUser();
    }

    public void setAttachmentData(String nv) {
        try {
            engine.getServer().setUser(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Installs a new StringRecord as the engine's credential. The five body accessors below reach
     * its slots in order: text first, type second, charset third, encoding fourth and format
     * fifth.
     */
    public void addBody() {
        try {
            engine.setCredential(new StringRecord());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyText() {
        return engine.getCredential().getFirst();
    }

    public void setBodyText(String nv) {
        try {
            engine.getCredential().setFirst(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyType() {
        return engine.getCredential().getSecond();
    }

    public void setBodyType(String nv) {
        try {
            engine.getCredential().setSecond(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyCharset() {
        return engine.getCredential().getThird();
    }

    public void setBodyCharset(String nv) {
        try {
            engine.getCredential().setThird(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyEncoding() {
        return engine.getCredential().getFourth();
    }

    public void setBodyEncoding(String nv) {
        try {
            engine.getCredential().setFourth(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBodyFormat() {
        return engine.getCredential().getFifth();
    }

    public void setBodyFormat(String nv) {
        try {
            engine.getCredential().setFifth(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Installs a new Mailbox. Each recipient accessor below reaches one Mailbox member through
     * engine.getMailbox(), except the recipient count, which is an engine property.
     */
    public void addRecipient() {
        try {
            engine.setMailbox(new Mailbox());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientAddress and setRecipientAddress reach the mailbox's alarm end.
     */
    public String getRecipientAddress() {
        return engine.getMailbox().getAlarmEnd();
    }

    public void setRecipientAddress(String nv) {
        try {
            engine.getMailbox().setAlarmEnd(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientName and setRecipientName reach the mailbox's alarm start.
     */
    public String getRecipientName() {
        return engine.getMailbox().getAlarmStart();
    }

    public void setRecipientName(String nv) {
        try {
            engine.getMailbox().setAlarmStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientEmail and setRecipientEmail reach the mailbox's uid.
     */
    public String getRecipientEmail() {
        return engine.getMailbox().getUid();
    }

    public void setRecipientEmail(String nv) {
        try {
            engine.getMailbox().setUid(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientType and setRecipientType reach the mailbox's end value.
     */
    public String getRecipientType() {
        return engine.getMailbox().getEnd();
    }

    public void setRecipientType(String nv) {
        try {
            engine.getMailbox().setEnd(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the mailbox's filter type code, which getRecipientKindName names.
     */
    public int getRecipientKind() {
        return engine.getMailbox().getFilterType();
    }

    /**
     * Codes 0 to 3 use the same names as the CALENDAR_ constants. Code 4, "ALL", has no CALENDAR_
     * constant, so these tables differ by one entry.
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
            engine.getMailbox().setFilterType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "all" stores 4. A null or unknown name is rejected through
     * SettingRuntimeException.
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

    /**
     * getRecipientStatus and setRecipientStatus reach the mailbox's property filters text.
     */
    public String getRecipientStatus() {
        return engine.getMailbox().getPropertyFilters();
    }

    public void setRecipientStatus(String nv) {
        try {
            engine.getMailbox().setPropertyFilters(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientDisplay and setRecipientDisplay reach the mailbox's recur end, and the label
     * accessors below reach its recur start.
     */
    public String getRecipientDisplay() {
        return engine.getMailbox().getRecurEnd();
    }

    public void setRecipientDisplay(String nv) {
        try {
            engine.getMailbox().setRecurEnd(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getRecipientLabel() {
        return engine.getMailbox().getRecurStart();
    }

    public void setRecipientLabel(String nv) {
        try {
            engine.getMailbox().setRecurStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * isRecipientActive reads the mailbox's returnsData flag, and setRecipientActive writes it
     * through setReturnData.
     */
    public boolean isRecipientActive() {
        return engine.getMailbox().returnsData();
    }

    public void setRecipientActive(boolean nv) {
        try {
            engine.getMailbox().setReturnData(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientNote and setRecipientNote reach the mailbox's start value.
     */
    public String getRecipientNote() {
        return engine.getMailbox().getStart();
    }

    public void setRecipientNote(String nv) {
        try {
            engine.getMailbox().setStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getRecipientAlias and setRecipientAlias reach the mailbox's extra XML text.
     */
    public String getRecipientAlias() {
        return engine.getMailbox().getExtraXml();
    }

    public void setRecipientAlias(String nv) {
        try {
            engine.getMailbox().setExtraXml(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the engine's sequence number rather than a mailbox member, so it works without
     * addRecipient.
     */
    public int getRecipientCount() {
        return engine.getSequence();
    }

    public void setRecipientCount(int nv) {
        try {
            engine.setSequence(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The addPart overloads install a new KeyInfo2 through setPart. The "part" accessors below
     * read and write that object through engine.getPart().
     */
    public void addPart() {
        try {
            engine.setPart(new KeyInfo2());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(String nv) {
        try {
            engine.setPart(new KeyInfo2(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Clones the array before handing it over, so later writes to the caller's array don't reach
     * the part. A null array goes through as null instead of failing on clone.
     */
    public void addPart(byte[] nv) {
        try {
            engine.setPart(new KeyInfo2(nv == null ? null : nv.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Forwards its four values to the matching KeyInfo2 constructor in order. No array is
     * involved, so nothing is copied.
     */
    public void addPart(int nt, String na, String nx, String np) {
        try {
            engine.setPart(new KeyInfo2(nt, na, nx, np));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Clones the trailing array before it is passed on. A null stays null.
     */
    public void addPart(int nt, String na, String nx, byte[] nd) {
        try {
            engine.setPart(new KeyInfo2(nt, na, nx, nd == null ? null : nd.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPart(int nt, byte[] nb, String na, String ns) {
        try {
            engine.setPart(new KeyInfo2(nt, nb == null ? null : nb.clone(), na, ns));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Both arrays are cloned independently, and either may be null.
     */
    public void addPart(int nt, byte[] nb, String ns, byte[] ng) {
        try {
            engine.setPart(new KeyInfo2(nt, nb == null ? null : nb.clone(), ns, ng == null ? null : ng.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the part's subject. The part getters below each return one KeyInfo2 value.
     */
    public String getPartName() {
        return engine.getPart().getSubject();
    }

    /**
     * Returns whatever getEncoded returns, and no copy is made here, unlike the setters, which
     * clone their arrays.
     */
    public byte[] getPartData() {
        return engine.getPart().getEncoded();
    }

    /**
     * Clones the array before loadCertificate sees it, so the caller can reuse its buffer
     * afterwards.
     */
    public void setPartData(byte[] nv) {
        try {
            engine.getPart().loadCertificate(nv == null ? null : nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Hands loadCertificate whatever StringCodec2.copyRange returns for the array, start index and
     * byte count. No further copy is made here.
     */
    public void setPartData(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getPart().loadCertificate(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * String.getBytes() with no charset uses the platform default encoding, so the same text can
     * load as different bytes on differently configured machines. A null nv throws
     * NullPointerException before the engine is reached, and it is not wrapped because the catch
     * handles only CodedException2.
     */
    public void setPartText(String nv) {
        try {
            engine.getPart().loadCertificate(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartText() {
        return engine.getPart().getIssuer();
    }

    /**
     * getPartType reads the serial number, and setPartType writes it through setSerial.
     */
    public String getPartType() {
        return engine.getPart().getSerialNumber();
    }

    public void setPartType(String nv) {
        try {
            engine.getPart().setSerial(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getPartEncoding and getPartFileName read the part's not-before and not-after values. This
     * class offers no setter for either.
     */
    public String getPartEncoding() {
        return engine.getPart().getNotBefore();
    }

    public String getPartFileName() {
        return engine.getPart().getNotAfter();
    }

    /**
     * getPartContentId and setPartContentId reach the part's key usage text.
     */
    public String getPartContentId() {
        return engine.getPart().getKeyUsageText();
    }

    public void setPartContentId(String nv) {
        try {
            engine.getPart().setKeyUsageText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartHeader() {
        return engine.getPart().getExtensionText();
    }

    /**
     * Reads whether the part's extension is flagged critical.
     */
    public boolean isPartEncoded() {
        return engine.getPart().isExtensionCritical();
    }

    public String getPartDisposition() {
        return engine.getPart().getFingerprint();
    }

    public String getPartCharset() {
        return engine.getPart().getKeyAlgorithm();
    }

    /**
     * getPartMimeType returns the public key string, and setPartMimeType writes it through
     * setPublicKey.
     */
    public String getPartMimeType() {
        return engine.getPart().getPublicKeyString();
    }

    public void setPartMimeType(String nv) {
        try {
            engine.getPart().setPublicKey(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the part's version number.
     */
    public int getPartCount() {
        return engine.getPart().getVersion();
    }

    public String getPartLabel() {
        return engine.getPart().getDescription();
    }

    public String getPartSource() {
        return engine.getPart().getPrivateKeyId();
    }

    public byte[] getPartBytes() {
        return engine.getPart().getBytes();
    }

    /**
     * Clones the array before setBytes, the same as the other byte setters. A null stays null.
     */
    public void setPartBytes(byte[] nv) {
        try {
            engine.getPart().setBytes(nv == null ? null : nv.clone());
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

    /**
     * Uses the platform default encoding, and a null nv fails with an unwrapped
     * NullPointerException, as in setPartText.
     */
    public void setPartBytesText(String nv) {
        try {
            engine.getPart().setBytes(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getPartEncodingName reads getPassword, and setPartEncodingName writes through
     * setStorePassword.
     */
    public String getPartEncodingName() {
        return engine.getPart().getPassword();
    }

    public void setPartEncodingName(String nv) {
        try {
            engine.getPart().setStorePassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getPartFormat() {
        return engine.getPart().getStoreType();
    }

    /**
     * The same 0 to 17 table appears in getFieldFormatName, getBlobFormatName and the three name
     * setters. A change to one must be made in all six methods, or a code written through one
     * property reads back as invalid through another.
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
            engine.getPart().setStoreType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "pfxblob" stores 3 and "xmlblob" stores 17. A null or unknown name is
     * rejected through SettingRuntimeException.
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

    /**
     * Turns the key-store bytes into text with StringCodec2.fromBytes. setPartModeName goes the
     * other way with StringCodec2.toBytes, so text written there passes through both conversions
     * before it is read here.
     */
    public String getPartMode() {
        return StringCodec2.fromBytes(engine.getPart().getKeyStoreData());
    }

    public void setPartModeName(String nv) {
        try {
            engine.getPart().setKeyStoreData(StringCodec2.toBytes(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getPartSize, getPartUrl and getPartPath read the part's store location, store path and store
     * user. All three are read-only here.
     */
    public String getPartSize() {
        return engine.getPart().getStoreLocation();
    }

    public String getPartUrl() {
        return engine.getPart().getStorePath();
    }

    public String getPartPath() {
        return engine.getPart().getStoreUser();
    }

    /**
     * getPartLocation and setPartLocation reach the part's store type text, separate from the
     * integer store type in getPartFormat.
     */
    public String getPartLocation() {
        return engine.getPart().getStoreTypeText();
    }

    public void setPartLocation(String nv) {
        try {
            engine.getPart().setStoreTypeText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getPartIndex and setPartIndex reach the part's store flags as an int.
     */
    public int getPartIndex() {
        return engine.getPart().getStoreFlags();
    }

    public void setPartIndex(int nv) {
        try {
            engine.getPart().setStoreFlags(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getPartTitle() {
        return engine.getPart().getAlias();
    }

    /**
     * These add methods build KeyInfo2 objects like the addPart overloads but hand them to
     * setField, so they feed the "field" accessors below rather than the part accessors.
     */
    public void addEmptyPart() {
        try {
            engine.setField(new KeyInfo2());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartNamed(String nv) {
        try {
            engine.setField(new KeyInfo2(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Clones the array before the constructor sees it. A null stays null.
     */
    public void addPartBytes(byte[] nv) {
        try {
            engine.setField(new KeyInfo2(nv == null ? null : nv.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, String na, String nx, String np) {
        try {
            engine.setField(new KeyInfo2(nt, na, nx, np));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, String na, String nx, byte[] nd) {
        try {
            engine.setField(new KeyInfo2(nt, na, nx, nd == null ? null : nd.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, byte[] nb, String na, String ns) {
        try {
            engine.setField(new KeyInfo2(nt, nb == null ? null : nb.clone(), na, ns));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addPartWith(int nt, byte[] nb, String na, byte[] ng) {
        try {
            engine.setField(new KeyInfo2(nt, nb == null ? null : nb.clone(), na, ng == null ? null : ng.clone()));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Field accessors reach the same KeyInfo2 members as the part accessors, through
     * engine.getField() and under different public names. This one reads the subject.
     */
    public String getFieldData() {
        return engine.getField().getSubject();
    }

    public byte[] getFieldBytes() {
        return engine.getField().getEncoded();
    }

    /**
     * Clones before loadCertificate, so the caller's array is not shared.
     */
    public void setFieldBytes(byte[] nv) {
        try {
            engine.getField().loadCertificate(nv == null ? null : nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setFieldBytesRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getField().loadCertificate(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Platform default encoding and an unwrapped NullPointerException on null apply here as in
     * setPartText.
     */
    public void setFieldText(String nv) {
        try {
            engine.getField().loadCertificate(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldValue() {
        return engine.getField().getIssuer();
    }

    /**
     * getFieldHeader and setFieldHeader reach the field's serial number.
     */
    public String getFieldHeader() {
        return engine.getField().getSerialNumber();
    }

    public void setFieldHeader(String nv) {
        try {
            engine.getField().setSerial(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldEncoding() {
        return engine.getField().getNotBefore();
    }

    public String getFieldDisposition() {
        return engine.getField().getNotAfter();
    }

    /**
     * getFieldType and setFieldType reach the key usage text.
     */
    public String getFieldType() {
        return engine.getField().getKeyUsageText();
    }

    public void setFieldType(String nv) {
        try {
            engine.getField().setKeyUsageText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldName() {
        return engine.getField().getExtensionText();
    }

    public boolean isFieldEncoded() {
        return engine.getField().isExtensionCritical();
    }

    public String getFieldCharset() {
        return engine.getField().getFingerprint();
    }

    public String getFieldMode() {
        return engine.getField().getKeyAlgorithm();
    }

    /**
     * getFieldFormat and setFieldFormat reach the public key string.
     */
    public String getFieldFormat() {
        return engine.getField().getPublicKeyString();
    }

    public void setFieldFormat(String nv) {
        try {
            engine.getField().setPublicKey(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldCount() {
        return engine.getField().getVersion();
    }

    public String getFieldLabel() {
        return engine.getField().getDescription();
    }

    public String getFieldSource() {
        return engine.getField().getPrivateKeyId();
    }

    public byte[] getFieldRawBytes() {
        return engine.getField().getBytes();
    }

    /**
     * Clones before setBytes. A null stays null.
     */
    public void setFieldRawBytes(byte[] nv) {
        try {
            engine.getField().setBytes(nv == null ? null : nv.clone());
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

    /**
     * Uses default-charset bytes, and a null nv throws NullPointerException, which is not wrapped.
     */
    public void setFieldRawText(String nv) {
        try {
            engine.getField().setBytes(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldMime reads getPassword, and setFieldMime writes through setStorePassword.
     */
    public String getFieldMime() {
        return engine.getField().getPassword();
    }

    public void setFieldMime(String nv) {
        try {
            engine.getField().setStorePassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldIndex() {
        return engine.getField().getStoreType();
    }

    /**
     * The same eighteen-entry store type table as getPartFormatName. A value above 17 or below 0
     * is rejected through SettingRuntimeException.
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
            engine.getField().setStoreType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "jksfile" stores 4. A null or unknown name is rejected through
     * SettingRuntimeException.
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

    /**
     * Round-trips the key-store bytes through StringCodec2, as getPartMode does for the part.
     */
    public String getFieldPath() {
        return StringCodec2.fromBytes(engine.getField().getKeyStoreData());
    }

    public void setFieldPath(String nv) {
        try {
            engine.getField().setKeyStoreData(StringCodec2.toBytes(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldUrl() {
        return engine.getField().getStoreLocation();
    }

    public String getFieldLocation() {
        return engine.getField().getStorePath();
    }

    public String getFieldTitle() {
        return engine.getField().getStoreUser();
    }

    public String getFieldSize() {
        return engine.getField().getStoreTypeText();
    }

    public void setFieldSize(String nv) {
        try {
            engine.getField().setStoreTypeText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getFieldOffset() {
        return engine.getField().getStoreFlags();
    }

    /**
     * getFieldOffset and setFieldOffset reach the field's store flags.
     */
    public void setFieldOffset(int nv) {
        try {
            engine.getField().setStoreFlags(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldNote() {
        return engine.getField().getAlias();
    }

    /**
     * This class has no add method for the blob. Its accessors work on whatever object
     * engine.getBlob() returns, and they reach the same KeyInfo2 members as the part and field
     * groups.
     */
    public String getBlobText() {
        return engine.getBlob().getSubject();
    }

    public byte[] getBlobBytes() {
        return engine.getBlob().getEncoded();
    }

    /**
     * Clones before loadCertificate. A null stays null.
     */
    public void setBlobBytes(byte[] nv) {
        try {
            engine.getBlob().loadCertificate(nv == null ? null : nv.clone());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setBlobBytesRange(byte[] default_data, int index, int num_bytes) {
        try {
            engine.getBlob().loadCertificate(StringCodec2.copyRange(default_data, index, num_bytes));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Default-charset conversion, and a null nv fails with an unwrapped NullPointerException.
     */
    public void setBlobText(String nv) {
        try {
            engine.getBlob().loadCertificate(nv.getBytes());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobType() {
        return engine.getBlob().getIssuer();
    }

    public String getBlobHeader() {
        return engine.getBlob().getSerialNumber();
    }

    /**
     * setBlobHeader writes the blob's serial number through setSerial.
     */
    public void setBlobHeader(String nv) {
        try {
            engine.getBlob().setSerial(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobEncoding() {
        return engine.getBlob().getNotBefore();
    }

    public String getBlobDisposition() {
        return engine.getBlob().getNotAfter();
    }

    public String getBlobMime() {
        return engine.getBlob().getKeyUsageText();
    }

    public void setBlobMime(String nv) {
        try {
            engine.getBlob().setKeyUsageText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobName() {
        return engine.getBlob().getExtensionText();
    }

    public boolean isBlobEncoded() {
        return engine.getBlob().isExtensionCritical();
    }

    public String getBlobCharset() {
        return engine.getBlob().getFingerprint();
    }

    public String getBlobMode() {
        return engine.getBlob().getKeyAlgorithm();
    }

    public String getBlobFormat() {
        return engine.getBlob().getPublicKeyString();
    }

    public void setBlobFormat(String nv) {
        try {
            engine.getBlob().setPublicKey(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobCount() {
        return engine.getBlob().getVersion();
    }

    public String getBlobLabel() {
        return engine.getBlob().getDescription();
    }

    public String getBlobSource() {
        return engine.getBlob().getPrivateKeyId();
    }

    public byte[] getBlobRawBytes() {
        return engine.getBlob().getBytes();
    }

    /**
     * Clones before setBytes. A null stays null.
     */
    public void setBlobRawBytes(byte[] nv) {
        try {
            engine.getBlob().setBytes(nv == null ? null : nv.clone());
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
        return engine.getBlob().getPassword();
    }

    /**
     * getBlobVersion reads getPassword, and setBlobVersion writes through setStorePassword.
     */
    public void setBlobVersion(String nv) {
        try {
            engine.getBlob().setStorePassword(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobFormatIndex() {
        return engine.getBlob().getStoreType();
    }

    /**
     * The same store type table again. Keep it in step with the part and field versions.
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
            engine.getBlob().setStoreType(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Case-insensitive. "p7bfile" stores 11. A null or unknown name is rejected through
     * SettingRuntimeException.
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

    /**
     * Round-trips the blob's key-store bytes through StringCodec2, the same as getPartMode.
     */
    public String getBlobPath() {
        return StringCodec2.fromBytes(engine.getBlob().getKeyStoreData());
    }

    public void setBlobPath(String nv) {
        try {
            engine.getBlob().setKeyStoreData(StringCodec2.toBytes(nv));
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobUrl() {
        return engine.getBlob().getStoreLocation();
    }

    public String getBlobLocation() {
        return engine.getBlob().getStorePath();
    }

    public String getBlobTitle() {
        return engine.getBlob().getStoreUser();
    }

    public String getBlobSize() {
        return engine.getBlob().getStoreTypeText();
    }

    public void setBlobSize(String nv) {
        try {
            engine.getBlob().setStoreTypeText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public int getBlobOffset() {
        return engine.getBlob().getStoreFlags();
    }

    public void setBlobOffset(int nv) {
        try {
            engine.getBlob().setStoreFlags(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getBlobNote() {
        return engine.getBlob().getAlias();
    }

    /**
     * getUserAgent and setUserAgent reach the engine's dtStart property.
     */
    public String getUserAgent() {
        return engine.getDtStart();
    }

    public void setUserAgent(String nv) {
        try {
            engine.setDtStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getReferer and setReferer reach the engine's status.
     */
    public String getReferer() {
        return engine.getStatus();
    }

    public void setReferer(String nv) {
        try {
            engine.setStatus(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the engine's cookie name. This class has no setter for it.
     */
    public String getAcceptHeader() {
        return engine.getCookieName();
    }

    /**
     * getContentType and setContentType reach the engine's summary.
     */
    public String getContentType() {
        return engine.getSummary();
    }

    public void setContentType(String nv) {
        try {
            engine.setSummary(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getTimeoutSeconds and setTimeoutSeconds reach the engine timeout, which the constructor
     * seeds with 60. No range check is made here.
     */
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

    /**
     * getCookieHeader and setCookieHeader reach the engine's dtStamp.
     */
    public String getCookieHeader() {
        return engine.getDtStamp();
    }

    public void setCookieHeader(String nv) {
        try {
            engine.setDtStamp(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * A new Session is handed to the engine. The getFieldKey and setFieldKey accessors all call
     * engine.getSession().
     */
    public void addField() {
        try {
            engine.setSession(new Session());
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKey and setFieldKey reach the session's daylight name.
     */
    public String getFieldKey() {
        return engine.getSession().getDaylightName();
    }

    public void setFieldKey(String nv) {
        try {
            engine.getSession().setDaylightName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKeyValue and getFieldKeyName reach the daylight offset-from and offset-to values,
     * and getFieldKeyText reaches the daylight rule.
     */
    public String getFieldKeyValue() {
        return engine.getSession().getDaylightOffsetFrom();
    }

    public void setFieldKeyValue(String nv) {
        try {
            engine.getSession().setDaylightOffsetFrom(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyName() {
        return engine.getSession().getDaylightOffsetTo();
    }

    public void setFieldKeyName(String nv) {
        try {
            engine.getSession().setDaylightOffsetTo(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyText() {
        return engine.getSession().getDaylightRule();
    }

    public void setFieldKeyText(String nv) {
        try {
            engine.getSession().setDaylightRule(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKeyLabel and setFieldKeyLabel reach the daylight start.
     */
    public String getFieldKeyLabel() {
        return engine.getSession().getDaylightStart();
    }

    public void setFieldKeyLabel(String nv) {
        try {
            engine.getSession().setDaylightStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKeyData and setFieldKeyData reach the session's lastModified, separate from the
     * engine's lastModified that getAccessToken uses.
     */
    public String getFieldKeyData() {
        return engine.getSession().getLastModified();
    }

    public void setFieldKeyData(String nv) {
        try {
            engine.getSession().setLastModified(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKeyNote and setFieldKeyNote reach the standard name. The tag, code, flag and raw
     * accessors below reach the standard offset-from, offset-to, rule and start.
     */
    public String getFieldKeyNote() {
        return engine.getSession().getStandardName();
    }

    public void setFieldKeyNote(String nv) {
        try {
            engine.getSession().setStandardName(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyTag() {
        return engine.getSession().getStandardOffsetFrom();
    }

    public void setFieldKeyTag(String nv) {
        try {
            engine.getSession().setStandardOffsetFrom(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyCode() {
        return engine.getSession().getStandardOffsetTo();
    }

    public void setFieldKeyCode(String nv) {
        try {
            engine.getSession().setStandardOffsetTo(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyFlag() {
        return engine.getSession().getStandardRule();
    }

    public void setFieldKeyFlag(String nv) {
        try {
            engine.getSession().setStandardRule(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyRaw() {
        return engine.getSession().getStandardStart();
    }

    public void setFieldKeyRaw(String nv) {
        try {
            engine.getSession().setStandardStart(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getFieldKeyPrefix and setFieldKeyPrefix reach the session's tzId, and the description
     * accessors reach its tzUrl.
     */
    public String getFieldKeyPrefix() {
        return engine.getSession().getTzId();
    }

    public void setFieldKeyPrefix(String nv) {
        try {
            engine.getSession().setTzId(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public String getFieldKeyDescription() {
        return engine.getSession().getTzUrl();
    }

    public void setFieldKeyDescription(String nv) {
        try {
            engine.getSession().setTzUrl(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getSessionToken and setSessionToken reach the engine's transp value.
     */
    public String getSessionToken() {
        return engine.getTransp();
    }

    public void setSessionToken(String nv) {
        try {
            engine.setTransp(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * getSessionId and setSessionId reach the engine's uid.
     */
    public String getSessionId() {
        return engine.getUid();
    }

    public void setSessionId(String nv) {
        try {
            engine.setUid(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Reads the engine URL. This class has no setter for it.
     */
    public String getSessionTimeout() {
        return engine.getUrl();
    }

    /**
     * getSessionPath and setSessionPath reach the engine's session query, seeded empty by the
     * constructor.
     */
    public String getSessionPath() {
        return engine.getSessionQuery();
    }

    public void setSessionPath(String nv) {
        try {
            engine.setSessionQuery(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Passes the name and value to engine.setProperty. The similar-looking methods below reach
     * addCustomProperty, getCustomProperty and setDefaultProperty, which are three further engine
     * methods.
     */
    public void addSessionHeader(String nv, String na) {
        try {
            engine.setProperty(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void addSessionValue(String nv, String na) {
        try {
            engine.addCustomProperty(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the engine's custom property for the name nv. A CodedException2 from the lookup
     * becomes SettingRuntimeException.
     */
    public String getSessionValue(String nv) {
        try {
            return engine.getCustomProperty(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionValue(String nv, String na) {
        try {
            engine.setDefaultProperty(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Named like a setter, but it runs engine.createCalendar(nv) and keeps no value in this
     * facade. The setSession methods below follow the same pattern, each starting one engine
     * operation.
     */
    public void setSessionKey(String nv) {
        try {
            engine.createCalendar(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionExpiry(String nv) {
        try {
            engine.setAlternateOption(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void resetSession() {
        try {
            engine.reset();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Returns the text from engine.exportCalendar, with engine failures wrapped like every other
     * call.
     */
    public String getSessionState() {
        try {
            return engine.exportCalendar();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Runs engine.getCalendar(nv) and discards whatever it returns, so only the engine's own state
     * records the outcome.
     */
    public void setSessionState(String nv) {
        try {
            engine.getCalendar(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionScope(String nv) {
        try {
            engine.sendOptions(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionRealm(String nv) {
        try {
            engine.queryCalendar(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionDomain(String nv) {
        try {
            engine.queryFreeBusy(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionUser(String nv) {
        try {
            engine.setCalendarText(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Runs engine.clearCache().
     */
    public void connectSession() {
        try {
            engine.clearCache();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionKeyName(String nv) {
        try {
            engine.setCacheDir(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionPair(String nv, String na) {
        try {
            engine.setCacheEntry(nv, na);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionSecret(String nv) {
        try {
            engine.putCalendar(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Runs engine.clearSessionData().
     */
    public void startSession() {
        try {
            engine.clearSessionData();
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    public void setSessionAddress(String nv) {
        try {
            engine.setCacheLocation(nv);
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * The only method here that tests engine for null before using it. With a null engine it
     * returns without doing anything.
     */
    public void closeSession() {
        try {
            if (engine != null) {
                engine.close();
            }
        } catch (CodedException2 e) {
            throw new SettingRuntimeException(e);
        }
    }

    /**
     * Each fireEvent method has the same shape. With no listener the call returns with no effect.
     * With one, the arguments go unchanged to the AttributeVisitor method named inside.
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
     * The boolean array goes to the listener by reference with no copy, unlike the byte arrays the
     * addPart overloads clone.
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
     * Neither nv nor fields is copied here, so the listener sees the caller's own arrays.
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

    /**
     * Forwards the int, long, int and byte array in the same order to writeLongBlock.
     */
    public void fireEventLong(int nt, long nv, int na, byte[] ns) {
        if (listener != null) {
            listener.writeLongBlock(nt, nv, na, ns);
        }
    }
}
