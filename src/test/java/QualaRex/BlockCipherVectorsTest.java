package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/**
 * Block ciphers and modes (ECB, CBC, CFB) of each provider against FIPS 197 / FIPS 81 vectors and
 * the Bouncy Castle JCE, and back again through the decryptors.
 */
class BlockCipherVectorsTest
{
    private static final int CBC = 1, ECB = 2, CFB = 4;
    private static final int NO_PADDING = 1;

    private static byte[] bytes(int n, int start)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte)(start + 17 * i);
        return b;
    }

    private static byte[] hex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] reference(String alg, int mode, byte[] key, byte[] iv, byte[] data) throws Exception
    {
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
        String m = mode == ECB ? "ECB" : mode == CBC ? "CBC" : "CFB";
        Cipher c = Cipher.getInstance(alg + "/" + m + "/NoPadding", "BC");
        SecretKeySpec k = new SecretKeySpec(key, alg);
        if (alg.equals("RC2"))
            c.init(Cipher.ENCRYPT_MODE, k, mode == ECB ? new RC2ParameterSpec(key.length * 8) : new RC2ParameterSpec(key.length * 8, iv));
        else if (mode == ECB)
            c.init(Cipher.ENCRYPT_MODE, k);
        else
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    @Test
    void publishedVectors() throws Exception
    {
        // FIPS 197 appendix C.1, and the DES example of FIPS 81's companion test set.
        SymmetricAlgorithm aes = CryptoUtil.createCipher("aes");
        CryptoUtil.setMode(aes, ECB);
        byte[] out = aes.createEncryptor(hex("000102030405060708090a0b0c0d0e0f"), new byte[16])
            .finish(hex("00112233445566778899aabbccddeeff"), 0, 16);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), out);
        SymmetricAlgorithm des = CryptoUtil.createCipher("des");
        CryptoUtil.setMode(des, ECB);
        assertArrayEquals(hex("85e813540f0ab405"),
            des.createEncryptor(hex("133457799bbcdff1"), new byte[8]).finish(hex("0123456789abcdef"), 0, 8));
    }

    private static final String[][] ALL = { { "aes", "AES", "16", "16" }, { "3des", "DESede", "24", "8" }, { "des", "DES", "8", "8" },
        { "rc2", "RC2", "16", "8" }, { "cast5", "CAST5", "16", "8" }, { "blowfish", "Blowfish", "16", "8" },
        { "twofish", "Twofish", "16", "16" }, { "idea", "IDEA", "16", "8" } };

    /** Encrypts (or decrypts) data with the named algorithm of one provider, in the given mode, without padding. */
    private interface Provider
    {
        byte[] run(String name, int mode, byte[] key, byte[] iv, byte[] data, boolean encrypt) throws Exception;
    }

    /** Each algorithm and mode against the reference, then back through the decryptor. */
    private static void check(String[][] algs, Provider p) throws Exception
    {
        for (String[] a : algs)
            for (int mode : new int[] { ECB, CBC, CFB })
            {
                byte[] key = bytes(Integer.parseInt(a[2]), 3), iv = bytes(Integer.parseInt(a[3]), 7);
                byte[] data = bytes(Integer.parseInt(a[3]) * 3, 11);
                byte[] enc = p.run(a[0], mode, key, iv, data, true);
                assertArrayEquals(reference(a[1], mode, key, iv, data), enc, a[0] + " mode " + mode);
                assertArrayEquals(data, p.run(a[0], mode, key, iv, enc, false), a[0] + " mode " + mode + " decrypt");
            }
    }

    @Test
    void symmetricAlgorithmFamily() throws Exception
    {
        check(new String[][] { ALL[0], ALL[1], ALL[2], ALL[3] }, (name, mode, key, iv, data, encrypt) -> {
            SymmetricAlgorithm c = CryptoUtil.createCipher(name);
            CryptoUtil.setMode(c, mode);
            CryptoUtil.setPadding(c, NO_PADDING);
            return (encrypt ? c.createEncryptor(key, iv) : c.createDecryptor(key, iv)).finish(data, 0, data.length);
        });
    }

    @Test
    void keyedCipherFamily() throws Exception
    {
        check(ALL, (name, mode, key, iv, data, encrypt) -> {
            KeyedCipher c = CryptoUtil2.createSymmetricCipher(name);
            CryptoUtil2.setBlockSize(c, mode);
            CryptoUtil2.setPadding(c, NO_PADDING);
            return (encrypt ? c.createEncryptor(key, iv) : c.createDecryptor(key, iv)).transform(data, 0, data.length);
        });
    }

    @Test
    void blockCipher4Family() throws Exception
    {
        check(ALL, (name, mode, key, iv, data, encrypt) -> {
            BlockCipher4 c = CryptoUtils2.getSymmetricCipher(name);
            CryptoUtils2.setRounds(c, mode);
            CryptoUtils2.setBlockSize(c, NO_PADDING);
            return (encrypt ? c.createEncryptor(key, iv) : c.createDecryptor(key, iv)).transformBlock(data, 0, data.length);
        });
    }

    @Test
    void cipherSpecFamily() throws Exception
    {
        check(ALL, (name, mode, key, iv, data, encrypt) -> {
            CipherSpec2 c = RsaUtil.getSymmetricCipher(name);
            RsaUtil.setCipherInt(c, mode);
            RsaUtil.setCipherIntAlt(c, NO_PADDING);
            return (encrypt ? c.newEncryptor(key, iv) : c.newDecryptor(key, iv)).finish(data, 0, data.length);
        });
    }

    @Test
    void desBlockModeDecryptsTheReference() throws Exception
    {
        byte[] key = bytes(8, 3), iv = bytes(8, 7), data = bytes(24, 11);
        for (int mode : new int[] { ECB, CBC, CFB })
        {
            assertArrayEquals(data, new KeyedCipher8(key, iv, mode, NO_PADDING).finish(reference("DES", mode, key, iv, data), 0, 24), "mode " + mode);
            assertArrayEquals(data, new Rc5Cipher(bytes(16, 3), iv, mode, NO_PADDING).finish(reference("CAST5", mode, bytes(16, 3), iv, data), 0, 24), "cast5 mode " + mode);
            byte[] iv16 = bytes(16, 7), data48 = bytes(48, 11);
            assertArrayEquals(data48, new XteaCipherStream(bytes(16, 3), iv16, mode, NO_PADDING).finish(reference("Twofish", mode, bytes(16, 3), iv16, data48), 0, 48), "twofish mode " + mode);
        }
    }

    @Test
    void tripleDesSpecGeneratesAnIvOfOneBlock() throws Exception
    {
        CipherSpec2 c = RsaUtil.getSymmetricCipher("3des");
        RsaUtil.setCipherInt(c, CBC);
        RsaUtil.setCipherIntAlt(c, NO_PADDING);
        RsaUtil.setCipherBytes(c, bytes(24, 3));
        byte[] data = bytes(24, 11);
        byte[] enc = c.createEncryptor().finish(data, 0, data.length);
        assertEquals(8, c.iv.length);
        assertArrayEquals(reference("DESede", CBC, c.key, c.iv, data), enc);
    }
}
