package rssbus.formatters;

/**
 * The formatter [attr | count(...)], found by this name through the extension lookup.
 */
public class count extends QualaRex.CountFunction
{
}
