/*
 * Package-private subtype of IndefiniteLengthSequence that adds no members or behaviour.
 */
package QualaRex;

class CodecStub extends IndefiniteLengthSequence {

}
