package rssbus.formatters;

/**
 * The formatter [attr | weekday(...)], found by this name through the extension lookup.
 */
public class weekday extends QualaRex.DayOfWeekFunction2
{
}
