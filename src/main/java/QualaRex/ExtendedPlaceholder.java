/*
 * Subclass of ExecuteStatement that adds no members of its own.
 */
package QualaRex;

public class ExtendedPlaceholder extends ExecuteStatement
{
}
