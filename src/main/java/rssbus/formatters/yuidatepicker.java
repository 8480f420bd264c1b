package rssbus.formatters;

/**
 * The formatter [attr | yuidatepicker(...)], found by this name through the extension lookup.
 */
public class yuidatepicker extends QualaRex.YuiDatePickerFormatter
{
}
