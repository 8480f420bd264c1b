package rssbus.formatters;

/**
 * The formatter [attr | getdirectory(...)], found by this name through the extension lookup.
 */
public class getdirectory extends QualaRex.PathDirectoryFormatter
{
}
