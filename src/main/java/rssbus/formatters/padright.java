package rssbus.formatters;

/**
 * The formatter [attr | padright(...)], found by this name through the extension lookup.
 */
public class padright extends QualaRex.PadRightFunction
{
}
