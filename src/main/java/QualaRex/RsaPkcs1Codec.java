/*
 * Applies raw RSA with PKCS#1 v1.5 block formatting using BigInteger. Encryption pads the data
 * into a type 1 block (0xFF bytes, for signatures) or a type 2 block (random nonzero bytes) and
 * raises it to the exponent. Decryption raises the input and strips that padding. Keys are
 * unsigned big-endian modulus and exponent bytes, and failures throw ErrorUtil with code 220.
 */
package QualaRex;

import java.math.BigInteger;

public class RsaPkcs1Codec
{
	public static byte[] decryptWithPublicKey(byte[] data, byte[] modulusBytes, byte[] exponentBytes)
			throws ErrorUtil
	{
		BigInteger modulus = new BigInteger(1, modulusBytes);
		BigInteger exponent = new BigInteger(1, exponentBytes);
		return decryptBlock(data, modulus, exponent);
	}

	private static byte[] decryptBlock(byte[] data, BigInteger modulus, BigInteger exponent)
			throws ErrorUtil
	{
		// Key size in bytes, rounded up; e.g. a 1024-bit modulus gives 128.
		int keyLength = (modulus.bitLength() + 7) / 8;
		BigInteger input = new BigInteger(1, data);
		if (input.compareTo(modulus) != -1) throw new ErrorUtil(220, "RSA Error: Encrypted data is greater than modulus.");
		byte[] block = input.modPow(exponent, modulus).toByteArray();
		// toByteArray drops the block's leading zero, so a padded block is one byte shorter than
		// the key. Other lengths longer than keyLength-11 fail, and shorter ones are returned
		// unstripped.
		if (block.length != keyLength - 1)
		{
			if (block.length > keyLength - 11)
			{
				String message = "RSA Error: Inadequate amount of padding in encrypted message.";
				if (block[0] > 2)
				{
					message = "RSA Error: cipher text may not have been created using the public key corresponding to the specified private key data.";
				}
				throw new ErrorUtil(220, message);
			}
			return block;
		}

		if (block[0] > 2) throw new ErrorUtil(220, "RSA Error: Incorrect encryption-block formatting.");

		// Searches from after the type byte for the zero separator; a zero at index 9 means
		// exactly the required 8 padding bytes, and data starts at index 10.
		int i = 1;
		for (; i < block.length; i++) if (block[i] == 0) break;
		if (i < 9) throw new ErrorUtil(220, "RSA Error: Inadequate amount of padding in encrypted message.");
		if (i == block.length) throw new ErrorUtil(220, "RSA Error: No delimiter between padding and encrypted data found.");

		byte[] result = new byte[block.length - i - 1];
		System.arraycopy(block, i + 1, result, 0, result.length);
		return result;
	}

	public static byte[] encryptWithPrivateKey(byte[] data, byte[] modulusBytes, byte[] exponentBytes, boolean signature)
			throws ErrorUtil
	{
		BigInteger modulus = new BigInteger(1, modulusBytes);
		BigInteger exponent = new BigInteger(1, exponentBytes);
		return encryptBlock(data, modulus, exponent, signature);
	}

	private static byte[] encryptBlock(byte[] data, BigInteger modulus, BigInteger exponent, boolean signature)
			throws ErrorUtil
	{
		int keyLength = (modulus.bitLength() + 7) / 8;
		// Three bytes go to the leading zero, the type and the separator. E.g. a 128-byte key with
		// 100 data bytes leaves 25 bytes of padding; at least 8 are needed, so data can be at most
		// keyLength-11 bytes.
		int paddingLength = keyLength - 3 - data.length;
		if (paddingLength < 8) throw new ErrorUtil(220, "Cannot apply RSA encryption: data is too long.");

		byte[] block = new byte[keyLength];
		block[0] = 0;
		if (signature)
		{
			block[1] = 1;
			for (int j = 0; j < paddingLength; j++) block[(2 + j)] = -1;
		}
		else
		{
			block[1] = 2;

			RandomSource random = new RandomSource();
			// Padding must be nonzero so that the separator is the first zero; the +1 turns a 0
			// from nextInt into 1.
			for (int k = 0; k < paddingLength; k++) block[(2 + k)] = ((byte)(random.nextInt(255) + 1));
		}
		block[(2 + paddingLength)] = 0;
		System.arraycopy(data, 0, block, 3 + paddingLength, data.length);

		BigInteger input = new BigInteger(1, block);
		byte[] output = input.modPow(exponent, modulus).toByteArray();

		// Normalises to exactly keyLength bytes: an extra leading sign zero is dropped, and a
		// short result is left-padded with zeros.
		if (output.length == keyLength + 1)
		{
			if (output[0] == 0)
			{
				byte[] trimmed = new byte[output.length - 1];
				System.arraycopy(output, 1, trimmed, 0, trimmed.length);
				output = trimmed;
			}
		}
		else if (output.length < keyLength)
		{
			byte[] padded = new byte[keyLength];
			for (int m = 0; m < keyLength - output.length; m++) padded[m] = 0;
			System.arraycopy(output, 0, padded, keyLength - output.length, output.length);
			output = padded;
		}
		else if (output.length > keyLength)
		{
			throw new ErrorUtil(220, "Length mismatch!");
		}
		return output;
	}
}
