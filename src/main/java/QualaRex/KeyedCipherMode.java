/*
 * A CAST5-based block mode over 8-byte blocks: the constructor expands the key once into the
 * working arrays, and each processBlock call transforms the feedback block iv with them.
 */
package QualaRex;

class KeyedCipherMode extends BlockCipherMode5
{
    private int[] workingWords = new int[16];
    private byte[] workingBytes = new byte[16];
    private int rounds = 16;

    KeyedCipherMode(byte[] key, byte[] initializationVector, int mode, int padding)
    {
        super(initializationVector, 8, 8, mode, padding);
        // expandKey returns the round count, which replaces the default of 16.
        rounds = CAST5Cipher.expandKey(key, workingWords, workingBytes);
        this.finished = true;
        this.padded = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 encrypt the feedback block. Every other mode decrypts.
        if (mode == 4 || mode == 3)
            CAST5Cipher.encryptBlock(iv, workingWords, workingBytes, rounds);
        else
            CAST5Cipher.decryptBlock(iv, workingWords, workingBytes, rounds);
    }
}
