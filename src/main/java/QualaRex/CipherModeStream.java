package QualaRex;

// Cipher engine with an 8-byte block whose blocks are processed with a key schedule.
class CipherModeStream extends BlockCipherEngine2 {

   private KeySchedule keySchedule = new KeySchedule();

   CipherModeStream( byte[] key, byte[] iv, int numRounds, int blockSize ) {

      super( iv, 8, 8, numRounds, blockSize );
      keySchedule.init( key );

      streamMode = true;
      initialized = true;
      keyLoaded = true;

   }

   @Override
   protected void processBlock() throws Exception {

      XorCipher2.apply( buffer, keySchedule );

   }

}
