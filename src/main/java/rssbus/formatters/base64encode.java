package rssbus.formatters;

/**
 * The formatter [attr | base64encode(...)], found by this name through the extension lookup.
 */
public class base64encode extends QualaRex.Base64EncodeFunction
{
}
