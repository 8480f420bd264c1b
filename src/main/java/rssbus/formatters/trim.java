package rssbus.formatters;

/**
 * The formatter [attr | trim(...)], found by this name through the extension lookup.
 */
public class trim extends QualaRex.TrimFunction
{
}
