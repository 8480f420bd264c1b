package rssbus.formatters;

/**
 * The formatter [attr | regexmatch(...)], found by this name through the extension lookup.
 */
public class regexmatch extends QualaRex.PatternMatchFunction
{
}
