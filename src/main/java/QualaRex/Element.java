package QualaRex;

/**
 * Adds nothing to KeyedCipher; it marks a separate type.
 */
public abstract class Element
    extends KeyedCipher
{
}
