package QualaRex;

/**
 * Adds nothing to CipherImpl; it marks a separate type.
 */
public abstract class Element
    extends CipherImpl
{
}
