package rssbus.formatters;

/**
 * The formatter [attr | sha1hash(...)], found by this name through the extension lookup.
 */
public class sha1hash extends QualaRex.Sha1HashFormatter
{
}
