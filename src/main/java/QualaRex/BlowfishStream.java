/*
 * Cipher mode for 8-byte blocks. The constructor expands the key once into 18 subkeys and four
 * 256-entry tables, and every block step then runs the encrypt or decrypt routine on the shared
 * block buffer using them.
 */
package QualaRex;

class BlowfishStream extends AbstractBlockMode
{
  private int[] subkeys = new int[18];
  private int[] sBox0 = new int[256];
  private int[] sBox1 = new int[256];
  private int[] sBox2 = new int[256];
  private int[] sBox3 = new int[256];

  BlowfishStream(byte key[], byte iv[], int paddingMode, int mode)
  {
    super(iv, 8, 8, paddingMode, mode);
    BlowfishEngine.expandKey(key, subkeys, sBox0, sBox1, sBox2, sBox3);

    initialized = true;
    finished = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    // Mode values 3 and 4 run the encrypt routine; every other mode value decrypts.
    if ((this.mode == 4) || (this.mode == 3))
      BlowfishEngine.encryptBlock(this.blockBuffer, subkeys, sBox0,
        sBox1, sBox2, sBox3);

    else
      BlowfishEngine.decryptBlock(this.blockBuffer, subkeys, sBox0,
        sBox1, sBox2, sBox3);
  }
}
