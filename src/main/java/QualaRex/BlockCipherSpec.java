/*
 * Configures a block cipher with 64-bit defaults for block, IV and key sizes and mode and padding
 * codes of 1. It generates random keys and IVs of those sizes and builds separate encrypt and
 * decrypt transforms from a key, an IV and those codes.
 */
package QualaRex;

public class BlockCipherSpec extends BlockCipher4
{
    public BlockCipherSpec()
    {
        validKeySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
        validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        blockSize = 64;
        ivSize = 64;
        keySize = 64;
        mode = 1;
        padding = 1;
    }

    @Override
	public void generateKey() throws ParseFailure
    {
        // keySize is in bits, so the default 64 gives 8 random bytes; generateIv divides ivSize
        // the same way.
        setKey(CryptoUtils2.randomBytes(keySize / 8));
    }

    @Override
	public void generateIv() throws ParseFailure
    {
        setIv(CryptoUtils2.randomBytes(ivSize / 8));
    }

    @Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure
    {
        return new CipherBlockStream(key, iv, mode, padding);
    }

    @Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure
    {
        return new ShiftCipherMode(key, iv, mode, padding);
    }
}
