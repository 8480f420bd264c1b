package rssbus.formatters;

/**
 * The formatter [attr | and(...)], found by this name through the extension lookup.
 */
public class and extends QualaRex.AndFunction
{
}
