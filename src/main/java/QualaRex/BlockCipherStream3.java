/*
 * Supplies the block step for a CipherModeBase mode: the key is loaded once into a four-int array,
 * the constructor sets padded and finished, and each cipherBlock call hands iv, key4, keyRounds
 * and mode2 to XteaCipher4.encipher.
 */
package QualaRex;

class BlockCipherStream3 extends CipherModeBase
{
  private int[] key4 = new int[4];
  private int keyRounds = 32;
  private int mode2 = 0;

  BlockCipherStream3(byte[] key, byte[] iv, int rounds, int delta, int keyRounds, int mode)
  {
    super(iv, 8, 8, rounds, delta);
    XteaCipher4.loadKey(key, key4);
    this.keyRounds = keyRounds;
    this.mode2 = mode;
    padded = true;
    finished = true;
  }

  @Override
  protected void cipherBlock() throws Exception
  {
    XteaCipher4.encipher(iv, key4, keyRounds, mode2);
  }

}
