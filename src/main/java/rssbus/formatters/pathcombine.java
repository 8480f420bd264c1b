package rssbus.formatters;

/**
 * The formatter [attr | pathcombine(...)], found by this name through the extension lookup.
 */
public class pathcombine extends QualaRex.PathCombineFunction
{
}
