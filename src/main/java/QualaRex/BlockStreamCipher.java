/*
 * Wraps a block cipher in CipherModeBase's mode handling: the constructor expands the key once
 * into state and counterBlock, and each cipherBlock call transforms iv with them.
 */
package QualaRex;

class BlockStreamCipher extends CipherModeBase
{
   private int[] state = new int[16];
   private byte[] counterBlock = new byte[16];
   private int rounds = 16;

   BlockStreamCipher(byte[] key_, byte[] iv, int blockLen, int mode_)
   {
      super(iv, 8, 8, blockLen, mode_);
      // The round count comes back from key setup and must be passed to every encryptBlock call.
      rounds = CAST5Cipher.setupKey(key_, state, counterBlock);
      padded = true;
      finished = true;
   }

   @Override
   protected void cipherBlock() throws Exception
   {
      // transforms the working block using the expanded key state
      CAST5Cipher.encryptBlock(iv, state, counterBlock, rounds);
   }
}
