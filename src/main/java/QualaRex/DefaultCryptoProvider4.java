/*
 * Crypto provider that turns an algorithm name into a new object. Each factory method lowercases
 * the name, compares it with a fixed set of accepted spellings, and returns a new instance of the
 * matching class. When nothing matches, it throws DigestException quoting the caller's original
 * spelling. Going by their error messages, the four factories cover hash, keyed hash, random
 * number generator and symmetric algorithm names. The constructor fills five lowercase name lists
 * grouped as key, hash, MAC, random and cipher algorithms.
 */
package QualaRex;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider4 extends CryptoProvider
   {
   /**
    * Filled once in the constructor. All entries are lowercase, the same form the factory methods
    * compare against.
    */
   private List keyAlgorithms;
   private List hashAlgorithms;
   private List macAlgorithms;
   private List randomAlgorithms;

   private List cipherAlgorithms;

   ////////////////////////////////////////////////////////////////////////
   // Method:  DefaultCryptoProvider4
   ////////////////////////////////////////////////////////////////////////
   public DefaultCryptoProvider4()
   {
      keyAlgorithms = new Vector();
      hashAlgorithms = new Vector();
      macAlgorithms = new Vector();
      randomAlgorithms = new Vector();

      cipherAlgorithms = new Vector();

      keyAlgorithms.add("rsa");
      keyAlgorithms.add("dsa");

      // Hyphenated and unhyphenated spellings of the same SHA name are both listed, matching the
      // two spellings createCipher accepts for each.
      hashAlgorithms.add("sha1");
      hashAlgorithms.add("sha256");
      hashAlgorithms.add("sha-256");
      hashAlgorithms.add("sha384");
      hashAlgorithms.add("sha-384");
      hashAlgorithms.add("sha512");
      hashAlgorithms.add("sha-512");
      hashAlgorithms.add("sha224");
      hashAlgorithms.add("sha-224");
      hashAlgorithms.add("md2");
      hashAlgorithms.add("md4");
      hashAlgorithms.add("md5");
      hashAlgorithms.add("md5sha1");

      macAlgorithms.add("hmacsha1");
      macAlgorithms.add("hmacsha256");
      macAlgorithms.add("hmacmd5");
      macAlgorithms.add("hmacsha224");
      macAlgorithms.add("hmacsha384");
      macAlgorithms.add("hmacsha512");
      macAlgorithms.add("hmacripemd160");

      randomAlgorithms.add("rng");
      randomAlgorithms.add("rc4");

      // Both 3des and tripledes appear, as do cast5 and cast128. createDigest maps each pair to a
      // single class.
      cipherAlgorithms.add("aes");
      cipherAlgorithms.add("3des");
      cipherAlgorithms.add("tripledes");
      cipherAlgorithms.add("des");
      cipherAlgorithms.add("cast5");
      cipherAlgorithms.add("cast128");
      cipherAlgorithms.add("blowfish");
      cipherAlgorithms.add("arcfour");
   }


   @Override
   public String getName()
   {
      // Fixed display name, independent of any algorithm requested.
      return "Contoso Default Crypto Provider";
   }

   @Override
   public DigestBase3 createCipher(String algName) throws DigestException
   {
      // The caller's spelling is kept for the error message because algName is overwritten with
      // its lowercase form. A null name throws NullPointerException at toLowerCase before any
      // comparison.
      String requestedName = algName;
      algName = algName.toLowerCase();
   
      // Matching ignores case: "SHA-256", "sha256" and "Sha256" all lowercase to forms that reach
      // the Sha256 branch. Every branch constructs a fresh object; none is cached.
      if (algName.equals("sha1") || algName.equals("sha-1"))
         return new Sha1Digest4();
      else if (algName.equals("md2"))
         return new Md2Algorithm2();
      else if (algName.equals("md4"))
         return new BlockDigest();
      else if (algName.equals("md5"))
         return new Md5Hash();
      else if (algName.equals("md5sha1"))
         return new CompositeDigest();
      else if (algName.equals("sha224") || algName.equals("sha-224"))
         return new Sha224Algorithm();
      else if (algName.equals("sha256") || algName.equals("sha-256"))
         return new Sha256();
      else if (algName.equals("sha384") || algName.equals("sha-384"))
         return new Sha384Algorithm();
      else if (algName.equals("sha512") || algName.equals("sha-512"))
         return new Sha512Algorithm();
      else if (algName.equals("ripemd160") || algName.equals("ripemd-160") || algName.equals("md160"))
         return new Ripemd160Algorithm();
      else if (algName.equals("sha3_224") || algName.equals("sha3-224"))
         return new Sha3Digest224();
      else if (algName.equals("sha3_256") || algName.equals("sha3-256"))
         return new Sha3Digest256();
      else if (algName.equals("sha3_384") || algName.equals("sha3-384"))
         return new Sha3Digest384();
      else if (algName.equals("sha3_512") || algName.equals("sha3-512"))
         return new Sha3Digest512();

      // Reached only when no branch returned. For example "Sha9" produces: Could not create hash
      // algorithm: "Sha9" not supported.
      throw new DigestException("Could not create hash algorithm: \"" + requestedName + "\" not supported.");
   }

   @Override
   public BinaryValue createSignature(String algName) throws DigestException
   {
      // Uses the same lowercase-and-compare scheme as createCipher, over keyed hash names that all
      // begin with hmac. Only exact names match, so "hmac-sha1" with a hyphen falls through to the
      // exception.
      String requestedName = algName;
      algName = algName.toLowerCase();

      if (algName.equals("hmacsha1"))
         return new Sha1Digest();
      else if (algName.equals("hmacmd5"))
         return new Md5Digest();
      else if (algName.equals("hmacsha256"))
         return new HmacSha256();
      else if (algName.equals("hmacsha224"))
         return new Sha224Digest();
      else if (algName.equals("hmacsha384"))
         return new Sha384Digest();
      else if (algName.equals("hmacsha512"))
         return new Sha512Hash();
      else if (algName.equals("hmacripemd160"))
         return new RipeMd160Digest();

      throw new DigestException("Could not create keyed hash algorithm: \"" + requestedName + "\" not supported.");
   }

   @Override
   public RandomSource createKeyFactory(String algName) throws DigestException
   {
      String requestedName = algName;
      algName = algName.toLowerCase();

      // Exactly two generator names are recognised, rng and rc4; any other name throws.
      if(algName.equals("rng"))
      {
         return new SecureRandomSource();
      }
      else if(algName.equals("rc4"))
      {
         return new KeystreamGenerator();
      }

      throw new DigestException("Could not create random number generator: \"" + requestedName + "\" not supported.");
   }


   @Override
   public CipherSpec2 createDigest(String algName) throws DigestException
   {
      String requestedName = algName;
      algName = algName.toLowerCase();

      // Several aliases map to one class here: 3des/tripledes, cast5/cast128, rc4/arcfour,
      // xtea/blocktea and xxtea/correctedblocktea.
      if (algName.equals("aes"))
         return new AesCipher2();
      else if (algName.equals("3des") || algName.equals("tripledes"))
         return new BlockCipher3();
      else if (algName.equals("des"))
         return new DesCipher();
      else if (algName.equals("rc2"))
          return new BlockCipherCore();
      else if (algName.equals("cast5") || algName.equals("cast128"))
         return new Cast128Cipher();
      else if (algName.equals("blowfish"))
         return new CipherSpec4();
      else if (algName.equals("twofish"))
         return new BlockCipherConfig();
      else if (algName.equals("idea"))
         return new BlockCipher2();
      else if (algName.equals("rc4") || algName.equals("arcfour"))
         return new XorCipher2();
      else if (algName.equals("tea"))
         return new XteaCipher2();
      else if (algName.equals("xtea") || algName.equals("blocktea"))
         return new BlockCipherSpec5();
      else if (algName.equals("xxtea") || algName.equals("correctedblocktea"))
         return new AesCipherSpec3();

      // As in the other factories, the failure reports the original spelling. For example,
      // "AES-256" lowercases to aes-256, matches no branch, and lands here.
      throw new DigestException("Could not create symmetric algorithm: \"" + requestedName + "\" not supported.");
   }
	}
