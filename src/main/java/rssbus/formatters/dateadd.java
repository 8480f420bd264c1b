package rssbus.formatters;

/**
 * The formatter [attr | dateadd(...)], found by this name through the extension lookup.
 */
public class dateadd extends QualaRex.DateAddFunction
{
}
