package rssbus.formatters;

/**
 * The formatter [attr | indexof(...)], found by this name through the extension lookup.
 */
public class indexof extends QualaRex.IndexOfFunction
{
}
