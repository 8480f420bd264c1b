package QualaRex;

/**
 * Triple-DES with two or three keys.
 */
class TripleDesCipher2 extends AbstractBlockMode {

    private int[] key1 = new int[32];
    private int[] key2 = new int[32];
    private int[] key3 = new int[32];
    
    /**
     * The key is 16 or 24 bytes. Key parts start at offsets 0, 8 and 16. The IV and block sizes
     * are 8 bytes.
     */
    TripleDesCipher2(byte[] key, byte[] iv, int direction, int padMode) {
        super(iv, 8, 8, direction, padMode);
        KeyUtils.expandKey(key, 0, key1);
        KeyUtils.expandKey(key, 8, key2);
        if (key.length == 24) {
            key3 = new int[32];
            KeyUtils.expandKey(key, 16, key3);
        } else {
            // Two-key variant: the third key is the first one.
            key3 = key1;
        }
        initialized = true;
        finished = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 encrypt the feedback block. Every other mode decrypts.
        if (mode == 4 || mode == 3) {
            CipherCore.encryptBlock(blockBuffer, key1, key2, key3);
        } else {
            CipherCore.decryptBlock(blockBuffer, key1, key2, key3);
        }
    }
}
