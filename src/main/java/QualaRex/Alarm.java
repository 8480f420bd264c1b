/*
 * Holds one calendar alarm as text fields plus an integer action code (0 none, 1 AUDIO, 2 DISPLAY,
 * 3 EMAIL) and a repeat count. parseFrom fills the fields from an HtmlParser, reading child paths
 * under a base tag and turning the ACTION text into its code. toIcalString checks the fields and
 * writes a VALARM block through CalDavCalendar's property writers. copyOf and isEqual copy and
 * compare all nine fields, and reset returns every field to empty or zero.
 */
package QualaRex;

public class Alarm implements Cloneable {

	private String attachment;
	private String formatType;
	private String duration;
	private String description;
	private String attendee;
	private String summary;
	private String trigger;
	/**
	 * Only setAction checks this value, limiting it to 0 through 3; 0 makes toIcalString produce
	 * no output.
	 */
	private int action = 0;
	/**
	 * toIcalString requires this to be nonzero exactly when duration is non-empty.
	 */
	private int repeat = 0;

	// *** instance constructors *********************************************

	public Alarm() {
		// Starting every string at "" lets toIcalString and isEqual call length() and equals() on
		// a default alarm.
		reset();
	}

	public Alarm(String trigger, int action) {
		reset();
		setTrigger(trigger);
		setAction(action);
	}

	// *** public methods *****************************************************

	public void reset() {
		attachment = "";
		formatType = "";
		duration = "";
		description = "";
		attendee = "";
		summary = "";
		trigger = "";
		action = 0;
		repeat = 0;
	}

	// *** properties ************************************************************

	/* action */

	public void setAction(int action) throws ProtocolException2 {

		// *** validate ***
		if (action < 0 || action >= 4) {
			throw new ProtocolException2(222, "Invalid value for AlarmAction.");
		}

		// *** store validated value ***
		this.action = action;
	}

	/* attachment */

	public void setAttachment(String attachment) throws ProtocolException2 {
		this.attachment = attachment;
	}

	/* format type */

	public void setFormatType(String formatType) throws ProtocolException2 {
		this.formatType = formatType;
	}

	/* duration */

	public void setDuration(String duration) throws ProtocolException2 {
		this.duration = duration;
	}

	// *** description ************************************************************

	public void setDescription(String description) throws ProtocolException2 {
		this.description = description;
	}

	// *** attendee ************************************************************

	public void setAttendee(String attendee) throws ProtocolException2 {
		this.attendee = attendee;
	}

	// *** summary ************************************************************

	public void setSummary(String summary) throws ProtocolException2 {
		this.summary = summary;
	}

	// *** trigger ************************************************************

	public void setTrigger(String trigger) throws ProtocolException2 {
		this.trigger = trigger;
	}

	// *** repeat ************************************************************

	public void setRepeat(int repeat) throws ProtocolException2 {
		this.repeat = repeat;
	}

	public int getAction() {
		return action;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getFormatType() {
		return formatType;
	}

	public String getDuration() {
		return duration;
	}

	public String getDescription() {
		return description;
	}

	public String getAttendee() {
		return attendee;
	}

	public String getSummary() {
		return summary;
	}

	public String getTrigger() {
		return trigger;
	}

	public int getRepeat() {
		return repeat;
	}

	// *** public methods ****************************************************

	public void parseFrom(HtmlParser cache, String baseTag)
			throws ProtocolException2 {

		PathFormatter formatter = new PathFormatter();
		String tmpActionValue;

		// *** get values from the value holder ***
		tmpActionValue = formatter.readPath(cache, baseTag, "/ACTION");
		this.setDuration(formatter.readPath(cache, baseTag, "/DURATION"));
		this.setDescription(formatter.readPath(cache, baseTag, "/DESCRIPTION"));
		this.setAttendee(formatter.readPath(cache, baseTag, "/ATTENDEE"));
		this.setSummary(formatter.readPath(cache, baseTag, "/SUMMARY"));
		this.setTrigger(formatter.readPath(cache, baseTag, "/TRIGGER"));
		this.setAttachment(formatter.readPath(cache, baseTag, "/ATTACH"));
		this.setRepeat(formatter.parseInt(formatter.readPath(cache, baseTag,
				"/REPEAT")));
		// The text must match exactly; any other value, including empty or lower-case text,
		// becomes 0, so the alarm later renders as "".
		if (tmpActionValue.equals("AUDIO")) {
			this.setAction(1);
		} else if (tmpActionValue.equals("DISPLAY")) {
			this.setAction(2);
		} else if (tmpActionValue.equals("EMAIL")) {
			this.setAction(3);
		} else {
			this.setAction(0);
		}

		// *** get the fmttype from the element attribute ***
		String tmpPath = (baseTag + "/ATTACH");
		// FMTTYPE is read from the ATTACH element, and a missing
		// ATTACH element is ignored so the format type keeps its previous value.
		try {
			// The parser is moved onto the ATTACH element so that getAttribute reads FMTTYPE from
			// that element.
			cache.setPath(tmpPath);
			this.setFormatType(cache.getAttribute("FMTTYPE"));
		} catch (EncodingException ex) {

		}
	}

	public String toIcalString() {

		// *** initialize local variables ***
		StringBuilder tmpValue = new StringBuilder();

		// *** check for no action situation ***
		if (this.getAction() == 0) {
			return "";
		}

		// *** validate that fields are correctly set ***
		if (trigger.length() == 0) {
			throw new ProtocolException2(702,
					"A Trigger is required for each alarm.");
		}
		// For example, duration "PT5M" with repeat 0, or duration "" with repeat 2, raises 703;
		// both set or both empty passes.
		if ((duration.length() > 0 && repeat == 0)
				|| (duration.length() == 0 && repeat > 0)) {
			throw new ProtocolException2(703,
					"Alarm Duration and Repeat must both have a value, or both be 0.");
		}

		// *** determine format type ***
		String tmpFormatType = "";
		// Becomes a parameter on ATTACH, for example "FMTTYPE=audio/basic" when the format
		// type is " audio/basic ".
		if (this.getFormatType().length() > 0) {
			tmpFormatType = "FMTTYPE=" + this.getFormatType().trim();
		}

		// *** start building the ical value ***
		CalDavCalendar.writeProperty(tmpValue, "BEGIN", "VALARM");

		CalDavCalendar.writeProperty(tmpValue, "TRIGGER", this.getTrigger());
		CalDavCalendar.writeProperty(tmpValue, "DURATION", this.getDuration());
		CalDavCalendar.writeIntProperty(tmpValue, "REPEAT", this.getRepeat());

		// Each action writes a different set of properties: AUDIO writes ATTACH with the
		// format-type parameter, DISPLAY writes DESCRIPTION, and EMAIL writes SUMMARY,
		// DESCRIPTION, ATTENDEE and ATTACH.
		switch(this.getAction()) {
			case 1:
				CalDavCalendar.writeProperty(tmpValue, "ACTION", "AUDIO");
				CalDavCalendar.writePropertyAttrs(tmpValue, "ATTACH", this.getAttachment(), tmpFormatType);
				break;
				
			case 2:
				CalDavCalendar.writeProperty(tmpValue, "ACTION", "DISPLAY");
				CalDavCalendar.writeProperty(tmpValue, "DESCRIPTION", this.getDescription());
				break;
				
			case 3:
				CalDavCalendar.writeProperty(tmpValue, "ACTION", "EMAIL");
				CalDavCalendar.writeProperty(tmpValue, "SUMMARY", this.getSummary());
				CalDavCalendar.writeProperty(tmpValue, "DESCRIPTION", this.getDescription());
				CalDavCalendar.writeProperty(tmpValue, "ATTENDEE", this.getAttendee());
				CalDavCalendar.writePropertyAttrs(tmpValue, "ATTACH", this.getAttachment(), tmpFormatType);
				break;
				
			// Guards against any code other than 1 to 3 reaching this point.
			default:
				throw new ProtocolException2(222,
						"Invalid action encountered when building an alarm.");
		}

		// *** end the ical value ***
		CalDavCalendar.writeProperty(tmpValue, "END", "VALARM");

		// *** return the string value ***
		return tmpValue.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields one by one, so the copy shares the same String instances,
		// which cannot change.
		return super.clone();
	}
	
	// *** copy and comparison support ****************************************
	public static Alarm copyOf(Object sourceObject) {

		// A null source gives null, unlike isEqual, which treats null as an empty alarm.
		if (sourceObject == null) {
			return null;
		}
		Alarm newAlarm = new Alarm();
		Alarm oldAlarm;

		// A non-Alarm source gives a freshly reset alarm instead of an error.
		if (sourceObject instanceof Alarm) {

			oldAlarm = (Alarm) sourceObject;
			newAlarm.attachment = oldAlarm.attachment;
			newAlarm.formatType = oldAlarm.formatType;
			newAlarm.duration = oldAlarm.duration;
			newAlarm.description = oldAlarm.description;
			newAlarm.attendee = oldAlarm.attendee;
			newAlarm.summary = oldAlarm.summary;
			newAlarm.trigger = oldAlarm.trigger;
			newAlarm.action = oldAlarm.action;
			newAlarm.repeat = oldAlarm.repeat;

		}

		return newAlarm;
	}
	public static boolean isEqual(Object alarm1, Object alarm2) {
		Alarm alarmToCompare1;
		Alarm alarmToCompare2;
		// A null argument is compared as an empty alarm
		if(alarm1 == null)
			alarmToCompare1 = new Alarm();
		else
			alarmToCompare1 = (Alarm)alarm1;
		// A non-null argument that is not an Alarm fails the cast with ClassCastException.
		if(alarm2 == null)
			alarmToCompare2 = new Alarm();
		else
			alarmToCompare2 = (Alarm)alarm2;
			
		// All nine fields must match; for example, isEqual(new Alarm(), null) is true because both
		// sides are empty.
		return (
				(alarmToCompare1.attachment.equals(alarmToCompare2.attachment)) && 
				(alarmToCompare1.formatType.equals(alarmToCompare2.formatType)) && 
				(alarmToCompare1.duration.equals(alarmToCompare2.duration)) && 
				(alarmToCompare1.description.equals(alarmToCompare2.description)) && 
				(alarmToCompare1.attendee.equals(alarmToCompare2.attendee)) && 
				(alarmToCompare1.summary.equals(alarmToCompare2.summary)) && 
				(alarmToCompare1.trigger.equals(alarmToCompare2.trigger)) && 
				(alarmToCompare1.action == alarmToCompare2.action) && 
				(alarmToCompare1.repeat == alarmToCompare2.repeat));
	}
}
