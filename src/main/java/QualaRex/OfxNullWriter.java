/*
 * Subclass of ObjectIdentifier that declares no members of its own.
 */
package QualaRex;

class OfxNullWriter extends ObjectIdentifier{
}
