package rssbus.formatters;

/**
 * The formatter [attr | filesize(...)], found by this name through the extension lookup.
 */
public class filesize extends QualaRex.FileSizeFunction
{
}
