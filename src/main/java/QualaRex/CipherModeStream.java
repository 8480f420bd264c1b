package QualaRex;

// Cipher engine with an 8-byte block whose blocks are processed with a key schedule.
class CipherModeStream extends CipherModeBase {

   private KeystreamGenerator keySchedule = new KeystreamGenerator();

   CipherModeStream( byte[] key, byte[] iv, int numRounds, int blockSize ) {

      super( iv, 8, 8, numRounds, blockSize );
      // The key schedule is initialised here, before cipherBlock can use it.
      keySchedule.init( key );

      closed = true;
      finished = true;
      padded = true;

   }

   @Override
   protected void cipherBlock() throws Exception {

      // Every block step feeds iv and the shared key schedule to the keystream routine.
      XorCipher2.applyKeystream( iv, keySchedule );

   }

}
