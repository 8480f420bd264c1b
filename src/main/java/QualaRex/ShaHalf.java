package QualaRex;

/**
 * HMAC with SHA-1; the no-argument form passes a null key to Hmac.
 */
public class ShaHalf extends Hmac {
   public ShaHalf() throws AlgorithmException {
      this(null);
   }

   public ShaHalf(byte[] key) throws AlgorithmException {
      super("SHA1", key);
   }
}
