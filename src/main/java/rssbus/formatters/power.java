package rssbus.formatters;

/**
 * The formatter [attr | power(...)], found by this name through the extension lookup.
 */
public class power extends QualaRex.PowerFormatter
{
}
