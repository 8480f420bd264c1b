/*
 * Runs AESCipher on 16-byte blocks, with the key schedule and the direction both chosen from mode.
 */
package QualaRex;

class KeyedCipherMode2
    extends AbstractBlockMode {
    private int[] subkeys = new int[64];
    private int rounds = 10;

    KeyedCipherMode2(byte[] key, byte[] iv, int bytesIn, int bytesOut) {
        super(iv, 16, 16, bytesIn, bytesOut);

        // Modes 3 and 4 take the schedule from expandKey's second array and later call
        // encryptBlock; other modes take the third array and call decryptBlock, so both tests must
        // stay the same.
        if (mode == 4 ||
            mode == 3)
            rounds = AESCipher.expandKey(key, subkeys, new int[64]);
        else
            rounds = AESCipher.expandKey(key, new int[64], subkeys);

        initialized = true;
        finished = true;
    }

    @Override
    protected void processBlock() throws Exception {
        if (mode == 4 ||
            mode == 3)
            AESCipher.encryptBlock(blockBuffer, subkeys, rounds);
        else
            AESCipher.decryptBlock(blockBuffer, subkeys, rounds);
    }
}
