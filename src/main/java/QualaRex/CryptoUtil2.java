/*
 * Static helpers over a crypto provider. The factory methods fetch engines from
 * CryptoProvider2.getProvider(), and the thin wrappers forward single settings to an engine. The
 * random-fill methods all go through a generator looked up under the name "RNG". Signing picks an
 * RSA or DSA engine from the class of the key object. The key-size helpers check a size against a
 * list of min/max/step ranges and build an error message from those ranges.
 */
package QualaRex;

import java.math.BigInteger;

public class CryptoUtil2 {
   /**
    * Recognizes symmetric algorithm names such as "aes256-cbc" or "3des-ede". Group 1 captures the
    * base algorithm, followed by optional key-size and mode suffixes.
    */
   private static RegexParser symmetricPattern = 
      new RegexParser("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

   public static void setBlockSize(KeyedCipher engine, int blockSize) {
      engine.setFeedbackSize(blockSize);
   }

   public static void setPadding(KeyedCipher engine, int padding) {
      engine.setTagSize(padding);
   }

   public static void setKey(KeyedCipher engine, byte[] key) throws CryptoException {
      engine.setKey(key);
   }

   public static void setRounds(KeyedCipher engine, int keySize) throws CryptoException {
      engine.setKeySize(keySize);
   }

   public static int getDigestSize(DigestBase digest) {
      return digest.getDigestLength();
   }

   public static byte[] getDigestBytes(DigestBase digest) {
      return digest.getDigestValue();
   }

   public static void feedSigner(ByteBlobBase signer, byte[] data) throws CryptoException {
      signer.setData(data);
   }

   public static KeyedCipher createSymmetricCipher(String algorithm) throws CryptoException {
      RegexMatch match = symmetricPattern.matcher(algorithm);
      // Only the base name in group 1 reaches the provider, so the size and mode suffixes do not
      // change which engine is returned. For "aes256-cbc" the provider receives "aes".
      if (match.matches()) {
         return CryptoProvider2.getProvider().getKeyFactory(match.group(1));
      } else {
         throw new CryptoException("Symmetric algorithm \"" + algorithm + "\" is not supported.");
      }
   }

   /**
    * Returns null instead of throwing when the provider rejects the name.
    */
   public static RandomSource findRandomGenerator(String name) {
      RandomSource keyAgreement = null;

      try {
         keyAgreement = CryptoProvider2.getProvider().getKeyAgreement(name);
      } catch (CryptoException e) {
         keyAgreement = null;
      }

      return keyAgreement;
   }

   public static DigestBase createDigest(String algorithm) throws CryptoException {
      return CryptoProvider2.getProvider().getMac(algorithm);
   }

   public static ByteBlobBase createSigner(String algorithm) throws CryptoException {
      return CryptoProvider2.getProvider().getSignature(algorithm);
   }

   public static AsymmetricAlgorithm createKeyFactory(String name) throws CryptoException {
      return CryptoProvider2.getProvider().getCipher(name);
   }

   public static byte[] randomBytes(int count) {
      byte[] key = new byte[count];

      fillRandomRange(key, 0, count);

      return key;
   }

   public static void fillRandom(byte[] key) {
      fillRandomRange(key, 0, key.length);
   }

   public static void fillRandomRange(byte[] key, int offset, int length) {
      RandomSource keyAgreement = findRandomGenerator("RNG");
      fillFromGenerator(keyAgreement, key, offset, length);
   }

   public static void fillFromGenerator(RandomSource generator, byte[] key, int offset, int length) {
      // Copies at most length bytes, limited to the space left after offset. For a 10-byte array
      // with offset 8 and length 5, count is 2 and only key[8] and key[9] are filled.
      int count = Math.min(length, key.length - offset);
      byte[] nextKey = new byte[count];
      generator.nextBytes(nextKey);
      System.arraycopy(nextKey, 0, key, offset, count);
   }

   public static byte[] signData(Object keyParts, byte[] data, String s) throws CryptoException {
      return signWithKey(keyParts, data, s);
   }

   /**
    * The engine is chosen by the runtime class of keyParts, and the algorithm string is passed to
    * its sign call. A key object of any other class ends in a CryptoException.
    */
   public static byte[] signWithKey(Object keyParts, byte[] data, String algorithm) throws CryptoException {
      if (keyParts instanceof RsaXmlParts) {
         RsaEngine rsa = (RsaEngine)createKeyFactory("RSA");
         rsa.setKey((RsaXmlParts)keyParts);
         return rsa.sign(data, algorithm);
      } else if (keyParts instanceof DsaXmlParts) {
         DsaEngine dsa = (DsaEngine)createKeyFactory("DSA");
         dsa.setKey((DsaXmlParts)keyParts);
         return dsa.sign(data, algorithm);
      } else {
         throw new CryptoException("Cannot use \"" + keyParts.toString() + "\" algorithm for data signing.");
      }
   }

   /**
    * BigInteger.toByteArray gives two's complement and prepends a zero byte when the top bit of a
    * positive value is set. Removing that byte leaves the plain magnitude, so 255 goes from {0x00,
    * 0xFF} to {0xFF}.
    */
   public static byte[] toUnsignedBytes(BigInteger n) {
      byte[] a = n.toByteArray();
      return stripLeadingZero(a);
   }

   public static byte[] stripLeadingZero(byte[] a) {
      // Strips at most one leading zero byte; an array that does not start with zero is returned
      // as is.
      if (a[0] == 0) {
         byte[] b = new byte[a.length - 1];
         System.arraycopy(a, 1, b, 0, b.length);
         return b;
      } else {
         return a;
      }
   }

   public static int getMinimum(CipherKeySize size) {
      return size.getMin();
   }

   public static int getMaximum(CipherKeySize size) {
      return size.getMax();
   }

   public static int getStep(CipherKeySize size) {
      return size.getStep();
   }

   public static boolean isValidKeySize(CipherKeySize[] sizes, int keySize) {
      for(int i = 0; i < sizes.length; ++i) {
         CipherKeySize s = sizes[i];
         // A size is valid if it lies inside any one range and on that range's step grid. With min
         // 128, max 256 and step 64, the sizes 128, 192 and 256 pass, while 160 fails because
         // (160-128) % 64 is 32.
         if (keySize >= getMinimum(s) && keySize <= getMaximum(s) && (keySize - getMinimum(s)) % getStep(s) == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Always throws. The message uses the smallest minimum and largest maximum across all ranges,
    * but the step comes from the first range with a non-zero step. A zero in min, max or step is
    * treated as "not yet set".
    */
   public static void throwInvalidKeySize(CipherKeySize[] sizes) throws CryptoException {
      int min = 0;
      int max = 0;
      int step = 0;

      for(int i = 0; i < sizes.length; ++i) {
         CipherKeySize s = sizes[i];
         if (min == 0 || getMinimum(s) < min) {
            min = getMinimum(s);
         }

         if (max == 0 || getMaximum(s) > max) {
            max = getMaximum(s);
         }

         if (step == 0) {
            step = getStep(s);
         }
      }

      throw new CryptoException("Invalid key size: must be a multiple of " + step + " bits between " + min + " and " + max + ".");
   }
}
