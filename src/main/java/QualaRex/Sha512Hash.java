package QualaRex;

public class Sha512Hash extends DigestBase2 {
   public Sha512Hash() throws ConfigException {
      this((byte[])null);
   }

   public Sha512Hash(byte[] key) throws ConfigException {
      super("SHA512", key);
   }
}
