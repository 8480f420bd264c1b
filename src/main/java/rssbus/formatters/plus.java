package rssbus.formatters;

/**
 * The formatter [attr | plus(...)], found by this name through the extension lookup.
 */
public class plus extends QualaRex.BaseFormatterAdapter
{
}
