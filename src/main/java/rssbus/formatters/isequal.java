package rssbus.formatters;

/**
 * The formatter [attr | isequal(...)], found by this name through the extension lookup.
 */
public class isequal extends QualaRex.IsEqualFunction
{
}
