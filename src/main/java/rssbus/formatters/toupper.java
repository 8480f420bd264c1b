package rssbus.formatters;

/**
 * The formatter [attr | toupper(...)], found by this name through the extension lookup.
 */
public class toupper extends QualaRex.ToUpperFunction
{
}
