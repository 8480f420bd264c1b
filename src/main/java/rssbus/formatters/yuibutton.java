package rssbus.formatters;

/**
 * The formatter [attr | yuibutton(...)], found by this name through the extension lookup.
 */
public class yuibutton extends QualaRex.YuiButtonFormatter
{
}
