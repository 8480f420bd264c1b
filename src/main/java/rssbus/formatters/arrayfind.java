package rssbus.formatters;

/**
 * The formatter [attr | arrayfind(...)], found by this name through the extension lookup.
 */
public class arrayfind extends QualaRex.ArrayFindFunction
{
}
