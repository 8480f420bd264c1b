/*
 * Decrypts a byte array with RC4 using the platform's Cipher API.
 */
package QualaRex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Decryptor {
   public static byte[] rc4Decrypt(byte[] data, byte[] key) throws Exception {
      SecretKeySpec keySpec = new SecretKeySpec(key, "RC4");
      Cipher cipher = Cipher.getInstance("RC4");
      // Mode 2 is Cipher.DECRYPT_MODE. RC4 applies the same keystream XOR in both directions.
      cipher.init(2, keySpec);
      return cipher.doFinal(data);
   }
}
