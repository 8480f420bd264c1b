package rssbus.formatters;

/**
 * The formatter [attr | filename(...)], found by this name through the extension lookup.
 */
public class filename extends QualaRex.FileNameFunction
{
}
