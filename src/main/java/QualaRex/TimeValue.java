package QualaRex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds a time string and its tag, which starts out as 23.
 */
class TimeValue extends AsnElement
{
    String timeString = "";

    /**
     * Creates an object with an empty time string; refreshTime () loads the
     * current time.
     */
    public TimeValue()
    {
        tag = 23;
    }

    /**
     * Constructor.
     *
     * @param timeString  String containing an ASN.1-formatted time string
     */
    public TimeValue(String timeString)
    {
        tag = 23;
        this.timeString = timeString;
    }

    /**
     * Loads the current time in the object.
     */
    public void refreshTime()
    {
        timeString = formatCurrentTime();
        // 23 is the UTCTime tag, 24 the GeneralizedTime tag
        if (timeString.length() == 13) {
            tag = 23;
        } else {
            tag = 24;
        }
    }

    /**
     * Formats the current GMT time as a UTCTime string (yyMMddHHmmssZ) before
     * the year 2050 and as a GeneralizedTime string (yyyyMMddHHmmssZ) from
     * then on.
     *
     * @return  Formatted time string.
     */
    private static String formatCurrentTime()
    {
        // Both forms are built from separate new Date() calls, so they can differ across a second
        // boundary.
        DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = sdf.format(new Date()) + "Z";

        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String generalizedTime = sdf.format(new Date()) + "Z";

        // The year is compared as text, which works because it always has four digits. For
        // example, 2049 gives the short form.
        if (generalizedTime.substring(0, 4).compareTo("2050") < 0) {
            return utcTime;
        } else {
            return generalizedTime;
        }
    }

    /**
     * Encodes this object into Tag-Length-Value (TLV).
     *
     * @param coder  Parent element to attach this object to.
     */
    @Override
    public void encode(BerCodec2 coder) throws ErrorUtil
    {
        coder.writeBytesWithTag(StringCodec2.stringToBytes(timeString), tag);
    }

    /**
     * Decodes this object from Tag-Length-Value (TLV).
     *
     * @param coder  Element to read this object from.
     */
    @Override
    public void decode(BerCodec2 coder) throws ErrorUtil
    {
        timeString = StringCodec2.bytesToString(coder.readValue());
        // The tag is taken from the input, so a decoded value keeps whichever time type it arrived
        // with.
        tag = coder.getIdentifier();
    }

}
