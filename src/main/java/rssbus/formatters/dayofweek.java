package rssbus.formatters;

/**
 * The formatter [attr | dayofweek(...)], found by this name through the extension lookup.
 */
public class dayofweek extends QualaRex.DayOfWeekFunction
{
}
