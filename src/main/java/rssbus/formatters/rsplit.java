package rssbus.formatters;

/**
 * The formatter [attr | rsplit(...)], found by this name through the extension lookup.
 */
public class rsplit extends QualaRex.SplitFunction
{
}
