/*
 * Runs RC4 through the platform cipher service in one pass. Each call starts a fresh keystream
 * from the key, so decrypt with the same key restores the input.
 */
package QualaRex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RC4Crypto
{
    public static byte[] encrypt(byte[] data, byte[] key)
       throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");   
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(data);         
    }
    
    public static byte[] decrypt(byte[] data, byte[] key)
        throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(data);         
    }
}
