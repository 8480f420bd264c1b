package QualaRex;

import java.util.Vector;

/**
 * The filter of a CalDAV calendar-query or free-busy-query (RFC 4791): the component type, the
 * time range, the recurrence and alarm ranges, a UID, property filters, whether calendar data is
 * returned, and extra XML added to the query. CalDavCalendar reads it by its own names;
 * CalDavClient sets and reads the fields by the accessor names noted on each one.
 */
class Mailbox
{
	private String start = "";
	private String end = "";
	private String recurStart = "";
	private String recurEnd = "";
	private String alarmStart = "";
	private String alarmEnd = "";
	private String uid = "";
	private String propertyFilters = "";
	private String extraXml = "";
	private int filterType = 0;
	private boolean returnData = true;

	/** The property names and match values of getPropertyFilters, once sortProperties has run. */
	Vector names = new Vector();
	Vector values = new Vector();

	public String getStart() { return start; }
	public String getEnd() { return end; }
	public String getRecurStart() { return recurStart; }
	public String getRecurEnd() { return recurEnd; }
	public String getAlarmStart() { return alarmStart; }
	public String getAlarmEnd() { return alarmEnd; }
	/** 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY, 4 any component. */
	public int getFilterType() { return filterType; }
	public boolean returnsData() { return returnData; }
	public String getExtraXml() { return extraXml; }
	/** Comma-separated property filters, NAME=text to match a text or NAME alone to test presence. */
	public String getPropertyFilters() { return propertyFilters; }

	/** Splits getPropertyFilters into names and values, ordered by name. */
	public void sortProperties()
	{
		names = new Vector();
		values = new Vector();
		String[] entries = propertyFilters.split(",");
		java.util.Arrays.sort(entries, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < entries.length; i++)
		{
			String entry = entries[i].trim();
			if (entry.length() == 0) continue;
			int eq = entry.indexOf('=');
			names.addElement(eq == -1 ? entry : entry.substring(0, eq).trim());
			values.addElement(eq == -1 ? "" : entry.substring(eq + 1).trim());
		}
	}

	// CalDavClient's names for the fields.
	/** The alarm range end. */
	public String getName() { return alarmEnd; }
	public void setName(String v) { alarmEnd = v; }
	/** The alarm range start. */
	public String getPath() { return alarmStart; }
	public void setPath(String v) { alarmStart = v; }
	/** The UID to match. */
	public String getUid() { return uid; }
	public void setUid(String v) { uid = v; }
	/** The time range end. */
	public String getSize() { return end; }
	public void setSize(String v) { end = v; }
	/** The component type (getFilterType). */
	public int getFilter() { return filterType; }
	public void setFilter(int v) { filterType = v; }
	/** The property filters (getPropertyFilters). */
	public String getTag() { return propertyFilters; }
	public void setTag(String v) { propertyFilters = v; }
	/** The recurrence range end. */
	public String getRecurrenceEnd() { return recurEnd; }
	public void setRecurrenceEnd(String v) { recurEnd = v; }
	/** The recurrence range start. */
	public String getRecurrenceStart() { return recurStart; }
	public void setRecurrenceStart(String v) { recurStart = v; }
	/** Whether calendar data is returned (returnsData). */
	public boolean isReturnData() { return returnData; }
	public void setReturnData(boolean v) { returnData = v; }
	/** The time range start. */
	public String getTimeRangeStart() { return start; }
	public void setTimeRangeStart(String v) { start = v; }
	/** Extra XML added to the query (getExtraXml). */
	public String getExtraQueryXml() { return extraXml; }
	public void setExtraQueryXml(String v) { extraXml = v; }
}
