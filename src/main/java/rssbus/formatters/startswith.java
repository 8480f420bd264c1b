package rssbus.formatters;

/**
 * The formatter [attr | startswith(...)], found by this name through the extension lookup.
 */
public class startswith extends QualaRex.StartsWithFunction
{
}
