package rssbus.formatters;

/**
 * The formatter [attr | fromfiletime(...)], found by this name through the extension lookup.
 */
public class fromfiletime extends QualaRex.FileTimeFunction
{
}
