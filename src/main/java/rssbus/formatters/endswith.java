package rssbus.formatters;

/**
 * The formatter [attr | endswith(...)], found by this name through the extension lookup.
 */
public class endswith extends QualaRex.EndsWithFormatter
{
}
