package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.MGF1BytesGenerator;
import org.bouncycastle.crypto.params.MGFParameters;
import org.junit.jupiter.api.Test;

/** RC4, PBKDF2 (RFC 6070), MGF1, RSA PKCS #1 v1.5 and DSA (FIPS 186-2) signatures, DH agreement through the project's classes. */
class KeyAndStreamVectorsTest
{
    private static byte[] hex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] ascii(String s)
    {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void rc4StreamCipher() throws Exception
    {
        // The classic "Key" / "Plaintext" vector; encryption and decryption are the same XOR.
        KeyedCipher rc4 = CryptoUtil2.createSymmetricCipher("rc4");
        byte[] enc = rc4.createEncryptor(ascii("Key"), new byte[8]).transform(ascii("Plaintext"), 0, 9);
        assertArrayEquals(hex("bbf316e8d940af0ad3"), enc);
        assertArrayEquals(ascii("Plaintext"), rc4.createDecryptor(ascii("Key"), new byte[8]).transform(enc, 0, 9));
    }

    @Test
    void pbkdf2HmacSha1() throws Exception
    {
        assertArrayEquals(hex("0c60c80f961f0e71f3a9b524af6012062fe037a6"),
            new Pbkdf2Generator(ascii("password"), ascii("salt"), 1).deriveKey(20));
        assertArrayEquals(hex("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957"),
            new Pbkdf2Generator(ascii("password"), ascii("salt"), 2).deriveKey(20));
        // 25 bytes: the second block is cut short.
        assertArrayEquals(hex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"),
            new Pbkdf2Generator(ascii("passwordPASSWORDpassword"), ascii("saltSALTsaltSALTsaltSALTsaltSALTsalt"), 4096).deriveKey(25));
    }

    @Test
    void mgf1Sha1() throws Exception
    {
        byte[] seed = ascii("mask generation seed");
        byte[] expected = new byte[50];
        MGF1BytesGenerator mgf = new MGF1BytesGenerator(new SHA1Digest());
        mgf.init(new MGFParameters(seed));
        mgf.generateBytes(expected, 0, expected.length);
        assertArrayEquals(expected, new Pkcs5KeyDerivation().transform(seed, 50));
    }

    @Test
    void rsaPkcs1Signatures() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        RSAPrivateCrtKey k = (RSAPrivateCrtKey)gen.generateKeyPair().getPrivate();
        byte[] data = ascii("message to sign");
        Signature ref = Signature.getInstance("SHA1withRSA");
        ref.initSign(k);
        ref.update(data);
        byte[] expected = ref.sign();

        RsaKeyParams3 p = new RsaKeyParams3();
        p.modulus = CryptoUtils2.toUnsignedBytes(k.getModulus());
        p.publicExponent = CryptoUtils2.toUnsignedBytes(k.getPublicExponent());
        p.privateExponent = CryptoUtils2.toUnsignedBytes(k.getPrivateExponent());
        p.primeP = CryptoUtils2.toUnsignedBytes(k.getPrimeP());
        p.primeQ = CryptoUtils2.toUnsignedBytes(k.getPrimeQ());
        p.exponentP = CryptoUtils2.toUnsignedBytes(k.getPrimeExponentP());
        p.exponentQ = CryptoUtils2.toUnsignedBytes(k.getPrimeExponentQ());
        p.crtCoefficient = CryptoUtils2.toUnsignedBytes(k.getCrtCoefficient());
        RsaSigner signer = new RsaSigner();
        signer.setKey(p);
        assertArrayEquals(expected, signer.sign(data, "SHA1"));
        assertTrue(signer.verify(data, "SHA1", expected));
    }

    @Test
    void dsaFips186Example() throws Exception
    {
        // FIPS 186-2 Appendix 5: 512-bit p, SHA-1 of "abc", signature r || s.
        DsaXmlParts k = new DsaXmlParts();
        k.p = hex("8df2a494492276aa3d25759bb06869cbeac0d83afb8d0cf7cbb8324f0d7882e5"
            + "d0762fc5b7210eafc2e9adac32ab7aac49693dfbf83724c2ec0736ee31c80291");
        k.q = hex("c773218c737ec8ee993b4f2ded30f48edace915f");
        k.g = hex("626d027839ea0a13413163a55b4cb500299d5522956cefcb3bff10f399ce2c2e"
            + "71cb9de5fa24babf58e5b79521925c9cc42e9f6f464b088cc572af53e6d78802");
        k.y = hex("19131871d75b1612a819f29d78d1b0d7346f7aa77bb62a859bfd6c5675da9d21"
            + "2d3a36ef1672ef660b8c7c255cc0ec74858fba33f44c06699630a76b030ee333");
        byte[] sig = hex("8bac1ab66410435cb7181f95b16ab97c92b341c0" + "41e2345f1f56df2458f426d155b4ba2db6dcd8c8");
        DsaEngine dsa = new DsaEngine();
        dsa.setKey(k);
        assertTrue(dsa.verify(ascii("abc"), sig));
        assertFalse(dsa.verify(ascii("abd"), sig));
        // With the published x, a fresh signature (random k) verifies under the same key.
        k.x = hex("2070b3223dba372fde1c0ffc7b2e3b498b260614");
        dsa.setKey(k);
        assertTrue(dsa.verify(ascii("abc"), dsa.sign(ascii("abc"))));
    }

    @Test
    void dsaSignaturesWithSubgroupOrderLongerThanSha1Verify() throws Exception
    {
        // A 2048-bit key has a q of more than 160 bits, so r and s are longer than the SHA-1 hash.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(2048);
        java.security.KeyPair kp = gen.generateKeyPair();
        java.security.interfaces.DSAPrivateKey x = (java.security.interfaces.DSAPrivateKey)kp.getPrivate();
        DsaXmlParts k = new DsaXmlParts();
        k.p = CryptoUtils2.toUnsignedBytes(x.getParams().getP());
        k.q = CryptoUtils2.toUnsignedBytes(x.getParams().getQ());
        k.g = CryptoUtils2.toUnsignedBytes(x.getParams().getG());
        k.y = CryptoUtils2.toUnsignedBytes(((java.security.interfaces.DSAPublicKey)kp.getPublic()).getY());
        k.x = CryptoUtils2.toUnsignedBytes(x.getX());
        DsaSigner dsa = new DsaSigner();
        dsa.setParameters(k);
        assertTrue(dsa.verify(ascii("abc"), dsa.signData(ascii("abc"))));
        DsaSigner2 dsa2 = new DsaSigner2();
        dsa2.setParameters(k);
        assertTrue(dsa2.verifyData(ascii("abc"), dsa2.signData(ascii("abc"))));
    }

    @Test
    void dhAgreementMatchesThePlatform() throws Exception
    {
        // KeyInfo draws its private value at random (no way to set a published one), so the
        // server side of a TLS DH exchange (RFC 2409 group 2) is checked against javax.crypto.
        KeyInfo server = KeyInfo.newGenerated();
        java.math.BigInteger p = new java.math.BigInteger(1, server.getPrime());
        java.math.BigInteger g = new java.math.BigInteger(1, server.getGenerator());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DH");
        gen.initialize(new javax.crypto.spec.DHParameterSpec(p, g));
        java.security.KeyPair client = gen.generateKeyPair();
        javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance("DH");
        ka.init(client.getPrivate());
        ka.doPhase(java.security.KeyFactory.getInstance("DH").generatePublic(
            new javax.crypto.spec.DHPublicKeySpec(new java.math.BigInteger(1, server.getPublicValue()), p, g)), true);
        byte[] expected = new java.math.BigInteger(1, ka.generateSecret()).toByteArray();
        if (expected[0] == 0)
            expected = java.util.Arrays.copyOfRange(expected, 1, expected.length);
        server.setPeerPublicKey(CryptoUtils2.toUnsignedBytes(((javax.crypto.interfaces.DHPublicKey)client.getPublic()).getY()));
        // The premaster secret is Z without leading zero bytes (RFC 5246 8.1.2).
        assertArrayEquals(expected, server.computeSecret());

        // The client side takes the group from the server, as SslConnection3 does.
        KeyInfo other = KeyInfo.newInstance();
        other.setPrime(server.getPrime());
        other.setGenerator(server.getGenerator());
        other.generateKeyPair();
        other.setPeerPublicKey(server.getPublicValue());
        server.setPeerPublicKey(other.getPublicValue());
        assertArrayEquals(server.computeSecret(), other.computeSecret());
    }
}
