package rssbus.formatters;

/**
 * The formatter [attr | divide(...)], found by this name through the extension lookup.
 */
public class divide extends QualaRex.DivideFormatter
{
}
