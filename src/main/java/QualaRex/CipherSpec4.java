/*
 * Describes a Blowfish cipher: the constructor sets its allowed sizes and defaults, and the
 * factory methods create an encryptor and a decryptor from a key, an IV and the current cipher and
 * padding modes.
 */
package QualaRex;

public class CipherSpec4 extends AbstractSqlFunction {

	public CipherSpec4(){
		//Add block size and key sizes Blowfish supports
		validKeySizes = new BlindingParams[] { new BlindingParams(1,448,1) } ;
		validBlockSizes = new BlindingParams[] { new BlindingParams(64,64,0) } ;
		//Set defaults for the Blowfish cipher
		blockSize = 64 ;
		ivSize = 64  ;
		keySize = 128 ; //default value
		cipherMode = 1 ;
		paddingMode = 1 ;		
	}

	@Override
	public CipherMode newDecryptor(byte[]key , byte[] iv) throws ConfigException {
		return new BlowfishStream(key , iv, cipherMode, paddingMode) ;
	}

	@Override
	public CipherMode newEncryptor(byte[]key , byte[] iv) throws ConfigException {
		return new BlowfishCipher2(key , iv, cipherMode, paddingMode) ;
	}

	/**
	 * keySize is in bits, so the default of 128 gives 16 random bytes, and ivSize 64 gives an
	 * 8-byte IV.
	 */
	@Override
	public void generateKey() throws ConfigException {
		setKey(RsaUtil.randomBytes(keySize/8)) ;
	}
	
	@Override
	public void generateIv() throws ConfigException {
		setIv(RsaUtil.randomBytes(ivSize/8)) ;
	}

	@Override
	public void setKey(byte[] keyData) throws ConfigException {
		super.setKey(keyData) ;
	}
}
