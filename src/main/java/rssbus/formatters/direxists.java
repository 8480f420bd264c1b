package rssbus.formatters;

/**
 * The formatter [attr | direxists(...)], found by this name through the extension lookup.
 */
public class direxists extends QualaRex.DirExistsFunction
{
}
