/*
 * Sets up a symmetric algorithm with a default 128-bit key, builds its encryptor and decryptor
 * from a key, an IV and the inherited modes, and reworks the key in 8-byte parts after the base
 * setKey.
 */
package QualaRex;

public class AesCipher3 extends SymmetricAlgorithm {

    public AesCipher3() {

        // A range of 128 to 192 in steps of 64 admits exactly 16- or 24-byte keys.
        legalKeySizes = new KeySizeRange[] {
            new KeySizeRange(128, 192, 64)
        };

        keySize = 128;
    }

    @Override
    public CipherMode createEncryptor(byte[] key,
            byte[] iv) throws AlgorithmException {

        return new RoundKeyCipher(key, iv, cipherMode, paddingMode);
    }
        
    @Override
    public CipherMode createDecryptor(byte[] key,
            byte[] iv) throws AlgorithmException {

        return new AesEncryptor(key, iv, cipherMode, paddingMode);
    }
        
    @Override
    public void setKey(byte[] key) throws AlgorithmException {

        super.setKey(key);

        // adjust each 8-byte part of the key; the third only for 24-byte keys
        prepareSubkey(keyBytes, 0);
        prepareSubkey(keyBytes, 8);

        if (keyBytes.length == 24) {
            prepareSubkey(keyBytes, 16);
        }
    }
}
