/*
 * Runs a cipher mode over 8-byte blocks. The constructor expands the user key into 52 subkeys, and
 * each cipherBlock call passes the iv buffer and those subkeys to BlockCipher2.
 */
package QualaRex;

class IdeaCipher extends CipherModeBase {

    private short[] subkeys = new short[52];

    IdeaCipher(byte[] userKey, byte[] iv, int cipherMode, int paddingMode) {
        super(iv, 8, 8, cipherMode, paddingMode);

        BlockCipher2.expandKey(userKey, subkeys);

        finished = true;
        padded = true;
    }

    @Override
    protected void cipherBlock() throws Exception {
        BlockCipher2.cipherBlock(iv, subkeys);
    }
}
