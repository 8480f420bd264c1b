package QualaRex;


class BlockCipherStream extends BlockCipherMode3
{

    private int [] keyWords = new int [4];


    private int rounds = 32;


    BlockCipherStream (byte [] key,
               byte [] iv,
               int inIs,
               int outIs,
               int rounds)
    {
        super (iv, 8, 8, inIs, outIs);
        XteaCipher.loadKey (key, keyWords);
        this.rounds = rounds;
        this.encrypting = true;
        this.blockMode = true;
    }


    @Override
    protected void processBlock () throws Exception
    {
        if ((mode == 4) ||
            (mode == 3))
        {
            XteaCipher.encipher (block, keyWords, rounds);
        }
        else
        {
            XteaCipher.decipher (block, keyWords, rounds);
        }
    }

}
