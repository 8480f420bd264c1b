/*
 * A ByteArrayValue subtype that adds only a package-private no-argument constructor.
 */
package QualaRex;

class DefaultByteArrayValue extends ByteArrayValue
{

    DefaultByteArrayValue()
    {
    }
}
