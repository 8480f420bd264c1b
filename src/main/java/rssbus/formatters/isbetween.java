package rssbus.formatters;

/**
 * The formatter [attr | isbetween(...)], found by this name through the extension lookup.
 */
public class isbetween extends QualaRex.BetweenFormatter
{
}
