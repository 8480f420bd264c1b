package rssbus.feedformatters;

/**
 * The feed formatter html (rsb:call format="html"), found by this name through the extension lookup.
 */
public class html extends QualaRex.HtmlItemFormatter
{
}
