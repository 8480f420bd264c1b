package rssbus.formatters;

/**
 * The formatter [attr | mailto(...)], found by this name through the extension lookup.
 */
public class mailto extends QualaRex.MailtoFormatter
{
}
