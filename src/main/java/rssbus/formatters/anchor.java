package rssbus.formatters;

/**
 * The formatter [attr | anchor(...)], found by this name through the extension lookup.
 */
public class anchor extends QualaRex.AnchorFunction
{
}
