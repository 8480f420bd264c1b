/*
 * Decrypts a whole buffer in one call with the platform's RC4 cipher, using the given bytes
 * directly as the key.
 */
package QualaRex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher2
{
    public static byte[] decrypt (byte[] encrypted, byte[] key) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        return cipher.doFinal(encrypted);
    }

}
