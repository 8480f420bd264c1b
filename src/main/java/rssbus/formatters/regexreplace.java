package rssbus.formatters;

/**
 * The formatter [attr | regexreplace(...)], found by this name through the extension lookup.
 */
public class regexreplace extends QualaRex.RegexReplaceFunction
{
}
