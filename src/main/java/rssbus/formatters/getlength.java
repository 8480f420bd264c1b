package rssbus.formatters;

/**
 * The formatter [attr | getlength(...)], found by this name through the extension lookup.
 */
public class getlength extends QualaRex.StringLengthFunction
{
}
