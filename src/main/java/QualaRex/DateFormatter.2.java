package QualaRex;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds one broken-out date and time and renders it from a pattern of repeated letters; the fields
 * are plain values, so setters do no range checks.
 */
public class DateFormatter {
    /**
     * Indexed by whole-hour offset plus 12, so entry 12 is offset 0 and the table covers offsets
     * -12 through +12.
     */
    private static final String[] zoneNames = new String[]{"IDLW", "NT ", "AHST", "YST", "PST", "MST", "CST", "EST", "EDT", "", "AT ", "WAT", "GMT", "CET", "EET", "BT ", "", "", "", "", "CCT", "JST", "GST", "", "IDLE"};
    private static final String[] monthAbbreviations = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private static final String[] dayInitials = new String[]{"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
    private static final String[] dayAbbreviations = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String[] dayNames = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Month is 1-based here, unlike Calendar; dayOfWeek is 0-based with Sunday as 0.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int dayOfWeek = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private int millisecond = 0;
    private boolean isAm = true;
    private int zoneOffset = 0;

    public DateFormatter() {
        this(false);
    }

    private boolean isNullDate(Date value) {
        return value == null;
    }

    /**
     * Returns the default zone's raw offset in whole hours, plus one when the given instant, or
     * now if null, falls in daylight time; fractional-hour zones truncate toward zero.
     */
    public int currentZoneOffset(Date value) {
        int res = 0;
        Calendar cal = Calendar.getInstance();
        // Field 15 is Calendar.ZONE_OFFSET in milliseconds, so 3600000 turns it into hours, e.g.
        // -18000000 becomes -5.
        res = cal.get(15) / 3600000;
        if (cal.getTimeZone().inDaylightTime(value == null ? new Date() : value)) {
            ++res;
        }

        return res;
    }

    /**
     * Call after changing date fields so the offset follows daylight time for the stored date
     * rather than for the moment of construction.
     */
    public void updateZoneOffset() {
        Calendar cal = Calendar.getInstance();
        // month is stored 1-based, Calendar expects 0-based
        cal.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        this.zoneOffset = this.currentZoneOffset(cal.getTime());
    }

    public DateFormatter(boolean setNow) {
        this(setNow ? new Date() : null);
    }

    /**
     * With a null value the date fields stay zero while the offset is still taken for the current
     * time.
     */
    public DateFormatter(Date value) {
        this.zoneOffset = this.currentZoneOffset(value);
        if (!this.isNullDate(value)) {
            this.setFromDate(value);
        }

    }

    /**
     * Numeric fields are Calendar constants: 1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 7 DAY_OF_WEEK, 9
     * AM_PM, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14 MILLISECOND.
     */
    private void setFromDate(Date value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        this.year = cal.get(1);
        this.month = cal.get(2) + 1;
        this.day = cal.get(5);
        // stored 0-based (Sunday = 0) to index the day name tables
        this.dayOfWeek = cal.get(7) - 1;
        this.isAm = cal.get(9) == 0;
        this.hour = cal.get(11);
        this.minute = cal.get(12);
        this.second = cal.get(13);
        this.millisecond = cal.get(14);
    }

    /**
     * Also refreshes isAm from the hour; midnight and noon both give 0, which the 'h' pattern
     * prints as 12.
     */
    public int getHour12() {
        this.isAm = this.hour < 12;
        return this.hour - (this.isAm ? 0 : 12);
    }

    public void setYear(int value) {
        this.year = value;
    }

    public void setMonth(int value) {
        this.month = value;
    }

    public void setDay(int value) {
        this.day = value;
    }

    /**
     * Keeps isAm in step with a 0-23 hour so the 'a' pattern matches the hour.
     */
    public void setHour(int value) {
        this.isAm = value < 12;
        this.hour = value;
    }

    public void setMinute(int value) {
        this.minute = value;
    }

    public void setSecond(int value) {
        this.second = value;
    }

    public void setMillisecond(int value) {
        this.millisecond = value;
    }

    public void setZoneOffset(int value) {
        this.zoneOffset = value;
    }

    /**
     * An offset of 13 reads entry 14 instead of entry 25, which lies past the table's end; any
     * other offset outside -12..12 throws ArrayIndexOutOfBoundsException.
     */
    public String getZoneName() {
        return this.zoneOffset == 13 ? zoneNames[this.zoneOffset + 1] : zoneNames[this.zoneOffset + 12];
    }

    /**
     * Runs of one letter form a single token whose length picks the form, e.g. "yyyy-MM-dd" gives
     * four-digit year, two-digit month and day; unknown characters are copied as they are. Always
     * returns 0.
     */
    public int format(FieldValue output, String format) {
        int res = 0;
        FieldValue formatList = new FieldValue();
        formatList.setValue(format);

        for(int idx = 0; idx < formatList.length(); ++idx) {
            int count = 1;
            char cur = formatList.charAt(idx);

            // Consumes the whole run of the same character so its length becomes count.
            while(idx + 1 < formatList.length() && formatList.charAt(idx + 1) == cur) {
                ++idx;
                ++count;
            }

            switch(cur) {
                case 'A':
                case 'a':
                    switch(count) {
                        case 1:
                            output.appendText(this.isAm ? "A" : "P");
                            break;
                        default:
                            output.appendText(this.isAm ? "AM" : "PM");
                    }
                    break;
                case 'D':
                    switch(count) {
                        case 1:
                            output.appendText(dayInitials[this.dayOfWeek]);
                            break;
                        case 2:
                            output.appendText(dayAbbreviations[this.dayOfWeek]);
                            break;
                        default:
                            output.appendText(dayNames[this.dayOfWeek]);
                    }
                    break;
                // Prints sign and zero-padded hours, then "00" minutes when three or more 'G's are
                // given, e.g. offset -5 with "GGG" gives "-0500".
                case 'G':
                    int offset = this.zoneOffset;
                    if (offset < 0) {
                        output.appendChar('-');
                        offset = -offset;
                    } else {
                        output.appendChar('+');
                    }

                    appendNumber(output, offset, min(count, 2), '0', false);
                    if (count > 2) {
                        output.appendText("00");
                    }
                    break;
                case 'H':
                    appendNumber(output, this.hour, min(count, 2), '0', false);
                    break;
                // Three letters give the abbreviation and four or more the full name; both index
                // month - 1, so a month of 0 from an unset date throws.
                case 'M':
                    switch(count) {
                        case 1:
                        case 2:
                            appendPadded(output, this.month, min(count, 2), '0');
                            break;
                        case 3:
                            output.appendText(monthAbbreviations[this.month - 1]);
                            break;
                        default:
                            output.appendText(monthNames[this.month - 1]);
                            break;
                    }
                    break;
                // Padded and trimmed, so a short run keeps the last two digits (2024 becomes "24")
                // and a long run keeps at most four.
                case 'Y':
                case 'y':
                    switch(count) {
                        case 1:
                        case 2:
                        case 3:
                            appendPadded(output, this.year, min(count, 2), '0');
                            break;
                        default:
                            appendPadded(output, this.year, min(count, 4), '0');
                    }
                    break;
                case 'Z':
                    String zone = this.getZoneName();
                    output.appendText(zone);
                    break;
                case 'd':
                    appendNumber(output, this.day, min(count, 2), '0', false);
                    break;
                case 'h':
                    int h = this.getHour12();
                    if (h == 0) {
                        appendNumber(output, 12, min(count, 2), '0', false);
                        break;
                    }

                    appendNumber(output, h, min(count, 2), '0', false);
                    break;
                case 'm':
                    appendNumber(output, this.minute, min(count, 2), '0', false);
                    break;
                case 's':
                    appendNumber(output, this.second, min(count, 2), '0', false);
                    break;
                // Always three digits regardless of run length, e.g. 7 becomes "007".
                case 'x':
                    appendNumber(output, this.millisecond, 3, '0', false);
                    break;
                default:
                    while(count-- > 0) {
                        output.appendChar(cur);
                    }
            }
        }

        return res;
    }

    private static int min(int a, int b) {
        return a <= b ? a : b;
    }

    public static int formatNow(FieldValue output, String format) {
        DateFormatter df = new DateFormatter(true);
        return df.format(output, format);
    }

    private int appendPadded(FieldValue output, int value, int minWidth, char fill) {
        return this.appendNumber(output, value, minWidth, fill, true);
    }

    /**
     * Writes any minus sign before the fill, so -5 at width 2 gives "-05"; without trimming,
     * longer values are written in full.
     */
    private int appendNumber(FieldValue output, int value, int minWidth, char fill, boolean trimToMaxWidth) {
        int res = 0;
        FieldValue sb = new FieldValue();
        if (value < 0) {
            output.appendText("-");
            value = -value;
        }

        sb.appendInt(value);

        // sb.length() is read each pass but does not change inside the loop, so exactly minWidth
        // minus digit count fill characters are added.
        for(int idx = 0; idx < minWidth - sb.length(); ++idx) {
            output.appendChar(fill);
        }

        // keep only the last minWidth digits
        if (trimToMaxWidth && minWidth < sb.length()) {
            sb.removeLeading(sb.length() - minWidth);
        }

        res = output.appendText(sb.getValue());
        return res;
    }

    /**
     * Builds the instant by removing the stored zone offset and adding back the default zone's raw
     * offset, plus an hour in daylight time; unset fields keep the current time's values.
     */
    public Date toDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(1, this.year);
        cal.set(2, this.month - 1);
        cal.set(5, this.day);
        cal.set(11, this.hour - this.zoneOffset);
        cal.set(12, this.minute);
        cal.set(13, this.second);
        // Field 15 is ZONE_OFFSET in milliseconds; Calendar's lenient mode carries the overflow
        // into the larger fields.
        cal.set(14, this.millisecond + cal.get(15));
        if (cal.getTimeZone().inDaylightTime(cal.getTime())) {
            cal.add(11, 1);
        }

        return cal.getTime();
    }
}
