package rssbus.formatters;

/**
 * The formatter [attr | htmlencode(...)], found by this name through the extension lookup.
 */
public class htmlencode extends QualaRex.HtmlEncodeFunction
{
}
