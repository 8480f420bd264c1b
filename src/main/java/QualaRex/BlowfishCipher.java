package QualaRex;

      /** 
         Implements the Blowfish algorithm. 
      */
      
class BlowfishCipher extends AbstractBlockMode
{
   private int[] transformKeys = new int[ 18];
   private int[] sBoxL = new int[ 256];
   private int[] sBoxR = new int[ 256];
   private int[] sBoxS = new int[ 256];
   private int[] sBoxT = new int[ 256];

   /** 
      Initializes a new instance of the Blowfish cipher class using
      the specified key and direction.
      @param key The key used by the cipher algorithm during encryption or 
      decryption.
      @param initialVector The initializing vector used during encryption/decryption.
      @param direction The direction of the cipher (Encrypt/Decrypt).
      @param mode The cipher mode.
   */
   BlowfishCipher( byte[] key, byte[] initialVector, int direction, int mode )
   {
      // Blowfish works on 8-byte blocks, which is why the block size and the vector length are
      // both 8.
      super( initialVector, 8, 8, direction, mode ); 
      // Fills the 18 round keys and the four 256-entry tables from the key before any block is
      // processed.
      BlowfishEngine.expandKey( key, transformKeys, sBoxL, sBoxR, sBoxS, sBoxT ); 
      initialized = true; 
      finished = true; 
   }
   
   
   /** 
     Called automatically to process an operation on a block.
   */
   @Override
   protected void processBlock() throws Exception
   {
      // Directions 3 and 4 both encrypt; every other direction value decrypts.
      if ( mode == 4 || mode == 3 )
      {
         BlowfishEngine.encryptBlock( blockBuffer, transformKeys, sBoxL, sBoxR, sBoxS, sBoxT ); 
      }
      else
      {
         BlowfishEngine.decryptBlock( blockBuffer, transformKeys, sBoxL, sBoxR, sBoxS, sBoxT ); 
      }
   }

}
