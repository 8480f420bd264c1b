package rssbus.formatters;

/**
 * The formatter [attr | match(...)], found by this name through the extension lookup.
 */
public class match extends QualaRex.DefaultPatternMatchFunction
{
}
