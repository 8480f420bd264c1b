package rssbus.formatters;

/**
 * The formatter [attr | insert(...)], found by this name through the extension lookup.
 */
public class insert extends QualaRex.InsertFormatter
{
}
