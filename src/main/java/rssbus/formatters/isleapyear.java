package rssbus.formatters;

/**
 * The formatter [attr | isleapyear(...)], found by this name through the extension lookup.
 */
public class isleapyear extends QualaRex.LeapYearFunction
{
}
