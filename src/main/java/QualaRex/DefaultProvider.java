/*
 * Factory that turns an algorithm name into a new algorithm object. Each get method lowercases the
 * name once and walks an if/else chain of literal names, aliases included. The first match returns
 * a fresh instance, and unknown names throw CryptoException. The name lists filled in the
 * constructor hold lowercase names per category, and no get method reads them.
 */
package QualaRex;

import java.util.List;
import java.util.Vector;

class DefaultProvider extends CryptoProvider2
{
  private List asymmetricNames = new Vector();
  private List hashNames = new Vector();
  private List keyedHashNames = new Vector();
  private List randomNames = new Vector();
  private List symmetricNames = new Vector();

  /**
   * The lists hold fewer names than the factories accept; for example "elgamal", "ecc",
   * "ripemd160", "rc2" and "twofish" are matched below but not listed.
   */
  public DefaultProvider()
  {
    asymmetricNames.add("rsa");
    asymmetricNames.add("dsa");

    hashNames.add("sha1");
    hashNames.add("sha256");
    hashNames.add("sha-256");
    hashNames.add("sha384");
    hashNames.add("sha-384");
    hashNames.add("sha512");
    hashNames.add("sha-512");
    hashNames.add("sha224");
    hashNames.add("sha-224");
    hashNames.add("md2");
    hashNames.add("md4");
    hashNames.add("md5");
    hashNames.add("md5sha1");

    keyedHashNames.add("hmacsha1");
    keyedHashNames.add("hmacsha256");
    keyedHashNames.add("hmacmd5");
    keyedHashNames.add("hmacsha224");
    keyedHashNames.add("hmacsha384");
    keyedHashNames.add("hmacsha512");
    keyedHashNames.add("hmacripemd160");

    randomNames.add("rng");
    randomNames.add("rc4");

    symmetricNames.add("aes");
    symmetricNames.add("3des");
    symmetricNames.add("tripledes");
    symmetricNames.add("des");
    symmetricNames.add("cast5");
    symmetricNames.add("cast128");
    symmetricNames.add("blowfish");
    symmetricNames.add("arcfour");
  }

  @Override
  public String getName()
  {
    return "Example Corp Default Crypto Provider";
  }

  @Override
  public AsymmetricAlgorithm getCipher(String algorithm)
    throws CryptoException
  {
    // Lowercasing makes matching case-insensitive, so "RSA" and "rsa" both pick the first branch.
    // A null algorithm throws NullPointerException here.
    String name = algorithm.toLowerCase();

    if (name.equals("rsa"))
    {
      return new RsaEngine();
    }
    else if (name.equals("dsa"))
    {
      return new DsaEngine();
    }
    else if (name.equals("elgamal"))
    {
      return new ElGamalEngine();
    }
    else if (name.equals("ecc"))
    {
      return new EccEngine();
    }

    else
    {
      // The message quotes the caller's original spelling, not the lowercased one.
      throw new CryptoException("Could not create asymmetric algorithm: \""
        + algorithm + "\" not supported.");
    }
  }

  @Override
  public DigestBase getMac(String algorithm)
    throws CryptoException
  {
    // The error text below names these hash algorithms; nothing is cached, so each call returns a
    // new digest object.
    String name = algorithm.toLowerCase();

    // Most hash names accept both a plain and a hyphenated spelling, e.g. "sha256" and "sha-256".
    if ((name.equals("sha1")) || (name.equals("sha-1")))
    {
      return new Sha1Digest3();
    }
    else if (name.equals("md2"))
    {
      return new Md2Digest();
    }
    else if (name.equals("md4"))
    {
      return new Md4Digest2();
    }
    else if (name.equals("md5"))
    {
      return new Md5Digest2();
    }
    else if (name.equals("md5sha1"))
    {
      return new DualDigest();
    }
    else if ((name.equals("sha224")) || (name.equals("sha-224")))
    {
      return new Sha224Digest2();
    }
    else if ((name.equals("sha256")) || (name.equals("sha-256")))
    {
      return new Sha256Digest();
    }
    else if ((name.equals("sha384")) || (name.equals("sha-384")))
    {
      return new Sha384Digest2();
    }
    else if ((name.equals("sha512")) || (name.equals("sha-512")))
    {
      return new Sha512Digest();
    }
    else if ((name.equals("ripemd160")) || (name.equals("ripemd-160"))
      || (name.equals("md160")))
    {
      return new Ripemd160Digest();
    }
    else if ((name.equals("sha3_224")) || (name.equals("sha3-224")))
    {
      return new DefaultCipherSpec();
    }
    else if ((name.equals("sha3_256")) || (name.equals("sha3-256")))
    {
      return new Sha3256Digest();
    }
    else if ((name.equals("sha3_384")) || (name.equals("sha3-384")))
    {
      return new Sha3384Digest();
    }
    else if ((name.equals("sha3_512")) || (name.equals("sha3-512")))
    {
      return new SpongeHash();
    }
    else
    {
      throw new CryptoException("Could not create hash algorithm: \""
        + algorithm + "\" not supported.");
    }
  }

  @Override
  public ByteBlobBase getSignature(String algorithm)
    throws CryptoException
  {
    // The keyed hash names have one spelling each, with no hyphenated aliases.
    String name = algorithm.toLowerCase();

    if (name.equals("hmacsha1"))
    {
      return new HmacSha1();
    }
    else if (name.equals("hmacmd5"))
    {
      return new HmacMd5();
    }
    else if (name.equals("hmacsha256"))
    {
      return new Sha256Digest5();
    }
    else if (name.equals("hmacsha224"))
    {
      return new HmacSha224();
    }
    else if (name.equals("hmacsha384"))
    {
      return new HmacSha384();
    }
    else if (name.equals("hmacsha512"))
    {
      return new HmacSha512();
    }
    else if (name.equals("hmacripemd160"))
    {
      return new HmacRipemd160();
    }
    else
    {
      throw new CryptoException("Could not create keyed hash algorithm: \""
        + algorithm + "\" not supported.");
    }
  }

  @Override
  public RandomSource getKeyAgreement(String algorithm)
    throws CryptoException
  {
    // Random sources are chosen by "rng" or "rc4"; the error text calls them random number
    // generators.
    String name = algorithm.toLowerCase();

    if (name.equals("rng"))
    {
      return new SecureRandomSource();
    }
    else if (name.equals("rc4"))
    {
      return new KeystreamGenerator();
    }
    else
    {
      throw new CryptoException("Could not create random number generator: \""
        + algorithm + "\" not supported.");
    }
  }

  @Override
  public KeyedCipher getKeyFactory(String algorithm)
    throws CryptoException
  {
    // Symmetric cipher names; several take aliases, such as "3des"/"tripledes", "cast5"/"cast128",
    // "rc4"/"arcfour", "xtea"/"blocktea" and "xxtea"/"correctedblocktea".
    String name = algorithm.toLowerCase();

    if (name.equals("aes"))
    {
      return new AesParameters();
    }
    else if ((name.equals("3des")) || (name.equals("tripledes")))
    {
      return new WordBlockCipher();
    }
    else if (name.equals("des"))
    {
      return new BlockPermuter();
    }
    else if (name.equals("rc2"))
    {
      return new DesSpec();
    }
    else if ((name.equals("cast5")) || (name.equals("cast128")))
    {
      return new CryptoAlgorithm();
    }
    else if (name.equals("blowfish"))
    {
      return new BlowfishCipherSpec();
    }
    else if (name.equals("twofish"))
    {
      return new TwofishEngine();
    }
    else if (name.equals("idea"))
    {
      return new IdeaCipher2();
    }
    else if ((name.equals("rc4")) || (name.equals("arcfour")))
    {
      return new SymmetricCipherSpec();
    }
    else if (name.equals("tea"))
    {
      return new TeaEngine();
    }
    else if ((name.equals("xtea")) || (name.equals("blocktea")))
    {
      return new BlockCipherSpec3();
    }
    else if ((name.equals("xxtea")) || (name.equals("correctedblocktea")))
    {
      return new WideCipherUtil();
    }
    else
    {
      throw new CryptoException("Could not create symmetric algorithm: \""
        + algorithm + "\" not supported.");
    }
  }
}
