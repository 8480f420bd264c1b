package rssbus.formatters;

/**
 * The formatter [attr | nowhitespace(...)], found by this name through the extension lookup.
 */
public class nowhitespace extends QualaRex.NoWhitespaceFunction
{
}
