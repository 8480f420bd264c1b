package QualaRex;

/**
 * Provides the hash, keyed hash, random and symmetric algorithms by name; getInstance returns
 * the default provider.
 */
abstract class CryptoProviderBase
{
  private static CryptoProviderBase instance = new DefaultCryptoProvider3();

  public static CryptoProviderBase getInstance()
  {
    return instance;
  }

  protected static Object instantiate(Class type) throws Exception
  {
    return type.getDeclaredConstructor().newInstance();
  }

  public abstract String getProviderName();

  public abstract MessageDigestBase2 createHashAlgorithm(String algorithm) throws ParseFailure;

  public abstract DigestBase2 createKeyedHashAlgorithm(String algorithm) throws ParseFailure, ConfigException;

  public abstract ByteSource createRandomSource(String algorithm) throws ParseFailure;

  public abstract BlockCipher4 createSymmetricAlgorithm(String algorithm) throws ParseFailure;
}
