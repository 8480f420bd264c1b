package rssbus.formatters;

/**
 * The formatter [attr | lettersonly(...)], found by this name through the extension lookup.
 */
public class lettersonly extends QualaRex.LettersOnlyFunction
{
}
