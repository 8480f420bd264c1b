/*
 * Keyed block step for CipherModeBase with 16-byte blocks: the constructor expands the key into
 * AesCipher2 round keys and a round count, and each cipherBlock call runs AesCipher2.encryptBlock
 * over the iv buffer.
 */
package QualaRex;

class HuffmanTableStream extends CipherModeBase {
    private int[] roundKeys = new int[64];
    private int rounds = 10;

    HuffmanTableStream(byte[] key, byte[] iv, int offset, int length) {
        super(iv, 16, 16, offset, length);
        this.rounds = AesCipher2.expandKey(key, this.roundKeys, new int[64]);
        this.padded = true;
        this.finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception {
        AesCipher2.encryptBlock(this.iv, this.roundKeys, this.rounds);
    }
}
