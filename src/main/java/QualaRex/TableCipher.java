/*
 * Fits RC2Cipher's block routines into AbstractBlockMode: the constructor expands tableBytes into
 * an int table once, and each buffered block then goes through encryptBlock or decryptBlock
 * depending on mode.
 */
package QualaRex;

class TableCipher extends AbstractBlockMode
{
   private int[] table;

   TableCipher(byte[] tableBytes, byte[] keyBytes, int offset, int mode)
   {
      super(keyBytes, 8, 8, offset, mode);

      if (mode == 4 ||
          mode == 3)
         table = RC2Cipher.expandKey(tableBytes);
      else
         table = RC2Cipher.expandKey(tableBytes);

      initialized = true;
      finished = true;
   }

   /**
    * Runs on the inherited blockBuffer, using the table built in the constructor.
    */
   @Override
   protected void processBlock() throws Exception
   {
      // Modes 3 and 4 are feedback modes: they take the forward routine when decrypting too
      if (mode == 4 ||
          mode == 3)
         RC2Cipher.encryptBlock(blockBuffer, table);
      else
         RC2Cipher.decryptBlock(blockBuffer, table);
   }
}
