package rssbus.formatters;

/**
 * The formatter [attr | add(...)], found by this name through the extension lookup.
 */
public class add extends QualaRex.AddFormatter
{
}
