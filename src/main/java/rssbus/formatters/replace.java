package rssbus.formatters;

/**
 * The formatter [attr | replace(...)], found by this name through the extension lookup.
 */
public class replace extends QualaRex.ReplaceFormatter
{
}
