package rssbus.formatters;

/**
 * The formatter [attr | lt(...)], found by this name through the extension lookup.
 */
public class lt extends QualaRex.NoOpFunction
{
}
