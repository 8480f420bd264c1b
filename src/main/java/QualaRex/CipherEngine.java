/*
 * Block cipher mode that expands a key into four round-key words, then encrypts or decrypts each
 * buffered block with them depending on the mode number.
 */
package QualaRex;

class CipherEngine extends AbstractBlockMode {
   private int[] roundKeys = new int[4];

   CipherEngine(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
      // The IV length is passed for both size arguments, so the block size equals the IV length.
      super(iv, iv.length, iv.length, cipherMode, paddingMode);
      WideCipherUtil.expandKey(key, this.roundKeys);
      this.initialized = true;
      this.finished = true;
   }

   @Override
   protected void processBlock() throws Exception {
      // Modes 3 and 4 encrypt the block; any other mode value decrypts it.
      if(this.mode != 4 && this.mode != 3) {
         WideCipherUtil.decrypt(this.blockBuffer, this.roundKeys);
      } else {
         WideCipherUtil.encrypt(this.blockBuffer, this.roundKeys);
      }

   }
}
