/*
 * Block mode over 8-byte blocks that runs RC2 on each buffered block, choosing the direction by
 * mode.
 */
package QualaRex;

class ShiftCipherMode
  extends AbstractBlockMode
{
  private int[] schedule;
  
  ShiftCipherMode(byte[] key, byte[] iv, int rounds, int rotation)
  {
    super(iv, 8, 8, rounds, rotation);
    
    if ((mode == 4) || (mode == 3))
    {

      // Both branches expand the key the same way, so the schedule does not depend on the mode.
      schedule = RC2Cipher.expandKey(key);
    }
    else {
      schedule = RC2Cipher.expandKey(key);
    }
    

    initialized = true;
    finished = true;
  }
  

  @Override
  protected void processBlock()
    throws Exception
  {
    // Modes 3 and 4 encrypt blockBuffer; every other mode decrypts it.
    if ((mode == 4) || (mode == 3)) {
      RC2Cipher.encryptBlock(blockBuffer, schedule);
    }
    else {
      RC2Cipher.decryptBlock(blockBuffer, schedule);
    }
  }
}
