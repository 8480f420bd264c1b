package rssbus.formatters;

/**
 * The formatter [attr | filemodified(...)], found by this name through the extension lookup.
 */
public class filemodified extends QualaRex.FileModifiedFunction
{
}
