/*
 * Acts as a name-based factory for cryptographic primitives. The constructor registers lowercase
 * algorithm names in five category lists, and the getters expose those lists. Each create method
 * lowercases the requested name and maps it to a new implementation object, or throws
 * AlgorithmException. Matching is case-insensitive, so 'SHA1' and 'sha1' yield the same kind of
 * object.
 */
package QualaRex;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider2
{
   public static final String providerName = "Contoso Default Crypto Provider";

   /**
    * These lists hold the names the create methods understand; the getters hand out these same
    * list objects, so any change a caller makes alters what this provider reports.
    */
   private List asymmetricAlgorithms;

   private List hashAlgorithms;

   private List keyedHashAlgorithms;

   private List randomAlgorithms;

   private List symmetricAlgorithms;

   /**
    * Insertion order here is the order callers see from the getters.
    */
   public DefaultCryptoProvider2()
   {
      asymmetricAlgorithms = new Vector();

      hashAlgorithms = new Vector();

      keyedHashAlgorithms = new Vector();

      randomAlgorithms = new Vector();

      symmetricAlgorithms = new Vector();

      asymmetricAlgorithms.add("rsa");
      asymmetricAlgorithms.add("dsa");

      hashAlgorithms.add("sha1");
      hashAlgorithms.add("sha256");
      hashAlgorithms.add("md2");
      hashAlgorithms.add("md4");
      hashAlgorithms.add("md5");
      hashAlgorithms.add("md5sha1");

      keyedHashAlgorithms.add("hmacsha1");
      keyedHashAlgorithms.add("hmacsha256");
      keyedHashAlgorithms.add("hmacmd5");

      randomAlgorithms.add("rng");

      symmetricAlgorithms.add("aes");
      symmetricAlgorithms.add("3des");
      symmetricAlgorithms.add("tripledes");
      symmetricAlgorithms.add("des");
   }

   public String getName()
   {
      return providerName;
   }

   public List getAsymmetricAlgorithms()
   {
      return asymmetricAlgorithms;
   }

   public List getHashAlgorithms()
   {
      return hashAlgorithms;
   }

   public List getKeyedHashAlgorithms()
   {
      return keyedHashAlgorithms;
   }

   public List getRandomAlgorithms()
   {
      return randomAlgorithms;
   }

   public List getSymmetricAlgorithms()
   {
      return symmetricAlgorithms;
   }

   /**
    * A null name throws NullPointerException from toLowerCase before any match is tried. Each call
    * returns a fresh instance, e.g. 'RSA' yields a new RsaSigner.
    */
   public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithmName)
      throws AlgorithmException
   {
      String algName = algorithmName.toLowerCase();

      AsymmetricAlgorithm algorithm;

      if (algName.equals("rsa"))
         algorithm = new RsaSigner();
      else if (algName.equals("dsa"))
         algorithm = new DsaSigner();
      else
         throw new AlgorithmException("Could not create asymmetric algorithm: " +
            "\"" + algorithmName + "\" not supported.");

      return algorithm;
   }

   public MessageDigestBase createHashAlgorithm(String algorithmName)
      throws AlgorithmException
   {
      String algName = algorithmName.toLowerCase();

      MessageDigestBase algorithm;

      // Names are tested one by one against the lowercased input; 'md5' is the only entry served
      // by a JavaDigest, built with the name MD5 and the argument 128.
      if (algName.equals("sha1"))
         algorithm = new CryptoFactory();
      else if (algName.equals("md2"))
         algorithm = new Md2Hash();
      else if (algName.equals("md4"))
         algorithm = new Md4Digest3();
      else if (algName.equals("md5"))
         algorithm = new JavaDigest("MD5", 128);
      else if (algName.equals("md5sha1"))
         algorithm = new CombinedDigest();
      else if (algName.equals("sha256"))
         algorithm = new Sha256Digest4();
      else
         throw new AlgorithmException("Could not create hash algorithm: " +
            "\"" + algorithmName + "\" not supported.");

      return algorithm;
   }

   /**
    * Keyed hash names map to their own implementation classes; an unlisted name such as
    * 'hmacsha512' throws with the caller's original spelling, not the lowercased one, in the
    * message.
    */
   public KeyedHash createKeyedHashAlgorithm(String algorithmName)
      throws AlgorithmException
   {
      String algName = algorithmName.toLowerCase();

      KeyedHash algorithm;

      if (algName.equals("hmacsha1"))
         algorithm = new ShaHalf();
      else if (algName.equals("hmacmd5"))
         algorithm = new MdHalf();
      else if (algName.equals("hmacsha256"))
         algorithm = new Sha256Digest2();
      else
         throw new AlgorithmException("Could not create keyed hash algorithm: " +
            "\"" + algorithmName + "\" not supported.");

      return algorithm;
   }

   /**
    * Only 'rng' is recognised, producing a SecureRandomSource.
    */
   public RandomSource createRandomNumberGenerator(String algorithmName)
      throws AlgorithmException
   {
      String algName = algorithmName.toLowerCase();

      RandomSource algorithm;

      if (algName.equals("rng"))
         algorithm = new SecureRandomSource();
      else
         throw new AlgorithmException("Could not create random number generator: " +
            "\"" + algorithmName + "\" not supported.");

      return algorithm;
   }

   public SymmetricAlgorithm createSymmetricAlgorithm(String algorithmName)
      throws AlgorithmException
   {
      String algName = algorithmName.toLowerCase();

      SymmetricAlgorithm algorithm;

      // Both '3des' and 'tripledes' build the same CipherCore type. 'rc2' is accepted here as
      // well, though it is absent from symmetricAlgorithms, so getSymmetricAlgorithms does not
      // report it.
      if (algName.equals("aes"))
         algorithm = new KeyUtil();
      else if (algName.equals("3des") || algName.equals("tripledes"))
         algorithm = new CipherCore();
      else if (algName.equals("des"))
         algorithm = new KeyUtils();
      else if (algName.equals("rc2"))
         algorithm = new CipherConfig();
      else
         throw new AlgorithmException("Could not create symmetric algorithm: " +
            "\"" + algorithmName + "\" not supported.");

      return algorithm;
   }
}
