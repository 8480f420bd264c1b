package QualaRex;

/**
 * Static helpers over the default provider's hash, random and symmetric algorithms.
 */
public class CryptoUtil
{
    private static DefaultCryptoProvider2 provider = new DefaultCryptoProvider2();

    /** Creates the hash algorithm with the given name, for example "SHA1" or "MD5SHA1". */
    public static MessageDigestBase getDigest(String algorithm) throws AlgorithmException
    {
        return provider.createHashAlgorithm(algorithm);
    }

    /** Returns the hash computed by the last final block of the digest. */
    public static byte[] getDigest(MessageDigestBase digest)
    {
        return digest.getDigestValue();
    }

    /** Returns the hash computed by the digest's last final block, as getDigest does. */
    public static byte[] finish(MessageDigestBase digest)
    {
        return digest.getDigestValue();
    }

    /** Returns the hash size in bits. */
    public static int getHashSize(MessageDigestBase digest)
    {
        return digest.getDigestSize();
    }

    /** Creates the symmetric algorithm with the given name, for example "aes" or "3des". */
    public static SymmetricAlgorithm createCipher(String algorithm) throws AlgorithmException
    {
        return provider.createSymmetricAlgorithm(algorithm);
    }

    public static void setMode(SymmetricAlgorithm cipher, int mode)
    {
        cipher.setCipherMode(mode);
    }

    public static void setPadding(SymmetricAlgorithm cipher, int padding)
    {
        cipher.setPaddingMode(padding);
    }

    public static void setKeyBits(SymmetricAlgorithm cipher, int bits) throws AlgorithmException
    {
        cipher.setKeySize(bits);
    }

    /** Returns count random bytes from the default random number generator. */
    public static byte[] randomBytes(int count)
    {
        byte[] bytes = new byte[count];
        fillRandom(bytes);
        return bytes;
    }

    /** Fills the array with random bytes from the default random number generator. */
    public static void fillRandom(byte[] bytes)
    {
        try
        {
            provider.createRandomNumberGenerator("rng").fill(bytes);
        }
        catch (AlgorithmException ex)
        {
            throw new IllegalStateException(ex.getMessage());
        }
    }
}
