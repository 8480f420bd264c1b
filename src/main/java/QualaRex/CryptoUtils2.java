/*
 * Static helpers in front of the cryptography provider. They look up symmetric, hash, keyed-hash
 * and random-source algorithms by name, fill buffers with random bytes, convert BigInteger values
 * to unsigned byte arrays, and check key sizes against lists of allowed ranges. Algorithm creation
 * always goes through CryptoProviderBase.getInstance(); this class only validates or forwards the
 * names it is given.
 */
package QualaRex;

import java.math.BigInteger;

public class CryptoUtils2 {
   /**
    * Group 1 captures the base algorithm name, such as des, aes or twofish. Optional suffixes for
    * key size, the ede variant and a cbc or ecb mode are matched but are not passed to the
    * provider.
    */
   private static RegexParser algorithmPattern = new RegexParser("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

   /**
    * These wrappers each forward to one method of their argument. setRounds calls setMode and
    * setBlockSize calls setPadding, so follow the called method rather than the wrapper name.
    */
   public static void setRounds(BlockCipher4 cipher, int rounds) {
      cipher.setMode(rounds);
   }

   public static void setBlockSize(BlockCipher4 cipher, int blockSize) {
      cipher.setPadding(blockSize);
   }

   public static void setKey(BlockCipher4 cipher, byte[] key) throws ParseFailure {
      cipher.setKey(key);
   }

   public static void setKeySize(BlockCipher4 cipher, int keySize) throws ParseFailure {
      cipher.setKeySize(keySize);
   }

   public static int getBlockLength(MessageDigestBase2 digest) {
      return digest.getDigestLength();
   }

   public static byte[] getIv(MessageDigestBase2 digest) {
      return digest.getDigest();
   }

   public static void initKey(DigestBase2 algorithm, byte[] key) throws ConfigException {
      algorithm.setData(key);
   }

   public static BlockCipher4 getSymmetricCipher(String name) throws ParseFailure {
      RegexMatch match = algorithmPattern.match(name);
      // Only group 1 reaches the provider, so "aes256-cbc" requests the same algorithm as "aes".
      if(match.matches()) {
         return CryptoProviderBase.getInstance().createSymmetricAlgorithm(match.group(1));
      } else {
         throw new ParseFailure("Symmetric algorithm \"" + name + "\" is not supported.");
      }
   }

   /**
    * Returns null instead of throwing when the provider rejects the name.
    */
   public static ByteSource findOrNull(String name) {
      ByteSource source = null;

      try {
         source = CryptoProviderBase.getInstance().createRandomSource(name);
      } catch (ParseFailure e) {
         ;
      }

      return source;
   }

   public static MessageDigestBase2 getBlockCipher(String name) throws ParseFailure {
      return CryptoProviderBase.getInstance().createHashAlgorithm(name);
   }

   public static DigestBase2 getStreamCipher(String name) throws ParseFailure, ConfigException {
      return CryptoProviderBase.getInstance().createKeyedHashAlgorithm(name);
   }

   public static byte[] randomBytes(int count) {
      byte[] bytes = new byte[count];
      nextBytes(bytes, 0, count);
      return bytes;
   }

   /**
    * Random bytes come from the source the provider creates for the name "RNG".
    */
   public static void nextBytes(byte[] buffer, int offset, int count) {
      fillFrom(findOrNull("RNG"), buffer, offset, count);
   }

   public static void fillFrom(ByteSource source, byte[] buffer, int offset, int count) {
      // The copy is clamped to the space left after offset. For example, with a 10-byte buffer,
      // offset 4 and count 8, only 6 bytes are written.
      int length = Math.min(count, buffer.length - offset);
      byte[] bytes = new byte[length];
      source.fillBytes(bytes);
      System.arraycopy(bytes, 0, buffer, offset, length);
   }

   public static byte[] toUnsignedBytes(BigInteger value) {
      byte[] bytes = value.toByteArray();
      return stripLeadingZero(bytes);
   }

   /**
    * BigInteger.toByteArray adds a zero sign byte when the top bit is set, so 255 becomes {0x00,
    * 0xFF}; dropping it here gives {0xFF}.
    */
   public static byte[] stripLeadingZero(byte[] bytes) {
      // Only one leading zero is removed. An empty array throws here because index 0 is read
      // unconditionally.
      if(bytes[0] == 0) {
         byte[] trimmed = new byte[bytes.length - 1];
         System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
         bytes = trimmed;
      }

      return bytes;
   }

   public static int getMinimum(KeySizeRange range) {
      return range.getMinimum();
   }

   public static int getMaximum(KeySizeRange range) {
      return range.getMaximum();
   }

   public static int getStep(KeySizeRange range) {
      return range.getStep();
   }

   /**
    * A size is valid when any range accepts it, meaning it lies within the range and is a whole
    * number of steps above the minimum. For example, with range 128..256 step 64, 192 passes
    * ((192-128)%64 == 0) and 160 fails.
    */
   public static boolean isValidKeySize(KeySizeRange[] ranges, int keySize) {
      for(int i = 0; i < ranges.length; ++i) {
         KeySizeRange range = ranges[i];
         if(keySize >= getMinimum(range) && keySize <= getMaximum(range) && (keySize - getMinimum(range)) % getStep(range) == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Always throws. It uses the smallest minimum, the largest maximum and the first non-zero step
    * across the ranges; an empty array yields a message with all three values at 0.
    */
   public static void failKeySize(KeySizeRange[] ranges) throws ParseFailure {
      // Combine all ranges into one overall range for the error message.
      int minSize = 0;
      int maxSize = 0;
      int stepSize = 0;

      for(int i = 0; i < ranges.length; ++i) {
         KeySizeRange range = ranges[i];
         if(minSize == 0 || getMinimum(range) < minSize) {
            minSize = getMinimum(range);
         }

         if(maxSize == 0 || getMaximum(range) > maxSize) {
            maxSize = getMaximum(range);
         }

         if(stepSize == 0) {
            stepSize = getStep(range);
         }
      }

      throw new ParseFailure("Invalid key size: must be a multiple of " + stepSize + " bits between " + minSize + " and " + maxSize + ".");
   }
}
