package QualaRex;

public abstract class KeyedCipher
{
    protected int keySize;
    protected int ivLength;
    protected int blockSize;
    protected byte[] key = null;
    protected byte[] iv = null;
    protected CipherKeySize[] encryptionModes;
    protected CipherKeySize[] validKeySizes;
    protected int feedbackSize;
    protected int tagSize;

    public void setKeySize(int value) throws CryptoException
    {
        if (!isValidKeySize(value))
        {
            throw new CryptoException("Key size is not valid for this algorithm.");
        }
        keySize = value;
    }

    public void setBlockSize(int value)
    {
        blockSize = value;
    }

    public void setKey(byte[] value) throws CryptoException
    {
        // The key size is taken from the key length in bits and checked against validKeySizes, so
        // a key of an unlisted length throws before key is stored.
        setKeySize(8 * value.length);
        key = value.clone();
    }

    public void setIv(byte[] value) throws CryptoException
    {
        // The IV length in bits: an 8-byte IV gives 64.
        ivLength = 8 * value.length;
        iv = value.clone();
    }

    public void setFeedbackSize(int value)
    {
        feedbackSize = value;
    }

    public void setTagSize(int value)
    {
        tagSize = value;
    }

    public BlockCodec getEncryptor() throws CryptoException
    {
        // A missing key or IV is generated first.
        if (key == null)
        {
            generateKey();
        }
        if (iv == null)
        {
            generateIv();
        }
        return createEncryptor(key, iv);
    }

    public BlockCodec getDecryptor() throws CryptoException
    {
        return createDecryptor(key, iv);
    }

    /** Generates a random key of keySize bits. */
    public void generateKey() throws CryptoException
    {
        setKey(CryptoUtil2.randomBytes(keySize / 8));
    }

    /** Generates a random IV of ivLength bits. */
    public void generateIv() throws CryptoException
    {
        setIv(CryptoUtil2.randomBytes(ivLength / 8));
    }

    public abstract BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    /**
     * Each range is walked from start in steps until a value equals end exactly; a range whose end
     * is not start plus a whole number of steps never stops.
     */
    public boolean isValidKeySize(int value)
    {
        for (int i = 0; i < validKeySizes.length; ++i)
        {
            CipherKeySize k = validKeySizes[i];
            // walk from start to end (inclusive) in steps
            for (int current = k.getMin(); ; current += k.getStep())
            {
                if (current == value)
                {
                    return true;
                }
                if (current == k.getMax())
                {
                    break;
                }
            }
        }
        return false;
    }
}
