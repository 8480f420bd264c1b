package QualaRex;

/**
 * Block cipher engine with an 8-byte block.
 */
class KeyedCipherEngine extends CipherModeBase {

    /**
     * Key schedule.
     */
    private int[] keySchedule = new int[32];

    /**
     * Creates a new engine.
     *
     * @param key     Secret key.
     * @param iv      Initial vector to use.
     * @param mode    Cipher mode.
     * @param padding Padding mode.
     */
    KeyedCipherEngine(byte[] key, byte[] iv, int mode, int padding) {
        // The block size is 8 bytes. The key schedule is expanded once here and reused for every
        // block.
        super(iv, 8, 8, mode, padding);
        BlockPermuter.expandKey(key, 0, keySchedule);
        padded = true;
        finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception {
        // Transforms the block in place in iv.
        BlockPermuter.transformBlock(iv, keySchedule);
    }
}
