/*
 * Produces random hex nonces, and completes bare user names with a mail domain taken from a
 * fallback address.
 */
package QualaRex;

import java.security.SecureRandom;

class NonceGenerator {
  
  private static final SecureRandom RANDOM = new SecureRandom();
  
  /**
   * The pb argument is unused; length names the digest (6 MD5, else SHA-1), given in hex.
   */
  public static String generateNonce(ProcessorBase pb, int length) { String pbhash = "" + (RANDOM.nextInt() & Integer.MAX_VALUE);
    // Masking clears the sign bit, so both random parts are non-negative before they are
    // concatenated as decimal text into the seed.
    long key = RANDOM.nextLong() & Long.MAX_VALUE;
    byte[] seed = StringCodec2.toBytes(pbhash + key);
    return StringCodec2.toHex(length == 6 ? StringCodec2.encodeBytes(length, seed) : StringCodec2.digest(seed));
  }
  
  public static String appendEmailDomain(String name, String fallbackemail)
  {
    String domain = null;
    // A display form with angle brackets is reduced to the text between "<" and ">", or to the end
    // of the string when no ">" follows.
    if (fallbackemail.indexOf("<") >= 0) {
      int i = fallbackemail.indexOf("<");
      i++;
      if (i > 0) {
        int j = fallbackemail.indexOf(">", i);
        if (j > i) {
          fallbackemail = fallbackemail.substring(i, j);
        } else
          fallbackemail = fallbackemail.substring(i);
      }
    }
    // Names that already contain "@" are returned unchanged. Otherwise the domain is the fallback
    // from its "@" onward, or the whole fallback prefixed with "@" when it has no "@" after the
    // first character.
    if (name.indexOf("@") < 0) {
      int k = fallbackemail.indexOf("@");
      if (k > 0) {
        domain = fallbackemail.substring(k);
      } else
        domain = "@" + fallbackemail;
      if (name.indexOf(domain) < 0) {
        name = name + domain;
      }
    }
    return name;
  }
}
