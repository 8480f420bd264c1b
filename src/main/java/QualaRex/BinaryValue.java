/*
 * Stores a byte payload; setData keeps a copy, not the caller's array.
 */
package QualaRex;

abstract class BinaryValue
    extends DigestBase3
{
    protected byte[] data=(new byte[0]);

    public void setData(byte[] value) throws DigestException
    {
        data=value.clone();
    }
}
