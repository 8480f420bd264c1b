/*
 * Configures a block cipher with a 128-bit block and IV and a 256-bit default key, and builds
 * decrypting and encrypting stages from a key, an IV and the stored mode settings.
 */
package QualaRex;

public class BlockCipherConfig extends AbstractSqlFunction
{
    public BlockCipherConfig()
    {       
        validKeySizes = new BlindingParams[] 
            { 
                new BlindingParams(128, 256, 8) 
            };

        validBlockSizes = new BlindingParams[] 
            { 
                new BlindingParams(128, 128, 0) 
            };

        blockSize = 128;
        ivSize = 128;
        keySize = 256;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public CipherMode newDecryptor(byte[] key, byte[] iv) 
        throws ConfigException
    {
        return new BlockCipherStage(key, iv, cipherMode, paddingMode);
    }

    @Override
    public CipherMode newEncryptor(byte[] key, byte[] iv) 
        throws ConfigException
    {
        return new BlockEncryptStage(key, iv, cipherMode, paddingMode);
    }

    @Override
    public void generateKey() throws ConfigException
    {
        // keySize is in bits, so the default 256 gives a 32-byte random key, which goes through
        // setKey like a key supplied by a caller.
        this.setKey(RsaUtil.randomBytes(keySize/8));
    }

    @Override
    public void generateIv() throws ConfigException
    {
        // ivSize is in bits, so 128 gives 16 random bytes.
        this.setIv(RsaUtil.randomBytes(ivSize/8));
    }

    @Override
    public void setKey(byte[] key) throws ConfigException
    {
       super.setKey(key);
    }

}
