package rssbus.formatters;

/**
 * The formatter [attr | filecreated(...)], found by this name through the extension lookup.
 */
public class filecreated extends QualaRex.BaseResultType
{
}
