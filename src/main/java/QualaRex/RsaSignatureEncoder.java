/*
 * Produces and checks RSA signatures with the PKCS #1 v1.5 block layout. setKey validates and
 * loads the modulus, the exponents and optional CRT values. sign hashes the data, builds the
 * padded block in encodePkcs1 and applies the private-key operation in decryptPrivate. verify
 * applies the public exponent in encryptPublic and checks the recovered block byte by byte in
 * verifyPkcs1. setKey must succeed first; otherwise sign and verify fail with ConfigException.
 */
package QualaRex;

import java.math.BigInteger;

public class RsaSignatureEncoder extends AbstractSignature
{
	private static final byte [] sampleSeed = {-38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40,
		7, 9};
	
	/**
	 * Each prefix is placed just before the digest in the padded block. Its last byte is the
	 * digest length that encodePkcs1 and verifyPkcs1 demand of rgbHash.
	 */
	private static final byte [] md2Prefix = {0x30,0x20,0x30,0x0C,0x06,0x08,0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x02,0x02,0x05,0x00,0x04,0x10};
	private static final byte [] md5Prefix = {0x30,0x20,0x30,0x0C,0x06,0x08,0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x02,0x05,0x05,0x00,0x04,0x10};
	private static final byte [] sha1Prefix = {0x30,0x21,0x30,0x09,0x06,0x05,0x2B,0x0E,0x03,0x02,0x1A,0x05,0x00,0x04,0x14};
	private static final byte [] sha256Prefix = {0x30,0x31,0x30,0x0D,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x01,0x05,0x00,0x04,0x20};
	private static final byte [] sha384Prefix = {0x30,0x41,0x30,0x0D,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x02,0x05,0x00,0x04,0x30};
	private static final byte [] sha512Prefix = {0x30,0x51,0x30,0x0D,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x03,0x05,0x00,0x04,0x40};
	private static final byte [] sha224Prefix = {0x30,0x2D,0x30,0x0D,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x04,0x05,0x00,0x04,0x1C};
	private static final byte [] ripemd160Prefix = {0x30,0x21,0x30,0x09,0x06,0x05,(byte)0x2b,(byte)0x24,0x03,0x02,0x01,0x05,0x00,0x04,0x14};
	/**
	 * Both padding methods compare with this array by reference, so only this exact array selects
	 * the prefix-less layout; its single byte serves as the required hash length.
	 */
	private static final byte [] nullPrefix = {(byte)0x24};
	
	private BigInteger modulus = null;
	private BigInteger publicExponent = null;
	private BigInteger privateExponent = null;
	private BigInteger primeP = null;
	private BigInteger primeQ = null;
	private BigInteger crtCoefficient = null;
	private BigInteger exponentP = null;
	private BigInteger exponentQ = null;
	/**
	 * The blinding flag is consulted only by setKey, to decide whether the modulus size is checked
	 * against blindingParams.
	 */
	private boolean blinding = false;

	/**
	 * The checks run in this order, so a digest object that is an instance of more than one listed
	 * class gets the first match; any other class fails with ConfigException.
	 */
	private static byte [] getPrefix(DigestBase3 hash) throws ConfigException
	{
		if (hash instanceof Md5Hash)
		{
			return md5Prefix;
		}
		
		if (hash instanceof Md2Algorithm2)
		{
			return md2Prefix;
		}
		
		if (hash instanceof Sha1Digest4)
		{
			return sha1Prefix;
		}
		
		if (hash instanceof Sha224Algorithm)
		{
			return sha224Prefix;
		}
		
		if (hash instanceof Sha256)
		{
			return sha256Prefix;
		}
		
		if (hash instanceof Sha384Algorithm)
		{
			return sha384Prefix;
		}
		
		if (hash instanceof Sha512Algorithm)
		{
			return sha512Prefix;
		}
		
		if (hash instanceof CompositeDigest)
		{
			return nullPrefix;
		}
		
		if (hash instanceof Ripemd160Algorithm)
		{
			return ripemd160Prefix;
		}
		
		throw new ConfigException("Unsupported hash.");
	}

	/**
	 * A String is turned into a digest by DigestBase3.create, and a DigestBase3 is used as given;
	 * any other type fails with IllegalArgumentException.
	 */
	private static DigestBase3 resolveHash(Object hash) throws ConfigException
	{
		if (hash == null)
		{
			throw new NullParamException("halg");
		}
		
		DigestBase3 result;
		
		if (hash instanceof String)
		{
			result = DigestBase3.create((String)hash);
		}
		else if (hash instanceof DigestBase3)
		{
			result = (DigestBase3)hash;
		}
		else
		{
			throw new IllegalArgumentException("RSA requires a hash.");
		}

		return result;
	}

	public RsaSignatureEncoder()
	{
		this(false);
	}

	public RsaSignatureEncoder(boolean useBlinding)
	{
		blinding = useBlinding;
		// keySize keeps 1024 only until setKey replaces it with the modulus bit length.
		blindingParams = new BlindingParams[] {new BlindingParams(384, 4096, 8)};
		keySize = 1024;
	}

	private byte [] encryptPublic(byte [] block) throws ConfigException
	{
		if (modulus == null || publicExponent == null)
		{
			throw new ConfigException("RSA parameters not set (public key data missing).");
		}

		// Signum 1 reads the block as an unsigned big-endian number, so a leading 0xFF byte does
		// not make it negative.
		BigInteger encrypted = new BigInteger(1, block);
		encrypted = encrypted.modPow(publicExponent, modulus);
		byte [] result = RsaUtil.toUnsignedBytes(encrypted);

		// modPow can return a value with fewer bytes than the key, so shorter results are widened
		// to keySize/8 bytes.
		if (result.length < keySize/8)
		{
			byte [] temp = new byte[keySize/8];
			HashtableUtil.copyBytes(result, 0, temp, 1, result.length);
			result = temp;
		}

		return result;
	}

	private byte [] decryptPrivate(byte [] block) throws ConfigException
	{
		// This fails early only when neither the plain key (d and n) nor the prime set (p, q,
		// qInv) is complete.
		if ((privateExponent == null || modulus == null) &&
			(primeP == null || primeQ == null || crtCoefficient == null))
		{
			throw new ConfigException("RSA parameters not set (private key data missing).");
		}

		BigInteger encrypted = new BigInteger(1, block);
		BigInteger plainText;

		// CRT is used only when all five values are set. For example, primes and a coefficient
		// without dP and dQ fall through to the d-mod-n branch.
		if (exponentP != null && exponentQ != null && 
			primeP != null && primeQ != null && crtCoefficient != null)
		{
			BigInteger p1 = encrypted.modPow(exponentP, primeP);
			BigInteger q1 = encrypted.modPow(exponentQ, primeQ);
			// With m1 = c^dP mod p and m2 = c^dQ mod q, t = (m1 - m2) * qInv mod p; BigInteger.mod
			// is never negative, so m2 + q*t lands in [0, n).
			BigInteger t = p1.subtract(q1).multiply(crtCoefficient).mod(primeP);
			plainText = q1.add(primeQ.multiply(t));
			block = plainText.toByteArray();
		}
		else if (privateExponent != null && modulus != null)
		{
			plainText = encrypted.modPow(privateExponent, modulus);
			block = plainText.toByteArray();
		}
		else
		{
			throw new ConfigException("RSA parameters not set (private key data missing).");
		}

		// toByteArray adds a zero sign byte when the top bit is set, and that byte is removed
		// here; encodePkcs1 later left-pads the result back to the full key length.
		if (block[0] == 0)
		{
			byte [] temp = new byte[block.length - 1];
			System.arraycopy(block, 1, temp, 0, temp.length);
			block = temp;
		}

		return block;
	}

	public void setKey(RsaKeyParams3 params) throws ConfigException
	{
		BigInteger newModulus = null;
		BigInteger newPublicExponent = null;
		BigInteger newPrivateExponent = null;
		
		if (params.modulus == null)
		{
			throw new ConfigException("Missing RSA parameter: Modulus.");
		}

		newModulus = new BigInteger(1, params.modulus);
		
		if (newModulus.equals(BigInteger.ZERO))
		{
			throw new ConfigException("Invalid RSA parameter: Modulus cannot be zero.");
		}

		if (params.publicExponent == null && params.privateExponent == null)
		{
			throw new ConfigException("Missing RSA parameters: Public or Private exponent must be present.");
		}

		if (params.publicExponent != null)
		{
			newPublicExponent = new BigInteger(1, params.publicExponent);
			
			if (newPublicExponent.equals(BigInteger.ZERO))
			{
				throw new ConfigException("Invalid RSA parameter: Exponent cannot be zero.");
			}
		}

		if (params.privateExponent != null)
		{
			newPrivateExponent = new BigInteger( 1, params.privateExponent);
			
			if (newPrivateExponent.equals(BigInteger.ZERO))
			{
				throw new ConfigException("Invalid RSA paramete: D cannot be zero.");
			}
		}

		// This size check, like every check above, runs before any field is assigned, so a
		// rejected key leaves the previous key fully in place.
		if (blinding)
		{
			if (!RsaUtil.isValidKeySize(blindingParams, newModulus.bitLength()))
			{
				RsaUtil.throwInvalidKeySize(blindingParams);
			}
		}

		// Every CRT field is reset before the new values are read, so a key without primes drops
		// CRT values left by an earlier key.
		this.keySize = newModulus.bitLength();
		this.modulus = newModulus;
		this.publicExponent = newPublicExponent;
		this.privateExponent = newPrivateExponent;
		this.primeP = null;
		this.primeQ = null;
		this.exponentP = null;
		this.exponentQ = null;
		this.crtCoefficient = null;

		// CRT parts are cleared first and then set only when present or derivable, so no values
		// from an earlier key stay in place.
		if (params.primeP != null && params.primeP.length > 0)
		{
			this.primeP = new BigInteger(1, params.primeP);
		}

		if (params.primeQ != null && params.primeQ.length > 0)
		{
			this.primeQ = new BigInteger(1, params.primeQ);
		}

		if (params.exponentP != null && params.exponentP.length > 0)
		{
			this.exponentP = new BigInteger(1, params.exponentP);
		}
		else if (this.privateExponent != null && this.primeP != null)
		{
			// When dP is not supplied, it is derived as d mod (p-1), the exponent decryptPrivate
			// uses with p.
			this.exponentP = this.privateExponent.mod(primeP.subtract(BigInteger.ONE));
		}

		if (params.exponentQ != null && params.exponentQ.length > 0)
		{
			this.exponentQ = new BigInteger(1, params.exponentQ);
		}
		else if (this.privateExponent != null && this.primeQ != null)
		{
			this.exponentQ = this.privateExponent.mod(primeQ.subtract(BigInteger.ONE));
		}

		if (params.crtCoefficient != null && params.crtCoefficient.length > 0)
		{
			this.crtCoefficient = new BigInteger(1, params.crtCoefficient);
		}
		else if (this.primeP != null && this.primeQ != null)
		{
			// The coefficient is q^-1 mod p, which decryptPrivate multiplies by;
			// BigInteger.modInverse throws ArithmeticException when q has no inverse mod p.
			this.crtCoefficient = primeQ.modInverse(primeP);
		}
	}

	private byte [] encodePkcs1(byte [] rgbHash, byte [] oid) throws ConfigException
	{
		if (rgbHash == null)
		{
			throw new NullParamException("rgbHash");
		}
		
		// The prefix's last byte is compared with the hash length, so for example a SHA-1 digest
		// passed with a SHA-256 prefix is rejected.
		if (rgbHash.length != oid[oid.length - 1])
		{
			throw new ConfigException("Hash size invalid.");
		}

		if (modulus == null)
		{
			throw new ConfigException("RSA parameters not set.");
		}
		
		// The modulus length is rounded up to whole bytes: a 1023-bit or a 1024-bit modulus both
		// give 128 bytes.
		int keyBytes = (modulus.bitLength() + 7) / 8;

		// The 11 extra bytes hold 00 01, at least eight FF bytes and a 00 separator. At the
		// minimum keyBytes, padLength is 11, which leaves FF bytes at indexes 2 through 9.
		if (keyBytes < oid.length + rgbHash.length + 11)
		{
			throw new ConfigException("RSA key too short to sign message.");
		}

		byte [] message = new byte[keyBytes];
		// Byte 0 stays zero from array creation, so the block starts 00 01, which keeps it below
		// the modulus.
		message[1] = 1;

		if (oid != nullPrefix)
		{
			int padLength = keyBytes - oid.length - rgbHash.length;
			// Indexes 2 to padLength-2 are filled with FF, and byte padLength-1 stays 00. With 128
			// key bytes, a 19-byte prefix and a 32-byte hash, padLength is 77: FF fills 2..75, 00
			// sits at 76, the prefix fills 77..95 and the hash fills 96..127.
			for (int i = 2; i < padLength - 1; i++)
			{
				message[i] = (byte)0xFF;
			}
			System.arraycopy(oid, 0, message, padLength, oid.length);
			System.arraycopy(rgbHash, 0, message, padLength + oid.length, rgbHash.length);
		}
		else
		{
			// With no prefix, the FF run reaches index padLength+1 and the 00 separator sits at
			// padLength+2, so the hash still ends at the last byte.
			int padLength = keyBytes - rgbHash.length - 3;
			for (int i = 2; i < padLength + 2; i++)
			{
				message[i] = (byte)0xFF;
			}
			System.arraycopy(rgbHash, 0, message, padLength + 3, rgbHash.length);
		}

		// The private-key operation on the padded block produces the signature itself.
		byte [] result = decryptPrivate(message);

		// The signature is left-padded with zero bytes to exactly keyBytes, so its length always
		// equals the modulus byte length.
		if (result.length < keyBytes) 
		{
			byte [] temp = new byte[keyBytes];
			System.arraycopy(result, 0, temp, keyBytes - result.length, result.length);
			result = temp;
		} 

		return result;
	}

	public byte [] sign (byte [] block, Object hashName) throws ConfigException
	{
		DigestBase3 hash = resolveHash(hashName);
		return encodePkcs1(hash.computeHash(block), getPrefix(hash));
	}

	private boolean verifyPkcs1(byte [] rgbHash, byte [] oid, byte [] rgbSignature) throws ConfigException
	{
		if (rgbHash == null)
		{
			throw new NullParamException("rgbHash");
		}
		
		if (rgbSignature == null)
		{
			throw new NullParamException("rgbSignature");
		}
		
		if (rgbHash.length != oid[oid.length - 1])
		{
			throw new ConfigException("Invalid hash size.");
		}

		if (modulus == null)
		{
			throw new ConfigException("RSA parameters not set.");
		}
		
		int keyBytes = (modulus.bitLength() + 7) / 8;

		if (keyBytes < oid.length + rgbHash.length + 11)
		{
			throw new ConfigException("RSA key too short to decrypt message.");
		}
		
		// Applying the public exponent to the signature recovers the padded block that encodePkcs1
		// built.
		byte [] message = encryptPublic(rgbSignature);
		
		// The recovered value is right-aligned into keyBytes so that the byte positions below line
		// up with encodePkcs1's layout.
		if (message.length < keyBytes)
		{
			byte[] temp = new byte[keyBytes];
			System.arraycopy(message, 0, temp, keyBytes - message.length, message.length);
			message = temp;
		}

		// The block must open with 00 01, the header that encodePkcs1 writes.
		if (message[0] != 0 || message[1] != 1)
		{
			return false;
		}

		// The FF run is checked from index 2 to padLength-1. For the 128/19/32 case padLength is
		// 76, so FF is required at 2..75, matching the signing layout.
		int padLength = keyBytes - oid.length - rgbHash.length - 1;
		int index = 2;
		
		for (; index < padLength; index++)
		{
			if (message[index] != (byte)0xFF)
			{
				return false;
			}
		}
		
		// With a prefix, a 00 must follow the FF run and then every prefix byte. Without one, the
		// layout has one more FF and then 00, as encodePkcs1's prefix-less branch writes.
		if (oid != nullPrefix)
		{
			if (message[index++] != 0)
			{
				return false ;
			}
			
			for (int i = 0; i < oid.length; i++)
			{
				if (message[index] != oid[i])
				{
					return false;
				}
				index++;
			}
		}
		else
		{
			if (message[index++] != (byte)0xFF)
			{
				return false;
			}
			
			if (message[index++] != 0)
			{
				return false;
			}
		}
		
		// The remaining bytes must equal the freshly computed digest. Any difference, or a failure
		// in any earlier check, returns false rather than throwing.
		for (int i = 0; i < rgbHash.length; i++)
		{
			if (message[index] != rgbHash[i])
			{
				return false;
			}
			index++;
		}
		
		return true;
	}

	public boolean verify (byte [] block, Object hash, byte [] rgbSignature) throws ConfigException
	{
		DigestBase3 digest = resolveHash (hash);
		return verifyPkcs1(digest.computeHash(block), getPrefix(digest), rgbSignature);
	}

}
