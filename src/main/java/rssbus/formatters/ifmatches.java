package rssbus.formatters;

/**
 * The formatter [attr | ifmatches(...)], found by this name through the extension lookup.
 */
public class ifmatches extends QualaRex.IfMatchFormatter
{
}
