package rssbus.formatters;

/**
 * The formatter [attr | azurelink(...)], found by this name through the extension lookup.
 */
public class azurelink extends QualaRex.AzureLinkFormatter
{
}
