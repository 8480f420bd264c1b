package rssbus.formatters;

/**
 * The formatter [attr | bold(...)], found by this name through the extension lookup.
 */
public class bold extends QualaRex.BoldFormatter
{
}
