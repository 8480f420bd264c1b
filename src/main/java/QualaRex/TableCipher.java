package QualaRex;

class TableCipher extends BlockCipherBase
{
   private int[] table;

   TableCipher(byte[] tableBytes, byte[] keyBytes, int offset, int mode)
   {
      super(keyBytes, 8, 8, offset, mode);

      if (cipherMode == 4 ||
          cipherMode == 3)
         table = RcUtil.toIntTable(tableBytes);
      else
         table = RcUtil.toIntTable(tableBytes);

      encryptEnabled = true;
      decryptEnabled = true;
   }

   @Override
   protected void process() throws Exception
   {
      // Modes 3 and 4 take the inverse table routine
      if (cipherMode == 4 ||
          cipherMode == 3)
         RcUtil.inverseTransformBlock(block, table);
      else
         RcUtil.transformBlock(block, table);
   }
}
