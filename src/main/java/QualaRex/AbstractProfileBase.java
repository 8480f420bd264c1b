/*
 * Declares an abstract public class that adds nothing to ProfileSupport and inherits all of its
 * behavior.
 */
package QualaRex;

public abstract class AbstractProfileBase extends ProfileSupport
{
}
