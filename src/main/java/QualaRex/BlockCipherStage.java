/*
 * Runs the Twofish cipher under the AbstractBlockMode framework, expanding the key once into the
 * subkey and S-box tables that every processBlock call uses.
 */
package QualaRex;

class BlockCipherStage extends AbstractBlockMode
{
  private int[] subkeys = new int[40];
  private int[] sbox = new int[256 * 4];
  
  BlockCipherStage(byte[] key, byte[] iv, int mode, int direction)
  {
    super(iv,16,16,mode,direction);
    TwofishCipher.expandKey(key, subkeys, sbox);
    initialized = true;initialized = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    // Modes 3 and 4 encrypt blockBuffer; any other mode value decrypts it.
    if (mode != 4 && mode != 3)
      TwofishCipher.decryptBlock(blockBuffer, subkeys, sbox);
    else TwofishCipher.encryptBlock(blockBuffer, subkeys, sbox);
  }
}
