/*
 * Describes a cipher fixed at a 128-bit key and a 64-bit block, fills in the inherited size
 * fields, generates random keys and IVs of the matching byte length, and builds a codec for each
 * direction from a key, an IV and the stored feedback, tag and offset settings.
 */
package QualaRex;

/**
 * Block cipher with a 128-bit key and a 64-bit block.
 */
public class BlockCipherSpec3 extends KeyedCipher {

    private int tagBits = 0;
    private int streamOffset = 0;

    public BlockCipherSpec3() {
        // One allowed key size, minimum and maximum both 128 bits with no step.
        validKeySizes = new CipherKeySize[]{new CipherKeySize(128, 128, 0)};
        encryptionModes = new CipherKeySize[]{new CipherKeySize(64, 64, 0)};
        tagBits = 64;
        blockSize = 64;
        ivLength = 64;
        keySize = 128;
        feedbackSize = 1;
        tagSize = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        // Sizes are held in bits, so 128 / 8 gives a 16-byte key.
        setKey(CryptoUtil2.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        // 64 / 8 gives an 8-byte IV, one block long.
        setIv(CryptoUtil2.randomBytes(ivLength / 8));
    }

    @Override
    public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlockCipherStream3(key, iv, feedbackSize, tagSize, tagBits, streamOffset);
    }

    @Override
    public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new EncryptingBlockStream(key, iv, feedbackSize, tagSize, tagBits, streamOffset);
    }

}
