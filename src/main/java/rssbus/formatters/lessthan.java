package rssbus.formatters;

/**
 * The formatter [attr | lessthan(...)], found by this name through the extension lookup.
 */
public class lessthan extends QualaRex.LessThanFunction
{
}
