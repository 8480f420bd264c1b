/*
 * Encrypts a byte array in one call with the JDK's RC2 cipher in CBC mode with PKCS5 padding. The
 * effective key bits and the IV go into an RC2ParameterSpec, and a fresh Cipher is built for each
 * call.
 */
package QualaRex;

public class Rc2Encryptor {

	public static byte[] rc2Encrypt(byte[] inputBytes, byte[] keyBytes, byte[] initBytes, int effectiveKeyBits) throws Exception {

		javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, "RC2");
		javax.crypto.Cipher cipher;

		cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");

		javax.crypto.spec.RC2ParameterSpec rc2Spec = new javax.crypto.spec.RC2ParameterSpec(effectiveKeyBits, initBytes);

		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, rc2Spec);
		return cipher.doFinal(inputBytes);
	}

}
