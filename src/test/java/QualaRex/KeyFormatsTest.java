package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Encrypted PEM keys, certificates made here, and subjectAltName text, through KeyFormats. */
class KeyFormatsTest
{
    // An RSA key encrypted by "openssl rsa -traditional -des3" and "-aes128" (password "secret"),
    // and the SHA-256 and length of the same key's unencrypted DER from "openssl rsa -outform DER".
    private static final String DES3_IV = "66AB26B8D9F35768";
    private static final String DES3_BODY = ""
        + "pOOmRj1v9xdVa6vvwBy7t2S2rLddC5DPeSuJ9YSBaF23bT9VpfsPFWlvjZIASCk2gS6hIHFiek1S"
        + "d6b8M5qEqf8p/5FnYZCWeEmZMKPwNV8MtPCufF0CXM59wIdOj/Lth4cObvJ3JKfLvpcaVT/6uSBS"
        + "PMDImsUvxDC0/Az4K3nLsupvsjjOh+gFp/cx2kCbdFatdrWtBS3QcENIzy0n/dAMd63EM/lRNP3n"
        + "l7BNYaMwd0OX7f+Oist+3cWv8huqCzYdrHbuweSCe+UeN6wJ5h2GNVIFVJ7014oInva1ahgOi8g+"
        + "Zel5K7rWiu69DVBPZnx3vfaXuygBN23PjoWlBBZd4kvaAPQqidC1b2lQWdxIEIVKgDyC2qpbaw4L"
        + "R/nLQ8BlcDqYPa632da8JQIlJ2ZsSl81WnoB0GkUhUIP4XL05orXM33LBXSgaU/lWP9siT9dwri0"
        + "hhNkAMMqDg92fRBHNVM26jILvGwIrRhI2Yr3LFALkAqNUMAeoSzgWBdGJSbOh3VmHB5bZC0e5D78"
        + "0tEDj5JgdEPv/co+Ua/bsP5tFxFccKTPXp7S7VigP7a0aKfNpjhj3da3+WJ56MxiysxTOMWhUlw9"
        + "py0KzlwMa56hqUSK/0k1FNmA06CCC1Jc9krBNlwfpP5Vqkdl+6Wcv99k4Jj3Dhbu/Q2O9Nt7i8Rh"
        + "HBj/LXhxFv8UHI4GQE1c+Ky9sit8Lwk+XHYxKemv/6WV+Oz0hHhp7ncPoU0jQcEHyJIcX+mz0oke"
        + "gCw6KOyWrIt8sEXZAs1L1b6CsBLH0TMKoUj2w5huVVHNkAN3/Rc2nT/jcti2Vw==";
    private static final String AES_IV = "F1E3417E36ADD091D945B1643E60C94A";
    private static final String AES_BODY = ""
        + "f9xgPyTvm5ORtlxZhXqEGf4QeM8HFarZBKg4jK/NbLsA5VzTL1URHXuQ+VUAdAQ07CQe+7w1YYDp"
        + "CuBYjgXFuK6kKBtiFieff4O7+Ggi+VYkdrw/0HvVfHLBJcn8a7p2oRxQgiiBnLegrN2h3ESZmA9i"
        + "TOO4tIw+znU1EOa8K8IzgL+rrExkyT9UNtCfJSrLf8ZDzu6+cBZvR4W8Hr7pxwfZnE9FEByOg7nw"
        + "tWu8XQdRnLi9SunLX0mOqBb6r2SB0E0kFeDsAV+usDeKh3hp2GR6A06GOmbbH1mK7fSFGJDEfud9"
        + "fhi8SUPx/DmWhp2f7KgNb0N9LAmBdJ5sd4qqSv3Zl6mGXV2v7Ys56aOhtSCFmPnxxexkEuw5h+al"
        + "IXRE2m2prEO0p2YCaWGGXdHcJMG2H+/4xUh+GpuIVYcrNhaee40qHXX3GRO142+RBf/RDgyAZAIm"
        + "c7230sCDA1Aol2HdN7xGtqMizIXXF8KU9Gv7DjfYGxe/u6eG/2zfv9bnX6RhS3kfvy+YH1BLvIcn"
        + "LfXYGBJuGD+SkVj61F2yWJurNVy3KoSUN9SVxHbRBtcDubdMgFdy0KHwkkp33cyChN2tAW7efMH0"
        + "S9pWHOzD68Ce6DZrlZrh9p+ZDDwtg6suPplFyB59uMKlf97sGU5U8lI0GzCkZFZ9yaBcJJfeadGV"
        + "gul7ufuqqyCvoS0yluwmWesXq4ki/CKObvDkzZ6YhXcR9KTu4p/yXHxDr7mDmLIYIMSsaqH7DLu+"
        + "Qw2OpnNi0TWHoVUSQG+AlXQ7QvC41XQfSZzIAWu/N49j8yB8kdVTjIUDeoMaNcOzCWEGS0DC";
    private static final String KEY_SHA256 = "f8686c938228bde97628fa07b0defe9a7e3992c3263994dc395fafa66deba98c";
    private static final int KEY_LENGTH = 609;

    private static void assertDecryptsToKey(String algorithm, String iv, String body) throws Exception
    {
        byte[] plain = KeyFormats.decryptKeyData(
            StringCodec2.decodeBase64(body), "secret", algorithm, StringCodec2.fromHex(iv), false);
        byte[] der = Arrays.copyOf(plain, KEY_LENGTH);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(der);
        assertEquals(KEY_SHA256, StringCodec2.toHex(hash));
    }

    @Test
    void opensslEncryptedPemKeysDecryptWithTheirPassword() throws Exception
    {
        assertDecryptsToKey("DES-EDE3-CBC", DES3_IV, DES3_BODY);
        assertDecryptsToKey("AES-128-CBC", AES_IV, AES_BODY);
        assertThrows(AsnException.class, () -> KeyFormats.decryptKeyData(
            new byte[16], "secret", "BF-CBC", new byte[8], false));
    }

    /** The same openssl key as a PEM block with its DEK-Info header, opened by CertificateStore6 with the password. */
    @Test
    void encryptedPemKeyOpensThroughCertificateStore6() throws Exception
    {
        String pem = "-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC," + DES3_IV + "\n\n"
            + DES3_BODY.replaceAll("(.{64})", "$1\n") + "\n-----END RSA PRIVATE KEY-----\n";
        CertificateStore6 store = new CertificateStore6();
        store.putBlob(7, pem.getBytes("US-ASCII"), "secret");
        byte[] pkcs1 = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(store.loadPrivateKey("", "").getEncoded())
            .parsePrivateKey().toASN1Primitive().getEncoded("DER");
        assertEquals(KEY_SHA256, StringCodec2.toHex(MessageDigest.getInstance("SHA-256").digest(pkcs1)));
        assertEquals(1, store.getEntryCount());
    }

    @Test
    void engineGivenAnotherKeySignsWithThatKey() throws Exception
    {
        RsaEngine engine = new RsaEngine();
        engine.generateKeyStruct(true);
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        java.security.interfaces.RSAPrivateCrtKey k = (java.security.interfaces.RSAPrivateCrtKey)pair.getPrivate();
        // modulus and exponents only, as in a key without its CRT parts
        RsaXmlParts key = new RsaXmlParts();
        key.modulus = CryptoUtil2.toUnsignedBytes(k.getModulus());
        key.publicExponent = CryptoUtil2.toUnsignedBytes(k.getPublicExponent());
        key.privateExponent = CryptoUtil2.toUnsignedBytes(k.getPrivateExponent());
        engine.setKey(key);
        byte[] data = "Payment received".getBytes("US-ASCII");
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(engine.sign(data, "SHA-256")));
    }

    @Test
    void selfSignedCertificateIsValidX509() throws Exception
    {
        RsaEngine engine = new RsaEngine();
        engine.setKeySize(1024);
        RsaXmlParts key = engine.generateKeyStruct(true);

        // basicConstraints CA:TRUE, critical
        java.util.Vector extensions = new java.util.Vector();
        extensions.add(new CertExtension("2.5.29.19", new byte[] { 0x30, 0x03, 0x01, 0x01, (byte)0xFF }, true));
        RecordCodec2 record = KeyFormats.buildCertificateRecord(
            key, "CN=Test Bank, O=Qualarex, C=US", 4660, 30, null, extensions, "sha256");
        X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(record.toDerBytes()));

        assertEquals(BigInteger.valueOf(4660), cert.getSerialNumber());
        assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Test Bank"));
        assertEquals("SHA256withRSA", cert.getSigAlgName());
        assertEquals(new BigInteger(1, key.modulus),
            ((java.security.interfaces.RSAPublicKey)cert.getPublicKey()).getModulus());
        cert.verify(cert.getPublicKey());
        assertEquals(Integer.MAX_VALUE, cert.getBasicConstraints());
        assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.19"));
        assertTrue(cert.getNotAfter().getTime() - cert.getNotBefore().getTime() >= 29L * 86400000L);
    }

    @Test
    void subjectAltNamesRoundTripAndUnknownTypesAreRefused() throws Exception
    {
        byte[] der = KeyFormats.parseSubjectAltNames("dns:bank.example.com,email:ops@example.com").toDerBytes();
        assertEquals("dns:bank.example.com,email:ops@example.com", KeyFormats.formatSubjectAltNames(der));
        assertThrows(AsnException.class, () -> KeyFormats.parseSubjectAltNames("x400:foo"));
    }
}
