package QualaRex;

// Block transform over 16-byte blocks using an expanded key schedule;
// modes 3 and 4 use the other half of the expansion.
class BlockTransform3 extends BlockCipherMode5
{

  private int[] keySchedule = new int[64];

  private int roundCount = 10;

  /**
   * The key is expanded into two schedules. Modes 3 and 4 keep the decryption half and every other
   * mode keeps the encryption half, so the mode must be set before expansion.
   */
  BlockTransform3(byte[] key, byte[] iv, int modeFlag, int padding)
  {
    super(iv,16,16,modeFlag,padding);

   if(mode != 4 && mode != 3)
     roundCount = AesCipher2.expandKey(key, new int[64], keySchedule);
   else
     roundCount = AesCipher2.expandKey(key, keySchedule, new int[64]);

   // ready and initialized are set only after the schedule exists, so processBlock never sees an
   // empty key.
   this.padded = true;
   finished = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    // This test must match the constructor, or blocks would use the other schedule.
    if(mode == 4 || mode == 3)
      AesCipher2.encryptBlock(iv, keySchedule, roundCount);
    else
      AesCipher2.decryptBlock(iv, keySchedule, roundCount);
  }

}
