package rssbus.formatters;

/**
 * The formatter [attr | sqrt(...)], found by this name through the extension lookup.
 */
public class sqrt extends QualaRex.SquareRootFormatter
{
}
