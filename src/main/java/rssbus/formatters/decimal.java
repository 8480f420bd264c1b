package rssbus.formatters;

/**
 * The formatter [attr | decimal(...)], found by this name through the extension lookup.
 */
public class decimal extends QualaRex.DecimalFormatFunction
{
}
