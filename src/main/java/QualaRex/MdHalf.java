package QualaRex;

/**
 * HMAC with MD5; the no-argument form passes a null key to Hmac.
 */
public class MdHalf extends Hmac {
   public MdHalf() throws AlgorithmException {
      this(null);
   }

   public MdHalf(byte[] key) throws AlgorithmException {
      super("MD5", key);
   }
}
