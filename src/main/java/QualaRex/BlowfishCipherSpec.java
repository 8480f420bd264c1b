/*
 * Configures size limits and defaults for a cipher, generates random keys and IVs, and constructs
 * its encryptor and decryptor. Both are built from different classes but receive the same key, IV,
 * feedback size and tag size.
 */
package QualaRex;

public class BlowfishCipherSpec extends KeyedCipher {

    public BlowfishCipherSpec() {
        validKeySizes = new CipherKeySize[] {
                new CipherKeySize(1, 448, 1)
        };
        encryptionModes = new CipherKeySize[] {
                new CipherKeySize(64, 64, 0)
        };
        blockSize = 64;
        ivLength = 64;
        keySize = 128;
        feedbackSize = 1;
        tagSize = 1;
    }

    @Override
    public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishCipher(key, iv, feedbackSize, tagSize);
    }

    @Override
    public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishCipher2(key, iv, feedbackSize, tagSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        // Sizes are in bits, so a keySize of 128 gives 16 random bytes.
        byte[] keyBytes = CryptoUtil2.randomBytes(keySize / 8);
        setKey(keyBytes);
    }

    @Override
    public void generateIv() throws CryptoException {
        // An ivLength of 64 gives 8 random bytes.
        byte[] ivBytes = CryptoUtil2.randomBytes(ivLength / 8);
        setIv(ivBytes);
    }

    @Override
    public void setIv(byte[] iv) throws CryptoException {
        // Only delegates to the inherited setter.
        super.setIv(iv);
    }
}
