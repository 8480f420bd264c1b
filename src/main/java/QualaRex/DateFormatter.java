package QualaRex;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date time value
 */
public class DateFormatter {


    /*Fields*/

    private GregorianCalendar calendar = null;


    public final static int INTERVAL_DAYS = 0;
    public final static int INTERVAL_HOURS = 1;
    public final static int INTERVAL_MINUTES = 2;
    public final static int INTERVAL_SECONDS = 3;
    public final static int INTERVAL_MILLIS = 4;


    private static String DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss zzz";

    /*Indexes into presetFormats*/
    private final static int SLOT_0 = 0;
    private final static int SLOT_1 = 1;
    private final static int SLOT_2 = 2;
    private final static int SLOT_3 = 3;
    private final static int SLOT_4 = 4;
    private final static int SLOT_5 = 5;
    private final static int SLOT_6 = 6;
    private final static int SLOT_7 = 7;
    private final static int SLOT_8 = 8;
    private final static int SLOT_9 = 9;
    private final static int SLOT_10 = 10;
    private final static int SLOT_11 = 11;
    private final static int SLOT_12 = 12;
    private final static int SLOT_13 = 13;
    private final static int SLOT_14 = 14;
    private final static int SLOT_15 = 15;
    private final static int SLOT_16 = 16;
    private final static int SLOT_17 = 17;
    private final static int SLOT_18 = 18;
    private final static int SLOT_19 = 19;
    private final static int SLOT_20 = 20;
    private final static int SLOT_21 = 21;
    private final static int SLOT_22 = 22;
    private final static int SLOT_23 = 23;

    private final static String INIT_LOCK = "";
    private static DateFormat[] presetFormats = null;
    private static volatile boolean presetReady = false;
    private static TimeZone utcZone = TimeZone.getTimeZone("GMT");
    private static HashMap patternCache = new HashMap();
    private SimpleDateFormat sharedFormat = null;
    private SimpleDateFormat dateTimeFormat = null;
    protected final static String[] candidatePatterns =
            {"EEE, dd MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.SSSSS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.SSSS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.SS ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.S ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.S ZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss.S ZZ",
                    "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss ZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss ZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSSSSSS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSSSSS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSSSS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSSS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSS ZZZ",
                    "EEE, dd MMM yy HH:mm:ss.SSS ZZ",
                    "EEE, dd MMM yy HH:mm:ss.SS ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss.S ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSSSS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSSS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSS ZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SSS ZZ",
                    "EEE, d MMM yyyy HH:mm:ss.SS ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss.S ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss ZZZZ",
                    "EEE, d MMM yyyy HH:mm:ss ZZZ",
                    "EEE, d MMM yyyy HH:mm:ss ZZ",
                    "EEE, d MMM yy HH:mm:ss.SSSSSSS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSSSSS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSSSS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSSS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSS ZZZ",
                    "EEE, d MMM yy HH:mm:ss.SSS ZZ",
                    "EEE, d MMM yy HH:mm:ss.SS ZZZZ",
                    "EEE, d MMM yy HH:mm:ss.S ZZZZ",
                    "EEE, d MMM yy HH:mm:ss ZZZZ",
                    "EEE, d MMM yy HH:mm:ss ZZZ",
                    "EEE, d MMM yy HH:mm:ss ZZ",
                    "EEE dd MMM yyyy HH:mm:ss ZZZZ",
                    "EEE dd MMM yyyy HH:mm:ss ZZZ",
                    "EEE dd MMM yyyy HH:mm:ss ZZ",
                    "EEE dd MMM yyyy HH:mm:ss Z",
                    "EEE dd MMM yyyy HH:mm:ss",
                    "EEE, dd MMM yy HH:mm ZZZZ",
                    "EEE, dd MMM yy HH:mm ZZZ",
                    "EEE, dd MMM yy HH:mm ZZ",
                    "EEE, dd MMM yy HH:mm Z",
                    "EEE, dd MMM yy HH:mm:ss ZZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZ",
                    "EEE, dd MMM yy HH:mm:ss Z",
                    "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss ZZZ",
                    "EEE, dd MMM yyyy HH:mm:ss ZZ",
                    "EEE, dd MMM yyyy HH:mm:ss Z",
                    "EEE, dd MMM yy HH:mm:ss ZZZ",
                    "EEE, dd MMM yy HH:mm:ss ZZ",
                    "EEE, dd MMM yy HH:mm:ss Z",
                    "EEE, dd MMM yy HH:mm:ss",
                    "EEE, MMM dd yy HH:mm:ss ZZZ",
                    "EEE, MMM dd yy HH:mm:ss ZZ",
                    "EEE, MMM dd yy HH:mm:ss Z",
                    "EEE, MMM dd yy HH:mm:ss",
                    "dd MMM yyyy HH:mm:ss ZZZZ",
                    "dd MMM yyyy HH:mm:ss ZZZ",
                    "dd MMM yyyy HH:mm:ss ZZ",
                    "dd MMM yyyy HH:mm:ss Z",
                    "dd MMM yyyy HH:mm ZZZZ",
                    "dd MMM yyyy HH:mm ZZZ",
                    "dd MMM yyyy HH:mm ZZ",
                    "dd MMM yyyy HH:mm Z",
                    "dd MMM yy HH:mm:ss ZZZ",
                    "dd MMM yy HH:mm:ss ZZ",
                    "dd MMM yy HH:mm:ss Z",
                    "dd MMM yy HH:mm ZZZZ",
                    "dd MMM yy HH:mm ZZZ",
                    "dd MMM yy HH:mm ZZ",
                    "dd MMM yy HH:mm Z",
                    "yyyy-MM-dd'T'HH:mm:ss ZZZZ",
                    "yyyy-MM-dd'T'HH:mm:ss ZZZ",
                    "yyyy-MM-dd'T'HH:mm:ss ZZ",
                    "yyyy-MM-dd'T'HH:mm:ss Z",
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyy-MM-dd'T'HH:mm:ssZZZZ",
                    "yyyy-MM-dd'T'HH:mm:ssZZZ",
                    "yyyy-MM-dd'T'HH:mm:ssZZ",
                    "yyyy-MM-dd'T'HH:mm:ssZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd'T'HHmmss.SSSZZZZ",
                    "yyyy-MM-dd'T'HHmmss.SSSZZZ",
                    "yyyy-MM-dd'T'HHmmss.SSSZZ",
                    "yyyy-MM-dd'T'HHmmss.SSSZ",
                    "yyyy-MM-dd'T'HHmmss.SSS",
                    "yyyy-MM-dd'T'HH:mmZZZZ",
                    "yyyy-MM-dd'T'HH:mmZZZ",
                    "yyyy-MM-dd'T'HH:mmZZ",
                    "yyyy-MM-dd'T'HH:mmZ",
                    "yyyy-MM-dd'T'HH:mm'Z'",
                    "yyyy-MM-dd'T'HH:mm",
                    "yyyy-MM-dd hh:mm:ss a",
                    "MM/dd/yy hh:mm:ss a",
                    "MM/dd/yy HH:mm:ss a",
                    "MM/dd/yy HH:mm:ss",
                    "MM/dd/yy",
                    "MM/dd/yyyy hh:mm:ss a",
                    "MM/dd/yyyy HH:mm:ss a",
                    "MM/dd/yyyy HH:mm:ss",
                    "MM/dd/yyyy",
                    "MMM dd, yyyy",
                    "MMM dd HH:mm",
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    "yyyy-MM-dd HH:mm:ss'Z'",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd",
                    "yyyy/MM/dd HH:mm:ss ZZZ",
                    "yyyy/MM/dd HH:mm:ss",
                    "yyyy/MM/dd",
                    "MM-dd-yy hh:mm:ss a",
                    "MM-dd-yy HH:mm:ss a",
                    "MM-dd-yy HH:mm:ss",
                    "MM-dd-yy",
                    "MM-dd-yyyy hh:mm:ss a",
                    "MM-dd-yyyy HH:mm:ss a",
                    "MM-dd-yyyy HH:mm:ss",
                    "MM-dd-yyyy",
                    "EEE MMM d HH:mm:ss ZZZ yyyy"};


    protected static Hashtable patternByLength = new Hashtable();

    private static final ThreadLocal<Calendar> threadCalendar = new ThreadLocal<>();


    /*methods*/

    /**
     * Initialize current date time
     */
    public DateFormatter() {
        // No-argument construction captures the current instant in the default zone.
        calendar = new GregorianCalendar();
    }


    /**
     * Initialize the date time from .NET ticks
     *
     * @param ticks tick value
     */
    public DateFormatter(long ticks) {
        this(ticks, false);
    }


    /**
     * Initialize the date time from ticks
     *
     * @param netTicks true for ticks counted from January 1, 1601, false for .NET ticks (January 1, 0001)
     * @param ticks
     */
    public DateFormatter(long ticks, boolean netTicks) {
        calendar = new GregorianCalendar();
        // The flag name is inverted relative to the helpers: true selects the 1601 origin and
        // false the year-0001 origin.
        if (netTicks) {
            calendar.setTimeInMillis(netTicksToMillis(ticks));
        } else {
            calendar.setTimeInMillis(ticksToUnixMillis(ticks));
        }

    }


    /**
     * Initialize the date time from ticks
     *
     * @param netTicks   true for ticks counted from January 1, 1601, false for .NET ticks (January 1, 0001)
     * @param ticks
     * @param isSysDate  true to shift the value by the default time zone offset, false to use GMT
     */
    public DateFormatter(long ticks, boolean netTicks, boolean isSysDate) {
        this(ticks, netTicks);
        // Subtracting the raw offset, plus DST savings when they apply, treats the tick value as
        // local wall time and moves it to the matching instant. The DST check uses the time after
        // the first shift.
        if (isSysDate) {
            calendar.setTimeZone(TimeZone.getDefault());
            addMillis(-1 * TimeZone.getDefault().getRawOffset());
            if (calendar.getTimeZone().inDaylightTime(calendar.getTime())) {
                addMillis(-1 * TimeZone.getDefault().getDSTSavings());
            }
        } else {
            // Only the zone is changed, not the instant, so field getters then report GMT values.
            calendar.setTimeZone(utcZone);
        }
    }


    /**
     * Initialize the date time from Date object
     *
     * @param dt Date object
     */
    public DateFormatter(Date dt) {
        calendar = new GregorianCalendar();
        calendar.setTime(dt);
    }


    /**
     * Initialize the date from year, month and day
     *
     * @param year  Year value
     * @param month Month value (1 -12)
     * @param day   Day value (1 - 31)
     */
    public DateFormatter(int year, int month, int day) {
        // Calendar months are zero-based, so month 1 maps to JANUARY (0).
        calendar = new GregorianCalendar(year, month - 1, day);
    }


    /**
     * Initialize the date time from year, month, day, hour, minute, and second
     *
     * @param year   Year value
     * @param month  Month value (1 -12)
     * @param day    Day value (1 - 31)
     * @param hour   Hour value (0 - 23)
     * @param minute Minute value (0 - 59)
     * @param second Second value (0 - 59)
     */
    public DateFormatter(int year, int month, int day, int hour, int minute, int second) {
        calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
    }


    /**
     * Initialize the date time from year, month, day, hour, minute, second, and milli
     *
     * @param year   Year value
     * @param month  Month value (1 -12)
     * @param day    Day value (1 - 31)
     * @param hour   Hour value (0 - 23)
     * @param minute Minute value (0 - 59)
     * @param second Second value (0 - 59)
     * @param milli  Millisecond value (0 - 999)
     */
    public DateFormatter(int year, int month, int day, int hour, int minute, int second, int milli) {
        calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        // Milliseconds are set after construction because the GregorianCalendar constructor has no
        // millisecond parameter.
        calendar.set(Calendar.MILLISECOND, milli);
    }


    /**
     * Converts a Calendar year (AD notation) to a year with an explicit era.
     * AD 1 is returned as 1, 1 BC is returned as zero, 2 BC is returned as
     * -1 and so forth. This conversion ensures that subtracting 2 years is
     * sensible no matter what era the dates occur in.
     */
    private static int eraYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // 1 BC becomes 0 and 2 BC becomes -1, so that year arithmetic is continuous across eras.
        // setFields reverses this mapping.
        if (cal.get(Calendar.ERA) == GregorianCalendar.BC) year = 1 - year;
        return year;
    }


    /**
     * Returns a Calendar for the current thread. This avoids allocating
     * a new Calendar for every conversion.
     */
    private static Calendar sharedCalendar() {
        // Each thread keeps its own Calendar, so the clear-and-set sequence in fieldsToMillis does
        // not race with other threads.
        Calendar c = threadCalendar.get();
        if (c == null) {
            c = Calendar.getInstance();
            threadCalendar.set(c);
        }
        return c;
    }


    /**
     * Sets the fields of the given Calendar. The era is explicitly set
     * depending on the year sign.
     */
    private static void setFields(Calendar c,
                                  int yr, int mn, int dy, int hr, int mi, int se, int ns) {
        // A year of 0 or below is written as BC 1 - yr, which mirrors eraYear. For example 0 → 1
        // BC and -1 → 2 BC.
        if (yr <= 0) {
            c.set(Calendar.ERA, GregorianCalendar.BC);
            c.set(Calendar.YEAR, 1 - yr);
        } else {
            c.set(Calendar.ERA, GregorianCalendar.AD);
            c.set(Calendar.YEAR, yr);
        }
        c.set(Calendar.MONTH, mn - 1);
        c.set(Calendar.DATE, dy);
        c.set(Calendar.HOUR_OF_DAY, hr);
        c.set(Calendar.MINUTE, mi);
        c.set(Calendar.SECOND, se);
        c.set(Calendar.MILLISECOND, ns);
    }


    /**
     * Combines a date-time specified by year, month of year, day of month,
     * hour of day, minute of hour, second of minute, and millisecond of
     * second into a single millisecond value. The effect of setting each
     * field (and normalizing out of range values) is explicitly defined
     * by the semantics of Calendar.set and Calendar.getTimeInMillis.
     */
    private static long fieldsToMillis(int yr, int mn, int dy, int hr, int mi, int se, int ns) {
        Calendar tmp = sharedCalendar();
        // clear() drops fields left from the previous use of the shared calendar. Without it,
        // fields that are not set here would leak between calls.
        tmp.clear();
        setFields(tmp, yr, mn, dy, hr, mi, se, ns);
        Date tmpDate = tmp.getTime();
        return tmpDate.getTime();
    }


    /**
     * Converts java.util.Date to java.sql.Date in given Calendar
     */
    public static java.sql.Date toSqlDate(Date date, Calendar cal) {
        // The clone keeps the caller's calendar unchanged while still using its zone to read the
        // wall-clock fields.
        Calendar sCal = (Calendar) cal.clone();
        sCal.setTimeInMillis(date.getTime());

        // The date fields are read in cal's zone and then rebuilt at midnight in the thread
        // calendar's default zone, so the result is the same calendar day re-expressed locally.
        long timestamp =
                fieldsToMillis(eraYear(sCal), sCal.get(Calendar.MONTH) + 1,
                        sCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);

        return new java.sql.Date(timestamp);
    }


    public static Timestamp toSqlTimestamp(Timestamp date, Calendar cal) {
        Calendar sCal = (Calendar) cal.clone();
        sCal.setTimeInMillis(date.getTime());

        long timestamp =
                fieldsToMillis(eraYear(sCal), sCal.get(Calendar.MONTH) + 1,
                        sCal.get(Calendar.DAY_OF_MONTH), sCal.get(Calendar.HOUR_OF_DAY), sCal.get(Calendar.MINUTE),
                        sCal.get(Calendar.SECOND), sCal.get(Calendar.MILLISECOND));

        Timestamp tm = new Timestamp(timestamp);
        // keep the nanoseconds of the source timestamp
        tm.setNanos(date.getNanos());
        return tm;
    }


    /**
     * Returns a DateTime from datetime string.
     *
     * @param dateString datetime string
     * @return a DateTime
     * @throws CsvException
     */
    public static DateFormatter parse(String dateString) throws CsvException {
        // A trailing 'Z' is the only signal used to treat the text as UTC. An offset such as
        // +07:00 is left to the pattern's zone field.
        if (dateString.endsWith("Z")) {
            return parseAny(dateString, true);
        } else {
            return parseAny(dateString, false);
        }
    }


    /**
     * Returns a DateFormatter from date string.
     *
     * @param dateString date string
     * @param isUtc      true if is UTC time
     * @param isSysDate  not used
     * @return a DateFormatter
     * @throws CsvException
     */
    public static DateFormatter parseFlagged(String dateString, boolean isUtc, boolean isSysDate) throws CsvException {
        return parseAny(dateString, isUtc);
    }


    /**
     * Returns a DateFormatter from date string.
     *
     * @param dateString date string
     * @param isUtc      true if is UTC time
     * @return a DateFormatter
     * @throws CsvException
     */
    public static DateFormatter parseAny(String dateString, boolean isUtc) throws CsvException {
        // Null and empty input are rejected before any length-based cache lookup.
        if (StringUtil.isNullOrEmpty(dateString)) {
            throw new CsvException("Date value is null or empty");
        }

        try {

            // The locale default date-time format is tried first with lenient parsing. All
            // failures are swallowed so the later strategies run.
            DateFormat dom = DateFormat.getDateTimeInstance();
            if (isUtc) {
                dom.setTimeZone(utcZone);
            }
            return new DateFormatter(dom.parse(dateString));
        } catch (Exception exs) {
        }

        // A pattern that succeeded before for a string of this length is tried before the long
        // candidate list. A failure falls through silently.
        String patterns = (String) patternByLength.get(dateString.length());
        if (!StringUtil.isNullOrEmpty(patterns)) {
            try {
                return parseWithPatternList(dateString, patterns, isUtc, false);
            } catch (CsvException e) {
            }
        }


        //Number date format
        try {
            // Purely numeric text is read as ticks counted from 1601, not as Unix time. Zero or a
            // negative value skips this branch.
            if (StringUtil.isNumber(dateString)) {
                long val = StringUtil.parseLong(dateString, -1);
                if (val > 0) {
                    return new DateFormatter(val, true);
                }
            }
        } catch (Exception e) {
        }


        // Candidates are tried in array order and the first that parses wins. Longer fraction and
        // zone variants come first, so reordering the list changes which pattern claims ambiguous
        // input.
        for (int i = 0; i < candidatePatterns.length; i += 1) {
            try {
                return parseWithPatternList(dateString, candidatePatterns[i], isUtc, false);
            } catch (CsvException e) {
            }
        }

        // First assume given dateString with date style and time style
        DateFormat dom = null;
        // DateFormat.SHORT is 3 and FULL is 0, so these loops step from the shortest locale style
        // to the fullest. Every date and time style pairing is tried.
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {

            for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--) {
                try {
                    dom = DateFormat.getDateTimeInstance(eachStyle, i);
                    if (isUtc) {
                        dom.setTimeZone(utcZone);
                    }
                    return new DateFormatter(dom.parse(dateString));
                } catch (ParseException exs) {
                    continue;
                }
            }
        }

        // Secondly assume given dateString with date style only
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {
            try {
                dom = DateFormat.getDateInstance(eachStyle);
                if (isUtc) {
                    dom.setTimeZone(utcZone);
                }
                return new DateFormatter(dom.parse(dateString));
            } catch (ParseException exs) {

            }
        }
        // Thirdly assume given dateString with time style only
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {
            try {
                dom = DateFormat.getTimeInstance(eachStyle);
                if (isUtc) {
                    dom.setTimeZone(utcZone);
                }
                return new DateFormatter(dom.parse(dateString));
            } catch (ParseException exs) {
            }
        }

        // This is reached only when every strategy above failed.
        throw new CsvException("Error parsing Date value [" + dateString + "].");
    }


    /**
     * Return a DateFormatter instance from dateString using a .NET style pattern list
     *
     * @param dateString
     * @param fmt
     * @return
     */
    public static DateFormatter parseWithPattern(String dateString, String fmt) throws CsvException {
        return parseWithPatternUtc(dateString, fmt, false);
    }


    /**
     * Return the DateFormatter from dateString using a .NET style pattern list.
     * If pattern is empty, run parseAny() method.
     *
     * @param dateString
     * @return a DateFormatter
     * @throws CsvException
     */
    public static DateFormatter parseWithPatternUtc(String dateString, String fmt, boolean isUtc) throws CsvException {
        return parseWithPatternList(dateString, fmt, isUtc, true);
    }


    /**
     * Return a DateFormatter instance from dateString using a ';' separated pattern list
     *
     * @param dateString
     * @param fmt
     * @param isUtc
     * @return
     */
    public static DateFormatter parseWithPatternList(String dateString, String fmt, boolean isUtc,
                                                     boolean isNetStd) throws CsvException {
        // An empty pattern list falls back to the full auto-detection.
        if (StringUtil.isNullOrEmpty(fmt)) {
            return parseAny(dateString, isUtc);
        }
        // fmt may hold several patterns separated by ';'. The first that parses wins, and only the
        // failure of the last one raises the exception.
        String[] tmps = StringUtil.splitByChar(fmt, true, ';');
        DateFormatter ret = null;

        for (int i = 0; i < tmps.length; i += 1) {
            try {
                String tmp = tmps[i];

                // Normalisation happens on every iteration, but it is idempotent once the suffix
                // is already +HHMM.
                dateString = normalizeOffset(dateString);

                if (isNetStd) {
                    tmp = convertPattern(tmp);
                }
                SimpleDateFormat sdf = new SimpleDateFormat(tmp);
                // Strict parsing rejects field overflow instead of normalising it, so a candidate
                // that only roughly fits does not match by rolling dates forward.
                sdf.setLenient(false);
                if (isUtc) {
                    sdf.setTimeZone(utcZone);
                }


                ret = new DateFormatter(sdf.parse(dateString));
                // The cached length is the normalised string's length. That can differ from the
                // caller's original length when an offset was rewritten.
                rememberPattern(dateString.length(), tmp);

                return ret;
            } catch (Exception e) {
                if (i + 1 == tmps.length) {
                    throw new CsvException("Error parsing Date value [" + dateString + "].");
                } else {
                    continue;
                }
            }
        }
        return ret;
    }


    /**
     * Return the DateFormatter from dateString in current timezone.
     *
     * @param dateString
     * @return a DateFormatter
     */
    public DateFormatter parseValue(String dateString) throws CsvException {
        return parseValueAny(dateString, false);
    }


    /**
     * Return the DateFormatter from dateString; isSysDate is not used.
     *
     * @param dateString
     * @return a DateFormatter
     */
    public DateFormatter parseValueFlagged(String dateString, boolean isUtc, boolean isSysDate) throws CsvException {
        return parseValueAny(dateString, isUtc);
    }


    /**
     * Return the DateFormatter from dateString, trying the cached pattern for its length,
     * the default format, tick numbers, the candidate patterns and the locale styles.
     *
     * @param dateString
     * @return a DateFormatter
     */
    public DateFormatter parseValueAny(String dateString, boolean isUtc) throws CsvException {
        // Unlike parseAny, this method uses instance-level reusable formatters, so calls on the
        // same instance are not safe across threads.
        if (StringUtil.isNullOrEmpty(dateString)) {
            throw new CsvException("Date value is null or empty");
        }

        DateFormatter ret = null;
        String tmpPattern = (String) patternByLength.get(dateString.length());
        if (!StringUtil.isNullOrEmpty(tmpPattern)) {
            try {
                return parseValueWithPattern(dateString, tmpPattern, isUtc, false);
            } catch (Exception e) {
            }
        }
        //Default date format
        try {
            // This formatter is cached on the instance and is lenient. A success here is
            // remembered but not returned, so the number and candidate checks below still run and
            // may override it. ret is returned only if every later step fails.
            DateFormat dom = getDateTimeFormat();
            if (isUtc) {
                dom.setTimeZone(utcZone);
            }
            ret = new DateFormatter(dom.parse(dateString));
            String sb = ((SimpleDateFormat) dom).toPattern();
            rememberPattern(dateString.length(), sb);
        } catch (Exception exs) {
        }
        //Number date format
        try {
            if (StringUtil.isNumber(dateString)) {
                long val = StringUtil.parseLong(dateString, -1);
                if (val > 0) {
                    return new DateFormatter(val, true);
                }
            }
        } catch (Exception e) {
        }

        for (int i = 0; i < candidatePatterns.length; i += 1) {
            try {
                return parseValueWithPattern(dateString, candidatePatterns[i], isUtc, false);
            } catch (Exception e) {
            }
        }

        // First assume given dateString with date style and time style
        DateFormat dom = null;
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {

            for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--) {
                try {
                    dom = DateFormat.getDateTimeInstance(eachStyle, i);
                    if (isUtc) {
                        dom.setTimeZone(utcZone);
                    }
                    ret = new DateFormatter(dom.parse(dateString));
                    rememberPattern(dateString.length(), ((SimpleDateFormat) dom).toPattern());
                    return ret;
                } catch (ParseException exs) {
                    continue;
                }
            }
        }
        // Secondly assume given dateString with date style only
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {
            try {
                dom = DateFormat.getDateInstance(eachStyle);
                if (isUtc) {
                    dom.setTimeZone(utcZone);
                }
                ret = new DateFormatter(dom.parse(dateString));
                rememberPattern(dateString.length(), ((SimpleDateFormat) dom).toPattern());
                return ret;
            } catch (ParseException exs) {

            }
        }
        // Thirdly assume given dateString with time style only
        for (int eachStyle = DateFormat.SHORT; eachStyle >= DateFormat.FULL; eachStyle--) {
            try {
                dom = DateFormat.getTimeInstance(eachStyle);
                if (isUtc) {
                    dom.setTimeZone(utcZone);
                }
                ret = new DateFormatter(dom.parse(dateString));
                rememberPattern(dateString.length(), ((SimpleDateFormat) dom).toPattern());
                return ret;
            } catch (ParseException exs) {
            }
        }
        // ret is non-null here only when the default-format parse succeeded earlier but every
        // later strategy failed.
        if (ret == null) {
            throw new CsvException("Error parsing Date value [" + dateString + "].");
        } else {
            return ret;
        }
    }


    public DateFormatter parseValueWithPattern(String dateString, String fmt, boolean isUtc,
                                               boolean isNetStd) throws Exception {
        DateFormatter dtValue = null;
        SimpleDateFormat sdf;
        // Exceptions propagate so callers can move on to the next candidate.
        dateString = normalizeOffset(dateString);
        if (isNetStd) {
            fmt = convertPattern(fmt);
        }
        sdf = getSharedFormat(fmt);
        if (isUtc) sdf.setTimeZone(utcZone);

        dtValue = new DateFormatter(sdf.parse(dateString));

        rememberPattern(dateString.length(), fmt);

        return dtValue;
    }


    /**
     * Caches a successful pattern under the input length so the next string of the same length
     * tries it first. An existing entry is replaced only when fmt is not already stored under some
     * length. The cache is static and shared by every instance.
     */
    private static void rememberPattern(int pos, String fmt) {
        if (!patternByLength.containsKey(pos)
                || !patternByLength.containsValue(fmt)) {
            patternByLength.put(pos, fmt);
        }
    }


    private SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        }
        return dateTimeFormat;
    }


    /**
     * One SimpleDateFormat per DateFormatter instance is reused, and its pattern is swapped only
     * when it differs. It is non-lenient, so out-of-range fields such as month 13 fail instead of
     * rolling over.
     */
    private SimpleDateFormat getSharedFormat(String fmt) {
        if (sharedFormat == null) {
            sharedFormat = new SimpleDateFormat();
            sharedFormat.setLenient(false);
        }
        // The time zone is not reset when the pattern changes. Callers set or restore the zone
        // after every fetch.
        if (!sharedFormat.toPattern().equals(fmt)) {
            sharedFormat.applyPattern(fmt);
        }

        return sharedFormat;
    }


    public DateFormatter parseValueWithPatternUtc(String dateString, String fmt, boolean isUtc) throws Exception {
        return parseValueWithPattern(dateString, fmt, isUtc, true);
    }


    public DateFormatter parseValueWithPatterns(String dateString, String fmt) throws CsvException {
        return parseValueWithPatternList(dateString, fmt, false);
    }


    public DateFormatter parseValueWithPatternList(String dateString, String fmt, boolean isUtc) throws CsvException {
        return parseValueWithPatternListFlag(dateString, fmt, isUtc, true);
    }


    public DateFormatter parseValueWithPatternListFlag(String dateString, String fmt, boolean isUtc, boolean isNetStd)
            throws CsvException {
        if (StringUtil.isNullOrEmpty(fmt)) {
            return parseValueAny(dateString, isUtc);
        }
        String[] tmps = StringUtil.splitByChar(fmt, true, ';');
        DateFormatter ret = null;
        for (int i = 0; i < tmps.length; i += 1) {
            try {
                String tmp = tmps[i];

                dateString = normalizeOffset(dateString);

                if (isNetStd) {
                    tmp = convertPattern(tmp);
                }
                SimpleDateFormat sdf = getSharedFormat(tmp);
                if (isUtc) {
                    sdf.setTimeZone(utcZone);
                } else {
                    // A zone left at GMT by an earlier UTC call on the shared formatter is reset
                    // to the default zone.
                    if (sdf.getTimeZone().equals(utcZone)) {
                        sdf.setTimeZone(TimeZone.getDefault());
                    }
                }


                ret = new DateFormatter(sdf.parse(dateString));
                rememberPattern(dateString.length(), tmp);
                // break rather than return: the result is returned after the loop, and it is null
                // only if tmps is empty.
                break;
            } catch (Exception e) {
                if (i + 1 == tmps.length) {
                    throw new CsvException("Error parsing Date value [" + dateString + "].");
                } else {
                    continue;
                }
            }
        }
        return ret;
    }


    /**
     * Return the DateTime for current date time
     *
     * @return the DateTime for current date time
     */
    public static DateFormatter now() {
        return new DateFormatter();
    }

    /**
     * Return the DateTime for current datetime in UTC time
     *
     * @return the DateTime for current date time
     */
    public static DateFormatter utcNow() {
        return new DateFormatter().toUtc();
    }

    /**
     * Check the leap year or not. For example, isLeapYear(2000)
     *
     * @param year Year value (2000, 2004, etc.)
     * @return true if year is leap (366 days) or false
     * @throws CsvException
     */
    public static boolean isLeapYear(int year) throws CsvException {

        // Years outside 1..9999 are rejected. The test is the Gregorian rule: divisible by 4,
        // except centuries that are not divisible by 400.
        if (year < 1 || year > 9999) {
            throw new CsvException("The year is out of range. (0 < year < 9999)");
        }

        if (year % 4 != 0) {
            return false;
        } else {
            if (year % 100 != 0) {
                return true;
            } else {
                return (year % 400) == 0;
            }
        }
    }

    /**
     * Set date time
     *
     * @param date date
     */
    public void setDate(Date date) {
        calendar = new GregorianCalendar();
        calendar.setTime(date);
    }

    /**
     * Add days for the date time
     *
     * @param days Day value
     */
    public void addDays(int days) {
        calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    /**
     * Add hours for the date time
     *
     * @param hours Hour value
     */
    public void addHours(int hours) {
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Add millis seconds for the date time
     *
     * @param millis Millis seconds value
     */
    public void addMillis(int millis) {
        calendar.add(Calendar.MILLISECOND, millis);
    }

    /**
     * Add minutes for the date time
     *
     * @param minutes Minute value
     */
    public void addMinutes(int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
    }

    /**
     * Add months for the date time
     *
     * @param months Months value
     */
    public void addMonths(int months) {
        calendar.add(Calendar.MONTH, months);
    }

    /**
     * Add seconds for the date time
     *
     * @param seconds Second value
     */
    public void addSeconds(int seconds) {
        calendar.add(Calendar.SECOND, seconds);
    }

    /**
     * Add years for the date time
     *
     * @param years years value
     */
    public void addYears(int years) {
        calendar.add(Calendar.YEAR, years);
    }

    /**
     * Compare the differences between date times
     *
     * @param other DateFormatter
     * @return negative, zero or positive if this date time is earlier, the same or later
     */
    public int compareTo(DateFormatter other) {

        // Calendar comparison uses only the instant, so different zones with the same time compare
        // equal.
        return calendar.compareTo(other.calendar);
    }

    /**
     * Check the date time equals to another date time
     *
     * @param other another DateFormatter
     * @return true if it is the same same date time value
     */
    public boolean equalsValue(DateFormatter other) {
        // Calendar.equals also compares zone and calendar settings, so equal instants may still be
        // unequal here.
        return calendar.equals(other.calendar);
    }

    /**
     * Return the difference value by interval
     *
     * @param other    another DateTime
     * @param interval Day, hour, minute, second or millisecond
     * @return Difference value of date times
     * @throws CsvException
     */
    public long diff(DateFormatter other, int interval) throws CsvException {
        // The difference is this minus other, and integer division truncates toward zero. For
        // example -90 minutes in hours gives -1.
        long diffMillis = calendar.getTimeInMillis() - other.calendar.getTimeInMillis();

        switch (interval) {
            case DateFormatter.INTERVAL_DAYS:
                return diffMillis / 86400000;
            case DateFormatter.INTERVAL_HOURS:
                return diffMillis / 3600000;
            case DateFormatter.INTERVAL_MINUTES:
                return diffMillis / 60000;
            case DateFormatter.INTERVAL_SECONDS:
                return diffMillis / 1000;
            case DateFormatter.INTERVAL_MILLIS:
                return diffMillis;
            default:
                throw new CsvException("Unsupport interval type specified.");
        }
    }

    /**
     * Format DateFormatter by format string. If Format is empty, default format DEFAULT_PATTERN is used.
     *
     * @param format   DateFormat pattern format
     * @param isUtc    true if is Utc time, otherwise false
     * @param isNetStd if it is .NET standard format pattern or not
     * @return formatted DateFormatter
     */
    public String formatWith(String format, boolean isUtc, boolean isNetStd, Locale locale) {
        if (StringUtil.isNullOrEmpty(format)) {
            format = DEFAULT_PATTERN;
        }

        // The preset array is filled lazily once per process and shared by all instances. The SLOT
        // indexes below depend on the order of the fills in initPresetFormats.
        initPresetFormats();
        DateFormat sdf = null;
        // "d" and "short" give the short date, and "D" and "full" give the full date. The
        // single-letter codes are case-sensitive except "r".
        if (format.equals("d") || format.equalsIgnoreCase("short")) {
            sdf = presetFormats[SLOT_16];
        } else if (format.equals("D") || format.equalsIgnoreCase("full")) {
            sdf = presetFormats[SLOT_19];
        } else if (format.equals("f")) {
            sdf = presetFormats[SLOT_12];
        } else if (format.equals("F")) {
            sdf = presetFormats[SLOT_13];
        } else if (format.equals("g")) {
            sdf = presetFormats[SLOT_0];
        } else if (format.equals("G")) {
            sdf = presetFormats[SLOT_1];
        } else if (format.equalsIgnoreCase("r")) {
            // An English symbol set keeps day and month names independent of the default locale. A
            // new instance is built each time, so setting GMT below does not change the shared
            // formatters.
            sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.ENGLISH));
            isUtc = true;
        } else if (format.equals("s")) {
            sdf = getSharedFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else if (format.equals("t")) {
            sdf = presetFormats[SLOT_20];
        } else if (format.equals("T")) {
            sdf = presetFormats[SLOT_21];
        } else if (format.equals("u")) {
            sdf = getSharedFormat("yyyy-MM-dd HH:mm:ss'Z'");
            isUtc = true;
        } else if (format.equals("U")) {
            sdf = presetFormats[SLOT_13];
            isUtc = true;
        } else if (format.toLowerCase().equals("file")) {
            // "file" returns ticks counted from 1601 instead of a formatted string, and the time
            // zone handling below is skipped.
            return StringUtil.longToString(millisToNetTicks(calendar.getTimeInMillis()));
        } else {
            if (isNetStd) {
                format = convertPattern(format);
            }
            if (locale != null) {
                sdf = new SimpleDateFormat(format, locale);
            } else {
                sdf = getSharedFormat(format);
            }
        }

        // Preset formatters are copied per call so their zone is never changed. The shared
        // formatter is reused across calls. A previous UTC request leaves utcZone set on it, so
        // the non-UTC branch resets it to the default zone. Without that reset, later local
        // formatting would stay in GMT.
        if (sdf != sharedFormat) {
            sdf = (DateFormat) sdf.clone();
        }
        if (isUtc) {
            sdf.setTimeZone(utcZone);
        } else {
            if (sdf.getTimeZone().equals(utcZone)) {
                sdf.setTimeZone(TimeZone.getDefault());
            }
        }

        // insert a colon into the trailing zone offset, e.g. +0700 -> +07:00
        String ret = sdf.format(calendar.getTime());
        // Only these two exact pattern spellings get the colon inserted. The formatted text must
        // end in a four-digit numeric offset, otherwise the last two characters of a zone name are
        // split instead.
        if (format.equals("yyyy-MM-dd'T'HH:mm:sszzz") || format.equals("yyyy-MM-dd'T'HH:mm:ssZZZ")) {
            ret = ret.substring(0, ret.length() - 2) + ":" + ret.substring(ret.length() - 2);
        }

        return ret;
    }


    public String format(String format) {
        return format(format, false);
    }


    public String format(String format, boolean isUtc, Locale locale) {
        // Public format overloads always apply .NET-to-Java pattern conversion.
        return formatWith(format, isUtc, true, locale);
    }


    public String format(String format, boolean isUtc) {
        return format(format, isUtc, null);
    }


    /**
     * Get date time string by default yyyy-MM-dd'T'HH:mm:ss zzz format.
     *
     * @return date time string with yyyy-MM-dd'T'HH:mm:ss zzz format
     */
    @Override
    public String toString() {
        // DEFAULT_PATTERN goes through .NET conversion, where 'z' becomes 'Z'. The output
        // therefore shows a numeric offset, not a zone name.
        return format(DEFAULT_PATTERN);
    }


    /**
     * Convert to UTC
     *
     * @return a UTC date time
     */
    public DateFormatter toUtc() {

        Calendar utc = Calendar.getInstance();
        utc.setTime(calendar.getTime());

        // Subtracting the zone and DST offsets shifts the instant so that the default-zone wall
        // clock shows UTC time. The result is a different instant, not the same instant in another
        // zone.
        utc.add(Calendar.MILLISECOND, -(utc.get(Calendar.ZONE_OFFSET) + utc.get(Calendar.DST_OFFSET)));

        Date dt = utc.getTime();

        return new DateFormatter(dt);
    }


    /**
     * Convert date time to long date pattern
     *
     * @return date time string with long date pattern
     */
    public String toLongDate() {

        return format("D");
    }

    /**
     * Convert date time to short date pattern
     *
     * @return date time string with short date pattern
     */
    public String toShortDate() {

        return format("d");
    }

    /**
     * Convert date time to long time pattern
     *
     * @return date time string with long time pattern
     */
    public String toLongTime() {

        return format("T");
    }

    /**
     * Convert date time to short time pattern
     *
     * @return date time string with short time pattern
     */
    public String toShortTime() {

        return format("t");
    }


    /**
     * Format to RFC1123 standard string
     *
     * @return a RFC1123 standand string
     */
    public String toRfc1123() {

        return format("r");

    }


    /**
     * Convert self date time to .NET tick value
     *
     * @return tick value
     */
    public long toTicks() {
        return unixMillisToTicks(calendar.getTimeInMillis());
    }


    /**
     * Return the year value of the date time
     *
     * @return an year value
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }


    /**
     * Return the month value of the date time
     *
     * @return an month value (1 - 12)
     */
    public int getMonth() {

        return calendar.get(Calendar.MONTH) + 1;
    }


    /**
     * Return the day value of the date time
     *
     * @return an day value (1 - 31)
     */
    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Return the day of the week of the date time
     *
     * @return an day value (0 - 6, 0 = Sunday, 1 = Monday, etc)
     */
    public int getDayOfWeek() {
        // Calendar.SUNDAY is 1, so subtracting 1 gives 0 for Sunday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }


    /**
     * Return the ordinal of the day of week within the month
     *
     * @return day of week in month value of the date time
     */
    public int getWeekOfMonth() {
        return calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }


    /**
     * Return the day of year by the year value of the date time
     *
     * @return day value of the date time
     */
    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Return the last day of the month
     *
     * @return last day of the month
     */
    public int getLastDayOfMonth() {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    /**
     * Return the hour of the date time value
     *
     * @return Hour value (0 - 23)
     */
    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }


    /**
     * Return the minute of the date time value
     *
     * @return Minute value (0 - 59)
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }


    /**
     * Return the second of the date time value
     *
     * @return Second value (0 - 59)
     */
    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }


    /**
     * Return the millisecond of the date time value
     *
     * @return millisecond value (0 - 999)
     */
    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }


    /**
     * Return Date value of the date time
     *
     * @return Date value
     */
    public Date getDate() {
        return calendar.getTime();
    }


    /**
     * Rewrites a trailing zone offset in the last six characters into the four-digit +HHMM form
     * that the Z pattern letter parses. Input that is null, empty or ten characters or fewer after
     * trimming (a bare date such as 2012-05-25) comes back only trimmed.
     */
    private static String normalizeOffset(String dateTimestr) {
        if (StringUtil.isNullOrEmpty(dateTimestr)) return dateTimestr;
        dateTimestr = dateTimestr.trim();

        if (dateTimestr.length() <= 10) return dateTimestr;
        String tmp = "";
        String suffix = dateTimestr.substring(dateTimestr.length() - 6);
        int plusPos = suffix.lastIndexOf("+");
        int minusPos = suffix.lastIndexOf("-");
        int colonPos = suffix.lastIndexOf(":");

        // A sign at index 4 of the six-character suffix means a one-digit hour offset. For example
        // "...:05 +7" has the suffix ":05 +7" and becomes ":05 +0700".
        if (plusPos == 4 || minusPos == 4) {
            // one digit offset: +7 -> +0700
            tmp = suffix.substring(0, 5) + "0" + suffix.substring(5) + "00";
            dateTimestr = dateTimestr.substring(0, dateTimestr.length() - 6) + tmp;
        } else if (plusPos == 3 || minusPos == 3) {
            // two digit offset: +07 -> +0700
            tmp = suffix + "00";
            dateTimestr = dateTimestr.substring(0, dateTimestr.length() - 6) + tmp;
        } else if (plusPos == 1 || minusPos == 1) {
            // Only the "+7:00" shape is rewritten here. A sign at index 1 with no colon at index 3
            // is left unchanged.
            if (colonPos == 3) {
                // +7:00 -> +0700
                tmp = suffix.substring(0, 2) + "0" + suffix.substring(2, 3) + suffix.substring(4);
                dateTimestr = dateTimestr.substring(0, dateTimestr.length() - 6) + tmp;
            }
        } else if (plusPos == 0 || minusPos == 0) {
            // +07:00 -> +0700, unless it follows GMT
            if (colonPos == 3 && !"GMT".equals(dateTimestr.substring(dateTimestr.length() - 9, dateTimestr.length() - 6))) {
                tmp = suffix.substring(0, 3) + suffix.substring(4);
                dateTimestr = dateTimestr.substring(0, dateTimestr.length() - 6) + tmp;
            }
        }
        return dateTimestr;
    }


    /**
     * Return a DateFormatter from Unix seconds
     *
     * @param unixtime Unix seconds
     * @return a DateFormatter
     */
    public static DateFormatter fromUnixSeconds(int unixtime) {
        // The epoch is built in the default zone, so the result is local 1970-01-01 plus unixtime.
        // It is not the UTC epoch.
        DateFormatter ret = new DateFormatter(1970, 1, 1, 0, 0, 0, 0);
        ret.addSeconds(unixtime);
        return ret;
    }


    /**
     * Return the milliseconds of the date time truncated to int.
     *
     * @return Time value as int.
     */
    public int getTimeAsInt() {
        // The millisecond count is cast to int and wraps for any modern date.
        return (int) calendar.getTime().getTime();
    }


    /**
     * Get Date from json format date string /Date(1584410707)/ or 1584410707.
     *
     * @param dateTimeString date time string
     * @return a DateFormatter instance
     */
    public static DateFormatter parseJsonDate(String dateTimeString) {
        DateFormatter ret = null;
        try {
            String timestampStr = dateTimeString;

            int p = dateTimeString.indexOf("Date(");
            if (p >= 0) {
                timestampStr = dateTimeString.substring(p + 5, dateTimeString.indexOf(")"));
            }

            // A trailing sign marks a zone offset after the millisecond count. lastIndexOf("-")
            // would also match a leading minus of a negative count, which then parses as an empty
            // prefix, giving 0.
            p = timestampStr.lastIndexOf("+");
            if (p < 0) {
                p = timestampStr.lastIndexOf("-");
            }
            long utcMillis = 0;

            if (p > -1) {
                utcMillis = StringUtil.parseLong(timestampStr.substring(0, p), 0);
            } else {
                utcMillis = StringUtil.parseLong(timestampStr, 0);
            }

            // Epoch milliseconds are moved to ticks from year 0001, 100 ns each. 62135596800000 ms
            // is the span from 0001-01-01 to 1970-01-01. The isSysDate constructor then undoes the
            // local zone offset.
            long ticks = (utcMillis + 62135596800000l) * 10000l;

            ret = new DateFormatter(ticks, false, true);

            if (p > -1) {
                // An offset such as "+0800" parses to 800, and 800 / 100 gives 8 hours. Minute
                // parts of the offset are dropped, so "+0530" adds only 5 hours.
                ret.addHours(StringUtil.parseInt(timestampStr.substring(p)) / 100);
            }
        } catch (Exception ex) {
            // Any failure, including a missing ")" after "Date(", yields tick 0 in GMT. That is
            // 0001-01-01 on the proleptic Gregorian scale, so a bad input never produces null.
            ret = new DateFormatter(0, false, false);
        }

        return ret;
    }


    /**
     * Initial preset DateFormats for formatting
     */
    private static void initPresetFormats() {
        // Double-checked initialisation guarded by a volatile flag that is set once every slot is
        // filled. The formatter instances placed in the array are shared by every thread that
        // formats with a preset code.
        if (!presetReady) {
            // The lock object is a string literal. Interned literals are shared JVM-wide, so any
            // other code that synchronises on an equal literal contends for the same monitor.
            synchronized (INIT_LOCK) {
                if (presetFormats == null) {
                    presetFormats = new DateFormat[24];
                    presetFormats[SLOT_0] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    presetFormats[SLOT_1] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                    presetFormats[SLOT_2] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
                    presetFormats[SLOT_3] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);

                    presetFormats[SLOT_4] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    presetFormats[SLOT_5] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    presetFormats[SLOT_6] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
                    presetFormats[SLOT_7] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);

                    presetFormats[SLOT_8] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    presetFormats[SLOT_9] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
                    presetFormats[SLOT_10] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                    presetFormats[SLOT_11] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);

                    presetFormats[SLOT_12] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
                    presetFormats[SLOT_13] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
                    presetFormats[SLOT_14] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
                    presetFormats[SLOT_15] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

                    presetFormats[SLOT_16] = DateFormat.getDateInstance(DateFormat.SHORT);
                    presetFormats[SLOT_17] = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    presetFormats[SLOT_18] = DateFormat.getDateInstance(DateFormat.LONG);
                    presetFormats[SLOT_19] = DateFormat.getDateInstance(DateFormat.FULL);

                    presetFormats[SLOT_20] = DateFormat.getTimeInstance(DateFormat.SHORT);
                    presetFormats[SLOT_21] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                    presetFormats[SLOT_22] = DateFormat.getTimeInstance(DateFormat.LONG);
                    presetFormats[SLOT_23] = DateFormat.getTimeInstance(DateFormat.FULL);
                    presetReady = true;
                }
            }
        }
    }


    /**
     * Translate some .net format pattern to java pattern format; quoted text is kept as is
     *
     * @param pattern
     * @return
     */
    private static String convertPattern(String pattern) {

        if (StringUtil.isNullOrEmpty(pattern)) return pattern;

        // A cache hit skips the conversion. The map is not synchronised.
        if (patternCache.containsKey(pattern)) {
            return (String) patternCache.get(pattern);
        }

        // The text alternates between unquoted and quoted segments split at each apostrophe. Only
        // unquoted segments are converted. segmentStart starts each segment at its opening quote, so the
        // quotes are copied along with the literal text.
        boolean isConvert = true;
        int quotePos = -1, segmentStart = 0;
        StringBuffer sb = new StringBuffer();
        do {
            quotePos = pattern.indexOf("'", quotePos + 1);
            int end = quotePos;
            if (isConvert) {
                if (quotePos == -1) {
                    end = pattern.length();
                }
                String tmp = pattern.substring(segmentStart, end);
                // The order matters: "dddd" must be replaced before "ddd". The "f"→"S" and "t"→"a"
                // rules turn .NET fractions and AM/PM into Java ones, for example "HH:mm:ss.fff
                // tt" becomes "HH:mm:ss.SSS aa".
                sb.append(tmp.replaceAll("f", "S")
                        .replaceAll("z", "Z")
                        .replaceAll("dddd", "EEEE")
                        .replaceAll("ddd", "EEE")
                        .replaceAll("t", "a")
                        .replaceAll("g", "G"));

                isConvert = false;
            } else {
                sb.append(pattern.substring(segmentStart, end));
                isConvert = true;
            }
            segmentStart = quotePos;
        } while (quotePos > -1);
        // Results are cached in a plain static HashMap with no size limit, keyed by the raw
        // pattern.
        patternCache.put(pattern, sb.toString());
        return sb.toString();
    }


    /*static*/

    /**
     * Translate .NET ticks to unix millis value
     *
     * @param ticks tick value
     * @return millis value
     */
    private static long ticksToUnixMillis(long ticks) {
        // .NET ticks are 100 ns units from 0001-01-01. Dividing by 10000 gives milliseconds, and
        // 62135596800000 ms shifts the origin to 1970-01-01. Integer division truncates toward
        // zero.
        return (ticks / 10000) - 62135596800000l;
    }

    /**
     * Translate unix millis value to .NET ticks
     *
     * @param millis unix millis value
     * @return ticks value
     */
    private static long unixMillisToTicks(long millis) {
        // This overflows a long for millis beyond about year 29000.
        return (millis + 62135596800000l) * 10000;
    }

    /**
     * Translate ticks counted from 1601 to unix millis value
     *
     * @param ticks tick value
     * @return millis value
     */
    private static long netTicksToMillis(long ticks) {
        // Ticks counted from 1601-01-01. 11644473600000 ms is the span from 1601 to 1970.
        return (ticks / 10000) - 11644473600000l;
    }

    /**
     * Translate unix millis to ticks counted from 1601
     *
     * @param millis millis value
     * @return ticks value
     */
    private static long millisToNetTicks(long millis) {
        return (millis + 11644473600000l) * 10000;
    }


    public static void main(String[] args) {
        DateFormatter dt = DateFormatter.now();

        System.out.println(dt.toString());

        DateFormatter dt2;

        try {
            dt2 = new DateFormatter(2001, 1, 1, 1, 1, 1);
            dt2.addYears(1);
            dt2.addMonths(2);
            dt2.addDays(3);
            dt2.addHours(4);
            dt2.addMinutes(5);
            dt2.addSeconds(6);
            dt2.addMillis(7);

            System.out.println(dt2.toString());

            DateFormatter dt3 = DateFormatter.now();
            System.out.println(dt2.compareTo(dt3));

            System.out.println("isLeapYear200 " + isLeapYear(200));
            System.out.println("isLeapYear2004 " + isLeapYear(2004));

            DateFormatter dt4;
            dt4 = dt2;
            System.out.println("toLongDate " + dt4.toLongDate());
            System.out.println("toShortDate " + dt4.toShortDate());
            System.out.println("toLongTime " + dt4.toLongTime());
            System.out.println("toShortTime " + dt4.toShortTime());

            DateFormatter dt4a = new DateFormatter(2001, 1, 1, 1, 1, 1);
            DateFormatter dt4b = new DateFormatter(2001, 1, 1, 1, 1, 1);
            System.out.println(dt4a.compareTo(dt4b));
            System.out.println(dt4a.equalsValue(dt4b));

            DateFormatter dt4c = new DateFormatter(2001, 1, 4, 2, 3, 5);
            System.out.println("between " + dt4a.diff(dt4c, DateFormatter.INTERVAL_SECONDS));

            System.out.println("d " + dt4c.format("d"));
            System.out.println("D " + dt4c.format("D"));
            System.out.println("f " + dt4c.format("f"));
            System.out.println("F " + dt4c.format("F"));
            System.out.println("g " + dt4c.format("g"));
            System.out.println("G " + dt4c.format("G"));
            System.out.println("R " + dt4c.format("R"));
            System.out.println("s " + dt4c.format("s"));
            System.out.println("t " + dt4c.format("t"));
            System.out.println("T " + dt4c.format("T"));
            System.out.println("u " + dt4c.format("u"));
            System.out.println("U " + dt4c.format("U"));
            System.out.println("yyyy-MM-dd HH:mm:ss z " + dt4c.format("yyyy-MM-dd HH:mm:ss z"));

            // .NET style format symbols are converted to Java ones before formatting
            System.out.println("yyyy-MM-dd HH:mm:ss.fff " + dt.format("yyyy-MM-dd HH:mm:ss.fff"));
            System.out.println("ddd, yyyy-MM-dd HH:mm:ss " + dt.format("ddd, yyyy-MM-dd HH:mm:ss"));
            System.out.println("ddd, dd MMM yyyy HH:mm:ss.ff zzzz " + dt.format("ddd, dd MMM yyyy HH:mm:ss.ff zzzz"));
            System.out.println("yyyy-MM-dd HH:mm tt " + dt.format("yyyy-MM-dd HH:mm tt"));
            System.out.println("gg yyyy-MM-dd " + dt.format("gg yyyy-MM-dd"));

            System.out.println("file " + dt4c.format("file"));
            DateFormatter dt5 = new DateFormatter(129300428476875000l, true);
            System.out.println("fticks fdt " + dt5.format("s"));

            long ticks = dt4c.toTicks();
            System.out.println("ticks " + ticks);

            DateFormatter dt6 = new DateFormatter(ticks);
            System.out.println(dt6.toString() + " | " + dt4c.equalsValue(dt6));

            System.out.println("dt3.getYear() " + dt6.getYear());
            System.out.println("dt3.getMonth() " + dt6.getMonth());
            System.out.println("dt3.getDay() " + dt6.getDay());
            System.out.println("dt3.getDayOfWeek() " + dt6.getDayOfWeek());
            System.out.println("dt3.getDayOfYear() " + dt6.getDayOfYear());
            System.out.println("dt3.getHour() " + dt6.getHour());
            System.out.println("dt3.getMinute() " + dt6.getMinute());
            System.out.println("dt3.getSecond() " + dt6.getSecond());
            System.out.println("dt3.getMillisecond() " + dt6.getMillisecond());

            DateFormatter dt7 = new DateFormatter(2011, 3, 6);
            System.out.println(dt7.toString());
            System.out.println("getDayOfWeek " + dt7.getDayOfWeek());
            System.out.println("getWeekOfMonth " + dt7.getWeekOfMonth());
            System.out.println("getLastDayOfMonth " + dt7.getLastDayOfMonth());

            // Test parse and format date time string pattern
            DateFormatter dtParsed = parseWithPattern("2001-01-04T02:03:05 +0700", "yyyy-MM-dd'T'HH:mm:ss zzz");
            System.out.println("parse format 2001-01-04T02:03:05 +0700 => " + dtParsed.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            dtParsed = parseWithPattern("Fri, 2012-05-25 13:39:04.016", "ddd, yyyy-MM-dd HH:mm:ss.fff");
            System.out.println("parse format Fri, 2012-05-25 13:39:54.016 => " + dtParsed.format("ddd, yyyy-MM-dd HH:mm:ss.fff"));

            dtParsed = parseWithPattern("Fri, 25 May 2012 14:15:44.650 +0800", "ddd, dd MMM yyyy HH:mm:ss.fff zzzz");
            System.out.println("parse format Fri, 25 May 2012 14:15:44.650 +0800 => " + dtParsed.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            dtParsed = parseWithPattern("2001/01/04 02:03:05 +07:00", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 +07:00 => " + dtParsed.format("yyyy/MM/dd HH:mm:ss zzz"));

            dtParsed = parseWithPattern("2001/01/04 02:03:05 EST", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 EST => " + dtParsed.format("yyyy/MM/dd HH:mm:ss zzz"));

            dtParsed = parseWithPattern("3/4/2012", "M/d/yyyy");
            System.out.println("parse format 3/4/2012 => " + dtParsed.format("M/d/yyyy"));

            dtParsed = parseWithPattern("03/04/2012 05:06:07 AM", "MM/dd/yyyy HH:mm:ss tt");
            System.out.println("parse format 03/04/2012 05:06:07 AM => " + dtParsed.format("MM/dd/yyyy HH:mm:ss tt"));

            dtParsed = parse("2001-01-04T02:03:05 +0700");
            System.out.println("parse 2001-01-04T02:03:05 +0700 => " + dtParsed.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            dtParsed = parse("2012-05-25 13:39:04.016");
            System.out.println("parse 2012-05-25 13:39:54.016 => " + dtParsed.format("yyyy-MM-dd HH:mm:ss.fff"));

            dtParsed = parse("Fri, 25 May 2012 14:15:44.650 +0800");
            System.out.println("parse Fri, 25 May 2012 14:15:44.650 +0800 => " + dtParsed.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            dtParsed = parse("2001/01/04 02:03:05 +07:00");
            System.out.println("parse 2001/01/04 02:03:05 +07:00 => " + dtParsed.format("yyyy/MM/dd HH:mm:ss zzz", true));

            dtParsed = parse("2001/01/04 02:03:05 EST");
            System.out.println("parse 2001/01/04 02:03:05 EST => " + dtParsed.format("yyyy/MM/dd HH:mm:ss zzz"));

            dtParsed = parse("3-4-2012");
            System.out.println("parse 3-4-2012 => " + dtParsed.format("M-d-yyyy"));

            dtParsed = parse("3/4/2012");
            System.out.println("parse 3/4/2012 => " + dtParsed.format("M/d/yyyy"));

            dtParsed = parse("7/24/03");
            System.out.println("parse 7/24/03 => " + dtParsed.format("MM/dd/yy"));

            dtParsed = parse("03/04/2012 05:06:07 AM");
            System.out.println("parse 03/04/2012 05:06:07 AM => " + dtParsed.format("MM/dd/yyyy HH:mm:ss tt"));

            dtParsed = parse("2012-06-09T10:42:45Z");
            System.out.println("parse 2012-06-09T10:42:45Z => " + dtParsed.format("yyyy-MM-dd'T'HH:mm:ss", true) + "Z");

            dtParsed = parse("2007-02-20T08:36:00+10:00");
            System.out.println("parse 2007-02-20T08:36:00+10:00 => " + dtParsed.format("yyyy-MM-dd'T'HH:mm:sszzz"));


        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /*Broken-out date fields: one date and time rendered from a pattern of repeated letters; the
      fields are plain values, so setters do no range checks.*/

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

    /**
     * Without setNow the broken-out date fields stay zero while the offset is still taken for the
     * current time.
     */
    public DateFormatter(boolean setNow) {
        this();
        Date value = setNow ? new Date() : null;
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
    public int format(TextBuffer3 output, String format) {
        int res = 0;
        TextBuffer3 formatList = new TextBuffer3();
        formatList.setValue(format);

        for(int idx = 0; idx < formatList.length(); ++idx) {
            int count = 1;
            char cur = formatList.getValue().charAt(idx);

            // Consumes the whole run of the same character so its length becomes count.
            while(idx + 1 < formatList.length() && formatList.getValue().charAt(idx + 1) == cur) {
                ++idx;
                ++count;
            }

            switch(cur) {
                case 'A':
                case 'a':
                    switch(count) {
                        case 1:
                            output.append(this.isAm ? "A" : "P");
                            break;
                        default:
                            output.append(this.isAm ? "AM" : "PM");
                    }
                    break;
                case 'D':
                    switch(count) {
                        case 1:
                            output.append(dayInitials[this.dayOfWeek]);
                            break;
                        case 2:
                            output.append(dayAbbreviations[this.dayOfWeek]);
                            break;
                        default:
                            output.append(dayNames[this.dayOfWeek]);
                    }
                    break;
                // Prints sign and zero-padded hours, then "00" minutes when three or more 'G's are
                // given, e.g. offset -5 with "GGG" gives "-0500".
                case 'G':
                    int offset = this.zoneOffset;
                    if (offset < 0) {
                        output.append('-');
                        offset = -offset;
                    } else {
                        output.append('+');
                    }

                    appendNumber(output, offset, min(count, 2), '0', false);
                    if (count > 2) {
                        output.append("00");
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
                            appendNumber(output, this.month, min(count, 2), '0', false);
                            break;
                        case 3:
                            output.append(monthAbbreviations[this.month - 1]);
                            break;
                        default:
                            output.append(monthNames[this.month - 1]);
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
                    output.append(zone);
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
                        output.append(cur);
                    }
            }
        }

        return res;
    }

    private static int min(int a, int b) {
        return a <= b ? a : b;
    }

    public static int formatNow(TextBuffer3 output, String format) {
        DateFormatter df = new DateFormatter(true);
        return df.format(output, format);
    }

    private int appendPadded(TextBuffer3 output, int value, int minWidth, char fill) {
        return this.appendNumber(output, value, minWidth, fill, true);
    }

    /**
     * Writes any minus sign before the fill, so -5 at width 2 gives "-05"; without trimming,
     * longer values are written in full.
     */
    private int appendNumber(TextBuffer3 output, int value, int minWidth, char fill, boolean trimToMaxWidth) {
        int res = 0;
        TextBuffer3 sb = new TextBuffer3();
        if (value < 0) {
            output.append("-");
            value = -value;
        }

        sb.append(value);

        // sb.length() is read each pass but does not change inside the loop, so exactly minWidth
        // minus digit count fill characters are added.
        for(int idx = 0; idx < minWidth - sb.length(); ++idx) {
            output.append(fill);
        }

        // keep only the last minWidth digits
        if (trimToMaxWidth && minWidth < sb.length()) {
            sb.setValue(sb.getValue().substring(sb.length() - minWidth));
        }

        output.append(sb.getValue());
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
