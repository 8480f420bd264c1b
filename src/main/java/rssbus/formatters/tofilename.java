package rssbus.formatters;

/**
 * The formatter [attr | tofilename(...)], found by this name through the extension lookup.
 */
public class tofilename extends QualaRex.ToFileNameFormatter
{
}
