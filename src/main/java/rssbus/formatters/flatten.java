package rssbus.formatters;

/**
 * The formatter [attr | flatten(...)], found by this name through the extension lookup.
 */
public class flatten extends QualaRex.FlattenFunction
{
}
