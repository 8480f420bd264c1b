package QualaRex;

/**
 * Base for symmetric algorithms: key, IV, legal sizes, cipher mode (1 CBC, 2 ECB, 3 OFB, 4 CFB,
 * 5 CTS) and padding (1 none, 2 PKCS #7, 3 zeros, 4 ANSI X.923, 5 ISO 10126), and the factory
 * of encryptors and decryptors.
 */
public abstract class SymmetricAlgorithm
{
    protected int keySize;
    protected int blockSize = 64;
    protected int feedbackSize;
    protected int cipherMode = 1;
    protected int paddingMode = 1;
    protected byte[] keyBytes = null;
    protected byte[] ivBytes = null;
    protected KeySizeRange[] legalKeySizes;
    protected KeySizeRange[] legalBlockSizes;

    public void setKeySize(int bits) throws AlgorithmException
    {
        if (!isValidKeySize(bits))
            throw new AlgorithmException("Key size is not valid for this algorithm.");
        keySize = bits;
        keyBytes = null;
    }

    public void setKey(byte[] key) throws AlgorithmException
    {
        setKeySize(key.length * 8);
        keyBytes = key.clone();
    }

    public void setIV(byte[] iv)
    {
        ivBytes = iv.clone();
    }

    public void setCipherMode(int mode)
    {
        cipherMode = mode;
    }

    public void setPaddingMode(int padding)
    {
        paddingMode = padding;
    }

    public boolean isValidKeySize(int bits)
    {
        for (int i = 0; i < legalKeySizes.length; i++)
        {
            KeySizeRange range = legalKeySizes[i];
            if (bits >= range.getMinimum() && bits <= range.getMaximum()
                && (range.getStep() == 0 ? bits == range.getMinimum() : (bits - range.getMinimum()) % range.getStep() == 0))
                return true;
        }
        return false;
    }

    /** A missing key or IV is generated first. */
    public CipherMode createEncryptor() throws AlgorithmException
    {
        if (keyBytes == null)
            initEncryptKey();
        if (ivBytes == null)
            initDecryptKey();
        return createEncryptor(keyBytes, ivBytes);
    }

    public CipherMode createDecryptor() throws AlgorithmException
    {
        return createDecryptor(keyBytes, ivBytes);
    }

    /** Sets odd parity on the 8-byte DES key at offset; DES ignores the parity bits. */
    protected void prepareSubkey(byte[] key, int offset)
    {
        for (int i = offset; i < offset + 8; i++)
        {
            int b = key[i] & 0xfe;
            key[i] = (byte)(b | ((Integer.bitCount(b) & 1) ^ 1));
        }
    }

    /** Generates a random key of keySize bits. */
    public void initEncryptKey() throws AlgorithmException
    {
        setKey(CryptoUtil.randomBytes(keySize / 8));
    }

    /** Generates a random IV of one block. */
    public void initDecryptKey() throws AlgorithmException
    {
        setIV(CryptoUtil.randomBytes(blockSize / 8));
    }

    public abstract CipherMode createEncryptor(byte[] key, byte[] iv) throws AlgorithmException;

    public abstract CipherMode createDecryptor(byte[] key, byte[] iv) throws AlgorithmException;
}
