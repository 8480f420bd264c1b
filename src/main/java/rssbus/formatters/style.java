package rssbus.formatters;

/**
 * The formatter [attr | style(...)], found by this name through the extension lookup.
 */
public class style extends QualaRex.StyleFormatter
{
}
