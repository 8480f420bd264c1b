package QualaRex;

/**
 * AES: 128-bit blocks, keys of 128, 192 or 256 bits.
 */
public class KeyUtil extends SymmetricAlgorithm
{
    public KeyUtil()
    {
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
        legalBlockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        blockSize = 128;
        feedbackSize = 128;
        keySize = 256;
    }

    @Override
    public CipherMode createEncryptor(byte[] key, byte[] iv)
    {
        return new LegacyCipherMode(key, iv, cipherMode, paddingMode);
    }

    @Override
    public CipherMode createDecryptor(byte[] key, byte[] iv)
    {
        return new RoundKeyCipher2(key, iv, cipherMode, paddingMode);
    }
}
