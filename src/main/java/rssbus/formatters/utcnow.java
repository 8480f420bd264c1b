package rssbus.formatters;

/**
 * The formatter [attr | utcnow(...)], found by this name through the extension lookup.
 */
public class utcnow extends QualaRex.ConcatFunctionInfo
{
}
