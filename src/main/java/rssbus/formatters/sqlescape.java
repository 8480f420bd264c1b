package rssbus.formatters;

/**
 * The formatter [attr | sqlescape(...)], found by this name through the extension lookup.
 */
public class sqlescape extends QualaRex.SqlEscapeFormatter
{
}
