package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Certificates and keys loaded through CertificateEntry, by the managed stores and the platform one. */
class CertificateStoresTest
{
    /** Made by: openssl req -x509 -newkey rsa:2048 -days 30 -subj "/C=US/O=Test Org/CN=test.example" */
    private static final String PEM = ""
        + "-----BEGIN CERTIFICATE-----\n"
        + "MIIDTzCCAjegAwIBAgIUDDW81yQ+CDTyozHYgsczz+umny8wDQYJKoZIhvcNAQEL\n"
        + "BQAwNzELMAkGA1UEBhMCVVMxETAPBgNVBAoMCFRlc3QgT3JnMRUwEwYDVQQDDAx0\n"
        + "ZXN0LmV4YW1wbGUwHhcNMjYxMjEyMTYxMDI4WhcNMjcwMTExMTYxMDI4WjA3MQsw\n"
        + "CQYDVQQGEwJVUzERMA8GA1UECgwIVGVzdCBPcmcxFTATBgNVBAMMDHRlc3QuZXhh\n"
        + "bXBsZTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAK7ibXGFM7dDmh1+\n"
        + "+xYuZ88Tw+SzFevm1HTRut+b/YQ44lauCwA5gkicUwHf1JeTMQ0FfwG0r98tVhPq\n"
        + "/lfXNJ1ORsrYmbfPmsC8fNzdz6iESpH3yV1yvH/lv2KEJ91Q9azrFYJT6WesAe0z\n"
        + "2zKvnJ5cx/QXMUgqdXhwRQs8xf/fHE16XIUPNywH3y8mhvqt8ONYPL3vUIbTJA5u\n"
        + "7FZEhXhaK4mhfZKZA2QMvrW1UuB7l4mnERdqjvMKwbTVBo1ZtoYaiR6AdzF9I0PX\n"
        + "K81C6tCqZNpIdA+hJH1ezhD2ngTZT8/87jJDVsvv61tIGIJoPFURnQIs4coMDzLw\n"
        + "Hpf6YtkCAwEAAaNTMFEwHQYDVR0OBBYEFP18aMCt9PjYLF3uuUB2eV6q4uGGMB8G\n"
        + "A1UdIwQYMBaAFP18aMCt9PjYLF3uuUB2eV6q4uGGMA8GA1UdEwEB/wQFMAMBAf8w\n"
        + "DQYJKoZIhvcNAQELBQADggEBABZFFcj5kZSxe3ScYyEoabSlCqYJcQdj6wPWgYzS\n"
        + "FdU/tMWtmkyIHpE+am7BHqLPRf9NB4rn+MSXnlRxWxpWDH7f74jzo6bqZHSgWE/A\n"
        + "UozZ7RxesKSGmnWFSGTsihFxG+nl2qIhaEgp9D/BU7XCP0z0i6EYNOZIVbCLEKXF\n"
        + "O1j3QwsJH//0gwahdqBnoPawX2xurtcg+HEv5Qyk4EtfHDaCyNL1x540kBrHrZko\n"
        + "qEW1fclaekCFz6a09E3pUQ1QBTSkWuBH3Ld7JBpYfWCVi1/rLRHtSUMLCCjy589g\n"
        + "ae8oRs0SIgstmIoEzH1HHNMiPmqWsY8qT1ZjuhG61VwFbOs=\n"
        + "-----END CERTIFICATE-----\n";
    /** What openssl x509 -noout -serial -dates -fingerprint -sha1 prints for it. */
    private static final String SERIAL = "0C35BCD7243E0834F2A331D882C733CFEBA69F2F";
    private static final String SHA1 = "d65e868182a3912c20d2d07386f3ca6d18845db6";

    private final boolean platform = ConfigurableBase.USE_PLATFORM_SECURITY;

    @AfterEach
    void restore()
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = platform;
    }

    private static CertificateInfo info(CertificateEntry e) throws Exception
    {
        java.lang.reflect.Field f = CertificateEntry.class.getDeclaredField("entry");
        f.setAccessible(true);
        return (CertificateInfo) f.get(e);
    }

    private static byte[] der()
    {
        String b64 = PEM.replaceAll("-----[A-Z ]+-----", "");
        return Base64.getMimeDecoder().decode(b64);
    }

    @Test
    void pemCertificateReadsAsOpensslPrintsIt() throws Exception
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        CertificateInfo i = info(new CertificateEntry(9, PEM.getBytes(StandardCharsets.US_ASCII), "", "*"));
        assertEquals("C=US, O=Test Org, CN=test.example", i.getSubjectName());
        assertEquals("C=US, O=Test Org, CN=test.example", i.getIssuerName());
        assertEquals(SERIAL, i.getSerialNumber());
        assertEquals("12-Dec-2026 16:10:28", i.getValidFrom());
        assertEquals("11-Jan-2027 16:10:28", i.getValidTo());
        assertEquals(SHA1, i.getThumbprint());
        assertEquals(2048, i.getKeySize());
        assertEquals(3, i.getExtensions().size());
    }

    /** KeyInfo2, which the TLS engine loads certificates through, reads the validity times and whole issuer. */
    @Test
    void keyInfoLoadsPemCertificate()
    {
        KeyInfo2 k = new KeyInfo2(PEM.getBytes(StandardCharsets.US_ASCII));
        assertEquals("C=US, O=Test Org, CN=test.example", k.getIssuer());
        assertEquals(SERIAL, k.getSerialNumber());
        assertEquals("12-Dec-2026 16:10:28", k.getNotBefore());
        assertEquals("11-Jan-2027 16:10:28", k.getNotAfter());
    }

    @Test
    void derCertificateMatchesPlatformReading() throws Exception
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        CertificateEntry managed = new CertificateEntry(9, der(), "", "*");
        assertEquals(SERIAL, info(managed).getSerialNumber());
        assertEquals(SHA1, info(managed).getThumbprint());
        X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der()));
        assertEquals(x.getPublicKey(), managed.getPublicKey());
    }

    @Test
    void corruptDerIsRefused()
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        byte[] bad = Arrays.copyOf(der(), 300);
        EncodingException ex = assertThrows(EncodingException.class, () -> new CertificateEntry(9, bad, "", "*"));
        assertEquals(271, CodedException.codeOf(ex));
    }

    /**
     * A bare private key gets a self-signed certificate; key and certificate go into a PKCS#12
     * store, which reads back through the managed and the platform store.
     */
    @Test
    void privateKeyToPfxRoundTrip() throws Exception
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        String keyPem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(kp.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        CertificateEntry fromKey = new CertificateEntry(7, keyPem.getBytes(StandardCharsets.US_ASCII), "", "*");
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(fromKey.getEncodedKey()));
        cert.verify(kp.getPublic());

        // The managed PKCS#12 reader knows the PKCS#12 PBE ciphers (here 3DES), not PBES2.
        System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndDESede");
        System.setProperty("keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("k", kp.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "secret".toCharArray());
        System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
        System.clearProperty("keystore.pkcs12.keyProtectionAlgorithm");

        for (boolean usePlatform : new boolean[] { false, true })
        {
            ConfigurableBase.USE_PLATFORM_SECURITY = usePlatform;
            CertificateEntry pfx = new CertificateEntry(3, out.toByteArray(), "secret", "*");
            assertEquals(cert.getSubjectX500Principal().getName(), new javax.security.auth.x500.X500Principal(info(pfx).getSubjectName()).getName());
            assertTrue(pfx.hasPrivateKey());
            assertArrayEquals(kp.getPrivate().getEncoded(), pfx.getPrivateKey().getEncoded());
        }
    }

    /** A PKCS#8 DSA private key is read with its private value. */
    @Test
    void pkcs8DsaPrivateKeyKeepsThePrivateValue() throws Exception
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        String keyPem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(kp.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        CertificateEntry fromKey = new CertificateEntry(7, keyPem.getBytes(StandardCharsets.US_ASCII), "", "*");
        assertTrue(fromKey.hasPrivateKey());
        assertEquals(((java.security.interfaces.DSAPrivateKey) kp.getPrivate()).getX(), ((java.security.interfaces.DSAPrivateKey) fromKey.getPrivateKey()).getX());
    }

    /** CertificateHolder reads through its own store classes: PEM managed, PKCS#7, PFX by the platform. */
    @Test
    void holderReadsPemPkcs7AndPfx() throws Exception
    {
        CertificateHolder pem = new CertificateHolder(9, PEM.getBytes(StandardCharsets.US_ASCII), "", "*");
        assertEquals(SERIAL, pem.getSerialNumber());
        assertEquals(SHA1, pem.getThumbprint());
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        byte[] p7 = cf.generateCertPath(Arrays.asList(cf.generateCertificate(new ByteArrayInputStream(der())))).getEncoded("PKCS7");
        assertEquals("C=US, O=Test Org, CN=test.example", new CertificateHolder(12, p7, "", "*").getSubjectName());

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("k", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cf.generateCertificate(new ByteArrayInputStream(der())) });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "pw".toCharArray());
        CertificateHolder pfx = new CertificateHolder(3, out.toByteArray(), "pw", "*");
        assertEquals(SERIAL, pfx.getSerialNumber());
        assertTrue(pfx.hasPrivateKey());
    }

    @Test
    void pkcs7CertificatesAreListed() throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate c = cf.generateCertificate(new ByteArrayInputStream(der()));
        byte[] p7 = cf.generateCertPath(Arrays.asList(c)).getEncoded("PKCS7");
        CertificateInfo i = info(new CertificateEntry(12, p7, "", "*"));
        assertEquals("C=US, O=Test Org, CN=test.example", i.getSubjectName());
        assertEquals(SHA1, i.getThumbprint());
        assertThrows(EncodingException.class, () -> new CertificateEntry(12, der(), "", "*"));
    }

    /** The PEM and DER certificate through CertificateStore6, the store behind the PKCS#12 and Java key stores. */
    @Test
    void certificateStore6ReadsPemAndDerAndRefusesCorruptDer()
    {
        for (byte[] data : new byte[][] { PEM.getBytes(StandardCharsets.US_ASCII), der() })
        {
            CertificateStore6 store = new CertificateStore6();
            store.putBlob(9, data, "");
            EncryptedBlob info = store.unwrapBlob("*", new byte[0]);
            assertEquals("C=US, O=Test Org, CN=test.example", info.getMessage());
            assertEquals("C=US, O=Test Org, CN=test.example", info.getType());
            assertEquals(SERIAL, info.getTitle());
            assertEquals("12-Dec-2026 16:10:28", info.getName());
            assertEquals("11-Jan-2027 16:10:28", info.getValue());
            assertEquals(SHA1, info.getLocation().toLowerCase());
            assertEquals(2048, info.getStatus());
        }
        RuntimeException ex = assertThrows(RuntimeException.class, () -> new CertificateStore6().putBlob(9, Arrays.copyOf(der(), 300), ""));
        assertEquals(271, CodedException.codeOf(ex));
    }

    /** A PEM public key through CertificateStore6 is fingerprinted over its DER, as openssl does. */
    @Test
    void certificateStore6FingerprintsAPemPublicKey() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        byte[] key = generator.generateKeyPair().getPublic().getEncoded();
        String pem = "-----BEGIN RSA PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(key) + "\n-----END RSA PUBLIC KEY-----\n";
        CertificateStore6 store = new CertificateStore6();
        store.putBlob(9, pem.getBytes(StandardCharsets.US_ASCII), "");
        EncryptedBlob info = store.unwrapBlob("*", new byte[0]);
        assertEquals("RSA", info.getCode());
        assertEquals(String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(key))), info.getLocation().toLowerCase());
    }

    /**
     * A .pfx written by CryptoUtils (new key, self-signed certificate) reads back through the
     * platform and through Pkcs12Store2, with the same certificate and private key.
     */
    @Test
    void pfxWrittenByCryptoUtilsReadsBack() throws Exception
    {
        byte[] pfx = CryptoUtils.buildPkcs12("CN=pfx.example, O=Test Org", 258, "secret", 1, null, null, new java.util.Vector(), 1024, "SHA256");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(pfx), "secret".toCharArray());
        String alias = ks.aliases().nextElement();
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        cert.verify(cert.getPublicKey());
        assertEquals("SHA256withRSA", cert.getSigAlgName());
        assertEquals(258, cert.getSerialNumber().intValue());

        Pkcs12Store2 store = new Pkcs12Store2();
        store.putBlob(3, pfx, "secret");
        EncryptedBlob info = store.unwrapBlob("*", new byte[0]);
        assertEquals("CN=pfx.example, O=Test Org", info.getMessage());
        assertEquals("0102", info.getTitle());
        assertArrayEquals(cert.getEncoded(), info.getData());
        assertEquals(1, store.getEntryCount());
        String keyId = StringCodec2.toHex(new byte[] { 1, 0, 0, 0 }, 0, 4);
        assertArrayEquals(ks.getKey(alias, "secret".toCharArray()).getEncoded(), store.loadPrivateKey(keyId, "").getEncoded());
        assertEquals(271, CodedException.codeOf(assertThrows(RuntimeException.class, () -> new Pkcs12Store2().putBlob(3, pfx, "wrong"))));
    }

    /**
     * A .pfx whose certificate is not encrypted still carries a MAC over its content: a wrong
     * password or a changed byte of the content no longer opens it, the right one does.
     */
    @Test
    void pfxWhoseMacDoesNotMatchIsRefused() throws Exception
    {
        ConfigurableBase.USE_PLATFORM_SECURITY = false;
        System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
        System.setProperty("keystore.pkcs12.macAlgorithm", "HmacPBESHA1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("c", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "secret".toCharArray());
        System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
        System.clearProperty("keystore.pkcs12.macAlgorithm");
        byte[] pfx = out.toByteArray();
        byte[] changed = pfx.clone();
        int at = new String(changed, StandardCharsets.ISO_8859_1).indexOf("Test Org");
        changed[at] = 'B';

        Pkcs12Store2 store = new Pkcs12Store2();
        store.putBlob(3, pfx, "secret");
        assertEquals("C=US, O=Test Org, CN=test.example", store.unwrapBlob("*", new byte[0]).getMessage());
        assertEquals(271, CodedException.codeOf(assertThrows(RuntimeException.class, () -> new Pkcs12Store2().putBlob(3, pfx, "wrong"))));
        assertEquals(271, CodedException.codeOf(assertThrows(RuntimeException.class, () -> new Pkcs12Store2().putBlob(3, changed, "secret"))));

        assertEquals("C=US, O=Test Org, CN=test.example", info(new CertificateEntry(3, pfx, "secret", "*")).getSubjectName());
        assertEquals(271, CodedException.codeOf(assertThrows(RuntimeException.class, () -> new CertificateEntry(3, pfx, "wrong", "*"))));
        assertEquals(271, CodedException.codeOf(assertThrows(RuntimeException.class, () -> new CertificateEntry(3, changed, "secret", "*"))));
    }

    /** The SHA-2 signature algorithms besides SHA-256 sign the certificate too. */
    @Test
    void pfxWrittenByCryptoUtilsSignsWithSha384AndSha512() throws Exception
    {
        for (String alg : new String[] { "SHA384", "SHA512" })
        {
            byte[] pfx = CryptoUtils.buildPkcs12("CN=pfx.example", 259, "secret", 1, null, null, new java.util.Vector(), 1024, alg);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(pfx), "secret".toCharArray());
            X509Certificate cert = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
            cert.verify(cert.getPublicKey());
            assertEquals(alg + "withRSA", cert.getSigAlgName());
        }
    }

    /**
     * A .pfx made by keytool (PKCS#12 PBE ciphers, which the managed reader knows) opens through
     * the platform store (SystemStoreHandler2) and the managed one (Pkcs12Store2) alike.
     */
    @Test
    void keytoolPfxOpensThroughPlatformAndManagedStores(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        java.io.File file = dir.resolve("k.p12").toFile();
        Process p = new ProcessBuilder(java.nio.file.Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
            "-storepass", "secret", "-alias", "k", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=keytool.example, O=Test Org", "-validity", "2")
            .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS) && p.exitValue() == 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.FileInputStream(file), "secret".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("k");
        String thumbprint = String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));

        SystemStoreHandler2 platform = new SystemStoreHandler2();
        platform.putBlob(2, file.getPath().getBytes(StandardCharsets.UTF_8), "secret");
        EncryptedBlob info = platform.unwrapBlob("keytool.example", new byte[0]);
        assertEquals(thumbprint, info.getLocation().toLowerCase());
        assertEquals("k", info.getLabel());
        assertArrayEquals(ks.getKey("k", "secret".toCharArray()).getEncoded(), platform.loadPrivateKey("k", null).getEncoded());

        Pkcs12Store2 managed = new Pkcs12Store2();
        managed.putBlob(2, file.getPath().getBytes(StandardCharsets.UTF_8), "secret");
        info = managed.unwrapBlob("*", new byte[0]);
        assertEquals("O=Test Org, CN=keytool.example", info.getMessage());
        assertEquals(cert.getSerialNumber().toString(16), new java.math.BigInteger(info.getTitle(), 16).toString(16));
        assertEquals(thumbprint, info.getLocation().toLowerCase());
        assertEquals(1, managed.getEntryCount());
    }

    /** Runs openssl in dir and gives what it prints. */
    private static String openssl(java.nio.file.Path dir, String... args) throws Exception
    {
        java.util.List<String> command = new java.util.ArrayList<String>(Arrays.asList(args));
        command.add(0, "openssl");
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS) && p.exitValue() == 0, out);
        return out;
    }

    /** The extended key usages of a CA made by openssl (serverAuth, clientAuth), and those set on a new KeyInfo2. */
    @Test
    void extendedKeyUsageOfOpensslCa(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem", "-days", "2",
            "-subj", "/C=US/O=Test CA/CN=ca.example", "-addext", "extendedKeyUsage=serverAuth,clientAuth");
        byte[] pem = java.nio.file.Files.readAllBytes(dir.resolve("ca.pem"));
        String usages = "1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2";
        assertEquals(usages, new KeyInfo2(pem).getExtendedKeyUsage());
        assertEquals(usages, new CertificateHolder(pem).getExtendedKeyUsage());
        KeyInfo2 fresh = new KeyInfo2();
        fresh.setExtendedKeyUsage(usages);
        assertEquals(usages, fresh.getExtendedKeyUsage());
    }

    /** CertificateHandle on a leaf signed by an openssl CA reads what openssl x509 prints for the leaf. */
    @Test
    void certificateHandleReadsOpensslLeaf(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem", "-days", "2", "-subj", "/C=US/O=Test CA/CN=ca.example");
        openssl(dir, "req", "-newkey", "rsa:2048", "-nodes", "-keyout", "leaf.key", "-out", "leaf.csr", "-subj", "/C=US/O=Leaf Org/CN=leaf.example");
        openssl(dir, "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "0x1234ABCD", "-days", "1", "-out", "leaf.pem");
        // notBefore=..., notAfter=..., SHA1 Fingerprint=AA:BB:...
        String[] printed = openssl(dir, "x509", "-in", "leaf.pem", "-noout", "-dates", "-fingerprint").replaceAll(" +", " ").split("\n");
        java.text.SimpleDateFormat opensslDate = new java.text.SimpleDateFormat("MMM d HH:mm:ss yyyy zzz", java.util.Locale.US);
        java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", java.util.Locale.US);
        CertificateHandle leaf = new CertificateHandle();
        leaf.setData(java.nio.file.Files.readAllBytes(dir.resolve("leaf.pem")));
        assertEquals("C=US, O=Leaf Org, CN=leaf.example", leaf.getSubjectName());
        assertEquals("C=US, O=Test CA, CN=ca.example", leaf.getIssuerName());
        assertEquals("1234ABCD", leaf.getSerialNumber());
        assertEquals(printed[2].substring(printed[2].indexOf('=') + 1).replace(":", "").toLowerCase(), leaf.getThumbprint().toLowerCase());
        assertEquals(date.format(opensslDate.parse(printed[0].substring("notBefore=".length()))), leaf.getNotBefore());
        assertEquals(date.format(opensslDate.parse(printed[1].substring("notAfter=".length()))), leaf.getNotAfter());
    }

    /** A .pfx blob given to a CertificateHandle keeps its bytes when the store password is set after it, and opens with it. */
    @Test
    void certificateHandlePasswordKeepsThePfxItOpens(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "k.key", "-out", "k.pem", "-days", "2", "-subj", "/CN=pfx.example");
        openssl(dir, "pkcs12", "-export", "-inkey", "k.key", "-in", "k.pem", "-passout", "pass:secret", "-out", "k.p12");
        byte[] pfx = java.nio.file.Files.readAllBytes(dir.resolve("k.p12"));
        CertificateHandle handle = new CertificateHandle();
        handle.setStoreType(CertificateHandle.STORE_TYPE_PFXBLOB);
        handle.setEncoded(pfx);
        handle.setPassword("secret");
        assertArrayEquals(pfx, handle.getEncoded());
        assertThrows(CodedException2.class, () -> handle.setPassword("wrong"));
    }

    /** The chain of a .pfx key entry lists the leaf and then its CA, which the store holds only inside that chain. */
    @Test
    void pfxChainListsLeafThenIssuer(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem", "-days", "2", "-subj", "/O=Test CA/CN=ca.example");
        openssl(dir, "req", "-newkey", "rsa:2048", "-nodes", "-keyout", "leaf.key", "-out", "leaf.csr", "-subj", "/O=Leaf Org/CN=leaf.example");
        openssl(dir, "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "7", "-days", "1", "-out", "leaf.pem");
        openssl(dir, "pkcs12", "-export", "-inkey", "leaf.key", "-in", "leaf.pem", "-certfile", "ca.pem", "-passout", "pass:secret", "-out", "k.p12");
        KeyInfo2[] chain = new KeyInfo2(3, java.nio.file.Files.readAllBytes(dir.resolve("k.p12")), "secret", "*").getChain();
        assertEquals(2, chain.length);
        assertEquals("leaf.example", chain[0].getSubjectName());
        assertEquals("ca.example", chain[1].getSubjectName());
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(dir.resolve("ca.pem"))));
        assertArrayEquals(ca.getEncoded(), chain[1].getRawBytes());
    }

    /** The version, key algorithm, key usage, public key and DER of an openssl certificate. */
    @Test
    void certificateHandleReadsKeyMembers(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "probe.key", "-out", "probe.pem", "-days", "2",
            "-subj", "/CN=probe.test/O=Probe", "-addext", "keyUsage=digitalSignature,keyEncipherment", "-set_serial", "0x1234AB");
        openssl(dir, "x509", "-in", "probe.pem", "-outform", "DER", "-out", "probe.der");
        CertificateHandle probe = new CertificateHandle();
        probe.setData(java.nio.file.Files.readAllBytes(dir.resolve("probe.pem")));
        assertEquals(3, probe.getVersion());
        assertEquals("RSA", probe.getAlgorithm());
        assertEquals("Digital Signatures, Key Encryption", probe.getKeyUsage());
        String publicKey = openssl(dir, "x509", "-in", "probe.pem", "-noout", "-pubkey");
        assertEquals(publicKey.replaceAll("-----[A-Z ]+-----|\\s", ""), probe.getPublicKeyInfo().replaceAll("-----[A-Z ]+-----|\\s", ""));
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(dir.resolve("probe.der")), probe.getRawBytes()));
    }

    /** A .pfx given as a range of a larger array opens through the platform store from that range alone. */
    @Test
    void platformStoreOpensAPfxGivenAsARange(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "k.key", "-out", "k.pem", "-days", "2", "-subj", "/CN=range.example");
        openssl(dir, "pkcs12", "-export", "-inkey", "k.key", "-in", "k.pem", "-passout", "pass:secret", "-out", "k.p12");
        byte[] pfx = java.nio.file.Files.readAllBytes(dir.resolve("k.p12"));
        byte[] padded = new byte[pfx.length + 8];
        System.arraycopy(pfx, 0, padded, 4, pfx.length);
        SystemStoreHandler2 platform = new SystemStoreHandler2();
        platform.setStoreType(3);
        platform.setPassword("secret");
        platform.setStoreDataRange(padded, 4, pfx.length);
        assertArrayEquals(pfx, platform.getStoreData());
        assertEquals("CN=range.example", platform.unwrapBlob("range.example", new byte[0]).getMessage());
    }
}
