package QualaRex;

import java.security.MessageDigest;

/**
 * Derives the key (and the IV, when asked) of an encrypted private key from its password: the
 * OpenSSL scheme of PEM keys (EVP_BytesToKey: MD5 by default, or the hash set), or PBKDF2 with
 * HMAC-SHA1 when the hash algorithm is "hmacsha1" (PKCS #5 v2 keys).
 */
class KeyDerivationParams
{
    private String hashAlgorithm = "MD5";
    private String password = "";
    private byte[] salt = null;

    public void setHashAlgorithm(String value)
    {
        hashAlgorithm = value;
    }

    public void setPassword(String value)
    {
        password = value;
    }

    public void setSalt(byte[] value)
    {
        salt = value;
    }

    /**
     * Fills key, then iv when it is not null. An iteration count below 1 counts as 1. With noSalt
     * the salt is left out, as for keys encrypted under a zero IV.
     */
    public void deriveKey(int iterations, byte[] key, byte[] iv, boolean noSalt) throws Exception
    {
        byte[] pass = StringCodec2.toBytes(password == null ? "" : password);
        byte[] useSalt = (noSalt || salt == null) ? StringCodec2.EMPTY : salt;
        int count = Math.max(iterations, 1);
        int need = key.length + (iv == null ? 0 : iv.length);
        byte[] derived;

        if ("hmacsha1".equalsIgnoreCase(hashAlgorithm))
        {
            derived = new Pbkdf2Generator(pass, useSalt, count).deriveKey(need);
        }
        else
        {
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
            derived = new byte[need];
            byte[] block = StringCodec2.EMPTY;
            int filled = 0;

            // D_i = HASH^count(D_(i-1) || password || salt), concatenated until enough bytes
            while (filled < need)
            {
                md.update(block);
                md.update(pass);
                md.update(useSalt);
                block = md.digest();
                for (int i = 1; i < count; i++)
                {
                    block = md.digest(block);
                }
                int n = Math.min(block.length, need - filled);
                System.arraycopy(block, 0, derived, filled, n);
                filled += n;
            }
        }

        System.arraycopy(derived, 0, key, 0, key.length);
        if (iv != null)
        {
            System.arraycopy(derived, key.length, iv, 0, iv.length);
        }
    }
}
