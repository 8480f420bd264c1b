package rssbus.rsbops;

/**
 * The operation rsbListFormatters (rsb:call op="rsbListFormatters"), found by this name through
 * the extension lookup.
 */
public class ListFormatters extends QualaRex.FormatterLister
{
}
