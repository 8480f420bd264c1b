package QualaRex;

public class BlockCipherSpec4 extends AbstractSqlFunction {

	public BlockCipherSpec4() {
        // Key sizes of 128 to 192 bits, presumably in 64-bit steps; that gives 16- or 24-byte
        // keys.
        validKeySizes = new BlindingParams[]{new BlindingParams(128, 192, 64)};
        blockSize = 64;
        ivSize = 64;
    }

	@Override
	public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
        return new TripleDesEngine(key, iv, cipherMode, paddingMode);
    }

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
        return new TripleDesCipher(key, iv, cipherMode, paddingMode);
    }

    /**
     * Sets the key and adjusts the parity bits of each 8-byte part of it.
     * @param k a key
     */
    @Override
    public void setKey(byte[] k) throws ConfigException {
        super.setKey(k);
        // Parity is fixed on each 8-byte part. The third part exists only for a 24-byte key, so a
        // 16-byte key touches bytes 0 to 15 only.
        adjustParity(this.key, 0);
        adjustParity(this.key, 8);

        if (this.key.length == 24) {
            adjustParity(this.key, 16);
        }

    }

}
