package QualaRex;

class BlockStreamCipher extends CipherModeBase
{
   private int[] state = new int[16];
   private byte[] counterBlock = new byte[16];
   private int rounds = 16;

   BlockStreamCipher(byte[] key_, byte[] ivD, int blockLen, int mode_)
   {
      super(ivD, 8, 8, blockLen, mode_);
      rounds = CastEngine.setupKey(key_, state, counterBlock);
      padded = true;
      AEADFinished = true;
   }

   @Override
   protected void cipherBlock() throws Exception
   {
      // transforms the working block using the expanded key state
      CastEngine.processBlock(ivD, state, counterBlock, rounds);
   }
}
