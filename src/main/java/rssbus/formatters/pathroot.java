package rssbus.formatters;

/**
 * The formatter [attr | pathroot(...)], found by this name through the extension lookup.
 */
public class pathroot extends QualaRex.PathRootFunction
{
}
