package QualaRex;

/**
 * Key sizes run from 40 to 128 bits in steps of 8; the block and the IV are both 64 bits. Defaults
 * are a 128-bit key with mode 1 and 1 feedback byte.
 */
public class SymmetricCipherSpec3 extends BlockCipher4 {
    public SymmetricCipherSpec3() {
        validKeySizes = new KeySizeRange[] {new KeySizeRange(40, 128, 8)};
        validBlockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
        blockSize = 64;
        ivSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    /**
     * Get an instance of this cipher for encryption.
     *
     * @param key The key with which the cipher will be initialized
     * @param iv  The initialization vector
     * @return An implementation of CipherEngine for the algorithm
     * @throws ParseFailure if invalid parameters are provided
     */
    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure {
        // Encryption and decryption use different engine classes, built from the same key, IV,
        // mode and feedback size.
        return new BlockCipherStream2(key, iv, mode, padding);
    }

    /**
     * Get an instance of this cipher for decryption
     *
     * @param key The key with which the cipher will be initialized
     * @param iv  The initialization vector
     * @return An implementation of CipherEngine for the algorithm
     * @throws ParseFailure if invalid parameters are provided
     */
    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure {
        return new CipherEngineMode(key, iv, mode, padding);
    }

    /**
     * Generate a key of the defined length
     *
     * @throws ParseFailure if generation fails
     */
    @Override
    public void generateKey() throws ParseFailure {
        // Sizes are in bits, so the default of 128 gives 16 random bytes; the IV gets 64 / 8 = 8
        // bytes.
        setKey(CryptoUtils2.randomBytes(keySize / 8));
    }

    /**
     * Generate an initialization vector.
     *
     * @throws ParseFailure if generation fails
     */
    @Override
    public void generateIv() throws ParseFailure {
        setIv(CryptoUtils2.randomBytes(ivSize / 8));
    }

    /**
     * Set the key to use the provided value.
     *
     * @param abNewKey The new value to use as the key
     * @throws ParseFailure if the key cannot be set
     */
    @Override
    public void setKey(byte[] abNewKey) throws ParseFailure {
        super.setKey(abNewKey);
    }
}
