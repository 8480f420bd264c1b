package rssbus.formatters;

/**
 * The formatter [attr | datediff(...)], found by this name through the extension lookup.
 */
public class datediff extends QualaRex.DateDiffFunction
{
}
