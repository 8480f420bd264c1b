package rssbus.formatters;

/**
 * The formatter [attr | isspace(...)], found by this name through the extension lookup.
 */
public class isspace extends QualaRex.IsSpaceFormatter
{
}
