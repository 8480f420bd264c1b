package QualaRex;

public class BlockCipherSpec extends BlockCipherBase2
{
    /**
     * Defaults are 64-bit key, block and IV, with one encrypt and one decrypt round.
     */
    public BlockCipherSpec()
    {
        keySpecs = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
        blockSpecs = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        blockBits = 64;
        ivBits = 64;
        keyBits = 64;
        encryptRounds = 1;
        decryptRounds = 1;
    }

    @Override
	public void generateKey() throws ParseFailure
    {
        // Makes keyBits / 8 random bytes, 8 for the default 64 bits.
        setKey(CryptoUtils2.randomBytes(keyBits / 8));
    }

    @Override
	public void generateIv() throws ParseFailure
    {
        setIv(CryptoUtils2.randomBytes(ivBits / 8));
    }

    @Override
	public CipherEngine createEncryptor(byte[] key, byte[] iv) throws ParseFailure
    {
        // The encryptor and decryptor are different engine classes; both receive the same round
        // counts.
        return new ShiftCipherMode(key, iv, encryptRounds, decryptRounds);
    }

    @Override
	public CipherEngine createDecryptor(byte[] key, byte[] iv) throws ParseFailure
    {
        return new CipherBlockStream(key, iv, encryptRounds, decryptRounds);
    }
}
