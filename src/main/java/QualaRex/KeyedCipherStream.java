package QualaRex;

class KeyedCipherStream extends CipherModeBase 
{
    private int[] keyState = new int[4];

    /**
     * The IV length is used as both the block size and the feedback size.
     */
    KeyedCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode)
    {
        super(iv, iv.length, iv.length, cipherMode, paddingMode);
        BasicCipherUtil.expandKey(key, keyState);
        // Only the forward block function is used, for both directions.
        this.forwardOnly = true;
        this.keySet = true;
    }

    @Override
    protected void cipherBlock() throws Exception 
    {
        BasicCipherUtil.processBlock(block, keyState);
    }
}
