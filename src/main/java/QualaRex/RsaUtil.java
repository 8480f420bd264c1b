package QualaRex;

import java.math.BigInteger;

/**
 * Miscellaneous RSA helpers.
 */

public class RsaUtil {
	
	/**
	 * Only group 1, the algorithm name, is used below.
	 */
	private static RegexParser ALGORITHM_PATTERN = new RegexParser("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?",4);
	  
	/**
	 * Sets the cipher mode.
	 */
	public static void setCipherInt(CipherSpec2 cipher, int value) {
		cipher.setCipherMode(value);
	}
	/**
	 * Sets the padding mode.
	 */
	public static void setCipherIntAlt(CipherSpec2 cipher, int value) {
		cipher.setPaddingMode(value);
	}
	/**
	 * Sets the cipher key.
	 */
	public static void setCipherBytes(CipherSpec2 cipher, byte[] valueBytes) throws ConfigException {
		cipher.setKey(valueBytes);
	}
	/**
	 * Sets the cipher key size.
	 */
	public static void setCipherIntChecked(CipherSpec2 cipher, int value) throws ConfigException{
		cipher.setKeySize(value);
	}
	public static int getEncodedLength(DigestBase3 digest) {
		return digest.encodedLength();
	}
	/**
	 * Returns the encoded bytes.
	 */
	public static byte[] getEncodedBytes(DigestBase3 digest) {
		return digest.encodedBytes();
	}
	/**
	 * Sets the data.
	 */
	public static void setDigestBytes(BinaryValue digest, byte[] data) throws ConfigException {
		digest.setData(data);
	}
	/**
	 * Return the cipher for passed transform.
	 */	
	public static CipherSpec2 getSymmetricCipher(String transform) throws ConfigException 
	{
		// Only the algorithm name is passed on, so key size and mode in the transform are ignored
		// here. A non-matching transform throws ConfigException.
		RegexTokenizer matcher = ALGORITHM_PATTERN.match(transform);
		
		if (matcher.isMatched()) {
			return (CryptoProvider.getProvider().createDigest(matcher.group(1)));
		}

		throw new ConfigException("Symmetric algorithm \"" + transform + "\" is not supported.");
	}
	/**
	 * Return the random source for passed algorithm, or null.
	 */
	public static RandomSource findGenerator(String algorithm)
	{
		// A ConfigException from the provider becomes null instead of being thrown.
		RandomSource keyGen = null;
		
		try {
			keyGen = CryptoProvider.getProvider().createKeyFactory(algorithm);
		} catch (ConfigException e) {
			return null;
		}
		
		return keyGen;
	}
	/**
	 * Return the encoder for passed algorithm.
	 */	
	public static DigestBase3 getKeyEncoder(String transform) throws ConfigException 
	{
	    return CryptoProvider.getProvider().createCipher(transform);
	}
	/**
	 * Return the digest operator for passed algorithm.
	 */	
	public static BinaryValue getDigestEngine(String algorithm) throws ConfigException 
	{
		return CryptoProvider.getProvider().createSignature(algorithm);
	}
	/**
	 * Return an array of random bytes.
	 */
	public static byte[] randomBytes(int size){
		byte[] array = new byte[size];
		
		fillRandom(array, 0, array.length);
		
		return array;
	}
	/**
	 * Fill passed array with pseudo-random bytes.
	 */
	public static void fillRandom(byte[] array, int offset, int length){
		fillFromSource(findGenerator("RNG"), array, offset, length);
	}
	/**
	 * Fill passed array with pseudo-random bytes.
	 */
	public static void fillFromSource(RandomSource rand, byte[] array, int offset, int length){
		
		// Clamps to the room left after offset: a 10-byte array, offset 4 and length 8 fills 6
		// bytes. An offset past the end makes iLen negative and the allocation throws.
		int iLen = Math.min(length, array.length-offset);
		
		byte[] mine = new byte[iLen];
		
		rand.nextBytes(mine);

		System.arraycopy(mine, 0, array, offset, iLen);
	}
	/**
	 * Converts BigInteger to a plain unsigned byte array.
	 * Note that BigInteger.toByteArray() inserts a leading zero
	 * byte if the first bit of the number is set - to smoothe
	 * the transition to 2's complement signed arithmetic.
	 */
	public static byte[] toUnsignedBytes(BigInteger bigNum) {
		
		// toByteArray is two's complement: 255 gives {0x00, 0xFF}, which becomes {0xFF}. Zero
		// gives {0}, which becomes an empty array.
		byte[] bytes = bigNum.toByteArray();
		
		bytes = stripLeadingZero(bytes);
		
		return bytes;
	}
	/**
	 * Strip spurious zero byte at the beginning of a byte array.
	 */
	public static byte[] stripLeadingZero(byte[] array){
		// At most one leading zero byte is removed. An empty array throws here.
		if (array[0]==0) { // remove leading zero byte
			byte[] temp = new byte[array.length-1];
			System.arraycopy(array, 1, temp, 0, temp.length);
			return temp;
		} 
		return array;
	}
	/**
	 * Where options have defined a range.
	 */
	public static int getMinKeySize(BlindingParams option) {
	  return option.minimum();
	}
	/**
	 * Where options have defined a range.
	 */
	public static int getMaxKeySize(BlindingParams option) {
		return option.maximum();
	}
	/**
	 * Where options have defined a range.
	 */
	public static 	int getKeySizeStep(BlindingParams option){
		return option.step();
	}
	/**
	 * Where options have defined a range.
	 */
	public static boolean isValidKeySize(BlindingParams[] options, int nSize) {
		
		for (int i=0; i<options.length; ++i) {
			BlindingParams option = options[i];
			
			// A size is valid when it lies within an option's range and is a whole number of steps
			// from its minimum. With min 512, max 4096 and step 64, 1024 passes and 1000 fails. A
			// zero step throws ArithmeticException.
			if (nSize>=getMinKeySize(option) && nSize<=getMaxKeySize(option) && ((nSize-getMinKeySize(option))%getKeySizeStep(option))==0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Where options have defined a range.
	 */
	public static void throwInvalidKeySize(BlindingParams[] options) throws ConfigException {
		// Zero means "not yet set". The message uses the overall min and max across all options
		// but the first nonzero step. With no options it reads "between 0 and 0". This method
		// always throws.
		int nMin = 0;
		int nMax = 0;
		int nStep = 0;

		for (int i=0; i<options.length; ++i) {
			BlindingParams option = options[i];

			if (nMin==0 || getMinKeySize(option)<nMin) {
				nMin = getMinKeySize(option);
			}
			if (nMax==0 || getMaxKeySize(option)>nMax) {
				nMax = getMaxKeySize(option);
			}
			if (nStep==0) { 
				nStep = getKeySizeStep(option);
			}
		}
		throw new ConfigException("Invalid key size: must be a multiple of "+nStep+" bits between "+nMin+" and "+nMax+".");
	}    

}//class
