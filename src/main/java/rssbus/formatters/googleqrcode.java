package rssbus.formatters;

/**
 * The formatter [attr | googleqrcode(...)], found by this name through the extension lookup.
 */
public class googleqrcode extends QualaRex.QrCodeFormatter
{
}
