package rssbus.formatters;

/**
 * The formatter [attr | mod(...)], found by this name through the extension lookup.
 */
public class mod extends QualaRex.ModulusFunction
{
}
