package QualaRex;

import java.security.MessageDigest;

class AbstractScrambler
{
  // HMAC over msg using a key already padded to the 64-byte block size.
  static byte[] hmac(MessageDigest d, byte[] key, byte[] msg)
  {
    // Requires a key of at least 64 bytes, which normalizeKey guarantees; only the first 64 bytes
    // are used.
    byte[] ipad = new byte[64];
    for (int i = 0; i < 64; i++) {
      ipad[i] = ((byte)(key[i] ^ 0x36));
    }
    byte[] opad = new byte[64];
    for (int i = 0; i < 64; i++) {
      opad[i] = ((byte)(key[i] ^ 0x5C));
    }
    byte[] inner = new byte[64 + msg.length];
    
    System.arraycopy(ipad, 0, inner, 0, 64);
    System.arraycopy(msg, 0, inner, 64, msg.length);
    // The message is hashed with the inner-padded key, then that digest is hashed with the
    // outer-padded key.
    byte[] hashedInner = d.digest(inner);
    byte[] outer = new byte[64 + hashedInner.length];
    
    System.arraycopy(opad, 0, outer, 0, 64);
    System.arraycopy(hashedInner, 0, outer, 64, hashedInner.length);
    return d.digest(outer);
  }
  



  // Hashes keys longer than one block, then zero-pads to 64 bytes.
  static byte[] normalizeKey(MessageDigest d, byte[] key)
    throws EncodingException
  {
    if (key.length > 64) {
      key = d.digest(key);
    }
    byte[] blk = new byte[64];
    
    // Shorter keys are zero-padded to 64 bytes.
    System.arraycopy(key, 0, blk, 0, Math.min(64, key.length));
    
    return blk;
  }
}
