/*
 * Adds no members of its own and behaves exactly as IndefiniteLengthSequence, under its own type
 * name.
 */
package QualaRex;

class DefaultSet extends IndefiniteLengthSequence {
}
