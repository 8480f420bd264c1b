/*
 * Holds one calendar alarm as plain strings plus two ints, an action code and a repeat count. load
 * fills it from a parsed document, and toVCalString renders it as a VALARM block. Action codes run
 * from 0 to 3: load maps AUDIO, DISPLAY and EMAIL to 1, 2 and 3 and anything else to 0, and code 0
 * makes toVCalString return an empty string. Every string field is an empty string after clear,
 * and isEqual relies on that when it compares a null argument as a cleared alarm. copyOf and clone
 * both copy field by field, and since every field is a String or an int, the copies share no
 * mutable state.
 */
package QualaRex;

public class AlarmComponent implements Cloneable {
   private String attach;
   private String formatType;
   private String duration;
   private String description;
   private String attendee;
   private String summary;
   private String trigger;
   /**
    * Action code, 0 to 3; load sets it from the ACTION text and toVCalString picks the lines to
    * write from it, with 0 producing no output.
    */
   private int action;
   /**
    * Repeat count; toVCalString rejects a non-empty duration with repeat 0, and an empty duration
    * with repeat above 0.
    */
   private int repeat;

   public AlarmComponent() {
      this.action = 0;
      this.repeat = 0;
      this.clear();
   }

   /**
    * Throws AsnException 222 when action is outside 0..3, after the trigger has already been
    * stored.
    */
   public AlarmComponent(String trigger, int action) {
      this.action = 0;
      this.repeat = 0;
      this.clear();
      this.setTrigger(trigger);
      this.setAction(action);
   }

   public void clear() {
      this.attach = "";
      this.formatType = "";
      this.duration = "";
      this.description = "";
      this.attendee = "";
      this.summary = "";
      this.trigger = "";
      this.action = 0;
      this.repeat = 0;
   }

   /**
    * Accepts only 0..3; for example 4 or -1 throws AsnException 222 and leaves the previous action
    * in place.
    */
   public void setAction(int action) throws AsnException {
      if(action >= 0 && action < 4) {
         this.action = action;
      } else {
         throw new AsnException(222, "Invalid value for AlarmAction.");
      }
   }

   public void setAttach(String attach) throws AsnException {
      this.attach = attach;
   }

   public void setFormatType(String formatType) throws AsnException {
      this.formatType = formatType;
   }

   public void setDuration(String duration) throws AsnException {
      this.duration = duration;
   }

   public void setDescription(String description) throws AsnException {
      this.description = description;
   }

   public void setAttendee(String attendee) throws AsnException {
      this.attendee = attendee;
   }

   public void setSummary(String summary) throws AsnException {
      this.summary = summary;
   }

   public void setTrigger(String trigger) throws AsnException {
      this.trigger = trigger;
   }

   public void setRepeat(int repeat) throws AsnException {
      this.repeat = repeat;
   }

   public int getAction() {
      return this.action;
   }

   public String getAttach() {
      return this.attach;
   }

   public String getFormatType() {
      return this.formatType;
   }

   public String getDuration() {
      return this.duration;
   }

   public String getDescription() {
      return this.description;
   }

   public String getAttendee() {
      return this.attendee;
   }

   public String getSummary() {
      return this.summary;
   }

   public String getTrigger() {
      return this.trigger;
   }

   public int getRepeat() {
      return this.repeat;
   }

   /**
    * Reads each child by joining its element name onto alarmPath, so alarmPath must name the alarm
    * element itself. It does not call clear first, and it leaves the reader's path set to the
    * ATTACH element once setPath succeeds.
    */
   public void load(HtmlParser reader, String alarmPath) throws AsnException {
      XmlPathHelper pathHelper = new XmlPathHelper();
      String action = pathHelper.evaluateJoinedPath(reader, alarmPath, "/ACTION");
      this.setDuration(pathHelper.evaluateJoinedPath(reader, alarmPath, "/DURATION"));
      this.setDescription(pathHelper.evaluateJoinedPath(reader, alarmPath, "/DESCRIPTION"));
      this.setAttendee(pathHelper.evaluateJoinedPath(reader, alarmPath, "/ATTENDEE"));
      this.setSummary(pathHelper.evaluateJoinedPath(reader, alarmPath, "/SUMMARY"));
      this.setTrigger(pathHelper.evaluateJoinedPath(reader, alarmPath, "/TRIGGER"));
      this.setAttach(pathHelper.evaluateJoinedPath(reader, alarmPath, "/ATTACH"));
      this.setRepeat(pathHelper.parseLeadingInt(pathHelper.evaluateJoinedPath(reader, alarmPath, "/REPEAT")));
      // Matching is exact and case-sensitive, so lowercase audio maps to 0 like any unknown value.
      if(action.equals("AUDIO")) {
         this.setAction(1);
      } else if(action.equals("DISPLAY")) {
         this.setAction(2);
      } else if(action.equals("EMAIL")) {
         this.setAction(3);
      } else {
         this.setAction(0);
      }

      String path = alarmPath + "/ATTACH";

      // The format type is optional; a missing attribute is ignored.
      try {
         reader.setPath(path);
         // If reading FMTTYPE fails with EncodingException, formatType keeps whatever value it
         // held before this call.
         this.setFormatType(reader.getAttribute("FMTTYPE"));
      } catch (EncodingException ex) {
         ;
      }

   }

   /**
    * Validates before writing anything. Action 0 gives an empty string, and otherwise a missing
    * trigger throws 702. Duration and repeat must be set together, or the call throws 703: for
    * example, duration PT15M with repeat 0 fails, and so does an empty duration with repeat 2.
    */
   public String toVCalString() {
      StringBuilder vCal = new StringBuilder();

      if (this.getAction() == 0) {
         return "";
      } else if (this.trigger.length() == 0) {
         throw new AsnException(702, "A Trigger is required for each alarm.");
      } else if (this.duration.length() > 0 && this.repeat == 0) {
         throw new AsnException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
      } else if (this.duration.length() == 0 && this.repeat > 0) {
         throw new AsnException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
      } else {
         // fmt is built only when a format type exists, and it is attached only to the ATTACH line
         // of AUDIO and EMAIL alarms.
         String fmt = "";
         if (this.getFormatType().length() > 0) {
            fmt = "FMTTYPE=" + this.getFormatType().trim();
         }

         CalDavCalendar.writeProperty(vCal, "BEGIN", "VALARM");
         CalDavCalendar.writeProperty(vCal, "TRIGGER", this.getTrigger());
         CalDavCalendar.writeProperty(vCal, "DURATION", this.getDuration());
         CalDavCalendar.writeIntProperty(vCal, "REPEAT", this.getRepeat());
         switch (this.getAction()) {
            case 1:
               CalDavCalendar.writeProperty(vCal, "ACTION", "AUDIO");
               CalDavCalendar.writePropertyAttrs(vCal, "ATTACH", this.getAttach(), fmt);
               break;
            case 2:
               CalDavCalendar.writeProperty(vCal, "ACTION", "DISPLAY");
               CalDavCalendar.writeProperty(vCal, "DESCRIPTION", this.getDescription());
               break;
            case 3:
               CalDavCalendar.writeProperty(vCal, "ACTION", "EMAIL");
               CalDavCalendar.writeProperty(vCal, "SUMMARY", this.getSummary());
               CalDavCalendar.writeProperty(vCal, "DESCRIPTION", this.getDescription());
               CalDavCalendar.writeProperty(vCal, "ATTENDEE", this.getAttendee());
               CalDavCalendar.writePropertyAttrs(vCal, "ATTACH", this.getAttach(), fmt);
               break;
            default:
               throw new AsnException(222, "Invalid action encountered when building an alarm.");
         }

         CalDavCalendar.writeProperty(vCal, "END", "VALARM");
         return vCal.toString();
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Builds a new alarm rather than cloning, so it never throws CloneNotSupportedException; a
    * non-null source that is not an AlarmComponent yields a cleared alarm rather than an error.
    */
   public static AlarmComponent copyOf(Object source) {
      if (source == null) {
         return null;
      } else {
         AlarmComponent result = new AlarmComponent();
         if (source instanceof AlarmComponent) {
            AlarmComponent alarm = (AlarmComponent) source;
            result.attach = alarm.attach;
            result.formatType = alarm.formatType;
            result.duration = alarm.duration;
            result.description = alarm.description;
            result.attendee = alarm.attendee;
            result.summary = alarm.summary;
            result.trigger = alarm.trigger;
            result.action = alarm.action;
            result.repeat = alarm.repeat;
         }

         return result;
      }
   }

   /**
    * A null argument stands for a cleared alarm, so isEqual(null, new AlarmComponent()) is true; a
    * non-null argument of another type fails the cast with ClassCastException.
    */
   public static boolean isEqual(Object first, Object second) {
      AlarmComponent firstAlarm = first == null ? new AlarmComponent() : (AlarmComponent) first;
      AlarmComponent secondAlarm = second == null ? new AlarmComponent() : (AlarmComponent) second;
      return firstAlarm.attach.equals(secondAlarm.attach)
              && firstAlarm.formatType.equals(secondAlarm.formatType)
              && firstAlarm.duration.equals(secondAlarm.duration)
              && firstAlarm.description.equals(secondAlarm.description)
              && firstAlarm.attendee.equals(secondAlarm.attendee)
              && firstAlarm.summary.equals(secondAlarm.summary)
              && firstAlarm.trigger.equals(secondAlarm.trigger)
              && firstAlarm.action == secondAlarm.action
              && firstAlarm.repeat == secondAlarm.repeat;
   }
}
