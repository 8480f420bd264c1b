package QualaRex;

/**
 * Represents an iCalendar VTimeZone component.
 */

public class VTimeZone implements Cloneable {
    /** unique timezone ID */
    private String tzid;
    /** iCal version */
    private String version;
    /** date timezone was last modified*/
    private String lastModified;
    /** URL to latest information about timezone*/
    private String url;
    /** STANDARD DTSTART **/
    private String standardDtStart;
    /** STANDARD RRULE **/
    private String standardRrule;
    /** STANDARD TZOFFSETFROM **/
    private String standardOffsetFrom;
    /** STANDARD TZOFFSETTO **/
    private String standardOffsetTo;
    /** STANDARD TZNAME */
    private String standardName;
    /** DAYLIGHT DTSTART **/
    private String daylightDtStart;
    /** DAYLIGHT RRULE **/
    private String daylightRrule;
    /** DAYLIGHT TZOFFSETFROM **/
    private String daylightOffsetFrom;
    /** DAYLIGHT TZOFFSETTO **/
    private String daylightOffsetTo;
    /** DAYLIGHT TZNAME **/
    private String daylightName;

    /** content of the parsed VTIMEZONE element */
    private String source;

    /**
     * Creates a new VTimeZone object with default values.
     */
    public VTimeZone() {
        // The constructor relies on reset so every field starts as a non-null string, which
        // hasData, toIcal and equalTo need because they call length and equals without null
        // checks.
        reset();
    }

    /**
     * Resets all values to defaults.
     */
    public void reset() {
        tzid = "";
        // Version is the only field with a non-empty default, so hasData leaves it out; otherwise
        // a fresh object would always count as having data.
        version = "2.0";
        lastModified = "";
        url = "";
        standardDtStart = "";
        standardRrule = "";
        standardOffsetFrom = "";
        standardOffsetTo = "";
        standardName = "";
        daylightDtStart = "";
        daylightRrule = "";
        daylightOffsetFrom = "";
        daylightOffsetTo = "";
        daylightName = "";
        source = "";
    }

    /**
     * Checks whether object contains any data.
     * @return TRUE if data is present, otherwise FALSE.
     */
    boolean hasData() {
        // Version is deliberately not checked here, so an object holding only the default version
        // still reports no data and toIcal returns an empty string.
        return tzid.length() > 0 ||
               lastModified.length() > 0 ||
               url.length() > 0 ||
               source.length() > 0 ||
               standardDtStart.length() > 0 ||
               standardRrule.length() > 0 ||
               standardOffsetFrom.length() > 0 ||
               standardOffsetTo.length() > 0 ||
               standardName.length() > 0 ||
               daylightDtStart.length() > 0 ||
               daylightRrule.length() > 0 ||
               daylightName.length() > 0 ||
               daylightOffsetTo.length() > 0 ||
               daylightOffsetFrom.length() > 0;
    }


    /**
     * Converts object to an iCal string.
     * @return Converted string.
     */
    public String toIcal() {
        // An object with no data yields an empty string rather than an empty BEGIN/END VTIMEZONE
        // block.
        if (!hasData()) {
            return "";
        }
        StringBuilder ical = new StringBuilder();
        CalDavCalendar.writeProperty(ical, "BEGIN", "VTIMEZONE");
        // Empty TZID and LAST-MODIFIED values are still passed to writeProperty; any skipping of
        // empty values is up to writeProperty. URL and version are never written here, even though
        // parse reads URL.
        CalDavCalendar.writeProperty(ical, "TZID", tzid);
        CalDavCalendar.writeProperty(ical, "LAST-MODIFIED", lastModified);

        // A STANDARD block is written only when at least one of its five fields is non-empty, so a
        // zone with only daylight rules emits no empty STANDARD block.
        if (standardDtStart.length() > 0 ||
            standardRrule.length() > 0 ||
            standardOffsetFrom.length() > 0 ||
            standardOffsetTo.length() > 0 ||
            standardName.length() > 0) {

            CalDavCalendar.writeProperty(ical, "BEGIN", "STANDARD");
            CalDavCalendar.writeProperty(ical, "DTSTART", standardDtStart);
            CalDavCalendar.writeProperty(ical, "RRULE", standardRrule);
            CalDavCalendar.writeProperty(ical, "TZOFFSETFROM", standardOffsetFrom);
            CalDavCalendar.writeProperty(ical, "TZOFFSETTO", standardOffsetTo);
            CalDavCalendar.writeProperty(ical, "TZNAME", standardName);
            CalDavCalendar.writeProperty(ical, "END", "STANDARD");
        }

        // The same rule applies to DAYLIGHT: a zone with no daylight-saving rule emits no DAYLIGHT
        // block.
        if (daylightDtStart.length() > 0 ||
            daylightRrule.length() > 0 ||
            daylightOffsetFrom.length() > 0 ||
            daylightOffsetTo.length() > 0 ||
            daylightName.length() > 0) {

            CalDavCalendar.writeProperty(ical, "BEGIN", "DAYLIGHT");
            CalDavCalendar.writeProperty(ical, "DTSTART", daylightDtStart);
            CalDavCalendar.writeProperty(ical, "RRULE", daylightRrule);
            CalDavCalendar.writeProperty(ical, "TZOFFSETFROM", daylightOffsetFrom);
            CalDavCalendar.writeProperty(ical, "TZOFFSETTO", daylightOffsetTo);
            CalDavCalendar.writeProperty(ical, "TZNAME", daylightName);
            CalDavCalendar.writeProperty(ical, "END", "DAYLIGHT");
        }

        CalDavCalendar.writeProperty(ical, "END", "VTIMEZONE");
        return ical.toString();
    }

    /**
     * Parses the specified HtmlParser.
     * @param r HtmlParser to parse
     * @exception CodedException2
     */
    public void parse(HtmlParser r) throws CodedException2 {
        XmlPathHelper helper = new XmlPathHelper();

        // Without a VTIMEZONE element, parse returns early and leaves every field as it was; it
        // does not reset them first.
        if (!r.hasPath("/VCALENDAR/VTIMEZONE")) {
            return;
        }

        // The reader must be positioned on the VTIMEZONE element before getContent, so source
        // holds that element's content rather than the whole document.
        r.setPath("/VCALENDAR/VTIMEZONE");
        source = r.getContent();

        // Each property is read by its absolute path, so the position set by setPath does not
        // affect these lookups.
        tzid = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/TZID");
        lastModified = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/LAST-MODIFIED");
        url = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/URL");

        // STANDARD
        standardDtStart = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/STANDARD/DTSTART");
        standardRrule = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/STANDARD/RRULE");
        standardOffsetFrom = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETFROM");
        standardOffsetTo = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETTO");
        standardName = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/STANDARD/TZNAME");

        // DAYLIGHT
        daylightDtStart = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/DAYLIGHT/DTSTART");
        daylightRrule = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/DAYLIGHT/RRULE");
        daylightOffsetFrom = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETFROM");
        daylightOffsetTo = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETTO");
        daylightName = helper.evaluatePath(r, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZNAME");
    }


    // Properties

    /**
     * Sets value of TZID.
     * @param val Value to set
     */
    public void setTzid(String val) {
        tzid = val;
    }

    /**
     * Sets value of LAST-MODIFIED.
     * @param val Value to set
     */
    public void setLastModified(String val) {
        lastModified = val;
    }

    /**
     * Sets value of URL.
     * @param val Value to set
     */
    public void setUrl(String val) {
        url = val;
    }


    /**
     * Sets value of STANDARD DTSTART.
     * @param val Value to set
     */
    public void setStandardDtStart(String val) {
        standardDtStart = val;
    }

    /**
     * Sets value of STANDARD RRULE.
     * @param val Value to set
     */
    public void setStandardRrule(String val) {
        standardRrule = val;
    }

    /**
     * Sets value of STANDARD TZOFFSETFROM.
     * @param val Value to set
     */
    public void setStandardOffsetFrom(String val) {
        standardOffsetFrom = val;
    }

    /**
     * Sets value of STANDARD TZOFFSETTO.
     * @param val Value to set
     */
    public void setStandardOffsetTo(String val) {
        standardOffsetTo = val;
    }

    /**
     * Sets value of STANDARD TZNAME.
     * @param val Value to set
     */
    public void setStandardName(String val) {
        standardName = val;
    }


    /**
     * Sets value of DAYLIGHT DTSTART.
     * @param val Value to set
     */
    public void setDaylightDtStart(String val) {
        daylightDtStart = val;
    }

    /**
     * Sets value of DAYLIGHT RRULE.
     * @param val Value to set
     */
    public void setDaylightRrule(String val) {
        daylightRrule = val;
    }

    /**
     * Sets value of DAYLIGHT TZOFFSETFROM.
     * @param val Value to set
     */
    public void setDaylightOffsetFrom(String val) {
        daylightOffsetFrom = val;
    }

    /**
     * Sets value of DAYLIGHT TZOFFSETTO.
     * @param val Value to set
     */
    public void setDaylightOffsetTo(String val) {
        daylightOffsetTo = val;
    }

    /**
     * Sets value of DAYLIGHT TZNAME.
     * @param val Value to set
     */
    public void setDaylightName(String val) {
        daylightName = val;
    }


    /**
     * Gets value of TZID.
     * @return Current value
     */
    public String getTzid() {
        return tzid;
    }

    /**
     * Gets value of LAST-MODIFIED.
     * @return Current value
     */
    public String getLastModified() {
        return lastModified;
    }

    /**
     * Gets value of URL.
     * @return Current value
     */
    public String getUrl() {
        return url;
    }


    /**
     * Gets value of STANDARD DTSTART.
     * @return Current value
     */
    public String getStandardDtStart() {
        return standardDtStart;
    }

    /**
     * Gets value of STANDARD RRULE.
     * @return Current value
     */
    public String getStandardRrule() {
        return standardRrule;
    }

    /**
     * Gets value of STANDARD OFFSETFROM.
     * @return Current value
     */
    public String getStandardOffsetFrom() {
        return standardOffsetFrom;
    }

    /**
     * Gets value of STANDARD OFFSETTO.
     * @return Current value
     */
    public String getStandardOffsetTo() {
        return standardOffsetTo;
    }

    /**
     * Gets value of STANDARD TZNAME.
     * @return Current value
     */
    public String getStandardName() {
        return standardName;
    }


    /**
     * Gets value of DAYLIGHT DTSTART.
     * @return Current value
     */
    public String getDaylightDtStart() {
        return daylightDtStart;
    }

    /**
     * Gets value of DAYLIGHT RRULE.
     * @return Current value
     */
    public String getDaylightRrule() {
        return daylightRrule;
    }

    /**
     * Gets value of DAYLIGHT OFFSETFROM.
     * @return Current value
     */
    public String getDaylightOffsetFrom() {
        return daylightOffsetFrom;
    }

    /**
     * Gets value of DAYLIGHT OFFSETTO.
     * @return Current value
     */
    public String getDaylightOffsetTo() {
        return daylightOffsetTo;
    }

    /**
     * Gets value of DAYLIGHT TZNAME.
     * @return Current value
     */
    public String getDaylightName() {
        return daylightName;
    }
    
    /**
     * This is Object.clone, a shallow copy; the String fields are immutable, so sharing them
     * between copies is harmless.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    //Copies the fields of a VTimeZone; any other non-null object gives an empty VTimeZone.
    public static VTimeZone copyOf(Object original) {
        // A null original gives null here, while equalTo treats null as an empty VTimeZone
        // instead.
        if (original == null)
            return null;

        // The copy starts from the reset defaults, so a non-VTimeZone argument yields an empty
        // zone with version 2.0.
        VTimeZone cloned = new VTimeZone();
        if (original instanceof VTimeZone) {
            VTimeZone vtz = (VTimeZone) original;
            cloned.tzid = vtz.tzid;
            cloned.version =  vtz.version;
            cloned.lastModified = vtz.lastModified;
            cloned.url = vtz.url;
            cloned.standardDtStart = vtz.standardDtStart;
            cloned.standardRrule = vtz.standardRrule;
            cloned.standardOffsetFrom = vtz.standardOffsetFrom;
            cloned.standardOffsetTo = vtz.standardOffsetTo;
            cloned.standardName = vtz.standardName;
            cloned.daylightDtStart = vtz.daylightDtStart;
            cloned.daylightRrule = vtz.daylightRrule;
            cloned.daylightOffsetFrom = vtz.daylightOffsetFrom;
            cloned.daylightOffsetTo = vtz.daylightOffsetTo;
            cloned.daylightName = vtz.daylightName;
            cloned.source = vtz.source;
            
        }

        return cloned;
    }
    
    /**
     * Null arguments are compared as empty default zones, so equalTo(null, new VTimeZone()) is
     * true. A non-null argument of another type throws ClassCastException.
     */
    public static boolean equalTo(Object a, Object b) {
        VTimeZone v1, v2;
        
        //Substitute a null value with an empty VTimeZone object.
        if (a == null)
            v1 = new VTimeZone();
        else
            v1 = (VTimeZone) a;
        if (b == null)
            v2 = new VTimeZone();
        else
            v2 = (VTimeZone) b;
        
        // Unlike hasData, this comparison includes version and source, so two zones with identical
        // properties but different parsed source text are not equal.
        return (v1.tzid.equals(v2.tzid)
                    && v1.version.equals(v2.version)
                    && v1.lastModified.equals(v2.lastModified)
                    && v1.url.equals(v2.url)
                    && v1.standardDtStart.equals(v2.standardDtStart)
                    && v1.standardRrule.equals(v2.standardRrule)
                    && v1.standardOffsetFrom.equals(v2.standardOffsetFrom)
                    && v1.standardOffsetTo.equals(v2.standardOffsetTo)
                    && v1.standardName.equals(v2.standardName)
                    && v1.daylightDtStart.equals(v2.daylightDtStart)
                    && v1.daylightRrule.equals(v2.daylightRrule)
                    && v1.daylightOffsetFrom.equals(v2.daylightOffsetFrom)
                    && v1.daylightOffsetTo.equals(v2.daylightOffsetTo)
                    && v1.daylightName.equals(v2.daylightName)
                    && v1.source.equals(v2.source));
    }
}
