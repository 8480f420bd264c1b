package rssbus.formatters;

/**
 * The formatter [attr | monthname(...)], found by this name through the extension lookup.
 */
public class monthname extends QualaRex.MonthNameFunction
{
}
