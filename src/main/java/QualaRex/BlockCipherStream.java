/*
 * Block mode with 8-byte blocks whose per-block step calls XteaCipher2 with the loaded key words
 * and a caller-chosen round count. Modes 3 and 4 encipher; every other mode deciphers.
 */
package QualaRex;


class BlockCipherStream extends AbstractBlockMode
{

    private int [] keyWords = new int [4];


    private int rounds = 32;


    /**
     * The key is expanded into keyWords once here, and the initialized and finished flags are set
     * so no separate setup call is needed.
     */
    BlockCipherStream (byte [] key,
               byte [] iv,
               int inIs,
               int outIs,
               int rounds)
    {
        super (iv, 8, 8, inIs, outIs);
        XteaCipher2.loadKey (key, keyWords);
        this.rounds = rounds;
        this.initialized = true;
        this.finished = true;
    }


    @Override
    protected void processBlock () throws Exception
    {
        if ((mode == 4) ||
            (mode == 3))
        {
            XteaCipher2.encipher (blockBuffer, keyWords, rounds);
        }
        else
        {
            XteaCipher2.decipher (blockBuffer, keyWords, rounds);
        }
    }

}
