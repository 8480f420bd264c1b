/*
 * Holds a byte array that setData replaces with a clone of its argument.
 */
package QualaRex;

abstract class ByteBlobBase extends DigestBase {
    protected byte[] data = new byte[0];

    public void setData(byte[] bytes) throws CryptoException {
        this.data = bytes.clone();
    }
}
