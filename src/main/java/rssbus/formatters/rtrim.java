package rssbus.formatters;

/**
 * The formatter [attr | rtrim(...)], found by this name through the extension lookup.
 */
public class rtrim extends QualaRex.TrimFunction2
{
}
