package rssbus.formatters;

/**
 * The formatter [attr | directory(...)], found by this name through the extension lookup.
 */
public class directory extends QualaRex.DefaultFunction
{
}
