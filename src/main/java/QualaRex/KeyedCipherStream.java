/*
 * A cipher mode that expands the key into four ints once, then encrypts the IV in place with them
 * for each block; it starts with padded and finished already set.
 */
package QualaRex;

class KeyedCipherStream extends CipherModeBase 
{
    private int[] keyState = new int[4];

    KeyedCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode)
    {
        super(iv, iv.length, iv.length, cipherMode, paddingMode);
        WideCipherUtil.expandKey(key, keyState);
        this.padded = true;
        this.finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception 
    {
        WideCipherUtil.encrypt(iv, keyState);
    }
}
