/*
 * Cipher mode for 8-byte blocks whose key is expanded once into a schedule; each block step runs
 * the encrypt routine on iv, whatever the mode.
 */
package QualaRex;

class RC2Stream extends CipherModeBase
{
  private int[] keySchedule;

  RC2Stream(byte key[], byte iv[], int paddingMode, int mode)
  {
    super(iv, 8, 8, paddingMode, mode);
    keySchedule = RC2Cipher.expandKey(key);

    padded = true;
    finished = true;
  }

  @Override
  protected void cipherBlock() throws Exception
  {
    RC2Cipher.encryptBlock(iv, keySchedule);
  }
}
