package QualaRex;

/**
 * The VTIMEZONE of a CalDAV calendar: its TZID, LAST-MODIFIED and TZURL, and the DTSTART,
 * TZOFFSETFROM, TZOFFSETTO, TZNAME and RRULE of its STANDARD and DAYLIGHT parts. CalDavCalendar
 * writes it into the calendars it builds (toText) and reads it from the ones it receives (parse);
 * CalDavClient sets and reads the fields by the accessor names noted on each one.
 */
class Session
{
	private String tzId = "";
	private String lastModified = "";
	private String tzUrl = "";
	private String standardStart = "";
	private String standardOffsetFrom = "";
	private String standardOffsetTo = "";
	private String standardName = "";
	private String standardRule = "";
	private String daylightStart = "";
	private String daylightOffsetFrom = "";
	private String daylightOffsetTo = "";
	private String daylightName = "";
	private String daylightRule = "";

	/** True once a TZID is set. */
	public boolean isDefined()
	{
		return tzId.length() > 0;
	}

	/** The VTIMEZONE component, or "" when no TZID is set. */
	public String toText()
	{
		if (!isDefined()) return "";
		StringBuilder sb = new StringBuilder();
		CalDavCalendar.writeProperty(sb, "BEGIN", "VTIMEZONE");
		CalDavCalendar.writeProperty(sb, "TZID", tzId);
		CalDavCalendar.writeProperty(sb, "LAST-MODIFIED", lastModified);
		CalDavCalendar.writeProperty(sb, "TZURL", tzUrl);
		part(sb, "STANDARD", standardStart, standardOffsetFrom, standardOffsetTo, standardName, standardRule);
		part(sb, "DAYLIGHT", daylightStart, daylightOffsetFrom, daylightOffsetTo, daylightName, daylightRule);
		CalDavCalendar.writeProperty(sb, "END", "VTIMEZONE");
		return sb.toString();
	}

	private static void part(StringBuilder sb, String name, String start, String from, String to, String tzName, String rule)
	{
		if (start.length() == 0 && from.length() == 0 && to.length() == 0 && tzName.length() == 0 && rule.length() == 0) return;
		CalDavCalendar.writeProperty(sb, "BEGIN", name);
		CalDavCalendar.writeProperty(sb, "DTSTART", start);
		CalDavCalendar.writeProperty(sb, "TZOFFSETFROM", from);
		CalDavCalendar.writeProperty(sb, "TZOFFSETTO", to);
		CalDavCalendar.writeProperty(sb, "TZNAME", tzName);
		CalDavCalendar.writeProperty(sb, "RRULE", rule);
		CalDavCalendar.writeProperty(sb, "END", name);
	}

	/** Reads the VTIMEZONE of a calendar that CalDavCalendar has turned into XML; every field is replaced. */
	public void parse(HtmlParser calendar)
	{
		PathFormatter f = new PathFormatter();
		String tz = "/VCALENDAR/VTIMEZONE";
		tzId = f.readValue(calendar, tz + "/TZID");
		lastModified = f.readValue(calendar, tz + "/LAST-MODIFIED");
		tzUrl = f.readValue(calendar, tz + "/TZURL");
		standardStart = f.readValue(calendar, tz + "/STANDARD/DTSTART");
		standardOffsetFrom = f.readValue(calendar, tz + "/STANDARD/TZOFFSETFROM");
		standardOffsetTo = f.readValue(calendar, tz + "/STANDARD/TZOFFSETTO");
		standardName = f.readValue(calendar, tz + "/STANDARD/TZNAME");
		standardRule = f.readValue(calendar, tz + "/STANDARD/RRULE");
		daylightStart = f.readValue(calendar, tz + "/DAYLIGHT/DTSTART");
		daylightOffsetFrom = f.readValue(calendar, tz + "/DAYLIGHT/TZOFFSETFROM");
		daylightOffsetTo = f.readValue(calendar, tz + "/DAYLIGHT/TZOFFSETTO");
		daylightName = f.readValue(calendar, tz + "/DAYLIGHT/TZNAME");
		daylightRule = f.readValue(calendar, tz + "/DAYLIGHT/RRULE");
	}

	/** A copy of a Session, or null for anything else. */
	public static Session copyOf(Object value)
	{
		if (!(value instanceof Session)) return null;
		Session s = (Session) value;
		Session c = new Session();
		c.tzId = s.tzId;
		c.lastModified = s.lastModified;
		c.tzUrl = s.tzUrl;
		c.standardStart = s.standardStart;
		c.standardOffsetFrom = s.standardOffsetFrom;
		c.standardOffsetTo = s.standardOffsetTo;
		c.standardName = s.standardName;
		c.standardRule = s.standardRule;
		c.daylightStart = s.daylightStart;
		c.daylightOffsetFrom = s.daylightOffsetFrom;
		c.daylightOffsetTo = s.daylightOffsetTo;
		c.daylightName = s.daylightName;
		c.daylightRule = s.daylightRule;
		return c;
	}

	/** True when both are null, or both are Sessions with the same text. */
	public static boolean valuesEqual(Object a, Object b)
	{
		if (a == null || b == null) return a == b;
		if (!(a instanceof Session) || !(b instanceof Session)) return false;
		Session x = (Session) a, y = (Session) b;
		return x.toText().equals(y.toText()) && x.tzId.equals(y.tzId);
	}

	/** DAYLIGHT TZNAME. */
	public String getDaylightName() { return daylightName; }
	public void setDaylightName(String v) { daylightName = v; }
	/** DAYLIGHT TZOFFSETFROM. */
	public String getDaylightOffsetFrom() { return daylightOffsetFrom; }
	public void setDaylightOffsetFrom(String v) { daylightOffsetFrom = v; }
	/** DAYLIGHT TZOFFSETTO. */
	public String getDaylightOffsetTo() { return daylightOffsetTo; }
	public void setDaylightOffsetTo(String v) { daylightOffsetTo = v; }
	/** DAYLIGHT RRULE. */
	public String getDaylightRule() { return daylightRule; }
	public void setDaylightRule(String v) { daylightRule = v; }
	/** DAYLIGHT DTSTART. */
	public String getDaylightStart() { return daylightStart; }
	public void setDaylightStart(String v) { daylightStart = v; }
	/** LAST-MODIFIED. */
	public String getLastModified() { return lastModified; }
	public void setLastModified(String v) { lastModified = v; }
	/** STANDARD TZNAME. */
	public String getStandardName() { return standardName; }
	public void setStandardName(String v) { standardName = v; }
	/** STANDARD TZOFFSETFROM. */
	public String getStandardOffsetFrom() { return standardOffsetFrom; }
	public void setStandardOffsetFrom(String v) { standardOffsetFrom = v; }
	/** STANDARD TZOFFSETTO. */
	public String getStandardOffsetTo() { return standardOffsetTo; }
	public void setStandardOffsetTo(String v) { standardOffsetTo = v; }
	/** STANDARD RRULE. */
	public String getStandardRule() { return standardRule; }
	public void setStandardRule(String v) { standardRule = v; }
	/** STANDARD DTSTART. */
	public String getStandardStart() { return standardStart; }
	public void setStandardStart(String v) { standardStart = v; }
	/** TZID. */
	public String getTzId() { return tzId; }
	public void setTzId(String v) { tzId = v; }
	/** TZURL. */
	public String getTzUrl() { return tzUrl; }
	public void setTzUrl(String v) { tzUrl = v; }
}
