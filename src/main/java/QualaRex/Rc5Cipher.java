package QualaRex;

/**
 * RC5 over 8-byte blocks with an 8-byte IV.
 */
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
        // The 16 written here is always replaced by the round count that expandKey returns.
        rounds = 16;


        rounds = BlockCipherKernel.expandKey(key, keyWords, keyBytes);

        // Key and IV are both set in the constructor, so both flags start true.
        keyReady = true;
        ivReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // modes 3 and 4 decrypt, every other mode encrypts
        if (cipherMode == 4 || cipherMode == 3)
        {
            BlockCipherKernel.decryptBlock(block, keyWords, keyBytes, rounds);
        }
        else
        {
            BlockCipherKernel.encryptBlock(block, keyWords, keyBytes, rounds);
        }
    }

}
