package QualaRex;

/**
 * Twofish encryptor on 16-byte blocks.
 */
class BlockEncryptStage extends CipherModeBase
{
  private int[] subkeys = new int[40];
  private int[] sBoxes = new int[1024];

  BlockEncryptStage(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 16, 16, mode, padding);
    TwofishCipher.expandKey(key, subkeys, sBoxes);
    padded = true;
    finished = true;
  }

  @Override
  protected void cipherBlock() throws Exception
  {
    TwofishCipher.encryptBlock(iv, subkeys, sBoxes);
  }
}
