/*
 * Computes keyed MD5 HMAC values. The constructor obtains the digest and normalizes the key once,
 * and each compute call reuses both.
 */
package QualaRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HmacMd52 extends HmacUtil {

    MessageDigest digest;
    byte[] key;

    HmacMd52(byte[] key) throws ErrorUtil {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // A missing MD5 provider surfaces as ErrorUtil.
            throw new ErrorUtil(ex);
        }
        this.key = normalizeKey(digest, key);
    }

    public byte[] compute(byte[] data) {
        return hmac(digest, key, data);
    }
}
