package rssbus.formatters;

/**
 * The formatter [attr | substring(...)], found by this name through the extension lookup.
 */
public class substring extends QualaRex.SubstringFormatter
{
}
