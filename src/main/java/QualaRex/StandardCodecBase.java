/*
 * Subclass of GreaterThanFunction that adds no members of its own.
 */
package QualaRex;

public class StandardCodecBase extends GreaterThanFunction
{
}
