package QualaRex;

public class Pbkdf2KeyDeriver {
	private String algorithm = "MD5";
	private String password = "";
	private byte[] salt = new byte[0];
	
	public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
	public void setPassword(String password) { this.password = password; }
	public void setSalt(byte[] salt) { this.salt = salt; }
	/**
	 * Diversifier byte 1 separates key derivation from IV derivation, which uses 2.
	 */
	public byte[] deriveEncryptionKey(int iterations, int length) throws Exception {
		byte[] diversifier = new byte[64];
		for (int i = 0; i < 64; i++) {
			diversifier[i] = 1;
		}
		return deriveKey(iterations, diversifier, length);
	}
	
	public byte[] deriveIvKey(int iterations, int length) throws Exception {
		byte[] diversifier = new byte[64];
		for (int i = 0; i < 64; i++) {
			diversifier[i] = 2;
		}
		return deriveKey(iterations, diversifier, length);
	}
	
	/**
	 * Derives length bytes by hashing the diversifier, then the repeated salt and password, for
	 * the given number of iterations. Each block adds its hash plus one into every 64-byte chunk
	 * of the buffer, so the next block's input differs.
	 */
	private byte[] deriveKey(int iterations, byte[] diversifier, int length) throws Exception {
		DigestBase3 digest = DigestBase3.create(algorithm);
		// Hash size in bytes
		int blockSize = digest.encodedLength() / 8;	
		
		// Repeat the salt to fill whole 64 byte blocks
		byte[] bSalt = null;
		if (salt == null || salt.length == 0) {
			bSalt = ConfigurableBase.EMPTY_BYTES;
		} else {
			// Rounds up to whole 64-byte blocks. For example, a 10-byte salt becomes 64 bytes.
			bSalt = new byte[64 * (int) Math.ceil(((double)salt.length) / 64)];
			for (int i = 0; i < bSalt.length; i++) {
				bSalt[i] = salt[i % salt.length];
			}
		}
		
		// Repeat the password to fill whole 64 byte blocks
		byte[] bPassword = null;
		byte[] encPassword = encodePassword();
		if (encPassword == null || encPassword.length == 0) {
			bPassword = ConfigurableBase.EMPTY_BYTES;
		} else {
			bPassword = new byte[64 * (int) Math.ceil(((double)encPassword.length) / 64)];
			for (int i = 0; i < bPassword.length; i++) {
				bPassword[i] = encPassword[i % encPassword.length];
			}
		}
		
		ByteArrayBuilder ab = new ByteArrayBuilder();
		ab.append(bSalt);
		ab.append(bPassword);
		byte[] buffer = ab.toByteArray();
		
		int blockCount = (int) Math.ceil((double) length / blockSize);
		byte[] k = ConfigurableBase.EMPTY_BYTES;
		for (int block = 0; block < blockCount; block++) {
			digest.reset();
			
			// Include the diversifier
			digest.transformBlock(diversifier, 0, diversifier.length, diversifier, 0);
			// Include the salt and password blocks
			digest.transformFinalBlock(buffer, 0, buffer.length);
			
			// Finish the first hash round
			byte[] blockHash = RsaUtil.getEncodedBytes(digest);

			// Hash the hash for the remaining iterations.
			for (int i = 1; i < iterations; i++) {
				digest.reset();
				blockHash = digest.computeHash(blockHash);
			}
			
			// Add the repeated hash plus one to each 64 byte block of the buffer
			int initialCarry = 1;
			// Repeat the hash out to 64 bytes.
			byte[] b = new byte[64];
			for (int i = 0; i < b.length; i++) {
				b[i] = blockHash[i % blockHash.length];
			}
			// Big-endian addition of the hash plus one into each 64-byte chunk, carrying from byte
			// 63 down to byte 0. The final carry is dropped.
			for (int count = 0; count < buffer.length / 64; count++) {
				int carry = initialCarry;
				for (int i = 63; i >= 0; i--) {
					int sum = carry + (buffer[count * 64 + i] & 255) + (b[i] & 255);
					buffer[count * 64 + i] = (byte) sum;
					carry = sum >> 8;
				}
			}
			
			byte[] primaryKey = StringCodec2.nonNull(k);
			// Concatenate the hash results onto the key value (if the key value we're returning needs to be longer than the size of the hash)...
			k = new byte[primaryKey.length + blockHash.length];
			System.arraycopy(primaryKey, 0, k, 0, primaryKey.length);
			System.arraycopy(blockHash, 0, k, primaryKey.length, blockHash.length);
		}
		ByteArrayBuilder finalBuilder = new ByteArrayBuilder();
		finalBuilder.append(k);
		// truncate to only the desired key length
		return finalBuilder.getBytes(0, length);
	}
		
	// Returns the password as UTF-16BE followed by a two-byte null terminator.
	private byte[] encodePassword() throws Exception {
		if (password.length() == 0) {
			return ConfigurableBase.EMPTY_BYTES;
		} else {
			// One extra char of zeros is left as the terminator. For example, "ab" encodes to 6
			// bytes.
			byte[] bytes = new byte[(password.length() + 1) * 2];
			// There will be a null at the end.
			byte[] encoded = password.getBytes("UTF-16BE");
			System.arraycopy(encoded, 0, bytes, 0, encoded.length);
			return bytes;
		}
	}
}
