package rssbus.formatters;

/**
 * The formatter [attr | month(...)], found by this name through the extension lookup.
 */
public class month extends QualaRex.MonthFunction2
{
}
