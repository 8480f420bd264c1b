package rssbus.formatters;

/**
 * The formatter [attr | random(...)], found by this name through the extension lookup.
 */
public class random extends QualaRex.RandomFunction
{
}
