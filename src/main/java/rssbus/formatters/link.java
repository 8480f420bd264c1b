package rssbus.formatters;

/**
 * The formatter [attr | link(...)], found by this name through the extension lookup.
 */
public class link extends QualaRex.LinkFunction
{
}
