package rssbus.formatters;

/**
 * The formatter [attr | greaterthan(...)], found by this name through the extension lookup.
 */
public class greaterthan extends QualaRex.GreaterThanFunction
{
}
