/*
 * Base for keyed hashes that keeps the key as a defensive copy. Neither static factory here
 * produces an instance: createSha1 delegates to createByName, and createByName always throws.
 */
package QualaRex;

public abstract class KeyedHash extends MessageDigestBase {
   protected byte[] key = new byte[0];

   public static MessageDigestBase createSha1() throws AlgorithmException {
      return createByName("KeyedHashAlgorithm");
   }

   public static MessageDigestBase createByName(String name) throws AlgorithmException {
      throw new AlgorithmException("Keyed hash algorithm " + name + " is not supported.");
   }

   public byte[] getKey() {
      // Returns a copy, so changes to the returned array do not affect the stored key.
      return this.key.clone();
   }

   public void setKey(byte[] key) throws AlgorithmException {
      // Stores a copy of the argument; passing null throws before the old key is replaced.
      this.key = key.clone();
   }
}
