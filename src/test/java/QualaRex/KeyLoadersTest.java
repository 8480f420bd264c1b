package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The key holders the certificate stores load keys through: DER, SSH blobs and XML key parts. */
class KeyLoadersTest
{
    private static RSAPrivateCrtKey rsa;
    private static RSAPublicKey rsaPublic;

    @BeforeAll
    static void generate() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        rsa = (RSAPrivateCrtKey)kp.getPrivate();
        rsaPublic = (RSAPublicKey)kp.getPublic();
    }

    private static byte[] cat(byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] int32(int v)
    {
        return new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v};
    }

    /** An SSH string holding a two's-complement integer, as PuTTY key blobs store them. */
    private static byte[] mpint(BigInteger v)
    {
        byte[] b = v.toByteArray();
        return cat(int32(b.length), b);
    }

    /** An integer as the SSH2 (ssh.com) key format stores it: its bit count, then its bytes. */
    private static byte[] bitsInt(BigInteger v)
    {
        return cat(int32(v.bitLength()), CryptoUtils2.toUnsignedBytes(v));
    }

    private static void assertSignsFor(RSAPublicKey pub, PrivateKey key) throws Exception
    {
        byte[] data = "to sign".getBytes(StandardCharsets.US_ASCII);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(data);
        byte[] sig = s.sign();
        s.initVerify(pub);
        s.update(data);
        assertTrue(s.verify(sig));
    }

    @Test
    void rsaDerKeys() throws Exception
    {
        byte[] pkcs8 = rsa.getEncoded();
        byte[] pkcs1 = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(pkcs8).parsePrivateKey().toASN1Primitive().getEncoded();
        assertEquals(rsa, new RsaKeyParser3(pkcs1, "").getPrivateKey());
        assertEquals(rsa, new RsaKeyParser3(pkcs8, "").getPrivateKey());
        assertEquals(rsa, new RsaPrivateKey3(pkcs8, "").getPrivateKey());
        RsaKeyParser3 k = new RsaKeyParser3(pkcs1, "");
        assertEquals(rsaPublic, k.getPublicKey());
        assertEquals(1, k.getKeySize());
        assertEquals(1024, k.getKeyType());
        assertEquals(rsaPublic, new RsaKeyParser2(rsaPublic.getEncoded(), "").getPublicKey());
    }

    @Test
    void sshKeyBlobs() throws Exception
    {
        // PuTTY: e and n in the public blob, d, p, q and q^-1 mod p in the private one.
        byte[] pub = cat(mpint(rsa.getPublicExponent()), mpint(rsa.getModulus()));
        byte[] priv = cat(mpint(rsa.getPrivateExponent()), mpint(rsa.getPrimeP()), mpint(rsa.getPrimeQ()),
            mpint(rsa.getCrtCoefficient()));
        assertEquals(rsa, new PasswordKeyCipher(new PacketBuffer3(pub), new PacketBuffer3(priv), "").getPrivateKey());
        assertEquals(rsa, new SrpKeyParams(new PacketBuffer2(pub), new PacketBuffer2(priv), "").getPrivateKey());

        // SSH2: a length, then e, d, n, u = p^-1 mod q, p and q.
        BigInteger p = rsa.getPrimeP(), q = rsa.getPrimeQ();
        byte[] body = cat(bitsInt(rsa.getPublicExponent()), bitsInt(rsa.getPrivateExponent()), bitsInt(rsa.getModulus()),
            bitsInt(p.modInverse(q)), bitsInt(p), bitsInt(q));
        byte[] sshcom = cat(int32(body.length), body);
        assertSignsFor(rsaPublic, new RsaPrivateKeyFromDer(sshcom, "").getPrivateKey());
        assertSignsFor(rsaPublic, new DsaPrivateKeyParser(sshcom, "").getPrivateKey());
    }

    @Test
    void xmlKeyParts() throws Exception
    {
        RsaKeyParams3 r = new RsaKeyParams3();
        r.modulus = CryptoUtils2.toUnsignedBytes(rsa.getModulus());
        r.publicExponent = CryptoUtils2.toUnsignedBytes(rsa.getPublicExponent());
        r.privateExponent = CryptoUtils2.toUnsignedBytes(rsa.getPrivateExponent());
        r.primeP = CryptoUtils2.toUnsignedBytes(rsa.getPrimeP());
        r.primeQ = CryptoUtils2.toUnsignedBytes(rsa.getPrimeQ());
        r.crtCoefficient = CryptoUtils2.toUnsignedBytes(rsa.getCrtCoefficient());
        assertEquals(rsa, new KeyParamsLoader(r, "").getPrivateKey());

        // DSA parts without Y: the public key is derived from X.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        DSAPrivateKey x = (DSAPrivateKey)kp.getPrivate();
        DsaKeyData2 d = new DsaKeyData2();
        d.p = CryptoUtils2.toUnsignedBytes(x.getParams().getP());
        d.q = CryptoUtils2.toUnsignedBytes(x.getParams().getQ());
        d.g = CryptoUtils2.toUnsignedBytes(x.getParams().getG());
        d.x = CryptoUtils2.toUnsignedBytes(x.getX());
        RsaKeyFromSpec k = new RsaKeyFromSpec(d, "");
        assertEquals(((DSAPublicKey)kp.getPublic()).getY(), ((DSAPublicKey)k.getPublicKey()).getY());
        assertEquals(x, k.getPrivateKey());
        assertEquals(2, k.getKeySize());
    }

    @Test
    void dsaDerPublicKey() throws Exception
    {
        // X.509 SubjectPublicKeyInfo: the algorithm OID and p, q, g, then y in a bit string.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        assertEquals(kp.getPublic(), new DsaKeyDecoder(kp.getPublic().getEncoded(), "").getPublicKey());
    }

    @Test
    void pkcs12KeyDerivation() throws Exception
    {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        PKCS12ParametersGenerator ref = new PKCS12ParametersGenerator(new SHA1Digest());
        ref.init(PBEParametersGenerator.PKCS12PasswordToBytes("secret".toCharArray()), salt, 2048);
        KeyDeriver k = new KeyDeriver();
        k.setAlgorithm("SHA1");
        k.setPassword("secret");
        k.setSalt(salt);
        // 24 bytes take two digest blocks, so the second block's input adjustment is used too.
        assertArrayEquals(((KeyParameter)ref.generateDerivedParameters(192)).getKey(), k.deriveKeyMaterial(2048, 24));
        assertArrayEquals(((ParametersWithIV)ref.generateDerivedParameters(192, 64)).getIV(), k.deriveIv(2048, 8));
        assertArrayEquals(((KeyParameter)ref.generateDerivedMacParameters(160)).getKey(), k.deriveMacKey(2048, 20));
    }
}
