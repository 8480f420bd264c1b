package rssbus.formatters;

/**
 * The formatter [attr | year(...)], found by this name through the extension lookup.
 */
public class year extends QualaRex.YearFunction
{
}
