package rssbus.formatters;

/**
 * The formatter [attr | subtract(...)], found by this name through the extension lookup.
 */
public class subtract extends QualaRex.SubtractFormatter
{
}
