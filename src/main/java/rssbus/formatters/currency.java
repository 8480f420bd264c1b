package rssbus.formatters;

/**
 * The formatter [attr | currency(...)], found by this name through the extension lookup.
 */
public class currency extends QualaRex.CurrencyFormatter
{
}
