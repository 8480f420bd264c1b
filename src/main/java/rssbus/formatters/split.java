package rssbus.formatters;

/**
 * The formatter [attr | split(...)], found by this name through the extension lookup.
 */
public class split extends QualaRex.SplitTokenFunction
{
}
