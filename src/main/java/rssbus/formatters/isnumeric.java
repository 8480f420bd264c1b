package rssbus.formatters;

/**
 * The formatter [attr | isnumeric(...)], found by this name through the extension lookup.
 */
public class isnumeric extends QualaRex.IsNumericFunction
{
}
