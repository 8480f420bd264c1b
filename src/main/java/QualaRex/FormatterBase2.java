/*
 * Adds no members and behaves exactly like IndefiniteLengthSequence.
 */
package QualaRex;

class FormatterBase2 extends IndefiniteLengthSequence {

}
