/*
 * An IndefiniteLengthSequence subtype that adds only a package-private no-argument constructor.
 */
package QualaRex;

class TransformBase extends IndefiniteLengthSequence
{

    TransformBase()
    {
    }
}
