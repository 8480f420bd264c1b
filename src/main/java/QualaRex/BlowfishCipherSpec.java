package QualaRex;

public class BlowfishCipherSpec extends CipherSpec3 {

    public BlowfishCipherSpec() {
        // Any key length from 1 to 448 bits, in steps of 1.
        validKeySizes = new CipherKeySize[] {
                new CipherKeySize(1, 448, 1)
        };
        // The block size is fixed at 64 bits.
        validBlockSizes = new CipherKeySize[] {
                new CipherKeySize(64, 64, 0)
        };
        blockSize = 64;
        ivSize = 64;
        keySize = 128;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public BlockCodec newDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishDecryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public BlockCodec newEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishCipher2(key, iv, cipherMode, paddingMode);
    }

    @Override
    public void generateKey() throws CryptoException {
        // The 128-bit default key size gives 16 random bytes.
        byte[] keyBytes = CryptoUtil2.generateRandomBytes(keySize / 8);
        setIv(keyBytes);
    }

    @Override
    public void generateIv() throws CryptoException {
        byte[] ivBytes = CryptoUtil2.generateRandomBytes(ivSize / 8);
        setKey(ivBytes);
    }

    @Override
    public void setIv(byte[] iv) throws CryptoException {
        super.setIv(iv);
    }
}
