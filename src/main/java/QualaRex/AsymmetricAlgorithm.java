package QualaRex;

/**
 * Base for public-key algorithms: the key size in bits and the legal key size ranges.
 */
public abstract class AsymmetricAlgorithm
{
    protected int keySize;
    protected KeySizeRange[] legalKeySizes;

    public int getKeySize()
    {
        return keySize;
    }

    public void setKeySize(int bits)
    {
        keySize = bits;
    }
}
