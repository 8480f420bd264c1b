package rssbus.formatters;

/**
 * The formatter [attr | fullpath(...)], found by this name through the extension lookup.
 */
public class fullpath extends QualaRex.PathFunction
{
}
