package QualaRex;

class CipherEngine extends BlockTransform {
   private int[] roundKeys = new int[4];

   CipherEngine(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
      super(iv, iv.length, iv.length, cipherMode, paddingMode);
      BlockCipherCore.expandKey(key, this.roundKeys);
      this.initialized = true;
      this.keyed = true;
   }

   @Override
   protected void processBlock() throws Exception {
      if(this.mode != 4 && this.mode != 3) {
         BlockCipherCore.decryptBlock(this.block, this.roundKeys);
      } else {
         BlockCipherCore.encryptBlock(this.block, this.roundKeys);
      }

   }
}
