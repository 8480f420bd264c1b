package QualaRex;

/** Cipher in an 8-byte block mode that uses XteaCipher2 with a 4-word key
  * and the given number of rounds.
*/
class ChainedCipher extends AbstractBlockMode
{

    private int[] keyWords = new int[4];
    private int rounds = 32;

    ChainedCipher(byte[] bytes, byte[] vec, int off, int len, int iterations)
    {
        // Both the block size and the feedback size are 8 bytes; the key is loaded as four 32-bit
        // words.
        super(vec,8,8,off,len);
        XteaCipher2.loadKey(bytes,keyWords);
        rounds = iterations;
        initialized = true;
        finished = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 encrypt, and every other mode decrypts.
        if (mode==4 || mode==3)
            XteaCipher2.encipher(blockBuffer,keyWords,rounds);
        else
            XteaCipher2.decipher(blockBuffer,keyWords,rounds);
    }
}
