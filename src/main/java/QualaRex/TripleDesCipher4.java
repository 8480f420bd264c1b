/*
 * Encrypts a buffer in one call with Triple DES in CBC mode and PKCS5 padding, so output grows to
 * the next multiple of 8: 10 bytes give 16.
 */
package QualaRex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher4
{
	public static byte[] encrypt(byte[] cleartext, byte[] key, byte[] iv) throws Exception 
	{
		SecretKeySpec cryptoKey = new SecretKeySpec(key, "DESede");
		String cryptoTransform = "DESede/CBC/PKCS5Padding";
		Cipher cipher = Cipher.getInstance(cryptoTransform);

		cipher.init(Cipher.ENCRYPT_MODE, cryptoKey, new IvParameterSpec(iv));
		return cipher.doFinal(cleartext);
	}
}
