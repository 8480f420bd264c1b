package QualaRex;

import java.security.MessageDigest;

/**
 * Implementation of HMAC (Hash-based Message Authentication Code).
 */
class HmacUtil {

    /**
     * Opad value
     */
    private static final int OPAD = 0x5c;

    /**
     * Ipad value
     */
    private static final int IPAD = 0x36;

    /**
     * Block length in bytes.
     */
    private static final int BLOCK_SIZE = 64;

    /**
     * Creates a HMAC.
     *
     * @param d Digest to use.
     * @param k Byte-formatted key value K, where length(K) == BLOCK_SIZE
     * @param m Message to MAC.
     * @return  a HMAC in a new array.
     */
    static byte[] hmac(MessageDigest d, byte[] k, byte[] m) {
        // The key must already be BLOCK_SIZE bytes long, as normalizeKey produces. A shorter key
        // throws ArrayIndexOutOfBoundsException.
        byte[] Ki = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            Ki[i] = (byte) (k[i] ^ IPAD);
        }
        byte[] Ko = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            Ko[i] = (byte) (k[i] ^ OPAD);
        }
        byte[] concat = new byte[BLOCK_SIZE + m.length];
        System.arraycopy(Ki, 0, concat, 0, BLOCK_SIZE);
        System.arraycopy(m, 0, concat, BLOCK_SIZE, m.length);
        // The inner hash is H(K xor ipad || m); the outer hash below is H(K xor opad || inner).
        byte[] hashed = d.digest(concat);

        concat = new byte[BLOCK_SIZE + hashed.length];
        System.arraycopy(Ko, 0, concat, 0, BLOCK_SIZE);
        System.arraycopy(hashed, 0, concat, BLOCK_SIZE, hashed.length);
        return d.digest(concat);
    }

    /**
     * Normalises the key by hashing or padding it.
     *
     * @param d   Digest to use.
     * @param key Key to normalize.
     */
    static byte[] normalizeKey(MessageDigest d, byte[] key) throws ErrorUtil {
        byte[] newKey;
        // A key longer than 64 bytes is replaced by its digest, padded with zeros up to 64 bytes.
        if (key.length > BLOCK_SIZE) {
            byte[] hashedKey = d.digest(key);
            newKey = new byte[BLOCK_SIZE];
            System.arraycopy(hashedKey, 0, newKey, 0, Math.min(hashedKey.length, BLOCK_SIZE));

        } else {
            // A shorter key is padded with zeros up to 64 bytes.
            newKey = new byte[BLOCK_SIZE];
            System.arraycopy(key, 0, newKey, 0, key.length);
        }
        return newKey;
    }
}
