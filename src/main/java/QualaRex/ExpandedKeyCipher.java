/*
 * Block cipher mode built on RC2 block encryption; the key schedule is expanded once at
 * construction and reused for every block.
 */
package QualaRex;

class ExpandedKeyCipher extends CipherModeBase
{
    private int[] k;

    ExpandedKeyCipher(byte[] key, byte[] iv, int format, int mode) 
    {
        super(iv, 8, 8, format, mode);
        k = RC2Cipher.expandKey(key);
        padded = true;
        finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception
    {
        RC2Cipher.encryptBlock(iv, k);
    }
}
