package QualaRex;

class ExpandedKeyCipher extends BlockCipherMode4
{
    private int[] k;

    ExpandedKeyCipher(byte[] key, byte[] iv, int format, int mode) 
    {
        super(iv, 8, 8, format, mode);
        k = RcUtil.expandKey(key);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        RcUtil.cryptBlock(block, k);
    }
}
