package rssbus.formatters;

/**
 * The formatter [attr | isalpha(...)], found by this name through the extension lookup.
 */
public class isalpha extends QualaRex.AlphaFormatter
{
}
