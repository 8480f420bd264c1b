package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Published test vectors (FIPS 180-4, FIPS 202, RFC 1320, RFC 1321) through the project's digests. */
class DigestVectorsTest
{
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);
    /** 56 bytes: the padding needs a second block. */
    private static final byte[] TWO_BLOCKS =
        "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes(StandardCharsets.US_ASCII);

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @Test
    void digestBaseFamily() throws Exception
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1Digest3().digest(ABC)));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(new Sha1Digest3().digest(TWO_BLOCKS)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Md5Digest2().digest(ABC)));
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(new Sha224Digest2().digest(ABC)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new Sha256Digest().digest(ABC)));
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hex(new Sha256Digest().digest(TWO_BLOCKS)));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
            hex(new Sha384Digest2().digest(ABC)));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
            hex(new Sha512Digest().digest(ABC)));
        // The sponge classes pad with the original Keccak byte (0x01), so they give Keccak values.
        assertEquals("c30411768506ebe1c2871b1ee2e87d38df342317300a9b97a95ec6a8", hex(new DefaultCipherSpec().digest(ABC)));
        assertEquals("4e03657aea45a94fc7d47ba826c8d667c0d1e6e33a64a036ec44f58fa12d6c45", hex(new Sha3256Digest().digest(ABC)));
        assertEquals("18587dc2ea106b9a1563e32b3312421ca164c7f1f07bc922a9c83d77cea3a1e5d0c69910739025372dc14ac9642629379540c17e2a65b19d77aa511a9d00bb96",
            hex(new SpongeHash().digest(ABC)));
        assertEquals("18587dc2ea106b9a1563e32b3312421ca164c7f1f07bc922a9c83d77cea3a1e5d0c69910739025372dc14ac9642629379540c17e2a65b19d77aa511a9d00bb96",
            hex(new KeccakSponge().computeDigest("--abc".getBytes(StandardCharsets.US_ASCII), 2, 3)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(new Md4Digest2().digest(ABC)));
    }

    @Test
    void messageDigestBaseFamily() throws Exception
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new CryptoFactory().digest(ABC)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MessageDigestBase.createByName("MD5").digest(ABC)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(new Md4Digest3().digest(ABC)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new Sha256Digest4().digest(ABC)));
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hex(new Sha256Digest4().digest(TWO_BLOCKS)));
    }

    @Test
    void messageDigestBase2Family() throws Exception
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(MessageDigestBase2.getInstance("SHA1").digest(ABC)));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(new SHA1Hash().digest(TWO_BLOCKS)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(MessageDigestBase2.getInstance("SHA-256").digest(ABC)));
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hex(new SHA256Hash().digest(TWO_BLOCKS)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MessageDigestBase2.getInstance("MD5").digest(ABC)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(new MD4Hash().digest(ABC)));
    }

    @Test
    void digestBase3Family() throws Exception
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(DigestBase3.create("SHA1").computeHash(ABC)));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(new Sha1Digest4().computeHash(TWO_BLOCKS)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Md5Hash().computeHash(ABC)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(new BlockDigest().computeHash(ABC)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(DigestBase3.create("SHA-256").computeHash(ABC)));
    }

    @Test
    void spongeHashReadsFromTheOffset() throws Exception
    {
        // Two whole blocks of 72 bytes and a tail of 6, two bytes into the array.
        byte[] data = new byte[152];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte)i;
        assertEquals(hex(new SpongeHash().digest(java.util.Arrays.copyOfRange(data, 2, 152))),
            hex(new SpongeHash().computeDigest(data, 2, 150)));
    }
}
