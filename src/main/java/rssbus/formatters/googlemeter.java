package rssbus.formatters;

/**
 * The formatter [attr | googlemeter(...)], found by this name through the extension lookup.
 */
public class googlemeter extends QualaRex.GoogleMeterFunction
{
}
