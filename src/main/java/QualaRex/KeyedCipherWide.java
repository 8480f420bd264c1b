/*
 * Runs a block cipher whose block size equals the IV length, expanding the key into four words.
 * processBlock encrypts or decrypts the iv array in place rather than a separate block buffer.
 */
package QualaRex;

class KeyedCipherWide extends BlockCipherMode5
{
    private int[] roundKeys;

    KeyedCipherWide(byte[] key, byte[] iv, int mode, int padding)
    {
        super(iv, iv.length, iv.length, mode, padding);

        this.roundKeys = new int[4];
        WideCipherUtil.expandKey(key, this.roundKeys);

        this.padded = true;
        this.finished = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 encrypt the feedback block, and all other modes decrypt.
        if (this.mode == 4 || this.mode == 3)
        {
            WideCipherUtil.encrypt(this.iv, this.roundKeys);
        }
        else
        {
            WideCipherUtil.decrypt(this.iv, this.roundKeys);
        }
    }
}
