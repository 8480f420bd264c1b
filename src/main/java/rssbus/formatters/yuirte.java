package rssbus.formatters;

/**
 * The formatter [attr | yuirte(...)], found by this name through the extension lookup.
 */
public class yuirte extends QualaRex.RichTextEditorFormatter
{
}
