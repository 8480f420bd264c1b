package QualaRex;

public class Sha512Hash extends DigestBase2 {
   /**
    * No key: null is passed to DigestBase2 with the name "SHA512".
    */
   public Sha512Hash() throws DigestException {
      this((byte[])null);
   }

   public Sha512Hash(byte[] key) throws DigestException {
      super("SHA512", key);
   }
}
