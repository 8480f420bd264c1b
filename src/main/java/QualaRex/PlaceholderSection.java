/*
 * Subclass of ObjectIdentifier that adds no members of its own.
 */
package QualaRex;

class PlaceholderSection extends ObjectIdentifier
{
}
