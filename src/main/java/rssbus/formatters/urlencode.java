package rssbus.formatters;

/**
 * The formatter [attr | urlencode(...)], found by this name through the extension lookup.
 */
public class urlencode extends QualaRex.UrlEncodeFunction
{
}
