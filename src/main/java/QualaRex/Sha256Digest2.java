package QualaRex;

/**
 * HMAC with SHA256; the no-argument form passes a null key to Hmac.
 */
public class Sha256Digest2 extends Hmac {
   public Sha256Digest2() throws AlgorithmException {
      this(null);
   }

   public Sha256Digest2(byte[] key) throws AlgorithmException {
      super("SHA256", key);
   }
}
