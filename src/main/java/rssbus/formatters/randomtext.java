package rssbus.formatters;

/**
 * The formatter [attr | randomtext(...)], found by this name through the extension lookup.
 */
public class randomtext extends QualaRex.RandomTextFunction
{
}
