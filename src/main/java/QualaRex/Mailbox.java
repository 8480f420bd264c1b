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

	public void setAlarmEnd(String v) { alarmEnd = v; }
	public void setAlarmStart(String v) { alarmStart = v; }
	/** The UID to match. */
	public String getUid() { return uid; }
	public void setUid(String v) { uid = v; }
	public void setEnd(String v) { end = v; }
	public void setFilterType(int v) { filterType = v; }
	public void setPropertyFilters(String v) { propertyFilters = v; }
	public void setRecurEnd(String v) { recurEnd = v; }
	public void setRecurStart(String v) { recurStart = v; }
	public void setReturnData(boolean v) { returnData = v; }
	public void setStart(String v) { start = v; }
	public void setExtraXml(String v) { extraXml = v; }
}
