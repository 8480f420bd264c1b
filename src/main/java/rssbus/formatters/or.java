package rssbus.formatters;

/**
 * The formatter [attr | or(...)], found by this name through the extension lookup.
 */
public class or extends QualaRex.OrFormatter
{
}
