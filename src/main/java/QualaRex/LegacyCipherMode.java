/*
 * Runs AesCipher2 on 16-byte blocks using only its encryption routine.
 */
package QualaRex;

class LegacyCipherMode
    extends CipherModeBase {
    private int[] subkeys = new int[64];
    private int rounds = 10;

    LegacyCipherMode(byte[] key, byte[] iv, int bytesIn, int bytesOut) {
        super(iv, 16, 16, bytesIn, bytesOut);

        // Only the schedule from expandKey's second array is kept; each cipherBlock call encrypts
        // the iv array with it.
        rounds = AesCipher2.expandKey(key, subkeys, new int[64]);
        padded = true;
        finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception {

    	AesCipher2.encryptBlock(iv, subkeys, rounds);
        
    }
}
