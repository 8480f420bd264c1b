package rssbus.formatters;

/**
 * The formatter [attr | tofiletime(...)], found by this name through the extension lookup.
 */
public class tofiletime extends QualaRex.ToFileTimeFunction
{
}
