package QualaRex;

/**
 * An encryption service to process blocks of cipher-encoded data.
 */
class CipherEngineMode extends BlockCipherMode5 {
    /**
     * Cipher key work value.
     */
    private int[] keySchedule = new int[16];

    /**
     * Cipher key byte value.
     */
    private byte[] keyValue = new byte[16];

    /**
     * Round count.
     */
    private int rounds = 16;

    /**
     * Creates a new CAST5 cipher.
     *
     * @param key     Secret key.
     * @param iv      Initial vector to use.
     * @param mode    Cipher mode.
     * @param padding Padding mode.
     */
    CipherEngineMode(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);
        // setupKey returns the round count for this key length, replacing the default of 16.
        rounds = CAST5Cipher.setupKey(key, keySchedule, keyValue);
        padded = true;
        finished = true;
    }

    /**
     * Processes a block of cipher data and writes the result to <code>iv</code>.
     *
     * @throws Exception on error.
     */
    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 encrypt; every other mode decrypts.
        if (mode != 4 && mode != 3) {
            CAST5Cipher.decryptBlock(iv, keySchedule, keyValue, rounds);
        } else {
            CAST5Cipher.encryptBlock(iv, keySchedule, keyValue, rounds);
        }
    }

}
