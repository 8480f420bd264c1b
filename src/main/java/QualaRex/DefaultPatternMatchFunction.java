package QualaRex;

/**
 * Adds nothing to PatternMatchFunction.
 */
public class DefaultPatternMatchFunction extends PatternMatchFunction
{
}
