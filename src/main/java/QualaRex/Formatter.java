package QualaRex;

/**
 * A value formatter used in the script pipe syntax [attr | formatter(args)].
 */
public interface Formatter extends Function
{
}
