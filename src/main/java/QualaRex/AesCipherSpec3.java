/*
 * Sets default block, IV and key sizes and numeric mode settings for a cipher. It generates random
 * keys and IVs sized from those bit counts, and builds encryptor and decryptor objects from the
 * current mode and padding settings.
 */
package QualaRex;

public class AesCipherSpec3 extends AbstractSqlFunction {
    public AesCipherSpec3() {
        // The permitted key sizes and block sizes are each given as a single BlindingParams entry.
        this.validKeySizes = new BlindingParams[] {
                new BlindingParams(128, 128, 0)
        };
        this.validBlockSizes = new BlindingParams[] {
                new BlindingParams(64, 2147483615, 32)
        };
        this.blockSize = 64;
        this.ivSize = 64;
        this.keySize = 128;
        this.cipherMode = 1;
        this.paddingMode = 1;
    }

    @Override
    public void generateKey() throws ConfigException {
        // keySize is in bits, so the default 128 yields 16 random bytes.
        byte[] keyBytes = RsaUtil.randomBytes(this.keySize / 8);
        this.setKey(keyBytes);
    }

    @Override
    public void generateIv() throws ConfigException {
        // The ivSize of 64 bits yields 8 random bytes.
        byte[] ivBytes = RsaUtil.randomBytes(this.ivSize / 8);
        this.setIv(ivBytes);
    }

    @Override
    public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
        // Decryption and encryption are built from different classes, CipherEngine and
        // KeyedCipherStream, which take the same key, IV and mode arguments.
        return new CipherEngine(key, iv, this.cipherMode, this.paddingMode);
    }

    @Override
    public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
        return new KeyedCipherStream(key, iv, this.cipherMode, this.paddingMode);
    }

}
