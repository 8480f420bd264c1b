package QualaRex;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RSA signatures (PKCS #1 v1.5) with keys given as RsaXmlParts; signing and verification are done
 * by RsaSigner.
 */
public class RsaEngine extends AsymmetricAlgorithm
{
    private RsaSigner signer = new RsaSigner();

    public RsaEngine()
    {
        keySize = 1024;
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(384, 16384, 8) };
    }

    /** Generates a new key pair of keySize bits, sets it and returns its parts. */
    public RsaXmlParts generateKeyStruct(boolean includePrivate) throws CryptoException
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize);
            RSAPrivateCrtKey k = (RSAPrivateCrtKey)generator.generateKeyPair().getPrivate();
            RsaXmlParts parts = new RsaXmlParts();
            parts.modulus = unsigned(k.getModulus());
            parts.publicExponent = unsigned(k.getPublicExponent());
            parts.privateExponent = unsigned(k.getPrivateExponent());
            parts.primeP = unsigned(k.getPrimeP());
            parts.primeQ = unsigned(k.getPrimeQ());
            parts.primeExponentP = unsigned(k.getPrimeExponentP());
            parts.primeExponentQ = unsigned(k.getPrimeExponentQ());
            parts.crtCoefficient = unsigned(k.getCrtCoefficient());
            setKey(parts);
            if (!includePrivate)
            {
                RsaXmlParts publicParts = new RsaXmlParts();
                publicParts.modulus = parts.modulus;
                publicParts.publicExponent = parts.publicExponent;
                return publicParts;
            }
            return parts;
        }
        catch (CryptoException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new CryptoException("Could not generate RSA key: " + ex.getMessage());
        }
    }

    public void setKey(RsaXmlParts key) throws CryptoException
    {
        RsaKeyParams3 params = new RsaKeyParams3();
        params.modulus = key.modulus;
        params.publicExponent = key.publicExponent;
        params.privateExponent = key.privateExponent;
        params.primeP = key.primeP;
        params.primeQ = key.primeQ;
        params.exponentP = key.primeExponentP;
        params.exponentQ = key.primeExponentQ;
        params.crtCoefficient = key.crtCoefficient;
        try
        {
            signer.setKey(params);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
        keySize = new BigInteger(1, key.modulus).bitLength();
    }

    /** Hashes data with the named hash and signs the hash. */
    public byte[] sign(byte[] data, String hashAlgorithm) throws CryptoException
    {
        try
        {
            return signer.sign(data, hashAlgorithm);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
    }

    public boolean verify(byte[] data, String hashAlgorithm, byte[] signature) throws CryptoException
    {
        try
        {
            return signer.verify(data, hashAlgorithm, signature);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
    }

    private static byte[] unsigned(BigInteger value)
    {
        return CryptoUtil2.toUnsignedBytes(value);
    }
}
