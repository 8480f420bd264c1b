package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Base of the DSA keys that CertificateStore loads: the key numbers as read from the key data,
 * and the JCA key pair built from them by buildKeys (the name of the provider to use, or empty
 * for the default one).
 */
abstract class KeyLoader extends KeyPairHolder
{
    protected BigInteger privateX = null;
    protected BigInteger p = null;
    protected BigInteger q = null;
    protected BigInteger g = null;
    protected BigInteger publicY = null;

    protected KeyLoader()
    {
        // 2 marks a DSA key; getSize gives the bit length.
        keySize = 2;
    }

    protected void buildKeys(String provider)
    {
        if (p == null || q == null || g == null)
            throw new EncodingException(280, "DSA key data is missing one or more parameters.");
        if (publicY == null && privateX == null)
            throw new EncodingException(280, "DSA key data contained no public or private values.");
        // A private key alone still gives the public one: y = g^x mod p.
        if (publicY == null)
            publicY = g.modPow(privateX, p);
        try
        {
            KeyFactory factory = getKeyFactory("DSA", provider);
            publicKey = factory.generatePublic(new DSAPublicKeySpec(publicY, p, q, g));
            if (privateX != null)
                privateKey = factory.generatePrivate(new DSAPrivateKeySpec(privateX, p, q, g));
        }
        catch (Exception ex)
        {
            throw new EncodingException(280, "Could not validate DSA key data.");
        }
    }

    @Override
    public int getSize()
    {
        return p != null ? p.bitLength() : 0;
    }
}
