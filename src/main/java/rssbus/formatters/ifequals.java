package rssbus.formatters;

/**
 * The formatter [attr | ifequals(...)], found by this name through the extension lookup.
 */
public class ifequals extends QualaRex.IfEqualsFormatter
{
}
