package rssbus.formatters;

/**
 * The formatter [attr | base64decode(...)], found by this name through the extension lookup.
 */
public class base64decode extends QualaRex.Base64DecodeFormatter
{
}
