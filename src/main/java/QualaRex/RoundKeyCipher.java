/*
 * Block-mode subclass that builds three round-key schedules from one key. For each 8-byte block it
 * passes the base class's iv array to CipherCore.encryptBlock with the three schedules.
 */
package QualaRex;

class RoundKeyCipher extends CipherModeBase {
    private int[] roundKeyA = new int[32];
    private int[] roundKeyB = new int[32];
    private int[] roundKeyC = new int[32];

    RoundKeyCipher(byte[] key, byte[] data, int offset, int length) {
        super(data, 8, 8, offset, length);

        KeyUtils.expandKey(key, 0, roundKeyA);
        KeyUtils.expandKey(key, 8, roundKeyB);
        // A 24-byte key yields three schedules, read from offsets 0, 8 and 16. Any other length
        // reuses the first schedule as the third, so a 16-byte key runs with A, B, A.
        if (key.length == 24) {
            roundKeyC = new int[32];
            KeyUtils.expandKey(key, 16, roundKeyC);
        } else {
            roundKeyC = roundKeyA;
        }

        padded = true;
        finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception {
        CipherCore.encryptBlock(iv, roundKeyA, roundKeyB, roundKeyC);
    }
}
