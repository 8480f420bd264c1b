/*
 * Keyed MD5 scrambling: the constructor gets an MD5 digest and turns the key into a seed with the
 * inherited normalizeKey, and scramble() passes that seed and the data to the inherited hmac.
 */
package QualaRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5密码扰乱器.
 */
class Md5Scrambler extends AbstractScrambler
{
    byte[] seed;
    MessageDigest digest;

    Md5Scrambler(byte[] key) throws EncodingException
    {
        super();

        try
        {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            // A missing MD5 provider surfaces from the constructor as EncodingException.
            throw new EncodingException(e);
        }

        this.seed = this.normalizeKey(this.digest, key);
    }

    /**
     * 使用MD5和密钥扰乱所给数据.
     * 
     * @param data
     */
    public byte[] scramble(byte[] data)
    {
        return this.hmac(digest, this.seed, data);
    }
}
