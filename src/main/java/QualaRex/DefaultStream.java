/*
 * Adds nothing to IndefiniteLengthSequence; it only gives that behaviour its own type.
 */
package QualaRex;

class DefaultStream extends IndefiniteLengthSequence
{

}
