package rssbus.formatters;

/**
 * The formatter [attr | isupper(...)], found by this name through the extension lookup.
 */
public class isupper extends QualaRex.IsUpperFunction
{
}
