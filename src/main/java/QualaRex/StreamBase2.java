/*
 * An IndefiniteLengthSequence subtype that adds only a package-private no-argument constructor.
 */
package QualaRex;

class StreamBase2 extends IndefiniteLengthSequence
{

    StreamBase2()
    {
    }
}
