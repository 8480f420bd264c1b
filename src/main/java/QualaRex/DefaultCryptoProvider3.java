/*
 * Factory that maps algorithm names, matched without regard to case, to hash, keyed hash, random
 * source and symmetric cipher objects. Each create method lowercases the name, tries its branches
 * in order and returns a new instance on the first match. When nothing matches, it throws
 * ParseFailure quoting the name as the caller gave it. The branches accept more names than the
 * constructor's lists hold, for example sha-1, ripemd160, the sha3 forms, rc2 and twofish.
 */
package QualaRex;

import java.util.List;
import java.util.Vector;

/**
 * Provides various cryptography algorithms.
 */
class DefaultCryptoProvider3 extends CryptoProviderBase {
  private List rsaAlgorithmNames = new Vector();
  private List hashAlgorithmNames = new Vector();
  private List macAlgorithmNames = new Vector();
  private List rngAlgorithmNames = new Vector();
  private List cipherAlgorithmNames = new Vector();

  /**
   * Names are stored in lowercase, the same form the create methods compare against.
   */
  public DefaultCryptoProvider3() {
    this.rsaAlgorithmNames.add("rsa");
    this.rsaAlgorithmNames.add("dsa");

    this.hashAlgorithmNames.add("sha1");
    this.hashAlgorithmNames.add("sha256");
    this.hashAlgorithmNames.add("sha-256");
    this.hashAlgorithmNames.add("sha384");
    this.hashAlgorithmNames.add("sha-384");
    this.hashAlgorithmNames.add("sha512");
    this.hashAlgorithmNames.add("sha-512");
    this.hashAlgorithmNames.add("sha224");
    this.hashAlgorithmNames.add("sha-224");
    this.hashAlgorithmNames.add("md2");
    this.hashAlgorithmNames.add("md4");
    this.hashAlgorithmNames.add("md5");
    this.hashAlgorithmNames.add("md5sha1");

    this.macAlgorithmNames.add("hmacsha1");
    this.macAlgorithmNames.add("hmacsha256");
    this.macAlgorithmNames.add("hmacmd5");
    this.macAlgorithmNames.add("hmacsha224");
    this.macAlgorithmNames.add("hmacsha384");
    this.macAlgorithmNames.add("hmacsha512");
    this.macAlgorithmNames.add("hmacripemd160");

    this.rngAlgorithmNames.add("rng");
    this.rngAlgorithmNames.add("rc4");

    this.cipherAlgorithmNames.add("aes");
    this.cipherAlgorithmNames.add("3des");
    this.cipherAlgorithmNames.add("tripledes");
    this.cipherAlgorithmNames.add("des");
    this.cipherAlgorithmNames.add("cast5");
    this.cipherAlgorithmNames.add("cast128");
    this.cipherAlgorithmNames.add("blowfish");
    this.cipherAlgorithmNames.add("arcfour");
  }

  @Override
  public String getProviderName() {
    return "/n software Default Crypto Provider";
  }

  /**
   * Creates an object implementing the hash algorithm with the supplied
   * name.
   *
   * @param algorithm Name of the algorithm to generate.
   * @return MessageDigestBase2 object implementing the hash algorithm.
   */
  @Override
  public MessageDigestBase2 createHashAlgorithm(String algorithm)
    throws ParseFailure {

    // The caller's spelling is kept only for the error message, because the parameter is then
    // overwritten with its lowercase form.
    String requested = algorithm;
    algorithm = algorithm.toLowerCase();

    // sha-1 is accepted here even though the list holds only sha1.
    if (algorithm.equals("sha1") || algorithm.equals("sha-1")) {
      return new SHA1Hash();
    }
    if (algorithm.equals("md2")) {
      return new Md2Algorithm();
    }
    if (algorithm.equals("md4")) {
      return new MD4Hash();
    }
    if (algorithm.equals("md5")) {
      return new Md5Digest5();
    }
    if (algorithm.equals("md5sha1")) {
      return new NullHashAlgorithm();
    }
    if (algorithm.equals("sha224") || algorithm.equals("sha-224")) {
      return new Sha224Algorithm2();
    }
    // Hyphenated and plain spellings both match. For example, "SHA-256" lowercases to "sha-256"
    // and reaches this branch.
    if (algorithm.equals("sha256") || algorithm.equals("sha-256")) {
      return new SHA256Hash();
    }
    if (algorithm.equals("sha384") || algorithm.equals("sha-384")) {
      return new Sha384Algorithm2();
    }
    if (algorithm.equals("sha512") || algorithm.equals("sha-512")) {
      return new Sha512Algorithm2();
    }
    // All three spellings lead to the same RIPEMD-160 object.
    if (algorithm.equals("ripemd160") || algorithm.equals("ripemd-160") ||
        algorithm.equals("md160")) {
      return new Ripemd160Algorithm2();
    }
    // sha3.
    if (algorithm.equals("sha3_224") || algorithm.equals("sha3-224")) {
      return new SHA3224Hash();
    }
    if (algorithm.equals("sha3_256") || algorithm.equals("sha3-256")) {
      return new SHA3256Hash();
    }
    if (algorithm.equals("sha3_384") || algorithm.equals("sha3-384")) {
      return new SHA3384Hash();
    }
    // Unlike the other sha3 branches, this one builds a generic JavaDigest2 from the standard Java
    // digest name "SHA3-512".
    if (algorithm.equals("sha3_512") || algorithm.equals("sha3-512")) {
      return new JavaDigest2("SHA3-512", 512);
    }
    // Unknown names end here, including underscore forms outside the sha3 pairs; for example,
    // "SHA_256" matches no branch.
    throw new ParseFailure("Could not create hash algorithm: \"" +
                           requested + "\" not supported.");
  }

  @Override
  public DigestBase2 createKeyedHashAlgorithm(String algorithm)
    throws ParseFailure, ConfigException {
    String requested = algorithm;
    algorithm = algorithm.toLowerCase();
    // Keyed hash names have no hyphenated aliases, so "HMAC-SHA1" lowercases to "hmac-sha1" and
    // falls through to the exception.
    if (algorithm.equals("hmacsha1")) {
      return new Sha1Digest();
    }
    if (algorithm.equals("hmacmd5")) {
      return new Md5Digest4();
    }
    if (algorithm.equals("hmacsha256")) {
      return new HmacSha256();
    }
    if (algorithm.equals("hmacsha224")) {
      return new Sha224Digest();
    }
    if (algorithm.equals("hmacsha384")) {
      return new Sha384Digest();
    }
    if (algorithm.equals("hmacsha512")) {
      return new Sha512Hash();
    }
    if (algorithm.equals("hmacripemd160")) {
      return new RipeMd160Digest2();
    }

    throw new ParseFailure("Could not create keyed hash algorithm: \"" +
                           requested + "\" not supported.");
  }

  @Override
  public ByteSource createRandomSource(String algorithm)
    throws ParseFailure {
    String requested = algorithm;
    algorithm = algorithm.toLowerCase();
    if (algorithm.equals("rng")) {
      return new SecureRandomSource2();
    }
    // rc4 is accepted here as a random source and also by createSymmetricAlgorithm, which returns
    // a different class for it.
    if (algorithm.equals("rc4")) {
      return new Rc4Cipher();
    }
    throw new ParseFailure("Could not create random number generator: \"" +
                           requested + "\" not supported.");
  }

  @Override
  public BlockCipher4 createSymmetricAlgorithm(String algorithm)
    throws ParseFailure {
    String requested = algorithm;
    algorithm = algorithm.toLowerCase();
    if (algorithm.equals("aes")) {
      return new AESCipher();
    }
    // 3des and tripledes share one branch, as do cast5/cast128, rc4/arcfour and the xtea and xxtea
    // alias pairs below.
    if (algorithm.equals("3des") || algorithm.equals("tripledes")) {
      return new AesKeySpec();
    }
    if (algorithm.equals("des")) {
      return new CipherUtil();
    }
    if (algorithm.equals("rc2")) {
      return new BlockCipherSpec();
    }
    if (algorithm.equals("cast5") || algorithm.equals("cast128")) {
      return new SymmetricCipherSpec3();
    }
    if (algorithm.equals("blowfish")) {
      return new BlowfishEngine();
    }
    if (algorithm.equals("twofish")) {
      return new TwofishCipher();
    }
    if (algorithm.equals("idea")) {
      return new IDEACipher();
    }
    if (algorithm.equals("rc4") || algorithm.equals("arcfour")) {
      return new XorCipher();
    }
    if (algorithm.equals("tea")) {
      return new BlockCipherSpec2();
    }
    if (algorithm.equals("xtea") || algorithm.equals("blocktea")) {
      return new XteaCipher3();
    }
    if (algorithm.equals("xxtea") || algorithm.equals("correctedblocktea")) {
      return new CipherSpec5();
    }
    // Names are compared whole and are neither trimmed nor split, so "aes256" or " aes" reaches
    // this throw.
    throw new ParseFailure("Could not create symmetric algorithm: \"" +
                           requested + "\" not supported.");
  }
}
