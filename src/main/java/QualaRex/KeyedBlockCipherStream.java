/*
 * Runs a cipher mode whose per-block step passes the iv buffer and a four-int key, expanded from
 * the byte key, to WideCipherUtil.encrypt.
 */
package QualaRex;

class KeyedBlockCipherStream extends CipherModeBase
{
    private int[] key = new int[4];

    KeyedBlockCipherStream(byte[] key, byte[] iv, int bufsize, int blksize)
    {
	super(iv, iv.length, iv.length, bufsize, blksize);
        WideCipherUtil.expandKey(key, this.key);
        padded = true;
        finished = true;
    }

    @Override
    protected void cipherBlock() throws Exception
    {
        WideCipherUtil.encrypt(iv, key);
    }
}
