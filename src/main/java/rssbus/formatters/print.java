package rssbus.formatters;

/**
 * The formatter [attr | print(...)], found by this name through the extension lookup.
 */
public class print extends QualaRex.JoinFunction
{
}
