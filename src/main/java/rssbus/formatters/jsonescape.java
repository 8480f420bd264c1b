package rssbus.formatters;

/**
 * The formatter [attr | jsonescape(...)], found by this name through the extension lookup.
 */
public class jsonescape extends QualaRex.JsonEscapeFormatter
{
}
