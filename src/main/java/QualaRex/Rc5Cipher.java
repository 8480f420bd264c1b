/*
 * A block-mode cipher with 8-byte blocks whose key schedule and block work are done by
 * CAST5Cipher. The constructor expands the key into 16 words and 16 bytes and keeps the round
 * count that expandKey returns.
 */
package QualaRex;

class Rc5Cipher extends AbstractBlockMode
{
    private int[]        keyWords;
    private byte[]       keyBytes;
    private int          rounds;

    Rc5Cipher(byte[] key, byte[] iv, int mode, int direction)
    {
        super(iv, 8, 8, mode, direction);

        keyWords = new int[16];
        keyBytes = new byte[16];
        // This default is overwritten by expandKey's return value just below.
        rounds = 16;


        rounds = CAST5Cipher.expandKey(key, keyWords, keyBytes);

        initialized = true;
        finished = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // modes 3 and 4 encrypt, every other mode decrypts
        if (mode == 4 || mode == 3)
        {
            CAST5Cipher.encryptBlock(blockBuffer, keyWords, keyBytes, rounds);
        }
        else
        {
            CAST5Cipher.decryptBlock(blockBuffer, keyWords, keyBytes, rounds);
        }
    }

}
