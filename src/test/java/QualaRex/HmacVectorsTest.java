package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** RFC 2202, RFC 2286 and RFC 4231 test case 2 (key "Jefe") through the project's HMAC classes. */
class HmacVectorsTest
{
    private static final byte[] KEY = "Jefe".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DATA = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
    private static final String MD5 = "750c783e6ab0b503eaa86e310a5db738";
    private static final String SHA1 = "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79";
    private static final String SHA224 = "a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44";
    private static final String SHA256 = "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843";
    private static final String SHA384 = "af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649";
    private static final String SHA512 = "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737";
    private static final String RIPEMD160 = "dda6c0213a485a9e24f4742064a7f033b43c4069";

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @Test
    void byteBlobFamily() throws Exception
    {
        // A 128-byte-block HMAC made before a 64-byte one must not change the other's block size.
        HmacSha512 sha512 = new HmacSha512(KEY);
        HmacSha1 sha1 = new HmacSha1(KEY);
        assertEquals(SHA1, hex(sha1.digest(DATA)));
        assertEquals(SHA512, hex(sha512.digest(DATA)));
        assertEquals(MD5, hex(new HmacMd5(KEY).digest(DATA)));
        assertEquals(SHA224, hex(new HmacSha224(KEY).digest(DATA)));
        assertEquals(SHA256, hex(new Sha256Digest5(KEY).digest(DATA)));
        assertEquals(SHA384, hex(new HmacSha384(KEY).digest(DATA)));
        assertEquals(RIPEMD160, hex(new HmacRipemd160(KEY).digest(DATA)));
        ByteBlobBase signer = CryptoUtil2.createSigner("HMACSHA1");
        CryptoUtil2.feedSigner(signer, KEY);
        assertEquals(SHA1, hex(signer.digest(DATA)));
    }

    @Test
    void keyedHashFamily() throws Exception
    {
        assertEquals(SHA1, hex(new ShaHalf(KEY).digest(DATA)));
        assertEquals(MD5, hex(new MdHalf(KEY).digest(DATA)));
        assertEquals(SHA256, hex(new Sha256Digest2(KEY).digest(DATA)));
        assertEquals(MD5, hex(new Md5Hasher(KEY).hash(DATA)));
        assertEquals(MD5, hex(new Md5Scrambler(KEY).scramble(DATA)));
    }

    @Test
    void keyLongerThanABlockIsHashedFirst() throws Exception
    {
        // RFC 2202 test case 6: an 80-byte key of 0xaa.
        byte[] key = new byte[80];
        java.util.Arrays.fill(key, (byte)0xaa);
        byte[] data = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes(StandardCharsets.US_ASCII);
        assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd", hex(new HmacMd52(key).compute(data)));
    }

    @Test
    void binaryValueFamily() throws Exception
    {
        DigestBase2 sha384 = new Sha384Digest(KEY);
        assertEquals(SHA1, hex(new Sha1Digest(KEY).computeHash(DATA)));
        assertEquals(SHA384, hex(sha384.computeHash(DATA)));
        assertEquals(MD5, hex(new Md5Digest4(KEY).computeHash(DATA)));
        assertEquals(SHA224, hex(new Sha224Digest(KEY).computeHash(DATA)));
        assertEquals(SHA256, hex(new HmacSha256(KEY).computeHash(DATA)));
        assertEquals(SHA512, hex(new Sha512Hash(KEY).computeHash(DATA)));
        assertEquals(RIPEMD160, hex(new RipeMd160Digest(KEY).computeHash(DATA)));
    }
}
